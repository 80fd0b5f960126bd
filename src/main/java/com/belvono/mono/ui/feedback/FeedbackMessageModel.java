/*
 * Plain data holder for one feedback message; isFromServer treats a null from_server as false.
 */
package com.belvono.mono.ui.feedback;

public class FeedbackMessageModel {

    public String text;
    public long created_time;
    public String image_url;
    public Long message_id;
    public Boolean from_server;

    public boolean isFromServer(){
        if (from_server != null && from_server) {
            return true;
        }
        return false;
    }
}
