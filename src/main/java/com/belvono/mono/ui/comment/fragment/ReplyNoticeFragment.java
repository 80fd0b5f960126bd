/*
 * Shows the user's reply notifications in a list, merged with a locally cached copy, and offers an
 * optional header that opens a separate notice screen. The views and the header are prepared once
 * in onActivityCreated. Every onResume then fetches fresh replies on the io scheduler and handles
 * the result on the main thread. On success the new replies are placed ahead of the cached ones,
 * capped at 50, and marked read on the server; only after that call succeeds is the merged list
 * saved back as the new cache. On failure the cached list is shown instead.
 */
package com.belvono.mono.ui.comment.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.NoticeListResponse;
import com.belvono.mono.model.ReplyNotice;
import com.belvono.mono.model.ResultCode;
import com.belvono.mono.model.request.NotificationIds;
import com.belvono.mono.persistence.AppContentPreference;
import com.belvono.mono.ui.base.BaseFragment;
import com.belvono.mono.ui.comment.activity.BangNoticeActivity;
import com.belvono.mono.ui.comment.adapter.ReplyNoticeAdapter;
import com.belvono.mono.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ReplyNoticeFragment extends BaseFragment {
    private ListView mListView;

    private ReplyNoticeAdapter mAdapter;
    private NoticeListResponse mNoticeListResponse;
    private TextView replyEmpty;
    private AppContentPreference appContentPreference;

    private View headerView;
    private TextView mBangCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        View mRootView = inflater.inflate(R.layout.fragment_reply_notice, null);
        mRootFrameLayout = (FrameLayout) mRootView.findViewById(R.id.root_frameLayout);
        replyEmpty = (TextView) mRootView.findViewById(R.id.replyEmpty);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list is looked up in the activity's view hierarchy, not in this fragment's root, so
        // the hosting activity's layout must contain R.id.mList.
        mListView = (ListView) getActivity().findViewById(R.id.mList);
        mAdapter = new ReplyNoticeAdapter(getActivity());
        appContentPreference = AppContentPreference.sharedContext();
        // Must run before the first response arrives. Since onResume follows onActivityCreated,
        // headerView is already set when onReceiveResponse runs.
        initHeaderView();
        mListView.setEmptyView(replyEmpty);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen refetches and remarks the replies.
        fetchNoticeData();
    }

    private void fetchNoticeData() {
        showMONOLoadingView(mRootFrameLayout, getResources().getColor(R.color.loading_color_gray));
        ApiClient.init().notificationReply()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<NoticeListResponse>() {
                    @Override
                    public void call(NoticeListResponse noticeListResponse) {
                        onReceiveResponse(noticeListResponse);
                        stopMONOLoadingView(mRootFrameLayout);
                    }
                }, new ErrorHandlerProxy(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        stopMONOLoadingView(mRootFrameLayout);
                        // On a failed fetch, the last saved replies are shown, if any; otherwise
                        // the list keeps its empty view.
                        if (appContentPreference.getNoticeListResponse()!=null){
                            mAdapter.setData(appContentPreference.getNoticeListResponse().replies);
                            mListView.setAdapter(mAdapter);
                        }
                    }
                }));
    }

    /**
     * Stores the response, shows the header only when bang_num is nonzero, and then fills the
     * adapter. The header is changed before setAdapter so that the list wraps the adapter together
     * with the current header set.
     */
    private void onReceiveResponse(NoticeListResponse response) {
        mNoticeListResponse = response;

        if (headerView != null) {
            if (mNoticeListResponse.bang_num != 0) {
                mBangCount.setText("" + mNoticeListResponse.bang_num);
                // the header may still be attached from an earlier resume
                mListView.removeHeaderView(headerView);
                mListView.addHeaderView(headerView);
            } else {
                mListView.removeHeaderView(headerView);
            }
        }

        mListView.setAdapter(mAdapter);

        if (mNoticeListResponse != null) {

            // An empty fetch means nothing new, so the cached replies are shown unchanged and
            // nothing is marked read or saved.
            if (mNoticeListResponse.replies.isEmpty()) {
                if (appContentPreference.getNoticeListResponse() != null) {
                    if (appContentPreference.getNoticeListResponse().replies != null) {
                        mAdapter.setData(appContentPreference.getNoticeListResponse().replies);
                    }
                }
            } else {
                // Ids are collected before the cached replies are appended, so only the newly
                // fetched notices are marked read.
                List<Integer> ids = new ArrayList<>();
                for (ReplyNotice notice : mNoticeListResponse.replies) {
                    ids.add(notice.id);
                }
                if (appContentPreference.getNoticeListResponse() != null) {
                    if (appContentPreference.getNoticeListResponse().replies != null
                            && appContentPreference.getNoticeListResponse().replies.size() > 0) {
                        mNoticeListResponse.replies.addAll(appContentPreference.getNoticeListResponse().replies);
                    }
                }
                // Keeps the newest 50 by removing from the end, where the older cached items sit.
                // For example, 10 new plus 45 cached gives 55; the loop runs for i = 55 down to 51
                // and removes indices 54 to 50, leaving 50.
                if (mNoticeListResponse.replies.size() > 50) {
                    for (int i = mNoticeListResponse.replies.size(); i > 50; i--) {
                        mNoticeListResponse.replies.remove(i - 1);
                    }
                }
                // Started before the adapter is filled. The mark-read call is asynchronous, so the
                // list shows the merged replies whether or not it succeeds.
                noticeMarkRead(ids);

                mAdapter.setData(mNoticeListResponse.replies);
            }
        }
    }

    private void noticeMarkRead(List<Integer> notificationIds) {
        ApiClient.init().notificationMarkRead(new NotificationIds(notificationIds))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResultCode>() {
                    @Override
                    public void call(ResultCode resultCode) {
                        // Saves whatever response the field holds when the call returns, so the
                        // cache is updated only after a successful mark-read; a failure leaves the
                        // previous cache in place.
                        appContentPreference.saveReplyNotice(mNoticeListResponse);
                    }
                }, new ErrorHandlerProxy(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogUtil.e("reply_notice", "noticeMarkRead: failure");
                    }
                }));
    }

    /**
     * Builds the header once and keeps it in headerView so onReceiveResponse can add or remove the
     * same view. A click opens BangNoticeActivity.
     */
    public void initHeaderView() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        headerView = inflater.inflate(R.layout.view_reply_notice_header_layout,
                null);
        mBangCount = (TextView) headerView.findViewById(R.id.bangCount);
        headerView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), BangNoticeActivity.class);
                startActivity(intent);
            }
        });
    }
}
