/*
 * Shows one category as a ListView. A header at the top of the list holds a wrapping row of tag
 * chips, and the rows below are meows paged in from ApiClient.categoryTagInfo. onCreateView binds
 * views, adds the header before setting the adapter, wires scroll paging and pull-to-refresh, then
 * starts the first load. Each page response rebuilds the tag chips, appends meows through
 * CategoryListAdapter and stores the start cursor for the next request. Paging stops once a page
 * is empty or marked last. isLoading keeps loadMore requests from overlapping.
 */
package com.belvono.mono.ui.category.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.CategoryResponse;
import com.belvono.mono.model.Tag;
import com.belvono.mono.ui.base.BaseFragment;
import com.belvono.mono.ui.category.CategoryTagActivity;
import com.belvono.mono.ui.category.adapter.CategoryListAdapter;
import com.belvono.mono.ui.category.view.LinearLineWrapLayout;
import com.belvono.mono.ui.common.listener.EndlessScrollListener;
import com.belvono.mono.ui.meow.BaseMeowView;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;
import com.belvono.mono.util.EventLogging;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CategoryFragment extends BaseFragment {

    @BindView(R.id.category_root_fl)
    FrameLayout mRootFrameLayout;
    @BindView(R.id.category_list_lv)
    ListView mList;
    @BindView(R.id.swipe_refresh)
    PullToRefreshView mPullToRefreshView;

    private CategoryListAdapter mAdapter;
    private EndlessScrollListener mScrollListener;
    private LinearLineWrapLayout mWrapLayout;
    private int mCategoryId;
    private String mStart;
    private boolean isLoading;


    public static CategoryFragment newInstance(int categoryId, String title) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putInt("category_id", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, mCategoryId stays 0 and the requests use that id.
            mCategoryId = getArguments().getInt("category_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category_layout, null);
        ButterKnife.bind(this, rootView);
        mAdapter = new CategoryListAdapter(getContext());
        // The header is added before setAdapter because older Android versions require
        // ListView.addHeaderView to come before setAdapter. Keep this order.
        addHeaderView();
        mScrollListener = new EndlessScrollListener() {
            @Override
            public void onLoadMore(int firstVisibleItem, int visibleItemCount) {
                // Both flags must allow it. isLoading blocks a second request while one is in
                // flight, and canLoadMore is cleared once the last page has been seen.
                if(!isLoading && canLoadMore){
                    loadMore();
                }
            }
        };
        mPullToRefreshView.setOnRefreshListener(() -> {
            // Refresh requests the first page again but only uses its tags. The meow rows and
            // mStart are left unchanged.
            mPullToRefreshView.setRefreshing(true);
            fetchCategoryTagData();
        });
        mList.setOnScrollListener(mScrollListener);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener((parent, view, position, id) -> {
            if(view instanceof BaseMeowView){
                ((BaseMeowView) view).onItemViewClick();
            }
        });
        fetchCategoryData();
        return rootView;
    }

    private void fetchCategoryTagData() {
        int loadingColor = getResources().getColor(R.color.default_text_gray_color3);
        showMONOLoadingView(mRootFrameLayout, loadingColor);
        Map<String, Object> taskMapParams = new HashMap<>();
        ApiClient.init().categoryTagInfo(mCategoryId, taskMapParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response != null) {
                        setHeaderViewData(response.tags);
                    }
                    mPullToRefreshView.setRefreshing(false);
                    stopMONOLoadingView(mRootFrameLayout);
                }, new ErrorHandlerProxy(error -> {
                    mPullToRefreshView.setRefreshing(false);
                    showTips("加载失败，请检查网络是否正常");
                    stopMONOLoadingView(mRootFrameLayout);
                    EventLogging.reportJsonFailed(getContext(), error.toString());
                }));
    }

    private void loadMore() {
        // Set before the request and cleared on both success and error, so paging can resume after
        // a failed request.
        isLoading = true;
        Map<String, Object> taskMapParams = new HashMap<>();
        // mStart is the cursor returned by the previous response. The first load sends no start
        // parameter.
        taskMapParams.put("start", mStart);
        ApiClient.init().categoryTagInfo(mCategoryId, taskMapParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    onReceiveCategoryResponse(response, false);
                    isLoading = false;
                }, new ErrorHandlerProxy(error -> {
                    isLoading = false;
                }));
    }

    private void fetchCategoryData() {
        int loadingColor = getResources().getColor(R.color.default_text_gray_color3);
        showMONOLoadingView(mRootFrameLayout, loadingColor);
        Map<String, Object> taskMapParams = new HashMap<>();
        ApiClient.init().categoryTagInfo(mCategoryId, taskMapParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    onReceiveCategoryResponse(response, false);
                    stopMONOLoadingView(mRootFrameLayout);
                }, new ErrorHandlerProxy(error -> {
                    showTips("加载失败，请检查网络是否正常");
                    stopMONOLoadingView(mRootFrameLayout);
                }));
    }

    /**
     * Every caller here passes false for pageEnd, so the tag chips are rebuilt from every page's
     * response, including later pages.
     */
    private void onReceiveCategoryResponse(CategoryResponse response, boolean pageEnd) {
        if(response != null){
            if(!pageEnd) {
                setHeaderViewData(response.tags);
            }
            // The adapter ignores a null or empty meow list, so an empty page adds nothing and
            // triggers no redraw.
            mAdapter.setData(response.meows);
            mStart = response.start;
            // Any one of these conditions ends paging. For example, a page with 20 meows but
            // is_last_page set still appends those 20 and then stops.
            if(response.meows == null || response.meows.isEmpty() || response.is_last_page){
                mScrollListener.canLoadMore = false;
            }
        }else {
            mScrollListener.canLoadMore = false;
        }
    }

    private void setHeaderViewData(List<Tag> tags) {
        // With no tags, the chip row is hidden and its old chips are left in place.
        if (tags == null || tags.size() == 0) {
            mWrapLayout.setVisibility(View.GONE);
            return;
        }
        mWrapLayout.removeAllViews();
        // getContext returns null once the fragment is detached, and a response can arrive after
        // that. In that case the chips are cleared and none are built.
        if (getContext() == null) {
            return;
        }
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (Tag tag : tags) {
            View child = inflater.inflate(R.layout.view_item_category_tag, null);
            TextView tagNameText = (TextView) child.findViewById(R.id.tag_name);
            // Each lambda captures its own loop's tag, so each chip opens the tag it shows.
            child.setOnClickListener(v-> CategoryTagActivity.launchCategoryTagActivity(getContext(), tag, mCategoryId));
            tagNameText.setText(tag.name);
            mWrapLayout.addView(child);
        }
    }

    private void addHeaderView() {
        // The header is inflated without a parent, and mWrapLayout keeps a reference so later
        // responses can refill the chips.
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(R.layout.view_category_header_layout, null);
        mWrapLayout = (LinearLineWrapLayout) headerView.findViewById(R.id.wrap_layout);
        mList.addHeaderView(headerView);
    }
}
