/*
 * Shows one user's network album in a three-column staggered grid, loaded from the API page by
 * page with a start cursor. The first fetch replaces the list. loadMore appends further pages when
 * a bottom scroll happens, a cursor exists, no request is running and no empty page has come back.
 * A tap opens PhotoSlideActivity with the whole list as JSON. An UpdateUserAlbumEvent from
 * EventBus removes one entry by its index. The EventBus registration and the running request both
 * end in onDestroy, and the view fields are filled by the ButterKnife binding class.
 */
package com.belvono.mono.ui.ugc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.AlbumData;
import com.belvono.mono.model.AlbumPics;
import com.belvono.mono.model.User;
import com.belvono.mono.model.event.UpdateUserAlbumEvent;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.common.listener.CommonRecyclerScrollListener;
import com.belvono.mono.ui.gallery.ViewPager.PhotoSlideActivity;
import com.belvono.mono.ui.ugc.adapter.NetWorkPhotoGridAdapter;
import com.belvono.mono.ui.ugc.listener.RecyclerItemClickListener;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserAlbumPhotoPickerActivity extends BaseActivity implements View.OnClickListener{

    /**
     * The extra key for the user id. The launcher writes the literal "id", which is the same key.
     */
    public static final String USER_ID = "id";
    LinearLayout mRootView;
    TextView mCancelButton;
    RecyclerView mUserAlbumRecyclerView;
    TextView mBlankTips;


    private String mStart;
    private String mUserId;
    private NetWorkPhotoGridAdapter mUserAlbumAdapter;
    private boolean isLoading = false;
    /**
     * Becomes false once a response returns an empty albums_data.
     */
    private boolean mCanLoadMore = true;
    /**
     * True only when the intent's user id equals the logged-in user's id. It is passed to the
     * adapter and to the gallery.
     */
    private boolean mIsUserSelf;
    /**
     * Holds only the latest request, initial or load-more, and that one is cancelled in onDestroy.
     */
    private Subscription mFetchSubscription;

    private List<AlbumData> mUserAlbumList = new ArrayList<>();

    public static void launchUserAlbumPhotoPickerActivity(Context context,
                                                          String user_id) {
        Intent intent = new Intent(context, UserAlbumPhotoPickerActivity.class);
        intent.putExtra("id", user_id);
        context.startActivity(intent);
        if (context instanceof Activity) {
            pushInActivity((Activity) context);
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_photo_picker_network);
        ButterKnife.bind(this);
        initView();
        initClickListener();
    }

    @Override protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (mFetchSubscription != null) {
            mFetchSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void initView() {
        ViewUtil.showStatusBarColor(this, R.color.main_bar_color);
        mCancelButton.setText("相册");

        mUserId = getIntent().getStringExtra(USER_ID);
        AppUserContext context = AppUserContext.sharedContext();
        if (context != null) {
            User user = context.user();
            if (user != null) {
                // Stays false when there is no user context or no user.
                mIsUserSelf = mUserId != null && mUserId.equals(user.user_id);
            }
        }

        fetchUserAlbumList();

        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(3,
                StaggeredGridLayoutManager.VERTICAL);
        // Lets the grid move items between columns to fill gaps.
        manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        mUserAlbumRecyclerView.setLayoutManager(manager);
        mUserAlbumRecyclerView.setHasFixedSize(true); //如果变化一样可以在添加改行
        mUserAlbumAdapter = new NetWorkPhotoGridAdapter(mUserAlbumList);
        mUserAlbumAdapter.setIsUserSelf(mIsUserSelf);
        mUserAlbumRecyclerView.setAdapter(mUserAlbumAdapter);
        mUserAlbumRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, (view, position) -> {
                    if (mUserAlbumList != null && mUserAlbumList.size() > 0) {
                        // Sends the tapped index and the whole list. Taps are ignored while the
                        // list is empty.
                        PhotoSlideActivity.launchGallery(this, mIsUserSelf, position, new
                                Gson().toJson(mUserAlbumList));
                    }
                }));

        mUserAlbumRecyclerView.addOnScrollListener(new CommonRecyclerScrollListener() {
            @Override public void onBottom() {
                // Blocks a new page while a request is running or after the last page.
                if (mCanLoadMore && !isLoading) {
                    loadMore();
                }
            }
        });

    }

    @Subscribe
    public void onUpdateUserAlbum(UpdateUserAlbumEvent event) {
        // Ignores positions out of range. For example, with 3 items, position 3 is dropped.
        if (mUserAlbumList == null || mUserAlbumList.size() <= event.position) return;
        mUserAlbumList.remove(event.position);
        mUserAlbumAdapter.notifyDataSetChanged();
        if (mUserAlbumList.size() == 0) {
            mBlankTips.setVisibility(View.VISIBLE);
        }
    }

    private void fetchUserAlbumList() {
        // No request is made without a user id, so the grid stays empty.
        if (TextUtils.isEmpty(mUserId)) return;
        isLoading = true;
        Observable<AlbumPics> observable = ApiClient.init().userFeedAlbum(mUserId,
                null);
        mFetchSubscription = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    isLoading = false;
                    // Cleared before adding, so the first fetch replaces any earlier content.
                    mUserAlbumList.clear();
                    if (data != null) {
                        // The cursor for the next page. When it is empty or null, loadMore does
                        // nothing.
                        mStart = data.start;
                        if (data.albums_data == null) return;
                        if (data.albums_data.size() > 0) {
                            mBlankTips.setVisibility(View.GONE);
                            mUserAlbumList.addAll(data.albums_data);
                            mUserAlbumAdapter.notifyDataSetChanged();
                        } else {
                            // An empty first page ends paging, and the check below then shows the
                            // blank tip.
                            mCanLoadMore = false;
                        }
                        if (mUserAlbumList.size() <= 0) {
                            mBlankTips.setVisibility(View.VISIBLE);
                        }
                    }
                }, new ErrorHandlerProxy(e -> {
                    isLoading = false;
                    showTips("获取用户相册失败,请重试");
                    // When the first fetch fails, a tip is shown and the screen closes.
                    finish();
                }));
    }

    private void loadMore() {
        if (TextUtils.isEmpty(mUserId)) return;
        // With no cursor there is no next page to ask for.
        if (TextUtils.isEmpty(mStart)) return;
        isLoading = true;
        Observable<AlbumPics> observable = ApiClient.init().userFeedAlbum(mUserId,
                mStart);
        mFetchSubscription = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    isLoading = false;
                    if (data != null) {
                        mStart = data.start;
                        if (data.albums_data == null) return;
                        if (data.albums_data.size() > 0) {
                            mUserAlbumList.addAll(data.albums_data);
                            mUserAlbumAdapter.notifyDataSetChanged();
                        } else {
                            mCanLoadMore = false;
                        }
                    }
                }, new ErrorHandlerProxy(e -> {
                    // A failure only resets the flag, so the next bottom scroll retries with the
                    // same cursor.
                    isLoading = false;
                }));
    }

    private void initClickListener() {
        mCancelButton.setOnClickListener(this);
    }

    @Override public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cancel) {
            onBackPressed();
        }
    }
}
