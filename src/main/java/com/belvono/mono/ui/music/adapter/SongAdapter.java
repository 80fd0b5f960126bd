/*
 * Displays a playlist as a header row followed by its songs. setSongList puts the Playlist object
 * at index 0 and its all_audio_list entries after it, and getItemViewType chooses the header or
 * the song view from the item's class. A row click subtracts one from the position to skip the
 * header. In a favourite-songs list, a long press offers to unfavourite the song. That calls the
 * API, then updates the ACache entry, posts a DeleteSongEvent and removes the song from
 * PlaylistDataHelper. getCurrentSongPosition finds a song's index among the song rows on a
 * background thread and reports it on the main thread.
 */
package com.belvono.mono.ui.music.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.Audio;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.MeowFavedCache;
import com.belvono.mono.model.Playlist;
import com.belvono.mono.model.event.DeleteSongEvent;
import com.belvono.mono.model.request.Action;
import com.belvono.mono.persistence.ACache;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.music.manager.PlaylistDataHelper;
import com.belvono.mono.ui.music.view.BasePlayerItemView;
import com.belvono.mono.ui.music.view.SongItemView;
import com.belvono.mono.ui.music.view.SongListHeaderView;
import com.belvono.mono.ui.tabMono.adapter.RecyclerListAdapter;
import com.belvono.mono.util.ToastUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SongAdapter extends RecyclerListAdapter {

    /**
     * Only the inequality of these two view-type ids matters.
     */
    private static final int PLAYLIST_INFO_HEADER = 300;
    private static final int ITEM_VIEW_TYPE = 393;

    private Context mContext;
    /**
     * Once setSongList has run, index 0 holds the Playlist header and the rest are song entries.
     */
    private List<Object> mSongList;
    /**
     * Read in onBindViewHolder for fav_song_list and passed to every SongItemView bind.
     */
    private Playlist mPlaylist;

    public SongAdapter(Context context) {
        mContext = context;
        mSongList = new ArrayList<>();
    }

    public void setSongList(Playlist playlist) {
        if (playlist != null) {
            mPlaylist = playlist;
            mSongList.clear();
            // The header is inserted even when the playlist has no songs, so an empty playlist
            // still shows one row.
            mSongList.add(0, playlist);
            if (playlist.hasSongList()) {
                mSongList.addAll(playlist.all_audio_list);
            }
            notifyDataSetChanged();
        }
    }

    public void clear() {
        mSongList.clear();
        notifyDataSetChanged();
    }

    public void getCurrentSongPosition(Entity currentEntity, callBack callBack) {
        // A size above 1 means at least one entry beyond the header; otherwise the callback is
        // never called.
        if (mSongList != null && mSongList.size() > 1) {
            // Runs over a copy, so the background thread does not walk a list the main thread may
            // change. The header and entities with neither audio nor meow are filtered out, so the
            // index counts songs only. For example, header, A, B gives B index 1, and an absent
            // entity gives -1. Errors are swallowed.
            Observable.from(new ArrayList<>(mSongList))
                      .subscribeOn(Schedulers.io())
                      .filter(songItem -> songItem != null
                              && songItem instanceof Entity
                              && (((Entity) songItem).audio != null || ((Entity) songItem).meow != null))
                      .toList()
                      .map(songList -> songList.indexOf(currentEntity))
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(callBack::onGetCurrentSongPosition, throwable -> {});
        }
    }

    @Override
    public int getItemCount() {
        return mSongList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSongList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return (mSongList.get(position) instanceof Playlist) ? PLAYLIST_INFO_HEADER : ITEM_VIEW_TYPE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == PLAYLIST_INFO_HEADER) {
            SongListHeaderView songListHeaderView = new SongListHeaderView(mContext);
            songListHeaderView.inflateBlackView();

            return new ViewHolder(songListHeaderView);
        } else {
            SongItemView songItemView = new SongItemView(mContext);
            songItemView.inflateView();

            return new ViewHolder(songItemView);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Object songItem = getItem(position);
        View itemView = holder.itemView;
        if (itemView instanceof SongListHeaderView && songItem instanceof Playlist) {
            ((SongListHeaderView ) itemView).bindPlaylistData((Playlist) songItem);
        } else if (itemView instanceof SongItemView && songItem instanceof Entity) {
            ((SongItemView) itemView).bindSongData(mPlaylist, (Entity) songItem);
        }

        itemView.setOnClickListener((view -> {
            if (view instanceof BasePlayerItemView) {
                // Shifts past the header: adapter position 3 becomes song index 2, and the header
                // itself keeps 0.
                int adjustedPosition = position > 0 ? position - 1 : position;
                ((BasePlayerItemView) view).onItemClick(adjustedPosition);
            }
        }));

        //当前列表是“我收藏的歌曲”时，可以取消收藏操作
        if (mPlaylist.fav_song_list
                && itemView instanceof SongItemView
                && songItem instanceof Entity) {
            itemView.setOnLongClickListener((view) -> {
                showFavActionDialog((Entity) songItem);
                return true;
            });
        }
    }

    private void showFavActionDialog(Entity songItem) {
        int songRealId = songItem.getSongRealityId();

        // The dialog appears only for songs PlaylistDataHelper still lists as favourites, and
        // never for anonymous users.
        if (!PlaylistDataHelper.getHelper().isFavedSong(songRealId)
                || AppUserContext.sharedContext().isAnonymityUser()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                .setCancelable(true)
                .setItems(new String[] {"取消收藏", "取消"}, (dialog, which) -> {
                    // Item 0 is the unfavourite action; item 1 only closes the dialog.
                    if (which == 0) {
                        unFavSong(songItem);
                    } else {
                        dialog.dismiss();
                    }
                });
        AlertDialog actionDialog = builder.create();
        actionDialog.setCanceledOnTouchOutside(true);
        actionDialog.show();
        // The width is fixed at 280 dp and the height wraps the content.
        actionDialog.getWindow().setLayout(ViewUtil.dpToPx(280), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void unFavSong(final Entity favItem) {
        final ACache dataCache = ACache.get(mContext);
        // Loads the cached favourite list. When nothing is cached, an empty one is created so the
        // later remove and put still work.
        MeowFavedCache favedCache = (MeowFavedCache) dataCache.getAsObject("meowFavedCache");
        if (favedCache == null) {
            favedCache = new MeowFavedCache();
            favedCache.favedMeows = new ArrayList<>();
        }
        final MeowFavedCache cachedFavMeows = favedCache;

        ApiClient.init()
                .favoriteAction(new Action(favItem.getSongRealityId(), 3, "unlike"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // if delete success, remove the object from cache
                    if (result.isSuccess()) {
                        ToastUtil.showMessage(mContext, "取消收藏成功");
                        // The cached favourites are stored as string ids, so the numeric id is
                        // converted before removal.
                        cachedFavMeows.favedMeows.remove(String.valueOf(favItem.getSongRealityId()));
                        EventBus.getDefault().post(new DeleteSongEvent(favItem));
                        // The updated cache is persisted after the event is posted, and only then
                        // does the helper drop the song from its favourites.
                        dataCache.put("meowFavedCache", cachedFavMeows);
                        removeFavedSong(favItem);
                    }
                }, new ErrorHandlerProxy(throwable -> {}));
    }

    private void removeFavedSong(Entity favItem) {
        if (favItem.isAudio()) {
            PlaylistDataHelper.getHelper().removeFavedSong(favItem);
        } else if (favItem.isMeow() && favItem.meow.meow_type == Meow.MUSIC_MEOW) {
            Entity result = new Entity();
            result.audio = new Audio();
            result.audio.id = favItem.meow.id;
            result.audio.artist = favItem.meow.artist;
            result.audio.group_name = favItem.meow.group != null ? favItem.meow.group.name : "";
            result.audio.meow_type = favItem.meow.meow_type;
            result.audio.object_type = favItem.meow.getObjectType();
            result.audio.song_name = favItem.meow.song_name;
            PlaylistDataHelper.getHelper().removeFavedSong(result);
        }
    }

    public void removeData(Entity entity) {
        // Matches with equals, then refreshes the whole list.
        mSongList.remove(entity);
        notifyDataSetChanged();
    }

    /**
     * Receives the song index computed by getCurrentSongPosition, on the main thread.
     */
    public interface callBack {
        void onGetCurrentSongPosition(int position);
    }

}
