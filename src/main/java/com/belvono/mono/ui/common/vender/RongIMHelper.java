/*
 * Keeps one shared helper around the Rong IM client. It sets up push, the message listener and a
 * connection-status listener, tracks the last known status and connects with the user's token.
 * initRongIM should run first: it sets the status to DISCONNECTED and registers the listener that
 * keeps it current, and before that isConnected reports false. Each received message is posted to
 * EventBus. Text and image messages also start a notification service unless a conversation screen
 * is on top. connectRongIM drops any existing connection before connecting again.
 */
package com.belvono.mono.ui.common.vender;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.alarm.MessageNotificationService;
import com.belvono.mono.ui.comment.activity.ConversationActivity;
import com.belvono.mono.ui.comment.fragment.ConversationNoticeActivity;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.LogUtil;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.push.RongPushClient;

import org.greenrobot.eventbus.EventBus;

public class RongIMHelper {
    private static final String TAG = RongIMHelper.class.getName();
    /**
     * Created on the first getHelper call and reused afterwards.
     */
    private static RongIMHelper instance;
    /**
     * Written by the status listener and by a successful connect; null until initRongIM runs.
     */
    private RongIMClient.ConnectionStatusListener.ConnectionStatus mConnectionStatus;

    public static RongIMHelper getHelper() {
        if (instance == null) {
            instance = new RongIMHelper();
        }
        return instance;
    }

    public void initRongIM(Context context) {
        // Any Throwable during setup is printed and reported, so a failure here does not propagate
        // to the caller.
        try {
            RongPushClient.registerMiPush(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            RongIMClient.setOnReceiveMessageListener(getOnReceiveMessageListener(context));

            RongIMClient.init(context);
            //初始化连接状态
            mConnectionStatus = RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
            // Each status change reported by the SDK overwrites the stored status.
            RongIMClient.setConnectionStatusListener(mConnectionStatus1 -> mConnectionStatus = mConnectionStatus1);

            connectRongIM();

        } catch (Throwable throwable) {
            throwable.printStackTrace();
            EventLogging.reportError(context, throwable);
        }
    }

    @NonNull
    private RongIMClient.OnReceiveMessageListener getOnReceiveMessageListener(Context context) {
        // The listener returns true on every path, and its int argument is not used.
        return (Message message, int i) -> {

            //发布UI事件
            EventBus.getDefault().post(new MessageEvent(message));

            try {
                //若当前处在对话页面或对话列表页面,则直接返回
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (null != activityManager) {
                    // Only the top task is read; an empty task list or any other exception is
                    // caught, and the notification path runs.
                    String topActivity = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
                    if (ConversationActivity.class.getName().equals(topActivity) || ConversationNoticeActivity.class.getName().equals(topActivity)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (message != null) {
                MessageContent content = message.getContent();

                // Messages of any other content type produce no notification.
                boolean isTextMessage = content instanceof TextMessage;
                boolean isImageMessage = content instanceof ImageMessage;
                if (isTextMessage || isImageMessage) {

                    final String sender_user_id = message.getSenderUserId();
                    final Intent intent = new Intent(context, MessageNotificationService.class);
                    final TextMessage textMessage = isTextMessage ? (TextMessage) content : null;
                    intent.putExtra("sender_user_id", sender_user_id);
                    // Image messages carry a fixed placeholder text instead of message content.
                    intent.putExtra("content", isTextMessage ? textMessage.getContent() : "[图片]");
                    intent.putExtra("is_rong_push", false);

                    RongIMClient rongIMClient = RongIMClient.getInstance();
                    if (rongIMClient != null) {
                        // The unread count of the sender's private conversation is added when the
                        // lookup succeeds; the service starts whether the lookup succeeds or
                        // fails.
                        rongIMClient.getUnreadCount(Conversation.ConversationType.PRIVATE, message.getTargetId(), new RongIMClient.ResultCallback<Integer>() {
                            @Override
                            public void onSuccess(Integer integer) {
                                intent.putExtra("un_read_count", integer);
                                context.startService(intent);
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                context.startService(intent);
                            }
                        });
                    } else {
                        context.startService(intent);
                    }
                }
            }

            return true;
        };
    }

    /**
     * Returns false both before initRongIM and for any status other than CONNECTED.
     */
    public Boolean isConnected() {
        return mConnectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED;
    }

    public void connectRongIMIfNeeded() {
        if (!isConnected()) {
            connectRongIM();
        }
    }

    public void connectRongIM() {
        String token = AppUserContext.sharedContext().Token();
        // With no token nothing happens and the status stays as it was.
        if (token != null) {
            try {

                RongIMClient imClient = RongIMClient.getInstance();
                if (imClient != null) {
                    // Any existing connection is closed first, so each call starts a fresh
                    // connect.
                    imClient.disconnect();
                }

                RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
                    @Override
                    public void onSuccess(String s) {
                        LogUtil.d("RongIMClient", "====connect on Success====");
                        // Set here as well as by the status listener, so isConnected is true as
                        // soon as the connect succeeds.
                        mConnectionStatus = RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED;                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        // A failure leaves the stored status unchanged.
                        LogUtil.d("RongIMClient", "====connect on Failure====");
                    }

                    @Override
                    public void onTokenIncorrect() {
                        // On a rejected token this calls getRongIMToken(true); no new connect is
                        // attempted here.
                        AppUserContext.sharedContext().getRongIMToken(true);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public RongIMClient getIMClient() {
        // Reads the SDK instance on every call instead of caching it.
        return RongIMClient.getInstance();
    }

    /**
     * Event carrying one received message, posted by the receive listener for UI subscribers.
     */
    public static class MessageEvent {
        private Message mMessage;

        public MessageEvent(Message message) {
            mMessage = message;
        }

        public Message getMessage() {
            return mMessage;
        }
    }
}
