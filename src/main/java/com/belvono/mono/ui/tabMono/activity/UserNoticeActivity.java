/*
 * Shows the signed-in user's notices in a pull-to-refresh list that loads more pages as the user
 * scrolls, and lets the user mark every notice read. initView first fills the list from the saved
 * notice cache, then fetchUserNotice replaces it with page 1 from the server. Scroll-end callbacks
 * fetch later pages and append them, and onDestroy writes the adapter's list back to the cache for
 * the next launch. Pull-to-refresh, first load, load-more and user-change events all go through
 * fetchUserNotice, whose mIsLoading flag allows one request at a time. Anonymous users see only
 * the no-notice text instead of the list.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.Notice;
import com.belvono.mono.model.NoticeCache;
import com.belvono.mono.model.User;
import com.belvono.mono.model.request.MarkAllNotice;
import com.belvono.mono.persistence.AppContentPreference;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.comment.activity.BangNoticeActivity;
import com.belvono.mono.ui.common.listener.RecyclerEndlessScrollListener;
import com.belvono.mono.ui.manager.NoticeUpdateManager;
import com.belvono.mono.ui.tabMono.adapter.NoticeRecyclerAdapter;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserNoticeActivity extends BaseActivity implements PullToRefreshView.OnRefreshListener {
    public static final String PAGE = "page";

    PullToRefreshView mPullToRefreshView;
    RecyclerView mNoticeRecyclerView;

    TextView mNoNoticeTextView;
    TextView mNoticeIgnoreAllText;

    private AppContentPreference mAppContentPreference;

    /**
     * Number of the last page requested or returned, starting at 1; load-more raises it before the
     * request, and a failed load-more lowers it again.
     */
    private int mStartPage = 1;
    /**
     * Set while a notice request is in flight; fetchUserNotice returns at once while it is true,
     * so a refresh and a load-more cannot overlap.
     */
    private boolean mIsLoading = false;

    /**
     * Backing list handed to the adapter, possibly the cached list itself; fetches change it in
     * place with clear and addAll rather than reassigning the field.
     */
    private List<Notice> mNoticeList = new ArrayList<>();
    private NoticeRecyclerAdapter mNoticeRecyclerAdapter;

    private RecyclerEndlessScrollListener mRecyclerEndlessScrollListener;

    public static void launchUserNoticeActivity(Activity activity) {
        Intent intent = new Intent(activity, UserNoticeActivity.class);
        activity.startActivity(intent);
        pushInActivity(activity);
        EventLogging.onEvent(activity, "notice_view", "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; the two onEvent methods receive posts only between
        // these calls.
        EventBus.getDefault().register(this);

        setContentView(R.layout.fragment_notice_tab_layout);

        mAppContentPreference = AppContentPreference.sharedContext();

        // Binding must follow setContentView so the views exist, and must come before initView,
        // which uses the bound fields.
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventLogging.onResume(this, "NoticePage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventLogging.onPause(this, "NoticePage");
    }

    private void initView() {
        mPullToRefreshView.setRefreshing(true);
        mPullToRefreshView.setOnRefreshListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mNoticeRecyclerView.setLayoutManager(layoutManager);

        // Shows the notices saved by the last onDestroy right away, so the list is not blank while
        // page 1 loads; a missing or empty cache keeps the new empty list.
        if (mAppContentPreference != null && mAppContentPreference.getNoticeCache() != null) {
            List<Notice> cacheNoticeList = mAppContentPreference.getNoticeCache().cacheItems;
            if (cacheNoticeList != null && cacheNoticeList.size() > 0) {
                mNoticeList = cacheNoticeList;
            }
        }
        mNoticeRecyclerAdapter = new NoticeRecyclerAdapter(this, mNoticeList);
        mNoticeRecyclerView.setAdapter(mNoticeRecyclerAdapter);
        // Each scroll-end callback ignores its page argument and asks fetchUserNotice for the next
        // page, because that method tracks page numbers itself.
        mRecyclerEndlessScrollListener = new RecyclerEndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                fetchUserNotice(true);
            }
        };
        mNoticeRecyclerView.addOnScrollListener(mRecyclerEndlessScrollListener);

        // Anonymous users get only the empty-state text and no network request.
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

    private void fetchUserNotice(boolean isLoadMore) {
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;

        // Example: with page 1 shown, a load-more requests page 2, and if that fails the error
        // path steps back to 1, so the next scroll retries page 2. A refresh instead resets to
        // page 1, tells NoticeUpdateManager to update, and calls resetOnRefresh on the scroll
        // listener.
        if (isLoadMore) {
            ViewUtil.showMONOLoadingViewStyle2(this);
            mStartPage++;
        } else {
            NoticeUpdateManager.instance().update();
            mStartPage = 1;
            mRecyclerEndlessScrollListener.resetOnRefresh();
        }

        ApiClient.init().userNoticeInfo(mStartPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(noticeResponse -> {
                    // Runs on the main thread and clears the loading flag and both spinners before
                    // the null check, so an empty response still ends the loading state.
                    mIsLoading = false;
                    ViewUtil.stopMONOLoadingView(this);
                    mPullToRefreshView.setRefreshing(false);

                    if (noticeResponse == null) {
                        mRecyclerEndlessScrollListener.canLoadMore = false;
                        return;
                    }
                    // The page number the server returns replaces the one that was requested.
                    mStartPage = noticeResponse.page;
                    mNoticeRecyclerAdapter.setBangNum(noticeResponse.bang_num);
                    List<Notice> responseData = noticeResponse.notices;
                    if (responseData != null && responseData.size() > 0) {
                        // A refresh drops old items only when the new page has items; an empty
                        // page keeps the current list and turns off further load-more.
                        if (!isLoadMore) {
                            mNoticeList.clear();
                        }
                        mNoticeList.addAll(responseData);
                        mNoticeRecyclerAdapter.notifyDataSetChanged();
                    } else {
                        mRecyclerEndlessScrollListener.canLoadMore = false;
                    }
                }, new ErrorHandlerProxy(e -> {
                    // Undoing the page increment keeps mStartPage on the last page that actually
                    // loaded.
                    mIsLoading = false;
                    if (isLoadMore) {
                        mStartPage--;
                    }
                    ViewUtil.stopMONOLoadingView(this);
                    mPullToRefreshView.setRefreshing(false);
                    showTips("加载失败");
                }));
    }

    /**
     * Shared click handler for the back button and the ignore-all text, told apart by view id.
     */
    public void onIgnoreAllNoticeClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            onBackPressed();
        } else if (id == R.id.notice_ignore_all) {
            ApiClient.init().markAllNoticeRead(new MarkAllNotice(true))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultCode -> {
                        // Marks only the notices already loaded locally as read; the list is not
                        // fetched again.
                        for (Notice notice : mNoticeList) {
                            notice.is_read = true;
                        }
                        mNoticeRecyclerAdapter.setBangNum(0);
                        mNoticeRecyclerAdapter.notifyDataSetChanged();

                        // Waits a single 200 ms interval before asking NoticeUpdateManager to
                        // update.
                        new CountDownTimer(200, 200) {
                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {
                                NoticeUpdateManager.instance().update();
                            }
                        }.start();
                    }, new ErrorHandlerProxy(e -> {
                        Log.e("user_notice", "onIgnoreAllNoticeClick: failure");
                    }));
        }
    }

    @Override
    public void onDestroy() {
        if (mNoticeRecyclerAdapter != null) {
            // Saves whatever the adapter holds; initView reads this cache on the next launch.
            mAppContentPreference.saveNoticeCache(new NoticeCache(mNoticeRecyclerAdapter.getNoticeList()));
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        boolean isAnonymousUser = AppUserContext.sharedContext().isAnonymityUser();
        // Same visibility rules as initView, checked again because the user may have changed since
        // the screen opened.
        if (isAnonymousUser) {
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

    @Subscribe
    public void onEvent(BangNoticeActivity.MarkAllBangNoticeReadEvent event) {
        // Clears the count shown by the adapter without fetching the list again.
        mNoticeRecyclerAdapter.setBangNum(0);
    }

    @Subscribe
    public void onEvent(AppUserContext.UserEvent userEvent) {
        User user = userEvent.getUser();
        // A null user is treated the same as an anonymous one: the list is emptied and hidden.
        if (user == null || user.is_anonymous) {
            // 匿名用户
            mNoNoticeTextView.setVisibility(View.VISIBLE);
            mPullToRefreshView.setVisibility(View.GONE);
            mNoticeIgnoreAllText.setVisibility(View.GONE);
            mNoticeList.clear();
            mNoticeRecyclerAdapter.notifyDataSetChanged();
        } else {
            mNoNoticeTextView.setVisibility(View.GONE);
            mPullToRefreshView.setVisibility(View.VISIBLE);
            mNoticeIgnoreAllText.setVisibility(View.VISIBLE);

            // A signed-in user triggers a fresh page-1 fetch.
            fetchUserNotice(false);
        }
    }
}
