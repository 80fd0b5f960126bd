/*
 * Stand-in for the MeChat support-chat SDK's MCMessage, which no registry serves.
 * The support chat is not rebuilt: it never goes online, so no message ever arrives.
 */
package com.mechat.mechatlibrary.bean;

public class MCMessage {

    private int direction;

    public int getDirection() {
        return direction;
    }
}
