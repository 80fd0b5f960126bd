/*
 * Shows the tea history as a two-column grid in its own screen, with pull-to-refresh and paging as
 * the user nears the end. onCreate finds the views, and initData builds the grid, adapter and
 * scroll listener before requestData fetches the first page, because the response handler uses
 * both. requestData replaces the shared list mTeaItemList, while loadMoreData appends the page
 * that follows the mStart cursor from the last response. The adapter reads that same list object,
 * so each change is followed by notifyDataSetChanged.
 */
package com.belvono.mono.ui.dailyhistory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.TeaItem;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.common.listener.RecyclerEndlessScrollListener;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.belvono.mono.ui.tabMono.activity.TeaFeedActivity;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewDailyHistoryActivity extends BaseActivity implements FadeTabMonoActivity.OnFragmentListViewScrollListener {

    private PullToRefreshView mPullToRefreshView;
    private RecyclerView mRecyclerView;
    private NewDailyHistoryAdapter mNewDailyHistoryAdapter;

    /**
     * This is the only list the network handlers and the adapter share. It is only cleared and
     * refilled, never reassigned, because the adapter keeps this reference.
     */
    private List<TeaItem> mTeaItemList = new ArrayList<>();

    /**
     * Paging cursor copied from the start of each non-empty response and passed to
     * teaHistory(mStart) for the next page. It stays 0 until a first page arrives.
     */
    private int mStart;
    /**
     * True while a load-more request is in flight, so end-of-list events that arrive meanwhile do
     * not start a second request.
     */
    private boolean isLoading;
    private RecyclerEndlessScrollListener mEndlessScrollListener;

    /**
     * Starts this screen from any context. pushInActivity takes an Activity, so it runs only when
     * the caller is one.
     */
    public static void launchNewDailyHistoryActivity(Context context) {
        Intent intent = new Intent(context, NewDailyHistoryActivity.class);
        context.startActivity(intent);
        if (context instanceof Activity) {
            pushInActivity((Activity) context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_daily_history);
        ViewUtil.showStatusBarColor(this, R.color.main_bar_color);

        findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressed());

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mRecyclerView = (RecyclerView) findViewById(R.id.daily_recycler_view);

        // A pull passes true, so requestData leaves the full-screen loading view off while the
        // refresh indicator shows.
        mPullToRefreshView.setOnRefreshListener(() -> {
            mPullToRefreshView.setRefreshing(true);
            requestData(true);
        });

        initData();
        // The reload button retries as a first load and shows the loading view again.
        ViewUtil.setMONOReloadingListener(this, view -> requestData(false));

        // Runs after initData, since the response handler calls the adapter and the scroll
        // listener that initData creates.
        requestData(false);
    }

    private void initData() {
        // Two spans with one cell per item put positions 0, 2, 4 in the left column and 1, 3, 5 in
        // the right. The divider placement in onBindViewHolder relies on this.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);

        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        mNewDailyHistoryAdapter = new NewDailyHistoryAdapter(mTeaItemList);
        mRecyclerView.setAdapter(mNewDailyHistoryAdapter);

        mEndlessScrollListener = new RecyclerEndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // While a page is loading, further end-of-list callbacks are dropped here.
                if (!isLoading) {
                    loadMoreData();
                }
            }
        };
        mRecyclerView.addOnScrollListener(mEndlessScrollListener);
    }


    /**
     * Loads the newest page. The list is replaced only when recent_tea has items; an empty page
     * keeps the old rows and shows no reload button. A null response, a null list or a network
     * error shows the reload button through requestFailed.
     */
    private void requestData(boolean isRefresh) {
        ViewUtil.hideMONOReloadingButton(this);
        if (!isRefresh) {
            ViewUtil.showMONOLoadingViewStyle2(this);
        }

        ApiClient.init()
                .teaHistory()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(teaHistoryItem -> {
                    // Runs on every successful response, before the null check, so the listener is
                    // reset even when the data is unusable.
                    if (mEndlessScrollListener != null) {
                        mEndlessScrollListener.resetOnRefresh();
                    }
                    mPullToRefreshView.setRefreshing(false);
                    ViewUtil.stopMONOLoadingView(NewDailyHistoryActivity.this);
                    if (teaHistoryItem == null || teaHistoryItem.recent_tea == null) {
                        requestFailed();
                        return;
                    }
                    if (teaHistoryItem.recent_tea.size() > 0) {
                        // Only a non-empty page moves the cursor, so an empty refresh keeps paging
                        // from where it was.
                        mStart = teaHistoryItem.start;
                        mTeaItemList.clear();
                        mTeaItemList.addAll(teaHistoryItem.recent_tea);
                        TeaItem firstTeaItem = mTeaItemList.get(0);
                        // When the newest item is a morning tea, a dimmed afternoon-tea
                        // placeholder with the same release_date goes in front of it. For example,
                        // a page starting [morning, …] becomes [afternoon placeholder, morning,
                        // …], and every later item moves down one position.
                        if (firstTeaItem.isMorningTea()) {
                            // placeholder for the afternoon tea that is not out yet
                            TeaItem teaItem = new TeaItem();
                            teaItem.release_date = firstTeaItem.release_date;
                            teaItem.kind = TeaItem.MONO_AFTERNOON_TEA;
                            teaItem.isNotPublished = true;
                            mTeaItemList.add(0, teaItem);
                        }
                        mNewDailyHistoryAdapter.notifyDataSetChanged();
                    }
                }, new ErrorHandlerProxy(networkError -> {
                    mPullToRefreshView.setRefreshing(false);
                    ViewUtil.stopMONOLoadingView(NewDailyHistoryActivity.this);
                    requestFailed();
                }));

    }

    /**
     * Fetches the page after mStart and appends it. isLoading is set before the request, and both
     * the success handler and the error handler clear it so the next end-of-list event can load
     * again. An empty page keeps mStart and adds nothing.
     */
    private void loadMoreData() {
        isLoading = true;
        ViewUtil.hideMONOReloadingButton(this);
        ViewUtil.showMONOLoadingViewStyle2(this);
        ApiClient.init()
                .teaHistory(mStart)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(teaHistoryItem -> {
                    isLoading = false;
                    ViewUtil.stopMONOLoadingView(NewDailyHistoryActivity.this);
                    if (teaHistoryItem == null || teaHistoryItem.recent_tea == null) {
                        // A load-more failure only shows a tip and keeps the rows already shown.
                        // It does not bring up the reload button.
                        showTips("网络错误，请重试");
                        return;
                    }

                    if (teaHistoryItem.recent_tea.size() > 0) {
                        mStart = teaHistoryItem.start;
                        mTeaItemList.addAll(teaHistoryItem.recent_tea);
                        mNewDailyHistoryAdapter.notifyDataSetChanged();
                    }

                }, new ErrorHandlerProxy(networkError -> {
                    isLoading = false;
                    ViewUtil.stopMONOLoadingView(NewDailyHistoryActivity.this);
                    showTips("网络错误，请重试");
                }));
    }

    /**
     * Only the first-page path calls this. It puts up the reload button whose listener onCreate
     * set.
     */
    private void requestFailed() {
        ViewUtil.showMONOReloadingButton(this);
    }

    @Override
    public void scrollToTop() {
        if (mRecyclerView != null) {
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Binds TeaItem rows to grid cells. It is also the one click listener for those rows and reads
     * the tea id from each row's tag.
     */
    public class NewDailyHistoryAdapter extends RecyclerView.Adapter<NewDailyHistoryAdapter.ViewHolder>
            implements View.OnClickListener {

        List<TeaItem> mTeaItems;

        public NewDailyHistoryAdapter(List<TeaItem> teaItemList) {
            mTeaItems = teaItemList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the layout attributes on the XML root element are
            // not kept.
            View view = View.inflate(parent.getContext(), R.layout.view_item_history_tea, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            TeaItem teaItem = mTeaItems.get(position);

            // The tea id goes in the tag for onClick, which acts only on an Integer tag.
            viewHolder.itemView.setTag(teaItem.id);

            // Unpublished placeholders are dimmed to 30% and set not clickable; published rows get
            // full opacity and this adapter as listener. Both branches set alpha because a view is
            // reused for other positions.
            if (teaItem.isNotPublished) {
                viewHolder.contentLayout.setAlpha(0.3f);
                viewHolder.itemView.setClickable(false);
            } else {
                viewHolder.contentLayout.setAlpha(1f);
                viewHolder.itemView.setOnClickListener(this);
            }

            // Kinds other than morning or afternoon tea leave the icon and label untouched, so a
            // reused view keeps what it last showed.
            if (teaItem.isMorningTea()) {
                viewHolder.teaTypeImage.setImageResource(R.drawable.ic_tea_morning);
                viewHolder.teaTypeText.setText("早茶");
            } else if (teaItem.isAfternoonTea()) {
                viewHolder.teaTypeImage.setImageResource(R.drawable.ic_tea_afternoon);
                viewHolder.teaTypeText.setText("下午茶");
            }

            // A divider 1 pixel wide and full height. At even positions (left column) it sits at
            // the cell's end edge, and at odd positions (right column) at its start edge, so both
            // cells draw their line on the sides that face each other.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(1, FrameLayout.LayoutParams.MATCH_PARENT);

            if (position % 2 == 0) {
                layoutParams.gravity = Gravity.END;
            } else {
                layoutParams.gravity = Gravity.START;
            }
            viewHolder.verticalDividerLine.setLayoutParams(layoutParams);

            // release_date is split on '-' into year, month and day. For example, a month part of
            // 3 gives Calendar month 2, because Calendar counts months from 0. The day text shows
            // the day part exactly as written, and the date line joins the year with what DateUtil
            // returns for the month and for the calendar time. If a part fails to parse or fewer
            // than three parts exist, both text views stay as they were.
            if (!TextUtils.isEmpty(teaItem.release_date)) {
                String[] splitArray = teaItem.release_date.split("-");
                try {
                    int year = Integer.valueOf(splitArray[0]);
                    int month = Integer.valueOf(splitArray[1]);
                    int day = Integer.valueOf(splitArray[2]);
                    Calendar calendar = Calendar.getInstance(Locale.CHINA);
                    calendar.set(year, month - 1, day);
                    viewHolder.teaDay.setText(splitArray[2]);
                    viewHolder.teaDate.setText(String.format(Locale.CHINA, "%d %s %s", year, DateUtil.getEnglishYear(month), DateUtil.getWeek(calendar.getTimeInMillis())));
                } catch (Exception e) {
                }
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            if (mTeaItems != null) {
                return mTeaItems.size();
            }
            return 0;
        }

        @Override
        public void onClick(View v) {
            if (v.getTag() != null && v.getTag() instanceof Integer) {
                Integer teaId = (Integer) v.getTag();
                TeaFeedActivity.launchTeaFeedActivity(v.getContext(), teaId);
            }
        }

        /**
         * Holds one row's views. ButterKnife.bind fills the fields through the matching
         * ViewBinding class when the holder is created, so they are set before onBindViewHolder
         * runs.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            LinearLayout contentLayout;
            TextView teaDate;
            TextView teaDay;
            ImageView teaTypeImage;
            TextView teaTypeText;
            View verticalDividerLine;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
