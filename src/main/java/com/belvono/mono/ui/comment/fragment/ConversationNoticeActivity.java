/*
 * Shows the recent private-chat partners, merging the server's partner list with the conversations
 * held by the IM client. Each resume, and each IM message event delivered over EventBus, starts a
 * fetch. On the first fetch, or while conversation notifications are pending, the IM client's
 * private conversations are read, their target ids are uploaded to the server after a short delay,
 * and then the server list is requested. onReceiveResponse pairs each returned user with its IM
 * conversation by user id and hands the items to the adapter. A footer row, after confirmation,
 * clears both the IM conversations and the server's list.
 */
package com.belvono.mono.ui.comment.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.ConversationItem;
import com.belvono.mono.model.RecentChatResponse;
import com.belvono.mono.model.User;
import com.belvono.mono.model.request.ConversationUser;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.comment.adapter.ConversationNoticeAdapter;
import com.belvono.mono.ui.common.helper.NotificationCount;
import com.belvono.mono.ui.common.vender.RongIMHelper;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.ViewUtil;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ConversationNoticeActivity extends BaseActivity {

    private ListView mListView;
    private TextView conversationEmpty;
    private TextView footerView;
    private ConversationNoticeAdapter mAdapter;
    /**
     * Rebuilt on each resume and cleared before a server response with users is applied. It is
     * also the source of the user ids for the delete request.
     */
    private List<ConversationItem> mConversationItems;
    private RecentChatResponse mRecentChatResponse;
    /**
     * Target ids from the last IM conversation list, sent to the server as they are, duplicates
     * included.
     */
    private List<String> mUserIds;
    private List<Conversation> rongIMConversationList;
    /**
     * Kept across fetches, so a fetch that skips the IM client still pairs users with
     * conversations from the last IM read.
     */
    private Map<String, Conversation> mConversationMap;
    private RongIMClient mRongIMClient;
    private FrameLayout mRootFrameLayout;
    private ConversationItem mConversationItem;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, so message events also reach the activity while it
        // is paused.
        EventBus.getDefault().register(this);
        setContentView(R.layout.fragment_conversation_notice);
        initView();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initView() {
        // The client is captured once here and may be null; fetchConversationListData checks for
        // that before using it.
        RongIMHelper.getHelper().connectRongIMIfNeeded();
        mRongIMClient = RongIMHelper.getHelper().getIMClient();
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Removes every notification the app has posted when this screen opens.
            notificationManager.cancelAll();
        }

        mRootFrameLayout = (FrameLayout) findViewById(R.id.root_frameLayout);
        ViewUtil.showStatusBarColor(ConversationNoticeActivity.this, R.color.main_bar_color);

        ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(view -> onBackPressed());

        conversationEmpty = (TextView) findViewById(R.id.conversationEmpty);
        mListView = (ListView) findViewById(R.id.mConversationList);
        mAdapter = new ConversationNoticeAdapter(ConversationNoticeActivity.this);
        // ListView shows this view whenever the adapter reports no items.
        mListView.setEmptyView(conversationEmpty);

        // The footer is added before setAdapter, which older ListView versions require.
        addFooterView();
        mListView.setAdapter(mAdapter);
    }

    private void addFooterView() {
        footerView = new TextView(ConversationNoticeActivity.this);
        AbsListView.LayoutParams footerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(60));
        footerView.setText("清空聊天记录");
        footerView.setTextColor(Color.parseColor("#aaaaaa"));
        footerView.setTextSize(14);
        footerView.setGravity(Gravity.CENTER);
        footerView.setLayoutParams(footerParams);
        // Confirming first clears the IM client's private conversations on the device, then asks
        // the server to remove the listed users.
        footerView.setOnClickListener(view -> new AlertDialog.Builder(ConversationNoticeActivity.this).setMessage("是否清空聊天记录").setPositiveButton("是", (di, i) -> {
            mRongIMClient.clearConversations(Conversation.ConversationType.PRIVATE);
            deleteConversationUserFromMONO();
        }).setNegativeButton("否", null).show());
        mListView.addFooterView(footerView);
    }

    /**
     * Starts the activity, calls the base class's pushInActivity and logs a message_view event.
     */
    public static void launchConversationNoticeActivity(Activity activity) {
        Intent intent = new Intent(activity, ConversationNoticeActivity.class);
        activity.startActivity(intent);
        pushInActivity(activity);
        EventLogging.onEvent(activity, "message_view", "");
    }

    @Override
    public void onResume() {
        super.onResume();
        EventLogging.onResume(ConversationNoticeActivity.this, "MessagePage");

        // Replaces the item list before fetching, so the response fills a fresh list.
        mConversationItems = new ArrayList<>();
        fetchConversationListData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventLogging.onPause(ConversationNoticeActivity.this, "MessagePage");
    }

    @Subscribe
    public void onEvent(RongIMHelper.MessageEvent messageEvent) {
        // EventBus delivers on the posting thread by default, so the fetch is moved to the UI
        // thread, where it touches views.
        runOnUiThread(this::fetchConversationListData);
    }

    private void fetchConversationListData() {
        // Every path below ends in stopMONOLoadingView, either in onReceiveResponse or in an error
        // handler, including the IM error and upload error branches.
        ViewUtil.showMONOLoadingView(this, mRootFrameLayout, getResources().getColor(R.color.loading_color_gray));
        // On the first fetch, or while chat notifications are pending, the IM conversation list is
        // pushed to the server before reading it back. Otherwise, or while the IM client is not
        // connected, only the server list is read.
        if (AppMiscPreference.sharedContext().isFirstTimeGetRecentChat() || NotificationCount.getInstance().getConversationNotificationCount() > 0) {
            if (mRongIMClient != null && RongIMHelper.getHelper().isConnected()) {
                mRongIMClient.getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
                    @Override
                    public void onSuccess(List<Conversation> conversations) {
                        rongIMConversationList = conversations;
                        if (rongIMConversationList != null) {
                            mUserIds = new ArrayList<>();
                            mConversationMap = new HashMap<>();
                            // The map is keyed by target id, so for duplicate targets the last
                            // conversation wins.
                            for (Conversation conversation : rongIMConversationList) {
                                mUserIds.add(conversation.getTargetId());
                                mConversationMap.put(conversation.getTargetId(), conversation);
                            }
                            // Waits 500 ms on the main thread before uploading the ids. The tick
                            // interval equals the total time, so onTick has nothing to do.
                            new CountDownTimer(500, 500) {
                                @Override
                                public void onTick(long l) {
                                }

                                @Override
                                public void onFinish() {
                                    postConversationUserToMONO();
                                }
                            }.start();
                        } else {
                            // A null IM list skips the upload and reads the server list directly,
                            // the same as an IM error.
                            getConversationUserFromMONO();
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        getConversationUserFromMONO();
                    }
                }, Conversation.ConversationType.PRIVATE);
            } else {
                getConversationUserFromMONO();
            }

        } else {
            getConversationUserFromMONO();
        }
    }

    private void deleteConversationUserFromMONO() {
        // Collects the ids of the users currently shown, taken from the last applied response.
        List<String> userIdList = new ArrayList<>();
        for (ConversationItem item : mConversationItems) {
            String userId = item.user.user_id;
            userIdList.add(userId);
        }

        // On success the adapter's setData receives null. On error, the callback passed to the
        // proxy does nothing.
        ApiClient.init().conversationUser(new ConversationUser("delete", userIdList))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> mAdapter.setData(null), new ErrorHandlerProxy(e -> {}));
    }

    private void postConversationUserToMONO() {
        // Sends a null action with the id list. Only after this succeeds is the server list
        // requested.
        ApiClient.init().conversationUser(new ConversationUser(null, mUserIds))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> getConversationUserFromMONO(),
                        new ErrorHandlerProxy(e -> ViewUtil.stopMONOLoadingView(mRootFrameLayout)));
    }

    private void getConversationUserFromMONO() {
        ApiClient.init().getConversationUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onReceiveResponse,
                        new ErrorHandlerProxy(e -> ViewUtil.stopMONOLoadingView(mRootFrameLayout)));
    }

    /**
     * For example, if the server returns users A and B and the map holds only A's conversation,
     * two items are built and only A's carries a conversation.
     */
    private void onReceiveResponse(RecentChatResponse response) {
        mRecentChatResponse = response;
        // When users is null the previous items are kept and set on the adapter again.
        if (mRecentChatResponse.users != null) {
            mConversationItems.clear();
            for (User user : mRecentChatResponse.users) {
                mConversationItem = new ConversationItem();
                mConversationItem.user = user;
                if (mConversationMap != null && mConversationMap.containsKey(user.user_id)) {
                    mConversationItem.conversation = mConversationMap.get(user.user_id);
                }
                mConversationItems.add(mConversationItem);
            }
        }
        ViewUtil.stopMONOLoadingView(mRootFrameLayout);
        mAdapter.setData(mConversationItems);
        // The clear footer is visible only while the adapter reports at least one item.
        if (mAdapter.getCount() > 0) {
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }
    }
}
