/*
 * Shows the explore feed in a RecyclerView. It paints the cached list first, then loads the first
 * page from the API and appends later pages as the user scrolls near the end. Startup, resume,
 * pull to refresh, scroll to top, the reload overlay, the event bus and end of list all load
 * through fetchExploreData, and the isLoading flag lets only one request run at a time. Each
 * response is turned into rows by refactorExploreResponse off the main thread, which also stores
 * the paging state the main-thread callback reads. The progress and retry footer rows are placed
 * in and taken out of the same list the adapter shows.
 */
package com.belvono.mono.ui.tabMono.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.api.MonoService;
import com.belvono.mono.model.CategoryItem;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.ExploreEntity;
import com.belvono.mono.model.ExploreResponse;
import com.belvono.mono.model.Mod;
import com.belvono.mono.model.event.ReloadDataEvent;
import com.belvono.mono.persistence.AppPageCachePreference;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.base.BaseFragment;
import com.belvono.mono.ui.category.CategoryActivity;
import com.belvono.mono.ui.common.listener.RecyclerEndlessScrollListener;
import com.belvono.mono.ui.manager.ContentRefreshManager;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.belvono.mono.ui.tabMono.adapter.ExploreEntityAdapter;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;
import com.belvono.mono.util.CheckGroupJoinUtil;
import com.belvono.mono.util.EventLogging;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ExploreTabFragment extends BaseFragment implements FadeTabMonoActivity.OnFragmentListViewScrollListener,
        PullToRefreshView.OnRefreshListener, View.OnClickListener {

    @BindView(R.id.pull_to_refresh) PullToRefreshView mPullToRefreshView;
    @BindView(R.id.explore_recyclerview) RecyclerView mExploreRecyclerView;

    /**
     * Kept after the first inflation so that onCreateView returns the same tree, with its scroll
     * position and rows, when the view is asked for again.
     */
    private View mRootView;

    /**
     * Set at the start of fetchExploreData and cleared in both the success and error callbacks, so
     * any call made while a request is running is dropped, not queued.
     */
    private boolean isLoading = false;
    /**
     * The same list object is handed to ExploreEntityAdapter, so every add or remove here must be
     * followed by notifyDataSetChanged.
     */
    private List<ExploreEntity> mExploreEntityList = new ArrayList<>();
    /**
     * Filled with group entities while a response is parsed, then sent to CheckGroupJoinUtil after
     * the rows are shown, and cleared in that check's callback.
     */
    private List<Entity> mGroupEntityCheckJoinedList = new ArrayList<>();
    private ExploreEntityAdapter mExploreEntityAdapter;
    private LinearLayoutManager mLinearLayoutManager;

    private RecyclerEndlessScrollListener mEndlessScrollListener;
    /**
     * Paging cursor from the last response. Zero means no page has arrived yet, and
     * fetchExploreData then turns a load-more request into a first-page load.
     */
    private int mStart;
    /**
     * Set by each response. Once true, onLoadMore stops asking for pages and the footer is shown
     * as the end marker.
     */
    private boolean mIsLastPage;

    /**
     * Key under which ContentRefreshManager tracks when this feed was last refreshed.
     */
    private static String FRAGMENT_TYPE = "explore";

    /**
     * Made once and reused, so contains and remove on the list find this exact object, which is
     * used for both the progress footer and the end marker.
     */
    private ExploreEntity mLoadingEntity;
    /**
     * Retry footer shown after a load-more fails. It is taken out again before the next load-more
     * starts.
     */
    private ExploreEntity mReloadingEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onErrorReloadData receives events for
        // the fragment's whole life, not only while its view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.fragment_explore_tab_layout, null);
        // Host for the loading and reload overlays that the show, stop and hide overlay calls
        // below draw over the feed.
        mRootFrameLayout = (FrameLayout) mRootView.findViewById(R.id.root_frameLayout);
        ButterKnife.bind(this, mRootView);
        initView();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Page timing is logged only when the host's current tab index is 1. If the host is
            // not a FadeTabMonoActivity, the cast throws, and the exception is printed so that
            // resuming still goes on.
            if (((FadeTabMonoActivity) getActivity()).getCurrentTabPosition() == 1) {
                EventLogging.onPageStart("ExploreTab");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new first page is loaded only when the manager reports the feed as stale. Its time is
        // set after each first-page load that succeeds.
        if (ContentRefreshManager.instance().isNeedRefresh(FRAGMENT_TYPE)) {
            fetchExploreData(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (((FadeTabMonoActivity) getActivity()).getCurrentTabPosition() == 1) {
                EventLogging.onPageEnd("ExploreTab");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initView() {
        // Tapping the full-screen reload view shows the gray loading overlay and asks for the
        // first page again.
        setMONOReloadingListener(mRootFrameLayout, view -> {
            showMONOLoadingView(mRootFrameLayout, getResources().getColor(R.color.loading_color_gray));
            fetchExploreData(false);
        });
        mPullToRefreshView.setOnRefreshListener(this);
        mRootView.findViewById(R.id.search_layout).setOnClickListener(this);

        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mExploreRecyclerView.setLayoutManager(mLinearLayoutManager);
        mExploreEntityAdapter = new ExploreEntityAdapter(mExploreEntityList);
        mExploreRecyclerView.setAdapter(mExploreEntityAdapter);

        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            // Detaching the RecyclerView then sends its row views back into the pool, which is
            // also stored on the activity for other lists to share.
            mLinearLayoutManager.setRecycleChildrenOnDetach(true);
            ((BaseActivity) activity).mSharedRecyclerViewPool = mExploreRecyclerView.getRecycledViewPool();
        }

        // The order matters: the scroll listener must exist before loadExploreCache, whose
        // callback calls resetOnRefresh, and the cached rows are shown before the network result
        // replaces them.
        initRecyclerHeader();
        loadExploreCache();
        fetchExploreData(false);
    }

    private void initRecyclerHeader() {
        mEndlessScrollListener = new RecyclerEndlessScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // After the last page, reaching the end of the list does nothing.
                if (!mIsLastPage) {
                    fetchExploreData(true);
                }
            }
        };
        mExploreRecyclerView.addOnScrollListener(mEndlessScrollListener);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.search_layout) {
            CategoryActivity.launchCategoryActivity(getContext());
        }
    }

    private void loadExploreCache() {
        List<ExploreEntity> entityList = AppPageCachePreference.sharedContext().getExploreCache();
        // With no cache the list stays empty until the first network response, or the reload
        // overlay appears if that response fails.
        if (entityList != null) {
            // Runs on the main thread: the cached rows replace whatever is in the list, and the
            // endless-scroll counter is reset so that end-of-list loading can fire again.
            Observable.just(entityList)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(responseEntity -> {
                        mPullToRefreshView.setRefreshing(false);
                        mExploreEntityList.clear();
                        mEndlessScrollListener.resetOnRefresh();

                        mExploreEntityList.addAll(responseEntity);
                        mExploreEntityAdapter.notifyDataSetChanged();
                    }, e -> {
                        EventLogging.reportError(getContext(), e);
                    });
        }
    }

    @Subscribe
    public void onErrorReloadData(ReloadDataEvent event) {
        // Asks for a load-more. If no page has loaded yet (mStart is 0), this becomes a first-page
        // load.
        fetchExploreData(true);
    }

    private void fetchExploreData(boolean isLoadMore) {
        if (isLoading) {
            return;
        }
        isLoading = true;

        // Example: onLoadMore fires with mStart 0, so isLoadMore becomes false, the first page is
        // requested and the list is replaced instead of extended.
        isLoadMore = isLoadMore && mStart != 0;
        //remove reloading view
        if (isLoadMore && mReloadingEntity != null) {
            mExploreEntityList.remove(mReloadingEntity);
        }

        boolean finalIsLoadMore = isLoadMore;
        if (isLoadMore) {
            if (mLoadingEntity == null) {
                mLoadingEntity = new ExploreEntity();
                mLoadingEntity.type = ExploreEntityAdapter.TYPE_RECTANGLE_LOADING;
                mLoadingEntity.name = "正在加载中...";
            }
            // The contains check keeps the progress footer from being added twice.
            if (!mExploreEntityList.contains(mLoadingEntity)) {
                mExploreEntityList.add(mLoadingEntity);
                mExploreEntityAdapter.notifyDataSetChanged();
            }
        } else {
            // A first-page load hides the full-screen reload view, if one is showing.
            hideMONOReloadingView(mRootFrameLayout);
        }
        // A null start asks for the first page. The request runs on the io scheduler, the response
        // is parsed on the computation scheduler, and the list is updated on the main thread.
        ApiClient.init().exploreList(isLoadMore ? mStart : null)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(exploreResponse -> {
                    // Runs off the main thread and writes mStart and mIsLastPage before the
                    // callback below reads mIsLastPage.
                    return refactorExploreResponse(exploreResponse, finalIsLoadMore);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseEntity -> {
                    isLoading = false;
                    mPullToRefreshView.setRefreshing(false);
                    // First page: stop the overlay, record the refresh time, save the rows to the
                    // cache, and replace the list instead of adding to it.
                    if (!finalIsLoadMore) {
                        stopMONOLoadingView(mRootFrameLayout);
                        ContentRefreshManager.instance().setRefreshTime(FRAGMENT_TYPE);
                        AppPageCachePreference.sharedContext().saveExploreEntityCache(responseEntity);
                        mExploreEntityList.clear();
                        mEndlessScrollListener.resetOnRefresh();
                    } else {
                        // Load-more: the progress footer is removed before the new rows are added,
                        // so it does not end up in the middle of the list.
                        if (mLoadingEntity != null) {
                            mExploreEntityList.remove(mLoadingEntity);
                        }
                    }
                    mExploreEntityList.addAll(responseEntity);
                    // On the last page the footer object is given the end-of-list text and added
                    // at the bottom. It exists only if a load-more has run at least once, so a
                    // feed that fits in one page gets no end marker.
                    if (mIsLastPage) {
                        if (mLoadingEntity != null) {
                            mLoadingEntity.name = "已显示全部内容";
                            mExploreEntityList.add(mLoadingEntity);
                        }
                    }
                    mExploreEntityAdapter.notifyDataSetChanged();

                    if (mGroupEntityCheckJoinedList.size() > 0) {
                        // The collected group entities are checked for join status, then the list
                        // is cleared and the adapter redrawn so group rows can show the result.
                        CheckGroupJoinUtil.checkJoinWithEntity(mGroupEntityCheckJoinedList, entities -> {
                            mGroupEntityCheckJoinedList.clear();
                            mExploreEntityAdapter.notifyDataSetChanged();
                        });
                    }
                }, new ErrorHandlerProxy(e -> {
                    isLoading = false;
                    mPullToRefreshView.setRefreshing(false);
                    // A load-more failure keeps the rows already shown and swaps the progress
                    // footer for a retry footer that says the load failed and can be tapped to
                    // reload.
                    if (finalIsLoadMore) {
                        if (mLoadingEntity != null) {
                            mExploreEntityList.remove(mLoadingEntity);
                        }
                        if (mReloadingEntity == null) {
                            mReloadingEntity = new ExploreEntity();
                            mReloadingEntity.type = ExploreEntityAdapter.TYPE_RECTANGLE_LOADING;
                            mReloadingEntity.name = "加载失败，点击重新加载";
                        }
                        if (!mExploreEntityList.contains(mReloadingEntity)) {
                            mExploreEntityList.add(mReloadingEntity);
                            mExploreEntityAdapter.notifyDataSetChanged();
                        }
                    } else {
                        stopMONOLoadingView(mRootFrameLayout);
                        // A first-page failure shows the full-screen reload view only if the list
                        // has no rows, for example with no cache, so cached content stays visible.
                        if (mLinearLayoutManager != null && mLinearLayoutManager.getItemCount() <= 0) {
                            showMONOReloadingView(mRootFrameLayout);
                        }
                    }
                    if (e != null) {
                        EventLogging.reportJsonFailed(getActivity(), e.toString());
                    }
                }));
    }

    /**
     * Turns a response into adapter rows: the top banner, if present, comes first, then each
     * module in order gives one or more rows, and modules with no entities are skipped. It also
     * overwrites the paging cursor and the last-page flag.
     */
    private List<ExploreEntity> refactorExploreResponse(ExploreResponse exploreResponse, boolean isLoadMore) {
        mStart = exploreResponse.start;
        mIsLastPage = exploreResponse.is_last_page;

        List<ExploreEntity> responseEntity = new ArrayList<>();
        if (exploreResponse.top_banner != null) {
            ExploreEntity entity = new ExploreEntity();
            entity.entities = exploreResponse.top_banner.entity_list;
            entity.type = ExploreEntityAdapter.TYPE_TOP_BANNER;
            entity.name = exploreResponse.top_banner.name;
            responseEntity.add(entity);
        }
        for (Mod mod : exploreResponse.mod_list) {
            if (mod.entity_list == null || mod.entity_list.size() <= 0) {
                continue;
            }
            List<Entity> entityList = mod.entity_list;
            // A rectangle module shows only its first entity, and the row type depends on whether
            // that entity is a collection.
            if (mod.isRectangleView()) {
                ExploreEntity entity = new ExploreEntity();
                entity.entity = entityList.get(0);
                entity.name = mod.name;
                entity.type = entity.entity.isCollection() ? ExploreEntityAdapter.TYPE_RECTANGLE_COLLECTION : ExploreEntityAdapter.TYPE_RECTANGLE_CAMPAIGN;
                responseEntity.add(entity);
            } else if (mod.isBannerLarge()) {
                ExploreEntity entity = new ExploreEntity();
                entity.entities = mod.entity_list;
                entity.name = mod.name;
                entity.type = ExploreEntityAdapter.TYPE_BANNER;

                // A large banner that comes right after a rank-feedback row takes the top-banner
                // type. For example, rows [TOP_BANNER, RANK_FEEDBACK] followed by a large banner
                // give TOP_BANNER instead of BANNER.
                int listSize = responseEntity.size();
                if (listSize > 0 && responseEntity.get(listSize - 1).type == ExploreEntityAdapter.TYPE_RANK_FEEDBACK) {
                    entity.type = ExploreEntityAdapter.TYPE_TOP_BANNER;
                }

                responseEntity.add(entity);
            } else if (mod.isCategory()) {
                ExploreEntity entity = new ExploreEntity();
                entity.entities = mod.entity_list;
                // append a fixed "Creator" category entry
                {
                    // The extra entry is added to the end of the list object taken from the
                    // response, after the server's own categories.
                    Entity creatorEntity = new Entity();
                    CategoryItem categoryItem = new CategoryItem();
                    categoryItem.id = 100022;
                    categoryItem.name = "造物主";
                    categoryItem.name_en = "Creator";
                    categoryItem.img = "http://images.example/5ede768f4dd2e84c49b7610796c20ee6.png";
                    creatorEntity.category = categoryItem;
                    entity.entities.add(creatorEntity);
                }
                entity.name = mod.name;
                entity.type = ExploreEntityAdapter.TYPE_RECTANGLE_CATEGORY;
                responseEntity.add(entity);
            } else if (mod.isRankFeedBack()) {
                ExploreEntity entity = new ExploreEntity();
                entity.entities = mod.entity_list;
                entity.name = mod.name;
                entity.type = ExploreEntityAdapter.TYPE_RANK_FEEDBACK;
                responseEntity.add(entity);
            } else if (mod.isCollection()) {
                // A collection row copies the module's id and its own start and has_more values,
                // which are separate from the feed's paging cursor.
                ExploreEntity entity = new ExploreEntity();
                entity.type = ExploreEntityAdapter.TYPE_REF_COLLECTION;
                entity.mod_id = mod.id;
                entity.name = mod.name;
                entity.entities = mod.entity_list;
                entity.start = mod.start;
                entity.has_more = mod.has_more;
                responseEntity.add(entity);
            } else if (mod.isGroupSpan()){
                // A section title row is added only on a first-page load and only when the module
                // name is not empty, so load-more pages add no title row.
                if (!isLoadMore && !TextUtils.isEmpty(mod.name)) {
                    ExploreEntity entity = new ExploreEntity();
                    entity.type = ExploreEntityAdapter.TYPE_RECTANGLE_TITLE;
                    entity.mod_id = mod.id;
                    entity.name = mod.name;
                    entity.has_more = mod.has_more;
                    responseEntity.add(entity);
                }
                List<Entity> entities = mod.entity_list;
                // Every entity of the module goes into the join-check list, whether or not it
                // becomes a row.
                mGroupEntityCheckJoinedList.addAll(entities);
                for (Entity entity : entities) {
                    ExploreEntity exploreEntity = new ExploreEntity();
                    exploreEntity.entity = entity;
                    exploreEntity.name = mod.name;
                    // Only group entities are given a row type here, and the nonzero-type check
                    // below keeps only those rows.
                    if (entity.isGroup()) {
                        exploreEntity.type = ExploreEntityAdapter.TYPE_RECTANGLE_GROUP;
                    }
                    if (exploreEntity.type != 0) {
                        responseEntity.add(exploreEntity);
                    }
                }
            }
        }
        return responseEntity;
    }

    @Override
    public void scrollToTop() {
        if (mExploreRecyclerView == null || mExploreEntityAdapter == null || mExploreEntityAdapter.getItemCount() <= 0) {
            return;
        }

        View topView = mLinearLayoutManager.getChildAt(0);
        int topRowOffset = 0;
        if (topView != null){
            topRowOffset = topView.getTop();
        }
        int scrollPosition = mLinearLayoutManager.findFirstVisibleItemPosition();

        // Example: first visible position 0 with its top at -30 px counts as at the top, so the
        // refresh indicator shows and the load starts 200 ms later. Position 40 jumps straight to
        // the top, and position 10 scrolls there smoothly.
        if (scrollPosition <= 0 && topRowOffset >= -50) {
            mExploreRecyclerView.scrollToPosition(0);
            mPullToRefreshView.setRefreshing(true);

            new Handler().postDelayed(() -> {
                fetchExploreData(false);
            }, 200);
        } else if (scrollPosition > 30) {
            mExploreRecyclerView.scrollToPosition(0);
        } else {
            mExploreRecyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onRefresh() {
        // A pull gesture always reloads the first page and replaces the list.
        fetchExploreData(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The banner exposure event is logged only when the tab becomes visible with the first
            // row on screen. The null check covers calls made before the view and its layout
            // manager exist.
            if (mLinearLayoutManager != null && mLinearLayoutManager.findFirstVisibleItemPosition() == 0) {
                EventLogging.onEvent(getContext(), "explore_banner_exposure", "");
            }
        }
    }

}
