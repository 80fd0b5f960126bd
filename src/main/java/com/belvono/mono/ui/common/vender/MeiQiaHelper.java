/*
 * Wraps a customer-service chat client as one shared instance that tracks whether an unread agent
 * message has arrived. initializeWithContext must run first: it keeps the application context,
 * starts the client once, and pushes the UA and user id on every call. checkNewMessageAsync opens
 * a short online window, during which a broadcast receiver feeds direction-1 messages into
 * updateNewMessageFlag. That method calls the stored handler when the flag turns on.
 * showFeedbackActivity clears the flag, drops the receiver and opens the conversation screen.
 */
package com.belvono.mono.ui.common.vender;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.mechat.mechatlibrary.MCClient;
import com.mechat.mechatlibrary.MCMessageManager;
import com.mechat.mechatlibrary.MCOnlineConfig;
import com.mechat.mechatlibrary.MCOptions;
import com.mechat.mechatlibrary.MCUserConfig;
import com.mechat.mechatlibrary.bean.MCMessage;
import com.mechat.mechatlibrary.bean.MCService;
import com.mechat.mechatlibrary.callback.UserOnlineCallback;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.persistence.AppUserContext;

import java.util.HashMap;
import java.util.Map;

public class MeiQiaHelper {
    private static MeiQiaHelper instance = null;

    private Context mContext = null;
    private MeChatNonUIMessageReceiver mReceiver = null;

    private NewMessageCheckHandler mCheckHandler;
    private boolean mHasNewMessage = false;

    private MeiQiaHelper() {}

    public static MeiQiaHelper getHelper() {
        // The second null check inside the lock stops two threads that both saw null from each
        // building an instance.
        if (instance == null) {
            synchronized (MeiQiaHelper.class) {
                if(instance == null) {
                    instance = new MeiQiaHelper();
                }
            }
        }
        return instance;
    }

    public void initializeWithContext(Context context) {
        // Only the first call starts the client and stores the application context rather than the
        // caller, so an Activity is never held. Later calls only resend user info.
        if (mContext == null) {
            mContext = context.getApplicationContext();
            MCClient.init(mContext, "YOUR_MECHAT_APP_KEY", null);
        }

        MCUserConfig mcUserConfig = new MCUserConfig();
        Map<String, String> userInfo = new HashMap<String, String>();
        Map<String, String> userInfoExtra = new HashMap<>();
        userInfoExtra.put("UA", ApiClient.getMonoUA());
        // UserID is added only when a user is present, and a null id is sent as an empty string.
        // The userInfo map is always sent empty.
        if (AppUserContext.sharedContext().user() != null) {
            String userID = AppUserContext.sharedContext().user().user_id;
            if (userID == null) {
                userID = "";
            }
            userInfoExtra.put("UserID", userID);
        }
        mcUserConfig.setUserInfo(mContext, userInfo, userInfoExtra, null);
    }

    /**
     * Each call replaces the handler and schedules another online/offline pair. The no-arg Handler
     * binds to the calling thread's Looper, so this must run on a thread that has one, such as the
     * main thread. The user is online from about 5000 ms to 10000 ms after the call.
     */
    public void checkNewMessageAsync(NewMessageCheckHandler handler) {
        mCheckHandler = handler;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                letUserOnlineAndCheckNewMessages();
            }
        }, 5000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                takeUserOffline();
            }
        }, 10000);
    }

    public void showFeedbackActivity() {
        mHasNewMessage = false;
        // start MeChat activity
        MCOptions opts = new MCOptions(mContext);
        opts.setShowAgentJoinEvent(false);
        opts.setShowVoiceMessage(false);
        // Unregistering here stops flag updates while the chat screen is open. The next online
        // check registers a new receiver.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        MCOnlineConfig onlineConfig = new MCOnlineConfig();
        MCClient.getInstance().startMCConversationActivity(onlineConfig);
    }

    public Boolean hasNewMessage() {
        return mHasNewMessage;
    }

    public void resetNewMessageFlag() {
        mHasNewMessage = false;
    }

    /**
     * Only a change of value does anything, so the handler is called once per false-to-true
     * transition. A second true stays silent until the flag is reset or cleared.
     */
    public void updateNewMessageFlag(boolean newValue) {
        if (newValue != mHasNewMessage) {
            mHasNewMessage = newValue;
            if (mHasNewMessage && mCheckHandler != null) {
                mCheckHandler.newMessagesReceived();
            }
        }
    }

    private void letUserOnlineAndCheckNewMessages() {
        // The null guard keeps repeated checks from registering a second receiver for the same
        // action.
        if (mReceiver == null) {
            mReceiver = new MeChatNonUIMessageReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(MCMessageManager.getInstance().getNewMessageReceivedAction());
            mContext.registerReceiver(mReceiver, filter);
        }

        MCOnlineConfig onlineConfig = new MCOnlineConfig();
        // Both callbacks are empty, so success or failure of going online changes nothing here.
        MCClient.getInstance().letUserOnline(new UserOnlineCallback() {
            @Override
            public void onSuccess(boolean isOnline, MCService service) {

            }

            @Override
            public void onFailure(String msg) {

            }
        }, onlineConfig);
    }

    private void takeUserOffline() {
        MCClient.getInstance().letUserOffline();
    }

    /**
     * Being static, the receiver holds no helper reference and reaches it through getHelper().
     * Only messages whose direction is 1 set the flag.
     */
    private static class MeChatNonUIMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (MCMessageManager.getInstance().getNewMessageReceivedAction().equals(action)) {
                String msgId = intent.getStringExtra("msgId");
                MCMessage message = MCMessageManager.getInstance().getMessage(msgId);
                if (message.getDirection() == 1) {
                    MeiQiaHelper.getHelper().updateNewMessageFlag(true);
                }
            }
        }
    }

    public interface NewMessageCheckHandler {
        public void newMessagesReceived();
    }
}
