/*
 * Shows one collection as a scrolling list. onCreate reads the collection id from the launching
 * Intent, and fetchCollectionInfo loads it on an IO thread and delivers it on the main thread to
 * onReceiveCollectionResponse. That handler builds an optional header and picks a group or meow
 * adapter from the collection's type. Scroll events then mark visible meows as read, and row
 * clicks are forwarded to meow views. mCollection is shared by the response handler, the click
 * listener and onClick; it stays null until a load succeeds, so sharing does nothing before then.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.model.Collection;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.meow.SimpleMeowView;
import com.belvono.mono.ui.share.ShareActivity;
import com.belvono.mono.ui.tabMono.adapter.GroupListAdapter;
import com.belvono.mono.ui.tabMono.adapter.MeowListAdapter;
import com.belvono.mono.ui.tabMono.view.ScrollToGoneListView;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Collection 在首页中对应 Columns
 */

public class ColumnsContentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key holding the int collection id; onCreate reads it with -1 as the "absent"
     * default.
     */
    public static final String COLUMNS_ID = "columns_id";
    @BindView(R.id.collection_content_list)
    ScrollToGoneListView mColumnsListView;
    @BindView(R.id.root_view)
    FrameLayout mRootView;
    @BindView(R.id.back_button)
    ImageView mBackButton;
    @BindView(R.id.btn_share)
    ImageView mShareButton;
    private Collection mCollection;
    private BaseAdapter mContentAdapter;
    /**
     * Set from the "back_to_main" extra; onBackPressed uses it to choose its route.
     */
    private boolean isBackToMain;
    /**
     * Kept so onDestroy can cancel an in-flight request; it is null when no fetch was started.
     */
    private Subscription mSubscription;

    public static void launchCollectionContentActivity(Context ctx, int columnsId) {
        Intent intent = new Intent(ctx, ColumnsContentActivity.class);
        intent.putExtra(COLUMNS_ID, columnsId);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meow_collection);
        ButterKnife.bind(this);
        initView();

        // A missing id yields -1, in which case no view event is reported, no request is made, and
        // the list stays empty.
        int collectionId = getIntent().getIntExtra(COLUMNS_ID, -1);
        isBackToMain = getIntent().getBooleanExtra("back_to_main", false);
        if (collectionId != -1) {
            PackageReadProgress.reportViewContentEvent(String.valueOf(collectionId), "collection");
            fetchCollectionInfo(collectionId);
        }
    }

    private void initView() {
        // From KitKat on, the root is padded by the status bar height so content starts below the
        // tinted status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mRootView.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        ViewUtil.showStatusBarTint(this);
        mBackButton.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        mShareButton.setOnClickListener(this);
    }

    private void fetchCollectionInfo(int collectionId) {
        ViewUtil.showMONOLoadingViewStyle2(this);
        // The loading view shown just above is stopped in both the success and the error
        // callbacks, so it never stays up after the request ends.
        mSubscription = ApiClient.init().collectionInfo(collectionId, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(collection -> {
                    ViewUtil.stopMONOLoadingView(ColumnsContentActivity.this);
                    onReceiveCollectionResponse(collection);
                }, throwable -> {
                    ViewUtil.stopMONOLoadingView(ColumnsContentActivity.this);
                    showTips("加载失败，请检查网络是否正常");
                });
    }

    private void onReceiveCollectionResponse(Collection collection) {
        mCollection = collection;
        if (mCollection != null) {
            // The header is added before setAdapter below; ListView on versions before KitKat
            // rejects headers added after an adapter is set.
            addHeaderView(mCollection);
            List<Entity> entityList = mCollection.entity_list;
            // Any type other than the three cases leaves mContentAdapter as it was, so the list
            // gets no content adapter of its own.
            switch (mCollection.type) {
                case "group": {
                    GroupListAdapter groupListAdapter = new GroupListAdapter(this);
                    List<Group> groupList = new ArrayList<>();
                    // Only entities that report isGroup are kept; the rest are dropped from this
                    // list.
                    for (Entity entity : entityList) {
                        if (entity.isGroup()) {
                            groupList.add(entity.group);
                        }
                    }
                    groupListAdapter.setData(groupList);
                    mContentAdapter = groupListAdapter;
                    mColumnsListView.setDividerHeight(1);
                    break;
                }
                // Campaign and meow collections share the meow adapter and the same isMeow
                // filtering.
                case "campaign":
                case "meow": {
                    MeowListAdapter meowListAdapter = new MeowListAdapter();
                    List<Meow> meowList = new ArrayList<>();
                    for (Entity entity : entityList) {
                        if (entity.isMeow()) {
                            meowList.add(entity.meow);
                        }
                    }
                    meowListAdapter.setData(meowList);
                    mContentAdapter = meowListAdapter;
                    break;
                }
                default:
                    break;
            }

            mColumnsListView.setAdapter(mContentAdapter);

            mColumnsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Items are marked only when scrolling stops or a touch scroll begins, not
                    // during a fling, so rows passed over quickly are not counted.
                    if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                        // Positions from the list include header rows, and getAdapter returns the
                        // header-wrapping adapter; e.g. with the header shown and first visible
                        // position 0, the loop starts at 1.
                        int firstPos = view.getFirstVisiblePosition();
                        // ignore header view
                        firstPos = Math.max(mColumnsListView.getHeaderViewsCount(), firstPos);
                        int lastPos = view.getLastVisiblePosition();
                        for (int i = firstPos; i <= lastPos; i++) {
                            Object item = view.getAdapter().getItem(i);
                            if (item != null) {
                                Meow readMeow = null;
                                // Both Entity rows, through their meow field, and plain Meow rows
                                // count; any other item type is skipped.
                                if (item instanceof Entity) {
                                    Entity entity = (Entity) item;
                                    readMeow = entity.meow;
                                } else if (item instanceof Meow) {
                                    readMeow = (Meow) item;
                                }
                                if (readMeow != null) {
                                    PackageReadProgress.addMeowAsRead(readMeow);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });

            mColumnsListView.setOnItemClickListener((parent, view, position, id) -> {
                // The type is read from mCollection at click time; only campaign and meow rows
                // act, by letting the SimpleMeowView handle its own click.
                switch (mCollection.type) {
                    case "campaign":
                    case "meow": {
                        if (view instanceof SimpleMeowView) {
                            SimpleMeowView meowView = (SimpleMeowView) view;
                            meowView.onItemViewClick();
                        }
                        break;
                    }
                    default:
                        break;
                }

            });
        }
    }

    private void addHeaderView(Collection collection) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(R.layout.view_columns_content_header, null);
        FrameLayout hRootView = ButterKnife.findById(headerView, R.id.head_root_view);
        // The header is half as tall as the screen is wide; e.g. a 1080 px wide screen gives a 540
        // px header.
        int height = getResources().getDisplayMetrics().widthPixels / 2;
        hRootView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        TextView hCollectionTitle = ButterKnife.findById(headerView, R.id.collection_title);
        TextView hCollectionContentNum = ButterKnife.findById(headerView, R.id.content_num);
        ImageView hCollectionBackground = ButterKnife.findById(headerView, R.id.collection_bg);
        hCollectionTitle.setText(TextUtils.isEmpty(collection.title) ? "" : collection.title);
        // Locale.CHINA fixes the digit format; e.g. content_num 12 becomes "共12篇内容".
        hCollectionContentNum.setText(String.format(Locale.CHINA, "共%d篇内容", collection.content_num));
        // The header is attached to the list, and the share button shown, only when the thumb has
        // a non-empty raw value; otherwise the list has no header, and the scroll listener's
        // header count is 0.
        if (collection.thumb != null && !TextUtils.isEmpty(collection.thumb.raw)) {
            mShareButton.setVisibility(View.VISIBLE);
            // The image is requested at the full system display width by the header height,
            // matching the 2:1 header frame.
            collection.thumb.displayImageBySize(hCollectionBackground, Resources.getSystem().getDisplayMetrics().widthPixels, height);
            mColumnsListView.addHeaderView(headerView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.btn_share: {
                // Guarded because mCollection is null until the fetch succeeds.
                if (mCollection != null) {
                    ShareActivity.launchCollection(this, mCollection);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops the callbacks from touching views and the loading indicator after
        // the activity is gone.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When launched with back_to_main, back goes to the app's default activity and this one is
        // finished, instead of popping to whatever was below it.
        if (isBackToMain) {
            MONORouter.backToAppDefaultActivity(this);
            popOutActivity(this);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
