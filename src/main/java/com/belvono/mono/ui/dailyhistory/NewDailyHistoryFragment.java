/*
 * Shows the same tea history grid as a fragment page, with pull-to-refresh and paging near the end
 * of the list. onCreateView builds the view once and caches it in mRootView, so later calls return
 * the same view and list without a new request. initData creates the grid, adapter and scroll
 * listener before requestData fetches the first page. requestData then replaces mTeaItemList, and
 * loadMoreData appends the page that follows the mStart cursor. Loading, reloading and tips go
 * through base-fragment helpers hosted in mRootFrameLayout.
 */
package com.belvono.mono.ui.dailyhistory;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.belvono.mono.ui.base.BaseFragment;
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

public class NewDailyHistoryFragment extends BaseFragment implements FadeTabMonoActivity.OnFragmentListViewScrollListener {

    private View mRootView;
    private PullToRefreshView mPullToRefreshView;
    private RecyclerView mRecyclerView;
    private NewDailyHistoryAdapter mNewDailyHistoryAdapter;

    /**
     * The list the adapter holds by reference. The handlers below only clear and refill it, so the
     * adapter always sees the current rows.
     */
    private List<TeaItem> mTeaItemList = new ArrayList<>();

    /**
     * Next-page cursor taken from each non-empty response's start. It is 0 until the first page
     * loads.
     */
    private int mStart;
    /**
     * Guards against starting a second load-more request while one is pending.
     */
    private boolean isLoading;
    private RecyclerEndlessScrollListener mEndlessScrollListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached view is returned as it is: adapter, listeners and rows stay, and no new request
        // is sent.
        if (mRootView != null) {
            return mRootView;
        }

        // Inflated with no parent; the fragment machinery attaches the returned view to the
        // container.
        mRootView = inflater.inflate(R.layout.fragment_new_daily_history, null);
        // mRootFrameLayout is not declared in this class. Every loading, reloading and tip helper
        // below takes it as the host.
        mRootFrameLayout = (FrameLayout) mRootView.findViewById(R.id.root_view);
        mPullToRefreshView = (PullToRefreshView) mRootView.findViewById(R.id.pull_to_refresh);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.daily_recycler_view);
        // A 55dp bottom padding with clipping off lets rows scroll through the padded strip, while
        // the last row can still rise clear of the bottom edge.
        mRecyclerView.setClipToPadding(false);
        mRecyclerView.setPadding(0, 0, 0, ViewUtil.dpToPx(55));

        // A pull passes true, so only the refresh indicator shows and not the gray loading view.
        mPullToRefreshView.setOnRefreshListener(() -> {
            mPullToRefreshView.setRefreshing(true);
            requestData(true);
        });

        initData();
        // The reload button retries as a first load.
        setMONOReloadingListener(mRootFrameLayout, view -> requestData(false));

        // Comes after initData because the response handler uses the adapter and
        // mEndlessScrollListener.
        requestData(false);
        return mRootView;
    }

    private void initData() {
        // Two columns with one cell per item: even positions go on the left and odd positions on
        // the right, which the divider gravity below depends on.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);

        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        mNewDailyHistoryAdapter = new NewDailyHistoryAdapter(mTeaItemList);
        mRecyclerView.setAdapter(mNewDailyHistoryAdapter);

        mEndlessScrollListener = new RecyclerEndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // End-of-list events are ignored while isLoading is true.
                if (!isLoading) {
                    loadMoreData();
                }
            }
        };
        mRecyclerView.addOnScrollListener(mEndlessScrollListener);
    }


    /**
     * Fetches the newest page and replaces the rows only if recent_tea is non-empty. A null
     * response, a null list or a network error shows the reload view. An empty list changes
     * nothing but ends the loading state.
     */
    private void requestData(boolean isRefresh) {
        hideMONOReloadingView(mRootFrameLayout);
        if (!isRefresh) {
            // Only a first load or a reload shows the gray loading view in the root frame.
            showMONOLoadingView(mRootFrameLayout, getResources().getColor(R.color.loading_color_gray));
        }

        ApiClient.init()
                .teaHistory()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(teaHistoryItem -> {
                    // Called on every successful response, before the data is checked.
                    if (mEndlessScrollListener != null) {
                        mEndlessScrollListener.resetOnRefresh();
                    }
                    mPullToRefreshView.setRefreshing(false);
                    stopMONOLoadingView(mRootFrameLayout);
                    if (teaHistoryItem == null || teaHistoryItem.recent_tea == null) {
                        requestFailed();
                        return;
                    }
                    if (teaHistoryItem.recent_tea.size() > 0) {
                        // The cursor moves only with a non-empty page.
                        mStart = teaHistoryItem.start;
                        mTeaItemList.clear();
                        mTeaItemList.addAll(teaHistoryItem.recent_tea);
                        TeaItem firstTeaItem = mTeaItemList.get(0);
                        // When the newest item is a morning tea, a dimmed afternoon-tea
                        // placeholder for the same release_date is put at index 0. For example,
                        // [morning, …] becomes [placeholder, morning, …], and every later position
                        // shifts by one.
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
                    stopMONOLoadingView(mRootFrameLayout);
                    requestFailed();
                }));

    }

    /**
     * Appends the page after mStart. isLoading is set first and cleared in both the success and
     * the error handler, so paging can continue after either outcome.
     */
    private void loadMoreData() {
        isLoading = true;
        hideMONOReloadingView(mRootFrameLayout);
        showMONOLoadingView(mRootFrameLayout, getResources().getColor(R.color.loading_color_gray));
        ApiClient.init()
                .teaHistory(mStart)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(teaHistoryItem -> {
                    isLoading = false;
                    stopMONOLoadingView(mRootFrameLayout);
                    if (teaHistoryItem == null || teaHistoryItem.recent_tea == null) {
                        // A failed page shows a tip and keeps the existing rows instead of the
                        // reload view.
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
                    stopMONOLoadingView(mRootFrameLayout);
                    showTips("网络错误，请重试");
                }));
    }

    /**
     * Used only by the first-page path; the reload view's click listener was set in onCreateView.
     */
    private void requestFailed() {
        showMONOReloadingView(mRootFrameLayout);
    }

    @Override
    public void scrollToTop() {
        if (mRecyclerView != null) {
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Binds TeaItem rows to grid cells and acts as the one click listener for them, with the tea
     * id kept in each row's tag.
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

            // onClick reads this id back and acts only when it is an Integer.
            viewHolder.itemView.setTag(teaItem.id);

            // Placeholders are drawn at 30% opacity and set not clickable; other rows get full
            // opacity and this listener. Alpha is set in both branches because views are recycled.
            if (teaItem.isNotPublished) {
                viewHolder.contentLayout.setAlpha(0.3f);
                viewHolder.itemView.setClickable(false);
            } else {
                viewHolder.contentLayout.setAlpha(1f);
                viewHolder.itemView.setOnClickListener(this);
            }

            // Other kinds leave the icon and label from the view's previous use.
            if (teaItem.isMorningTea()) {
                viewHolder.teaTypeImage.setImageResource(R.drawable.ic_tea_morning);
                viewHolder.teaTypeText.setText("早茶");
            } else if (teaItem.isAfternoonTea()) {
                viewHolder.teaTypeImage.setImageResource(R.drawable.ic_tea_afternoon);
                viewHolder.teaTypeText.setText("下午茶");
            }

            // A divider 1 pixel wide and full height. It sits at the end edge of left-column
            // (even) cells and the start edge of right-column (odd) cells, so each pair shares a
            // line between them.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(1, FrameLayout.LayoutParams.MATCH_PARENT);

            if (position % 2 == 0) {
                layoutParams.gravity = Gravity.END;
            } else {
                layoutParams.gravity = Gravity.START;
            }
            viewHolder.verticalDividerLine.setLayoutParams(layoutParams);

            // The date is split on '-' into year, month and day, and month 3 becomes Calendar
            // month 2 because Calendar months start at 0. The day text keeps the day part as
            // written, and the date line joins the year with DateUtil's values for the month and
            // the calendar time. A part that fails to parse, or fewer than three parts, leaves
            // both texts unchanged.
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
            if (mTeaItems != null) {
                return mTeaItems.size();
            }
            return 0;
        }

        @Override
        public void onClick(View v) {
            if (v.getTag() != null && v.getTag() instanceof Integer) {
                Integer teaId = (Integer) v.getTag();
                TeaFeedActivity.launchTeaFeedActivity(getContext(), teaId);
            }
        }

        /**
         * Holds one row's views. ButterKnife.bind fills them through the fragment's ViewBinding
         * class at construction.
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
