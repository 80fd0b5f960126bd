/*
 * Stand-in for the Rong IM chat SDK's RongIMClient, which no registry serves.
 * The chat service is not rebuilt: it answers as a service that never gets connected. connect
 * reports an error, queries and operations that need the service report NOT_CONNECTED, the
 * local history holds no messages and the status stays DISCONNECTED.
 */
package io.rong.imlib;

import android.content.Context;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Every callback here runs at once, inside the call and on the caller's thread, where the SDK
 * answers later. The receive listener is stored but never called, so no message ever arrives.
 */
public class RongIMClient {

    private static RongIMClient sInstance;
    private static OnReceiveMessageListener sReceiveMessageListener;
    private static ConnectionStatusListener sConnectionStatusListener;

    /**
     * Holds one value, unlike the SDK's ErrorCode, which has many; every failure here is reported
     * as NOT_CONNECTED.
     */
    public enum ErrorCode {
        NOT_CONNECTED
    }

    public enum BlacklistStatus {
        IN_BLACK_LIST
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED,
            DISCONNECTED
        }

        void onChanged(ConnectionStatus status);
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public static abstract class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode errorCode);

        public abstract void onProgress(Message message, int progress);

        public abstract void onSuccess(Message message);
    }

    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new RongIMClient();
        }
    }

    public static RongIMClient getInstance() {
        return sInstance;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        sReceiveMessageListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        sConnectionStatusListener = listener;
    }

    public static RongIMClient connect(String token, ConnectCallback callback) {
        if (sConnectionStatusListener != null) {
            sConnectionStatusListener.onChanged(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
        }
        if (callback != null) {
            callback.onError(ErrorCode.NOT_CONNECTED);
        }
        return sInstance;
    }

    public void disconnect() {
        if (sConnectionStatusListener != null) {
            sConnectionStatusListener.onChanged(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
        }
    }

    public void getUnreadCount(Conversation.ConversationType type, String targetId, ResultCallback<Integer> callback) {
        callback.onError(ErrorCode.NOT_CONNECTED);
    }

    public void getConversationList(ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        callback.onError(ErrorCode.NOT_CONNECTED);
    }

    public List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count) {
        return new ArrayList<>();
    }

    public boolean clearConversations(Conversation.ConversationType... types) {
        return false;
    }

    public boolean clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        return false;
    }

    public void getBlacklistStatus(String userId, ResultCallback<BlacklistStatus> callback) {
        callback.onError(ErrorCode.NOT_CONNECTED);
    }

    public void addToBlacklist(String userId, OperationCallback callback) {
        callback.onError(ErrorCode.NOT_CONNECTED);
    }

    public void removeFromBlacklist(String userId, OperationCallback callback) {
        callback.onError(ErrorCode.NOT_CONNECTED);
    }

    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                               String pushContent, String pushData, SendMessageCallback callback) {
        // No message is stored, so the id passed back is -1 and null is returned, where the SDK
        // returns the message it stored.
        callback.onError(-1, ErrorCode.NOT_CONNECTED);
        return null;
    }

    public void sendImageMessage(Conversation.ConversationType type, String targetId, ImageMessage content,
                                 String pushContent, String pushData, SendImageMessageCallback callback) {
        callback.onError(null, ErrorCode.NOT_CONNECTED);
    }
}
