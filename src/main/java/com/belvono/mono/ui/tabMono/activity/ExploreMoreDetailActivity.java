/*
 * Shows either a collection or an explore module in one list, chosen by the type extra: type 1
 * loads a collection by id, and any other type loads a module. initView starts the first request
 * and registers a reload callback that repeats it. On success, the fetch method builds the layout
 * manager, adapter, item click listener and endless-scroll listener. The scroll listener then
 * calls the matching loadMore method, using the offset saved in mCollectionData or mMod. If the
 * first load fails, the reload button appears; if a later page fails, the error is only logged.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.Collection;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Mod;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.common.listener.RecyclerEndlessScrollListener;
import com.belvono.mono.ui.tabMono.adapter.ExploreRecyclerAdapter;
import com.belvono.mono.ui.tabMono.view.ExploreItemView;
import com.belvono.mono.ui.tabMono.view.RecyclerViewItemClickListener;
import com.belvono.mono.ui.ugc.listener.RecyclerItemClickListener;
import com.belvono.mono.util.ViewUtil;

import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ExploreMoreDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys shared by the launch helper and initView.
     */
    public static final String DETAIL_ID = "id";
    public static final String DETAIL_TYPE = "type";
    public static final String DETAIL_NAME = "detail_name";

    RecyclerView mMoreDetailRecyclerView;
    FrameLayout mRootView;
    TextView mExploreMoreTitle;
    ImageView mBackButton;

    /**
     * Latest collection response. Its start and is_last_page values drive the next collection page
     * request.
     */
    Collection mCollectionData;
    /**
     * Latest module response. It plays the same paging role on the module path.
     */
    Mod mMod;

    private RecyclerEndlessScrollListener mRecyclerEndlessScrollListener;
    /**
     * Only one of the two adapters is ever created, depending on which path the type extra
     * selects.
     */
    private ExploreRecyclerAdapter mExploreItemRecyclerAdapter;
    private ExploreRecyclerAdapter mCollectionRecyclerAdapter;

    public static void launchExploreMoreDetailActivity(
            Context context,
            String name,
            int id,
            int type
    ) {
        Intent intent = new Intent(context, ExploreMoreDetailActivity.class);
        intent.putExtra(DETAIL_ID, id);
        intent.putExtra(DETAIL_NAME, name);
        intent.putExtra(DETAIL_TYPE, type);
        context.startActivity(intent);
        if (context instanceof Activity) {
            pushInActivity((Activity) context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_more_detail);
        ButterKnife.bind(this);

        initView();
        initClickListener();
    }

    private void initView() {
        ViewUtil.showStatusBarColor(this, R.color.main_bar_color);

        // The -1 defaults mark missing extras. If either one is missing, no loading view shows,
        // nothing is fetched, and the title falls back to the name extra alone.
        int id = getIntent().getIntExtra(DETAIL_ID, -1);
        int type = getIntent().getIntExtra(DETAIL_TYPE, -1);

        String defaultTitle = null;
        if (id != -1 && type != -1) {
            ViewUtil.showMONOLoadingView(this, mRootView, getResources().getColor(R.color.loading_color_gray));

            // Example: type 1 with id 5 fetches collection 5 with the fallback title "合集". Type 3
            // with id 5 fetches module 5 with the fallback title "小站".
            if (type == 1) {
                defaultTitle = "合集";
                fetchCollectionData(id);
            } else {
                defaultTitle = "小站";
                fetchExploreMoreData(id, type);
            }

            // The callback captures id and type, so a reload repeats exactly the first request
            // that failed.
            ViewUtil.setMONOReloadingListener(this, mRootView, v -> {
                if (type == 1) {
                    fetchCollectionData(id);
                } else {
                    fetchExploreMoreData(id, type);
                }
            });
        }

        String detailTitle = getIntent().getStringExtra(DETAIL_NAME);
        // A non-empty name extra wins. Otherwise the per-type default is used, and it stays null
        // when loading was skipped.
        if (TextUtils.isEmpty(detailTitle)) {
            detailTitle = defaultTitle;
        }
        mExploreMoreTitle.setText(detailTitle);
    }

    private void initClickListener() {
        mBackButton.setOnClickListener(this);
    }

    private void fetchCollectionData(int id) {
        ApiClient.init()
                .collectionInfo(id, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    ViewUtil.hideMONOReloadingButton(mRootView);
                    ViewUtil.stopMONOLoadingView(mRootView);

                    mCollectionData = data;

                    // The list gets a layout manager only after the first success. The scroll
                    // listener below needs this same manager.
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                    mMoreDetailRecyclerView.setLayoutManager(linearLayoutManager);

                    // "meow" and "campaign" collections get their own item layouts, all others use 3
                    final int viewType;
                    switch (mCollectionData.type) {
                        case "meow":
                            viewType = ExploreItemView.MEOW_PORTRAIT;
                            break;
                        case "campaign":
                            viewType = ExploreItemView.CAMPAIGN_PORTRAIT;
                            break;
                        default:
                            viewType = ExploreItemView.GROUP_PORTRAIT;
                            break;
                    }

                    List<Entity> dataList = mCollectionData.entity_list;
                    mCollectionRecyclerAdapter = new ExploreRecyclerAdapter(dataList, viewType);
                    mMoreDetailRecyclerView.setAdapter(mCollectionRecyclerAdapter);

                    // Meow items get no item click handling here. Other view types get a click
                    // listener built over the first page's entity list.
                    if (viewType != ExploreItemView.MEOW_PORTRAIT) {
                        mMoreDetailRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerViewItemClickListener(
                                this, viewType, dataList
                        )));
                    }

                    mRecyclerEndlessScrollListener = new RecyclerEndlessScrollListener(linearLayoutManager) {
                        @Override
                        public void onLoadMore(int currentPage) {
                            // The flag is read from mCollectionData when the scroll happens, so it
                            // reflects the newest page that loadMoreCollection stored.
                            if (!mCollectionData.is_last_page) {
                                loadMoreCollection(id);
                            }
                        }
                    };
                    mMoreDetailRecyclerView.addOnScrollListener(mRecyclerEndlessScrollListener);
                }, new ErrorHandlerProxy(e -> {
                    ViewUtil.stopMONOLoadingView(mRootView);
                    ViewUtil.showMONOReloadingButton(mRootView);
                }));
    }

    private void fetchExploreMoreData(int id, int type) {
        // Example: id 12 gives "explore/mod/12/". Only id 30 together with type 3 switches to
        // "explore/mod/30/shuffled".
        String url = String.format(Locale.CHINA, "explore/mod/%d/", id);
        if (id == 30 && type == 3) {
            url = String.format(Locale.CHINA, "explore/mod/%d/shuffled", id);
        }

        ApiClient.init().exploreMoreMod(url, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    ViewUtil.stopMONOLoadingView(mRootView);
                    ViewUtil.hideMONOReloadingButton(mRootView);

                    // A null or empty list stops the loading view but sets no adapter or
                    // listeners. The list stays blank, and no reload button is shown.
                    if (data != null && data.entity_list != null && data.entity_list.size() > 0) {
                        mMod = data;

                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                        mMoreDetailRecyclerView.setLayoutManager(linearLayoutManager);
                        // On this path, the type extra also serves as the adapter's view type.
                        mExploreItemRecyclerAdapter = new ExploreRecyclerAdapter(mMod.entity_list, type);
                        mMoreDetailRecyclerView.setAdapter(mExploreItemRecyclerAdapter);

                        mMoreDetailRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(
                                ExploreMoreDetailActivity.this, new RecyclerViewItemClickListener(
                                ExploreMoreDetailActivity.this, type, data.entity_list
                        )));

                        mRecyclerEndlessScrollListener = new RecyclerEndlessScrollListener(linearLayoutManager) {
                            @Override
                            public void onLoadMore(int currentPage) {
                                // Reads mMod when the scroll happens, so it sees the flag from the
                                // latest non-empty page.
                                if (!mMod.is_last_page) {
                                    loadMoreExploreData(id, type);
                                }
                            }
                        };
                        mMoreDetailRecyclerView.addOnScrollListener(mRecyclerEndlessScrollListener);
                    }
                }, new ErrorHandlerProxy(e -> {
                    ViewUtil.stopMONOLoadingView(mRootView);
                    ViewUtil.showMONOReloadingButton(mRootView);
                }));
    }

    /**
     * Dereferences mCollectionData and mCollectionRecyclerAdapter, so it only works after
     * fetchCollectionData has succeeded. The scroll listener that calls it is created only then.
     */
    final void loadMoreCollection(int id) {
        ApiClient.init()
                .collectionInfo(id, mCollectionData.start)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // mCollectionData is replaced even when the page is empty, so start and
                    // is_last_page still advance.
                    mCollectionData = data;
                    List<Entity> dataList = data.entity_list;
                    if (dataList != null && dataList.size() > 0) {
                        mCollectionRecyclerAdapter.setData(dataList);
                    }
                }, new ErrorHandlerProxy(e -> {
                    // No reload button appears here. A later scroll event can trigger the request
                    // again.
                    Log.e("explore_more_detail", "loadMoreCollection: failure");
                }));
    }

    /**
     * Builds the URL with the same rule as fetchExploreMoreData, so the two must be kept in step.
     */
    final void loadMoreExploreData(int id, int type) {
        String url = String.format(Locale.CHINA, "explore/mod/%d/", id);
        if (id == 30 && type == 3) {
            url = String.format(Locale.CHINA, "explore/mod/%d/shuffled", id);
        }

        ApiClient.init().exploreMoreMod(url, mMod.start)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // An empty page leaves mMod unchanged, so the next scroll repeats the same
                    // start.
                    if (data != null && data.entity_list != null && data.entity_list.size() > 0) {
                        mMod = data;
                        mExploreItemRecyclerAdapter.setData(data.entity_list);
                    }
                }, new ErrorHandlerProxy(e -> {
                    Log.e("explore_more_detail", "loadMoreExploreData: failure");
                }));
    }

    @Override
    public void onClick(View view) {
        // Only the back button registers this listener, and any other id is ignored.
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
        }
    }
}
