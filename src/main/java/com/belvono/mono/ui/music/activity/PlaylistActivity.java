/*
 * Screen that shows one playlist's songs and lets the user favourite or unfavourite it. It opens
 * either with a playlist id or with an object type and id for a group or collection; onCreate
 * reads these extras, sets up the song list and fetches the playlist from the API. After loading,
 * the favourite state comes from the local PlaylistDataHelper or, if that does not list the
 * playlist, from a server check. The favourite button is enabled only once that state is known.
 * Toggling calls the API and, on success, updates the local helper, posting a DeletePlaylistEvent
 * on removal.
 */
package com.belvono.mono.ui.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.Collection;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.Playlist;
import com.belvono.mono.model.ResultCode;
import com.belvono.mono.model.event.DeletePlaylistEvent;
import com.belvono.mono.model.request.Action;
import com.belvono.mono.model.request.RequestObject;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.music.adapter.SongAdapter;
import com.belvono.mono.ui.music.manager.PlaylistDataHelper;
import com.belvono.mono.ui.music.manager.SongCacheManager;
import com.belvono.mono.ui.user.activity.LoginActivity;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PlaylistActivity extends BaseActivity {

    @BindView(R.id.playlist_name)
    TextView mPlaylistName;
    @BindView(R.id.playlist)
    RecyclerView mRecycler;
    @BindView(R.id.icon_fav)
    ImageView mBtnFav;

    private SongAdapter mAdapter;

    private AppUserContext appUserContext;

    private Playlist mPlaylist;
    /**
     * -1 when no playlist id was passed; the object type and id pair is then used instead.
     */
    private int mPlaylistId;
    private String mObjectId;
    private int mObjectType;
    private boolean isFaved;
    /**
     * True only after configureFavIcon has shown a known favourite state. It is cleared while a
     * favourite request is in flight, so taps in that time are ignored.
     */
    private boolean canClickFavBtn;
    /**
     * True while the playlist request runs; favourite taps are ignored during that time.
     */
    private boolean isLoading;

    @OnClick({R.id.back, R.id.icon_fav})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.icon_fav:
                favPlaylist();
                break;
            default:
                break;
        }
    }

    /**
     * Opens a playlist by numeric id; pushInActivity applies the transition only when the caller
     * is an Activity.
     */
    public static void launchPlaylist(Context context, int playlistId) {
        Intent intent = new Intent(context, PlaylistActivity.class);
        intent.putExtra("playlist_id", playlistId);
        context.startActivity(intent);

        if (context instanceof Activity) {
            pushInActivity((Activity) context);
        }
    }

    /**
     * Group and collection launches pass no playlist_id, so initView reads -1 for it and
     * fetchPlaylistData falls back to object_type and object_id.
     */
    public static void launchGroupPlaylist(Context context, String groupId) {
        Intent intent = new Intent(context, PlaylistActivity.class);
        intent.putExtra("object_type", Group.OBJECT_TYPE_GROUP);
        intent.putExtra("object_id", groupId);
        context.startActivity(intent);

        if (context instanceof Activity) {
            pushInActivity((Activity) context);
        }
    }

    public static void launchCollectionPlaylist(Context context, String collectionId) {
        Intent intent = new Intent(context, PlaylistActivity.class);
        intent.putExtra("object_type", Collection.OBJECT_TYPE_COLLECTION);
        intent.putExtra("object_id", collectionId);
        context.startActivity(intent);

        if (context instanceof Activity) {
            pushInActivity((Activity) context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);
        ButterKnife.bind(this);
        ViewUtil.showStatusBarColor(this, R.color.black);
        appUserContext = AppUserContext.sharedContext();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            // Missing extras default to -1, which fetchPlaylistData checks before choosing request
            // parameters.
            mPlaylistId = getIntent().getIntExtra("playlist_id", -1);
            mObjectId = getIntent().getStringExtra("object_id");
            mObjectType = getIntent().getIntExtra("object_type", -1);
        }
        mAdapter = new SongAdapter(this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(layoutManager);
        mRecycler.setAdapter(mAdapter);

        fetchPlaylistData();
    }

    private void fetchPlaylistData() {
        isLoading = true;
        ViewUtil.showMONOLoadingViewStyle2(this);
        Map<String, Object> params = new HashMap<>();
        // A playlist id takes precedence over the object pair. For example, launchGroupPlaylist
        // leaves mPlaylistId at -1, so the request carries object_type and object_id. With
        // neither, the loader is hidden and nothing is requested.
        if (mPlaylistId != -1) {
            params.put("playlist_id", mPlaylistId);
        } else if (!TextUtils.isEmpty(mObjectId) && mObjectType != -1) {
            params.put("object_type", mObjectType);
            params.put("object_id", mObjectId);
        } else {
            ViewUtil.stopMONOLoadingView(this);
            isLoading = false;
            return;
        }

        ApiClient.init().getPlaylist(params).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Action1<Playlist>() {
            @Override
            public void call(Playlist playlist) {
                ViewUtil.stopMONOLoadingView(PlaylistActivity.this);
                isLoading = false;
                // A null playlist leaves mPlaylist null and canClickFavBtn false, so later
                // favourite taps do nothing.
                if (playlist == null) return;
                mPlaylist = playlist;
                // The local favourite list is checked first; the server is asked only when it does
                // not list this playlist.
                isFaved = PlaylistDataHelper.getHelper().isFavedPlaylist(mPlaylist.id);
                if (!TextUtils.isEmpty(playlist.name)) {
                    mPlaylistName.setText(playlist.name);
                }
                if (playlist.hasSongList()) {
                    mAdapter.setSongList(playlist);
                }

                if (isFaved) {
                    configureFavIcon();
                } else {
                    checkPlaylistFavStatus();
                }
                // Stores the loaded entity_list in the shared song cache after the views are
                // filled.
                SongCacheManager.instance().setSongListToCache(playlist.entity_list);
            }
        }, new ErrorHandlerProxy(e -> {
            ViewUtil.stopMONOLoadingView(PlaylistActivity.this);
            isLoading = false;
        }));
    }

    private void checkPlaylistFavStatus() {
        List<RequestObject> requestObjectList = new ArrayList<>();
        // A single-item batch request keyed by the playlist id as a string.
        requestObjectList.add(new RequestObject(String.valueOf(mPlaylist.id), String.valueOf(54)));
        ApiClient.init().batchCheckFav(requestObjectList).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(statusList -> {
                    if (statusList != null && statusList.size() > 0) {
                        // Uses the first status, and a null entry counts as not favourited. An
                        // empty or null list leaves the button disabled.
                        isFaved = (statusList.get(0) != null && statusList.get(0).favourite);
                        configureFavIcon();
                    } else {
                        canClickFavBtn = false;
                    }
                }, new ErrorHandlerProxy(e -> canClickFavBtn = false));
    }

    private void configureFavIcon() {
        if (mBtnFav == null) return;
        if (isFaved) {
            mBtnFav.setImageResource(R.drawable.icon_bar_faved);
        } else mBtnFav.setImageResource(R.drawable.icon_bar_fav_selector);
        // The button becomes tappable only here, after a favourite state has been shown.
        canClickFavBtn = true;
    }

    private void favPlaylist() {
        // These two checks also cover mPlaylist still being null, since canClickFavBtn is set only
        // after a playlist has loaded.
        if (isLoading) return;
        if (!canClickFavBtn) return;

        // Anonymous users are sent to login and no request is made.
        if (appUserContext.isAnonymityUser()) {
            LoginActivity.launchLoginActivity(this);
        } else {
            // Disabled until the response arrives so a second tap cannot send a duplicate request.
            canClickFavBtn = false;
            ApiClient.init().
                    favoriteAction(new Action(mPlaylist.id, Playlist.OBJECT_TYPE_PLAYLIST, isFaved ? "unlike" : "like")).
                    subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Action1<ResultCode>() {
                        @Override
                        public void call(ResultCode code) {
                            // On success the local helper and isFaved are flipped together, and a
                            // removal also posts DeletePlaylistEvent for EventBus subscribers.
                            // configureFavIcon then re-enables the button.
                            if (code.isSuccess()) {
                                showTips(isFaved ? "\u53d6\u6d88\u6536\u85cf\u6210\u529f" : "\u6536\u85cf\u6210\u529f");
                                if (isFaved) {
                                    PlaylistDataHelper.getHelper().removeFavedPlaylist(mPlaylist);
                                    EventBus.getDefault().post(new DeletePlaylistEvent(mPlaylist));
                                    isFaved = false;
                                } else {
                                    PlaylistDataHelper.getHelper().addFavedPlaylist(mPlaylist);
                                    isFaved = true;
                                }
                                configureFavIcon();
                            } else {
                                // On a non-success code the state is unchanged and the button is
                                // re-enabled without a tip.
                                canClickFavBtn = true;
                            }
                        }
                    }, new ErrorHandlerProxy(e -> {
                        // On error the button is re-enabled and a failure tip is chosen by the
                        // unchanged isFaved.
                        canClickFavBtn = true;
                        showTips(isFaved ? "\u53d6\u6d88\u6536\u85cf\u5931\u8d25" : "\u6536\u85cf\u5931\u8d25");
                    }));
        }
    }
}
