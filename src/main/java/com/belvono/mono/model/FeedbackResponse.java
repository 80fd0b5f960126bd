/*
 * One page of feedback chats with an integer next-start cursor and a last-page flag.
 */
package com.belvono.mono.model;

import java.util.List;

public class FeedbackResponse {

    public int next_start;
    public boolean is_last_page;
    public List<FeedbackChat> chats;
}
