/*
 * Shows a paged list of bang notices and marks them read on the server. On creation it sends the
 * mark-read request, which posts MarkAllBangNoticeReadEvent on success, then loads page mPage into
 * the ListView behind a loading view. An EndlessScrollListener requests further pages once a load
 * has raised mPage above 1 and no request is in flight. Callbacks run on the main thread. An empty
 * page stops further loading, and a failed first load falls back to the cached list in
 * AppContentPreference.
 */
package com.belvono.mono.ui.comment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.BangNoticeListResponse;
import com.belvono.mono.persistence.AppContentPreference;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.comment.adapter.BangNoticeAdapter;
import com.belvono.mono.ui.common.listener.EndlessScrollListener;
import com.belvono.mono.util.LogUtil;
import com.belvono.mono.util.ViewUtil;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BangNoticeActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.btn_back)
    ImageView mBackButton;

    @BindView(R.id.feed_list_title)
    TextView mTitleText;

    @BindView(R.id.mList)
    ListView mList;

    @BindView(R.id.root_view)
    FrameLayout mRootView;

    @BindView(R.id.no_notice_text)
    TextView mNoNoticeTextView;

    /**
     * Page number passed to the next request. The initial load uses 1, and each successful load
     * sets it from the server's reported page.
     */
    private int mPage = 1;
    /**
     * True while a notice request is in flight, so scrolling cannot start a second request for the
     * same page; both callbacks clear it.
     */
    private boolean isLoading;

    private BangNoticeAdapter mAdapter;
    private EndlessScrollListener mScrollListener;

    private AppContentPreference appContentPreference;

    /**
     * Starts this activity from the caller, then calls pushInActivity on the caller.
     */
    public static void launchBangNoticeActivity(Activity activity) {
        Intent intent = new Intent(activity, BangNoticeActivity.class);
        activity.startActivity(intent);
        pushInActivity(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mark-read request touches no views, so it can start before the layout is set.
        noticeMarkRead();

        setContentView(R.layout.activity_bang_notice);
        ViewUtil.showStatusBarColor(this, R.color.main_bar_color);
        // Binding has to follow setContentView and come before initView, because initView uses the
        // @BindView fields.
        ButterKnife.bind(this);

        initView();
        ViewUtil.showMONOLoadingView(this, mRootView, getResources().getColor(R.color.loading_color_gray));
        fetchNoticeData(false);
    }

    private void initView() {
        mTitleText.setText("你收到的赞");
        mBackButton.setOnClickListener(this);

        mAdapter = new BangNoticeAdapter(this);

        appContentPreference = AppContentPreference.sharedContext();

        mList.setAdapter(mAdapter);
        mScrollListener = new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // mPage stays 1 until a non-empty response raises it, so scrolling loads nothing
                // before the first page has arrived.
                if (isLoading || mPage <= 1) {
                    return;
                }
                fetchNoticeData(true);
            }
        };
        mList.setOnScrollListener(mScrollListener);
    }

    /**
     * Requests page mPage on the io scheduler and handles the result on the main thread;
     * isLoadMore decides whether the adapter is cleared and whether the cache fallback applies.
     */
    private void fetchNoticeData(final boolean isLoadMore) {
        isLoading = true;
        ApiClient.init().noticeBangData(mPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BangNoticeListResponse>() {
                    @Override
                    public void call(BangNoticeListResponse response) {
                        ViewUtil.stopMONOLoadingView(mRootView);
                        onReceiveResponse(response, isLoadMore);
                        // The flag is cleared only after onReceiveResponse has advanced mPage, so
                        // the next scroll asks for the new page.
                        isLoading = false;
                    }
                }, new ErrorHandlerProxy(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Clearing the flag on failure lets a later scroll try again. On the first
                        // load, the cached response, if any, fills the adapter instead.
                        isLoading = false;
                        ViewUtil.stopMONOLoadingView(mRootView);

                        // fall back to the cached notice list
                        if (!isLoadMore && appContentPreference.getBangNoticeListResponse() != null) {
                            mAdapter.setData(appContentPreference.getBangNoticeListResponse().notices);
                        }
                    }
                }));
    }

    private void onReceiveResponse(BangNoticeListResponse response, final boolean isLoadMore) {
        // A null response leaves the page, the adapter and the scroll listener unchanged; the
        // caller still clears isLoading.
        if (response == null) {
            return;
        }

        if (response.notices != null && response.notices.size() > 0) {
            // The first load clears the adapter first. Each load sets the page after the
            // server's, e.g. response.page 2 gives mPage 3.
            if (!isLoadMore) {
                mAdapter.clear();
            }
            mPage = response.page + 1;
            mAdapter.setData(response.notices);
        } else {
            // Null or empty notices end paging for good. On the first load this also reveals the
            // empty-state text, while after later pages the text stays hidden.
            mScrollListener.canLoadMore = false;
            if (!isLoadMore) {
                mNoNoticeTextView.setVisibility(View.VISIBLE);
            } else {
                mNoNoticeTextView.setVisibility(View.GONE);
            }
        }
    }


    private void noticeMarkRead() {
        ApiClient.init().noticeBangMarkRead()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody s) {
                        EventBus.getDefault().post(new MarkAllBangNoticeReadEvent());
                    }
                }, new ErrorHandlerProxy(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogUtil.e("bang_notice", "noticeMarkRead: failure");
                    }
                }));
    }

    @Override
    public void onClick(View view) {
        // Only the back button is registered with this listener; it behaves like the system back
        // key.
        if (view.getId() == R.id.btn_back) {
            onBackPressed();
        }
    }

    /**
     * Carries no data: a subscriber learns only that the mark-read request succeeded.
     */
    public class MarkAllBangNoticeReadEvent {

    }
}
