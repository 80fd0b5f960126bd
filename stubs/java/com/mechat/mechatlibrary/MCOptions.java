/*
 * Stand-in for the MeChat support-chat SDK's MCOptions, which no registry serves.
 * The support chat is not rebuilt: it never goes online, so no message ever arrives.
 */
package com.mechat.mechatlibrary;

import android.content.Context;

public class MCOptions {

    private boolean mShowAgentJoinEvent = true;
    private boolean mShowVoiceMessage = true;

    public MCOptions(Context context) {
    }

    public void setShowAgentJoinEvent(boolean show) {
        mShowAgentJoinEvent = show;
    }

    public void setShowVoiceMessage(boolean show) {
        mShowVoiceMessage = show;
    }
}
