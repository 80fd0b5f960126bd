/*
 * Shows one collection as a scrolling list. The launch methods put a collection id and a
 * favorites-list position into the intent. onCreate reads them and fetches the collection. The
 * response either sends magazines to their own screen, or builds a header and an adapter picked by
 * the collection's type. The position extra also sets the mode: -1 means the page was not opened
 * from the favorites list, so the collect button likes the collection; any other value makes it
 * unlike and, on success, posts an event with that position so the list can drop the row.
 * Scrolling marks visible meows as read and fades in the title bar background.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.app.Activity;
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
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.Collection;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.model.ResultCode;
import com.belvono.mono.model.request.Action;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.magazine.activity.MagazineActivity;
import com.belvono.mono.ui.meow.BaseMeowView;
import com.belvono.mono.ui.music.activity.PlaylistActivity;
import com.belvono.mono.ui.share.ShareActivity;
import com.belvono.mono.ui.tabMono.adapter.GroupListAdapter;
import com.belvono.mono.ui.tabMono.adapter.MeowListAdapter;
import com.belvono.mono.ui.tabMono.view.ScrollToGoneListView;
import com.belvono.mono.ui.user.adapter.RecommendCollectAdapter;
import com.belvono.mono.util.ActivityUtils;
import com.belvono.mono.util.CheckGroupJoinUtil;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * Serves as the click listener for the back, share and collect buttons; onClick tells them apart
 * by view id.
 */
public class CollectionContentActivity extends BaseActivity implements View.OnClickListener {
    public static final String COLLECTION_ID = "collection_id";
    /**
     * Row index in the favorites list, or -1 when the page was opened from anywhere else.
     */
    public static final String COLLECTION_POSITION = "collection_position";

    // 取消收藏成功后，通知列表移除对应位置的收藏
    public class DeleteCollectionEvent {
        /**
         * Always the activity's mDeleteCollectionPosition at the moment of a successful unlike;
         * never -1, because the event is only posted for other positions.
         */
        public int deletePosition;

        /**
         * Being a non-static inner class, each event holds a reference to the activity that
         * created it.
         */
        public DeleteCollectionEvent(int position){
            deletePosition = position;
        }
    }

    /**
     * Taken from the loaded collection and sent as the object id of the like/unlike request; it
     * stays 0 until the response arrives.
     */
    private int mObjectId;
    private View mHeaderView;
    /**
     * Read from the intent in initView: -1 selects like, any other value selects unlike and the
     * delete event.
     */
    private int mDeleteCollectionPosition;
    /**
     * Picked by collection type in onReceiveCollectionResponse; stays null for an unrecognised
     * type, and that null is still set on the list.
     */
    private BaseAdapter mContentAdapter;
    private Collection mCollection;
    private ImageView mPlayingSign;
    /**
     * Kept so onDestroy can unsubscribe and stop the fetch callbacks from touching a destroyed
     * activity.
     */
    private Subscription mCollectionSubscription;
    /**
     * Opens the page for a collection reached from a list, passing position through as the
     * collect-button mode. pushInActivity is called only when the context is an Activity, because
     * it takes one.
     */
    public static void launchCollectionContentActivity(Context context,
                                                       int collectionId, int position){
        Intent intent = new Intent(context, CollectionContentActivity.class);
        intent.putExtra(COLLECTION_ID, collectionId);
        intent.putExtra(COLLECTION_POSITION, position);

        context.startActivity(intent);

        if (context instanceof Activity)
            pushInActivity((Activity) context);
    }

    //返回时是否回到主界面
    private boolean isBackToMain;

    /**
     * Opens the page from outside normal navigation. NEW_TASK lets a non-activity context start
     * it, CLEAR_TOP clears activities above an existing instance, and back_to_main reroutes back.
     * Integer.parseInt throws NumberFormatException for a non-numeric id.
     */
    public static void launchCollectionContextActivityBTM(Context context, String collectionId) {
        // back to tab main
        Intent intent = new Intent(context, CollectionContentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(COLLECTION_ID, Integer.parseInt(collectionId));
        //默认position为-1，表示不是从收藏列表进入
        intent.putExtra(COLLECTION_POSITION, -1);
        // Literal key read again in onCreate; both places must use the same string.
        intent.putExtra("back_to_main", true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meow_collection);

        ButterKnife.bind(this);

        // initView already reads the position extra to label the collect button, so it does not
        // depend on the fetch below.
        initView();

        int collectionId = getIntent().getIntExtra(COLLECTION_ID, -1);
        isBackToMain = getIntent().getBooleanExtra("back_to_main", false);
        // Without an id extra, no loading view is shown and the list stays empty.
        if(collectionId != -1) {
            PackageReadProgress.reportViewContentEvent(String.valueOf(collectionId), "collection");
            fetchCollectionInfo(collectionId);
        }
    }

    /**
     * Filled during ButterKnife.bind in onCreate; these fields are null before that call.
     */
    @BindView(R.id.collection_content_list)
    ScrollToGoneListView mCollectionListView;
    @BindView(R.id.collect_button)
    TextView mCollectButton;
    @BindView(R.id.back_button)
    ImageView mBackButton;
    @BindView(R.id.btn_share)
    ImageView mShareButton;
    @BindView(R.id.bg_head_layout)
    FrameLayout mHeadLayoutBackground;
    @BindView(R.id.head_title)
    TextView mHeadTitleText;
    @BindView(R.id.head_layout)
    View mHeadLayout;

    private void initView() {
        ViewUtil.showTransparentStatusbarColor(this, R.color.default_black_color_80);
        // On KitKat and later the title bar gets a fixed 45dp height and a top margin equal to the
        // status bar height, so it sits below the status bar area.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    ViewUtil.dpToPx(45));
            layoutParams.topMargin = getStatusBarHeight();
            mHeadLayout.setLayoutParams(layoutParams);
        }

        // A missing extra also yields -1, so such launches act as not opened from favorites.
        mDeleteCollectionPosition = getIntent().getIntExtra(COLLECTION_POSITION, -1);
        if (mDeleteCollectionPosition != -1) {
            // Any real position switches the button label to the unfavorite text, matching the
            // unlike request sent by addToCollect.
            mCollectButton.setText("取消收藏");
        }

        mBackButton.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        mShareButton.setOnClickListener(this);
        mCollectButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventLogging.onResume(this, "CollectionPage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventLogging.onPause(this, "CollectionPage");
    }

    @Override
    protected void onDestroy() {
        // Null when no id extra was given, since the fetch then never started.
        if (mCollectionSubscription != null) {
            mCollectionSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Shows a loading view, runs the request on the io scheduler and delivers on the main thread.
     * Both the success and error paths stop the loading view; errors pass through
     * ErrorHandlerProxy and show a network-failure tip.
     */
    private void fetchCollectionInfo(int collectionId) {
        ViewUtil.showMONOLoadingViewStyle2(this);
        mCollectionSubscription = ApiClient.init().collectionInfo(collectionId, null).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(collection -> {
                    ViewUtil.stopMONOLoadingView(this);
                    onReceiveCollectionResponse(collection);
                }, new ErrorHandlerProxy(e -> {
                    ViewUtil.stopMONOLoadingView(this);
                    showTips("加载失败，请检查网络是否正常");
                }));
    }

    private void onReceiveCollectionResponse(Collection collection) {
        mCollection = collection;
        // A null response leaves the page with an empty list and no header.
        if (mCollection == null)
            return;

        // Magazine
        if (mCollection.is_magazine) {
            // The page finishes even when the magazine launch throws; the exception is only
            // printed.
            try {
                MagazineActivity.startMagazineActivity(
                        ActivityUtils.getActivity(this), mCollection.id, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
            return;
        }

        // Stored for addToCollect, which can run after this response.
        mObjectId = mCollection.id;
        eventLogging(mCollection.is_program);
        addHeaderView(mCollection);

        List<Entity> entityList = mCollection.entity_list;
        // 0: group, 1: meow, 2: campaign, 3: collection
        int type;
        // Switching on a null type throws NullPointerException. Unknown strings map to -1, and no
        // case below handles -1.
        switch (mCollection.type) {
            case "collection":
                type = 3;
                break;
            case "group":
                type = 0;
                break;
            case "meow":
                type = 1;
                break;
            case "campaign":
                type = 2;
                break;
            default:
                type = -1;
                break;
        }

        switch (type) {
            case 0:
                final GroupListAdapter adapter = new GroupListAdapter(this);
                // Only group entities are kept; entities of other kinds are dropped.
                List groupList = new ArrayList<>();
                for (Entity item : entityList) {
                    if (item.isGroup()) {
                        groupList.add(item.group);
                    }
                }
                if(groupList.size() > 0) {
                    // The callback clears the adapter before setData, so the checked list replaces
                    // what is shown instead of adding to it.
                    CheckGroupJoinUtil.checkJoinWithGroup(
                            groupList, checkedList -> {
                                adapter.clear();
                                adapter.setData(checkedList);
                            });
                }
                adapter.setData(groupList);
                mContentAdapter = adapter;
                // Only group lists get a 1px divider; the other adapters keep the list's default.
                mCollectionListView.setDividerHeight(1);
                break;
            // Meow and campaign collections share the meow adapter, and both keep only entities
            // that are meows.
            case 1:
            case 2:
                final MeowListAdapter blockMeowListAdapter = new MeowListAdapter();
                List<Meow> meowList = new ArrayList<>();
                for (Entity item : entityList) {
                    if (item.isMeow())
                        meowList.add(item.meow);
                }
                blockMeowListAdapter.setData(meowList);
                mContentAdapter = blockMeowListAdapter;
                break;
            case 3:
                // The whole Entity is kept, not an inner field; the item click handler depends on
                // this when it casts getItem to Entity.
                List<Entity> collectionList = new ArrayList<>();
                for (Entity item : entityList) {
                    if (item.isCollection()) {
                        collectionList.add(item);
                    }
                }
                RecommendCollectAdapter adp = new RecommendCollectAdapter(collectionList);
                mContentAdapter = adp;
                break;
        }
        // The header was added in addHeaderView above, so the list counts it as position 0 ahead
        // of the adapter's items.
        mCollectionListView.setAdapter(mContentAdapter);

        mCollectionListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Items are marked as read when scrolling stops or a touch scroll begins, not on
                // every frame of a fling.
                if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_TOUCH_SCROLL) {

                    // Example: first visible 0 and last visible 4 marks items 1 to 4.
                    int start = Math.max(1, view.getFirstVisiblePosition());
                    int end = view.getLastVisiblePosition();

                    for (int i = start; i <= end; i++) {
                        // position 0 is the header view, and the list's adapter counts it too
                        Object object = view.getAdapter().getItem(i);
                        Meow meow = null;
                        if (object != null) {
                            // Collection lists hold Entity items and meow lists hold Meow items.
                            // For an Entity only its meow field counts, and the item is skipped
                            // when that field is null.
                            if (object instanceof Entity) {
                                meow = ((Entity) object).meow;
                            } else if (object instanceof Meow) {
                                meow = (Meow) object;
                            }
                            if (meow != null) {
                                PackageReadProgress.addMeowAsRead(meow);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 滑到一定程度，设置Actionbar的透明度
                int scrollY = -mHeaderView.getTop();
                // The header's top only tracks the scroll while the header is the first visible
                // row. After that the alpha keeps its last value.
                if (firstVisibleItem == 0) {
                    int headerHeight = mHeaderView.getMeasuredHeight();
                    float alpha = 1.0f;
                    // With headerHeight 600: scrollY 40 gives alpha 0, scrollY 300 gives 300/600 =
                    // 0.5, and from 550 upward it is 1. The bar fades in while the middle of the
                    // header scrolls past.
                    if (scrollY < headerHeight - 50) {
                        alpha = scrollY <= 50 ? 0 : 1.0f * scrollY / headerHeight;
                    }
                    mHeadLayoutBackground.setAlpha(alpha);
                }
            }
        });

        // Handles item clicks by collection type. Meow and campaign rows handle their own clicks,
        // nested collections open a new page, and groups or other types do nothing here.
        mCollectionListView.setOnItemClickListener((parent, view, position, id) -> {
            switch (mCollection.type) {
                case "meow":
                case "campaign":
                    // The row view handles the click itself; the instanceof check keeps the header
                    // from being cast.
                    if (view instanceof BaseMeowView) {
                        ((BaseMeowView) view).onItemViewClick();
                    }
                    break;
                case "collection":
                    // Position is shifted by one for the header. The nested page is not opened
                    // from the favorites list, so -1 is passed on as its position.
                    Object objectEntity = mContentAdapter.getItem(position - 1);
                    if (objectEntity != null && objectEntity instanceof Entity) {
                        Entity entity = (Entity) objectEntity;
                        if (entity.isCollection()) {
                            CollectionContentActivity.launchCollectionContentActivity(CollectionContentActivity.this,
                                    entity.collection.id, -1);
                        }
                    }
                    break;
            }
        });

    }

    /**
     * is_program only picks the analytics event name; onResume and onPause still log the page as
     * CollectionPage.
     */
    private void eventLogging(boolean isProgram) {
        if (isProgram) {
            EventLogging.onEvent(this, "program_view", "");
        } else {
            EventLogging.onEvent(this, "collection_view", "");
        }
    }

    /**
     * Inflates the header and sizes its banner frame from a width-based dimension. It then fills
     * the title, description, logo and playlist entry and attaches the header to the list. It runs
     * before setAdapter in the response handler.
     */
    private void addHeaderView(Collection collection) {
        int height = 0;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the layout params declared on the header's root view are dropped.
        mHeaderView = inflater.inflate(R.layout.view_collection_content_header, null);

        height = ViewUtil.pxByWidthFromDimension(this, R.dimen.mono_banner_half_height);

        FrameLayout collectionBgFrame = (FrameLayout) ButterKnife.findById(
                mHeaderView, R.id.collection_bg_frame);

        TextView collectionTitle = (TextView) ButterKnife.findById(
                mHeaderView, R.id.collection_title);
        TextView contentNum = (TextView) ButterKnife.findById(
                mHeaderView, R.id.content_num);
        ImageView collectionBg = (ImageView) ButterKnife.findById(
                mHeaderView, R.id.collection_bg);
        ImageView collectionSpecial = (ImageView)ButterKnife.findById(
                mHeaderView,R.id.collection_special);
        mPlayingSign = (ImageView) ButterKnife.findById(mHeaderView,R.id.playing_sign);
        // On KitKat and later the spaceHolder is stretched to the status bar height, matching the
        // title bar margin set in initView. If it has no layout params, its height is left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View holder = ButterKnife.findById(mHeaderView,R.id.spaceHolder);
            ViewGroup.LayoutParams params = holder.getLayoutParams();
            if(params != null){
                params.height = getStatusBarHeight();
            }
        }
        FrameLayout playlistView = (FrameLayout)ButterKnife.findById(mHeaderView, R.id.playlist_view);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height);
        collectionBgFrame.setLayoutParams(params);

        // With an empty title the title bar keeps its layout text, while the header title is set
        // to an empty string.
        if(!TextUtils.isEmpty(collection.title)){
            mHeadTitleText.setText(collection.title);
        }

        String titleText = "";
        if(!TextUtils.isEmpty(collection.title)){
            titleText = collection.title;
        }
        collectionTitle.setText(titleText);
        String collectionDesc = collection.getCollectionDesc();
        contentNum.setText(collectionDesc);

        if(!TextUtils.isEmpty(collection.logo_url)){
            collectionSpecial.setVisibility(View.VISIBLE);
            // The logo is cropped to an 82dp square.
            int specialSize = ViewUtil.dpToPx(82);
            ImageLoaderHelper.displayCropImageBySize(
                    collection.logo_url, specialSize, specialSize, collectionSpecial);
        }else{
            collectionSpecial.setVisibility(View.GONE);
        }

        // The playlist entry shows only when the collection reports a playlist, and it opens that
        // collection's playlist by id.
        if(collection.has_playlist){
            playlistView.setVisibility(View.VISIBLE);
            playlistView.setOnClickListener(view->{
                PlaylistActivity.launchCollectionPlaylist(CollectionContentActivity.this, String.valueOf(collection.id));
            });
        }else{
            playlistView.setVisibility(View.GONE);
        }

        // The banner image is requested at full screen width and banner height. Share and collect
        // become visible only when a thumbnail exists; otherwise they keep the visibility set in
        // the layout.
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        if (collection.thumb != null && !TextUtils.isEmpty(collection.thumb.raw)) {
            collection.thumb.displayImageBySize(collectionBg,
                    screenWidth, height);
            mShareButton.setVisibility(View.VISIBLE);
            mCollectButton.setVisibility(View.VISIBLE);
        }

        mCollectionListView.addHeaderView(mHeaderView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.btn_share:
                // Share does nothing until the collection has loaded.
                if (mCollection != null) {
                    ShareActivity.launchCollection(this, mCollection);
                }
                break;
            case R.id.collect_button:
                addToCollect();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // With back_to_main set, MONORouter is asked for the default screen first, and then the
        // normal back handling finishes this page.
        if(isBackToMain){
            MONORouter.backToAppDefaultActivity(this);
        }

        super.onBackPressed();
    }

    /**
     * Sends like when the page was not opened from favorites and unlike otherwise, using
     * mObjectId. On success the button is hidden so the action cannot repeat, and an unlike also
     * posts DeleteCollectionEvent with the original position. A result that is not a success shows
     * nothing; errors show a failure tip that matches the mode.
     */
    private void addToCollect() {
        ApiClient.init().favoriteAction(
                new Action(mObjectId, Collection.OBJECT_TYPE_COLLECTION,
                        mDeleteCollectionPosition == -1 ? "like" : "unlike")).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe((ResultCode result) -> {
                    if (result.isSuccess()) {
                        showTips(mDeleteCollectionPosition == -1 ? "收藏成功" : "取消收藏成功");
                        mCollectButton.setVisibility(View.GONE);
                        if (mDeleteCollectionPosition != -1)
                            EventBus.getDefault().post(new DeleteCollectionEvent(mDeleteCollectionPosition));
                    }
                }, new ErrorHandlerProxy(e -> showTips(mDeleteCollectionPosition == -1 ? "收藏失败" : "取消收藏失败")));
    }
}
