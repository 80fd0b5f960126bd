/*
 * Builds the recent-chat list by merging the server's list of chat users with Rong IM
 * conversations, matched by user id. On each resume the item list is reset, and
 * fetchConversationListData picks a path. Either it reads the server list directly, or it reads
 * Rong IM conversations, posts their target ids to the server and then reads the server list.
 * onReceiveResponse ends every successful read. It pairs users with conversations, fills the
 * adapter, stops the loading view and shows the footer only when rows exist. The footer confirms,
 * then sends a delete request for every listed user id.
 */
package com.belvono.mono.ui.comment.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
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
import com.belvono.mono.ui.base.BaseFragment;
import com.belvono.mono.ui.comment.adapter.ConversationNoticeAdapter;
import com.belvono.mono.ui.common.helper.NotificationCount;
import com.belvono.mono.ui.common.vender.RongIMHelper;
import com.belvono.mono.util.LogUtil;
import com.belvono.mono.util.ViewUtil;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ConversationNoticeFragment extends BaseFragment {

    private TextView conversationEmpty;
    private TextView footerView;

    private ListView mListView;
    private ConversationNoticeAdapter mAdapter;
    /**
     * Target ids from the last Rong IM conversation list, posted to the server by
     * postConversationUserToMONO, so it must be filled before that call.
     */
    private List<String> mUserIds;
    private RecentChatResponse mRecentChatResponse;
    private ConversationItem mConversationItem;
    /**
     * Recreated empty on each resume and appended to by onReceiveResponse; the delete action reads
     * its user ids from here.
     */
    private List<ConversationItem> mConversationItems;

    /**
     * Target id to conversation, built only on the Rong IM path; null until that path has run
     * once, in which case items get no conversation.
     */
    private Map<String, Conversation> mConversationMap;

    private RongIMClient mRongIMClient;
    private List<Conversation> rongIMConversationList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootFrameLayout comes from BaseFragment and is set here so the loading-view helpers
        // have a container.
        View view = inflater.inflate(R.layout.fragment_conversation_notice, null);

        mRootFrameLayout = (FrameLayout) view.findViewById(R.id.root_frameLayout);
        conversationEmpty = (TextView) view.findViewById(R.id.conversationEmpty);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Looked up in the activity, not in the fragment's own view, so the activity layout must
        // hold this id.
        mListView = (ListView) getActivity().findViewById(R.id.mConversationList);
        mAdapter = new ConversationNoticeAdapter(getActivity());

        mListView.setEmptyView(conversationEmpty);
        // The footer is added before setAdapter; on platform versions before KitKat, adding a
        // footer after the adapter throws.
        addFooterView();
        mListView.setAdapter(mAdapter);

        // Connecting is asynchronous, so the client may still be disconnected when the list is
        // fetched; the fetch checks isConnected for that reason.
        RongIMHelper.getHelper().connectRongIMIfNeeded();

        mRongIMClient = RongIMHelper.getHelper().getIMClient();


    }

    private void addFooterView() {
        footerView = new TextView(getActivity());

        // Full width, 60 dp high, converted to pixels for the current screen density.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.FILL_PARENT, ViewUtil.dpToPx(60));
        footerView.setText("\u6e05\u7a7a\u804a\u5929\u8bb0\u5f55");
        footerView.setTextColor(Color.parseColor("#aaaaaa"));
        footerView.setTextSize(14);
        footerView.setGravity(Gravity.CENTER);
        footerView.setLayoutParams(layoutParams);
        // The positive button runs the server delete; the negative button has no listener and only
        // dismisses the dialog.
        footerView.setOnClickListener(view -> new AlertDialog.Builder(ConversationNoticeFragment.this.getActivity())
                .setMessage("\u662f\u5426\u6e05\u7a7a\u804a\u5929\u8bb0\u5f55")
                .setPositiveButton("\u662f", (dialog, which) -> deleteConversationUserFromMONO())
                .setNegativeButton("\u5426", null).show());


        mListView.addFooterView(footerView);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reset before each fetch because onReceiveResponse appends; without it, every resume
        // would add the same users again.
        mConversationItems = new ArrayList<>();

        fetchConversationListData();

    }

    private void fetchConversationListData() {
        // Stopped again in onReceiveResponse or in the error handlers of the post and read
        // requests.
        showMONOLoadingView(mRootFrameLayout, getResources().getColor(R.color.loading_color_gray));
        //有新的消息 或者 首次获得最近聊天记录
        if (!AppMiscPreference.sharedContext().isFirstTimeGetRecentChat() && NotificationCount.getInstance().getConversationNotificationCount() <= 0) {
            getConversationUserFromMONO();
        } else {
            // When the client is null or not yet connected, only the server list is read.
            if (mRongIMClient != null && RongIMHelper.getHelper().isConnected()) {
                // Results arrive through this callback; every outcome ends in a server read,
                // either directly or after the post.
                mRongIMClient.getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
                    @Override
                    public void onSuccess(List<Conversation> conversations) {
                        rongIMConversationList = conversations;

                        //把从融云获取到的会话列表转成成mConversationItems
                        if (rongIMConversationList != null) {
                            mUserIds = new ArrayList<>();
                            mConversationMap = new HashMap<>();

                            //先把融云会话列表的数据和 user_id 一一对应
                            for (Conversation conversation : rongIMConversationList) {
                                // Target id keys the map. If two conversations share a target, the
                                // map keeps the later one while the id list holds both.
                                mUserIds.add(conversation.getTargetId());
                                mConversationMap.put(conversation.getTargetId(), conversation);
                            }

                            // The read runs only after the post succeeds; if the post fails, the
                            // loading view stops and the list is not refreshed.
                            postConversationUserToMONO();
                        } else {
                            getConversationUserFromMONO();
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        getConversationUserFromMONO();
                    }
                });
            } else {
                getConversationUserFromMONO();
            }
        }

    }

    /**
     * 删除服务器上的
     */
    private void deleteConversationUserFromMONO() {
        // Collects one id per current item; with no items, the request still goes out with an
        // empty list.
        List<String> userIds = new ArrayList<>();
        for (ConversationItem item : mConversationItems) {
            userIds.add(item.user.user_id);
        }

        ApiClient.init().conversationUser(new ConversationUser("delete", userIds))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((ResponseBody body) -> {
                            // Only the adapter is cleared on success; a failure is just logged.
                            mAdapter.setData(null);
                        },
                        new ErrorHandlerProxy((Throwable error) -> LogUtil.e("conversation_notice", "deleteConversationUserFromMONO: failure")));
    }

    private void postConversationUserToMONO() {
        // A null action with the full id list, in contrast to the delete request above.
        ApiClient.init().conversationUser(new ConversationUser(null, mUserIds))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((ResponseBody body) -> {
                            getConversationUserFromMONO();
                        },
                        new ErrorHandlerProxy((Throwable error) -> ViewUtil.stopMONOLoadingView(mRootFrameLayout)));
    }

    private void getConversationUserFromMONO() {
        // Results come back on the main thread to onReceiveResponse; an error only stops the
        // loading view.
        ApiClient.init().getConversationUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onReceiveResponse,
                        new ErrorHandlerProxy((Throwable error) -> ViewUtil.stopMONOLoadingView(mRootFrameLayout)));
    }

    private void onReceiveResponse(RecentChatResponse recentChatResponse) {
        mRecentChatResponse = recentChatResponse;
        // With no users the list stays empty, but the adapter is still set so the empty view and
        // footer update.
        if (mRecentChatResponse.users != null) {
            for (User user : mRecentChatResponse.users) {
                mConversationItem = new ConversationItem();
                mConversationItem.user = user;
                // For example, user id "42" picks up the Rong conversation whose target id is
                // "42"; users without one keep no conversation.
                if (mConversationMap != null && mConversationMap.containsKey(user.user_id)) {
                    mConversationItem.conversation = mConversationMap.get(user.user_id);
                }

                mConversationItems.add(mConversationItem);
            }
        }


        stopMONOLoadingView(mRootFrameLayout);

        mAdapter.setData(mConversationItems);

        // Hiding the footer on an empty list keeps the clear action from being offered when there
        // is nothing to clear.
        if (mAdapter.getCount() > 0) {
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }
    }
}
