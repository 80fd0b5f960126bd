/*
 * Shows the signed-in user's notices as a paged list with pull-to-refresh and endless scrolling,
 * and shows a placeholder instead for anonymous users. fetchUserNotice is the single loader. A
 * refresh asks NoticeUpdateManager to update, resets to page 1 and replaces the list. A load-more
 * advances the page and appends. A loading flag keeps one request in flight. Results arrive on the
 * main thread and are written into mNoticeList, which the adapter was built with, followed by
 * notifyDataSetChanged. Event bus subscriptions, registered in onCreate and removed in onDestroy,
 * react to user changes and to bang notices being read, and the ignore-all click marks everything
 * read on the server before updating the list locally.
 */
package com.belvono.mono.ui.tabMono.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.Notice;
import com.belvono.mono.model.User;
import com.belvono.mono.model.request.MarkAllNotice;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseFragment;
import com.belvono.mono.ui.comment.activity.BangNoticeActivity;
import com.belvono.mono.ui.common.listener.RecyclerEndlessScrollListener;
import com.belvono.mono.ui.manager.NoticeUpdateManager;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.belvono.mono.ui.tabMono.adapter.NoticeRecyclerAdapter;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;
import com.belvono.mono.util.EventLogging;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserNoticeTabFragment extends BaseFragment implements FadeTabMonoActivity.OnFragmentListViewScrollListener, PullToRefreshView.OnRefreshListener {

    // ui
    private View mRootView;

    PullToRefreshView mPullToRefreshView;

    RecyclerView mNoticeRecyclerView;

    TextView mNoNoticeTextView;

    TextView mNoticeIgnoreAllText;

    private NoticeRecyclerAdapter mNoticeRecyclerAdapter;

    // data
    public static final String PAGE = "page";
    /**
     * Page number of the last loaded page, starting at 1. It is reset to 1 on refresh, raised by
     * one before a load-more request, and then overwritten by the page the server reports.
     */
    private int mStartPage = 1;
    /**
     * Guards fetchUserNotice so only one request runs at a time. It is set before the call and
     * cleared in both the success and the error callback.
     */
    private boolean mIsLoading = false;
    /**
     * List handed to the adapter. It is changed in place with clear and addAll, and each change is
     * followed by notifyDataSetChanged so the adapter redraws.
     */
    private List<Notice> mNoticeList = new ArrayList<>();
    private RecyclerEndlessScrollListener mRecyclerEndlessScrollListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the already inflated view when the framework asks for a view again, so binding,
        // setup and the first fetch happen only once per fragment instance.
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.fragment_notice_tab_layout, container, false);
        // ButterKnife fills the view fields here; initView below dereferences them, so binding
        // must come first.
        ButterKnife.bind(this, mRootView);
        mRootFrameLayout = (FrameLayout) mRootView.findViewById(R.id.root_frameLayout);
        initView();

        return mRootView;
    }

    private void initView() {
        // pull to refresh view
        mPullToRefreshView.setRefreshing(true);
        mPullToRefreshView.setOnRefreshListener(this);

        // recycler view
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mNoticeRecyclerView.setLayoutManager(linearLayoutManager);
        mNoticeRecyclerAdapter = new NoticeRecyclerAdapter(getActivity(), mNoticeList);
        mNoticeRecyclerView.setAdapter(mNoticeRecyclerAdapter);
        // scroll listener
        mRecyclerEndlessScrollListener = new RecyclerEndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page) {
                // Triggered only when new data needs to be appended to the list
                fetchUserNotice(true);
            }
        };
        // The endless-scroll listener must exist before fetchUserNotice(false) runs below, because
        // a refresh calls resetOnRefresh on it.
        mNoticeRecyclerView.addOnScrollListener(mRecyclerEndlessScrollListener);
        // Anonymous users get only the empty-notice text and no request is made; signed-in users
        // see the list and the ignore-all button, and the first page is loaded.
        if (AppUserContext.sharedContext().isAnonymityUser()) {
            mNoNoticeTextView.setVisibility(View.VISIBLE);
            mPullToRefreshView.setVisibility(View.GONE);
            mNoticeIgnoreAllText.setVisibility(View.GONE);
        } else {
            mNoNoticeTextView.setVisibility(View.GONE);
            mPullToRefreshView.setVisibility(View.VISIBLE);
            mNoticeIgnoreAllText.setVisibility(View.VISIBLE);
            fetchUserNotice(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            FadeTabMonoActivity fadeTabMonoActivity = (FadeTabMonoActivity) getActivity();
            // Page-time logging only happens when the hosting activity reports tab position 2. The
            // cast and the call are wrapped so that a different or absent activity only prints a
            // stack trace.
            if (fadeTabMonoActivity.getCurrentTabPosition() == 2) {
                EventLogging.onPageStart("NoticeTab");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            FadeTabMonoActivity fadeTabMonoActivity = (FadeTabMonoActivity) getActivity();
            // Mirrors onResume so that each logged page start gets a page end under the same tab
            // condition.
            if (fadeTabMonoActivity.getCurrentTabPosition() == 2) {
                EventLogging.onPageEnd("NoticeTab");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // fetch user notice
    private void fetchUserNotice(final boolean isLoadMore) {
        // Returning before the page counter changes keeps repeated scroll triggers from skipping
        // pages while a request is pending.
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;

        // Example: with page 1 loaded, a load-more requests page 2, while a refresh instead
        // triggers a notice count update, requests page 1 and lets the scroll listener start over.
        if (isLoadMore) {
            showMONOLoadingView(mRootFrameLayout, getResources().getColor(R.color.default_text_gray_color3));
            mStartPage = mStartPage + 1;
        } else {
            // update notices
            NoticeUpdateManager.instance().update();
            mStartPage = 1;
            mRecyclerEndlessScrollListener.resetOnRefresh();
        }

        ApiClient.init()
                .userNoticeInfo(mStartPage)
                .subscribeOn(Schedulers.io()) // 设置订阅者在工作线程
                .observeOn(AndroidSchedulers.mainThread()) // 设置回调方法在主线程
                .subscribe(userNoticeInfo -> {
                    // Loading state and both spinners are cleared first, so the UI recovers even
                    // when the response carries no usable data.
                    mIsLoading = false;
                    stopMONOLoadingView(mRootFrameLayout);
                    mPullToRefreshView.setRefreshing(false);
                    if (userNoticeInfo != null) {
                        // Adopts the server's page number so the next load-more continues from
                        // what the server actually returned.
                        mStartPage = userNoticeInfo.page;
                        mNoticeRecyclerAdapter.setBangNum(userNoticeInfo.bang_num);
                        List<Notice> notices = userNoticeInfo.notices;
                        if (notices != null && notices.size() > 0) {
                            // A refresh replaces the list and a load-more appends. Old items are
                            // only cleared when the response holds at least one notice.
                            if (!isLoadMore) {
                                mNoticeList.clear();
                            }
                            mNoticeList.addAll(notices);
                            mNoticeRecyclerAdapter.notifyDataSetChanged();
                        } else {
                            // An empty page is treated as the end of the list, so the scroll
                            // listener stops asking for more.
                            mRecyclerEndlessScrollListener.canLoadMore = false;
                        }
                    } else { // 接口处理错误
                        // Loading more failed or can't load more
                        mRecyclerEndlessScrollListener.canLoadMore = false;
                    }
                }, new ErrorHandlerProxy(e -> { // 下游异常输入
                    mIsLoading = false;
                    if (isLoadMore) {
                        // Undoes the increment made before the request so the next scroll retries
                        // the same page; for example, a failed request for page 3 leaves the
                        // counter back at 2.
                        mStartPage = mStartPage - 1;
                    }
                    stopMONOLoadingView(mRootFrameLayout);
                    mPullToRefreshView.setRefreshing(false);
                    showTips("加载失败");
                }));

    }

    public void onIgnoreAllNoticeClick(View view) {
        ApiClient.init()
                .markAllNoticeRead(new MarkAllNotice(true))
                .subscribeOn(Schedulers.io()) // 设置订阅者在工作线程
                .observeOn(AndroidSchedulers.mainThread()) // 设置回调方法在主线程
                .subscribe(resultCode -> {
                    // Runs only after the server accepts the request. Each loaded notice is marked
                    // read locally and the bang count is zeroed, so the list redraws without a
                    // refetch.
                    for (Notice notice : mNoticeList) {
                        notice.is_read = true;
                    }
                    mNoticeRecyclerAdapter.setBangNum(0);
                    mNoticeRecyclerAdapter.notifyDataSetChanged();
                    // refresh notice counts again after a short delay
                    new NoticeUpdateCountDownTimer(this, 200L, 200L).start();
                }, new ErrorHandlerProxy(e -> Log.e("mark_all_notice", "onIgnoreAllNoticeClick: failure")));
    }

    @Override
    public void scrollToTop() {
        // The adapter is null until the view is created, and an empty list has no position 0 to
        // scroll to.
        if (mNoticeRecyclerAdapter != null && mNoticeRecyclerAdapter.getItemCount() > 0) {
            mNoticeRecyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate so the event bus stops delivering events to
        // this fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Re-checks the anonymous state on every pull, since it may have changed after the view
        // was set up; only signed-in users trigger a page-1 reload.
        if (AppUserContext.sharedContext().isAnonymityUser()) {
            mNoNoticeTextView.setVisibility(View.VISIBLE);
            mPullToRefreshView.setVisibility(View.GONE);
            mNoticeIgnoreAllText.setVisibility(View.GONE);
        } else {
            mNoNoticeTextView.setVisibility(View.GONE);
            mPullToRefreshView.setVisibility(View.VISIBLE);
            mNoticeIgnoreAllText.setVisibility(View.VISIBLE);
            mPullToRefreshView.setRefreshing(true);
            fetchUserNotice(false);
        }
    }


    //********************************************** event bus
    @Subscribe
    public void onEvent(BangNoticeActivity.MarkAllBangNoticeReadEvent event) {
        // Bang notices were marked read elsewhere, so the adapter's count is zeroed without
        // reloading the list.
        mNoticeRecyclerAdapter.setBangNum(0);
    }

    @Subscribe
    public void onEvent(AppUserContext.UserEvent event) {
        User user = event.getUser();
        // A null or anonymous user empties the list and shows the placeholder. Any other user
        // first has the previous account's items cleared, and then page 1 is reloaded.
        if (user == null || user.is_anonymous) {
            mNoNoticeTextView.setVisibility(View.VISIBLE);
            mPullToRefreshView.setVisibility(View.GONE);
            mNoticeIgnoreAllText.setVisibility(View.GONE);
            mNoticeList.clear();
            mNoticeRecyclerAdapter.notifyDataSetChanged();
        } else {
            mNoNoticeTextView.setVisibility(View.GONE);
            mPullToRefreshView.setVisibility(View.VISIBLE);
            mNoticeIgnoreAllText.setVisibility(View.VISIBLE);
            mNoticeList.clear();
            mNoticeRecyclerAdapter.notifyDataSetChanged();
            fetchUserNotice(false);
        }
    }
}
