/*
 * Stores favorite songs and favorited playlists in a local LiteOrm database, and records in
 * SharedPreferences when each set must be refetched from the server. Playlist rows with
 * favorite=true hold the favorite-songs list, whose songs are stored as Entity rows; rows with
 * favorite=false are the favorited playlists. The sync methods replace local data with a server
 * copy and record the time. addFavedSong and addFavedPlaylist set a needs-sync flag, and the
 * isNeedSync checks combine that flag with a two-hour age limit. getHelper() must run first,
 * because it opens the database and preferences that every other method uses.
 */
package com.belvono.mono.ui.music.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.model.Audio;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Playlist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class PlaylistDataHelper {
    private static final String DB_NAME = "playlist.db";
    private static final String SYNC_PREFERENCE_NAME = "com.belvono.sync_sign";
    private static final String NEED_SYNC_SONG = "need_sync_song";
    private static final String SONG_SYNC_TIME = "song_sync_time";
    private static final String NEED_SYNC_LIST = "need_sync_list";
    private static final String LIST_SYNC_TIME = "list_sync_time";

    /**
     * This is 7,200,000 ms. A stored sync time older than this makes the isNeedSync checks return
     * true.
     */
    private static final int SYNC_TIME = 2 * 3600 * 1000;   // 2 hours

    private static PlaylistDataHelper sHelper;

    private static LiteOrm sLiteOrm;
    private static SharedPreferences sPreferences;

    public static PlaylistDataHelper getHelper() {
        if (sHelper == null) {
            sHelper = new PlaylistDataHelper();
            // The database and preferences are opened only on the first call. Until then the
            // statics stay null.
            sLiteOrm = LiteOrm.newCascadeInstance(MONOApplication.getInstance(), DB_NAME);
            sPreferences = MONOApplication.getInstance().getSharedPreferences(SYNC_PREFERENCE_NAME, Context.MODE_PRIVATE);
            sLiteOrm.setDebugged(true);
        }
        return sHelper;
    }

    private PlaylistDataHelper() {
    }

    public Observable<Playlist> myFavoritePlaylist() {
        return Observable.create(new Observable.OnSubscribe<Playlist>() {
            @Override
            public void call(Subscriber<? super Playlist> subscriber) {
                List<Playlist> favedLists = sLiteOrm.query(QueryBuilder.create(Playlist.class)
                        .whereEquals("favorite", String.valueOf(true)));
                if (favedLists == null || favedLists.isEmpty()) {
                    // Emits null, not an empty playlist, when no favorite-songs row exists, so
                    // subscribers must null-check before onCompleted.
                    subscriber.onNext(null);
                } else {
                    Playlist playlist = favedLists.get(0);
                    playlist.all_audio_list = new ArrayList<>();
                    List<Entity> entities = sLiteOrm.query(Entity.class);
                    for (Entity entity : entities) {
                        if (entity.isAudio()) {
                            // Inserting at index 0 reverses the stored order, which undoes the
                            // reversal in syncFavedSong. Server order A,B,C is saved as C,B,A and
                            // read back as A,B,C when the query returns rows in save order.
                            playlist.all_audio_list.add(0, entity);
                        }
                    }
                    subscriber.onNext(playlist);
                }
                subscriber.onCompleted();
            }
        });
    }

    public Observable<List<Entity>> favLists() {
        return Observable.create(new Observable.OnSubscribe<List<Entity>>() {
            @Override
            public void call(Subscriber<? super List<Entity>> subscriber) {
                List<Playlist> playlistList = sLiteOrm.query(QueryBuilder.create(Playlist.class)
                        .whereEquals("favorite", String.valueOf(false)));
                if (playlistList == null || playlistList.isEmpty()) {
                    // Emits null rather than an empty list when no playlist is favorited.
                    subscriber.onNext(null);
                } else {
                    List<Entity> entities = new ArrayList<>();
                    for (Playlist playlist : playlistList) {
                        Entity entity = new Entity();
                        entity.playlist = playlist;
                        // The same front insertion restores the order that syncFavedList reversed.
                        entities.add(0, entity);
                    }
                    subscriber.onNext(entities);
                }
                subscriber.onCompleted();
            }
        });
    }

    public boolean isFavedSong(int audioId) {
        List<Audio> favedSongs = sLiteOrm.query(QueryBuilder.create(Audio.class)
                .whereEquals("audio_id", audioId));
        // Returns true when any Audio row carries this id; the count itself is not used.
        if (favedSongs != null && favedSongs.size() > 0) {
            return true;
        }
        return false;
    }

    public boolean isFavedPlaylist(int playlistId) {
        List<Playlist> favedPlaylists = sLiteOrm.query(QueryBuilder.create(Playlist.class)
                .whereEquals("playlist_id", playlistId));
        if (favedPlaylists != null && favedPlaylists.size() > 0) {
            return true;
        }
        return false;
    }

    public void syncFavedList(List<Playlist> playlists) {
        // Only favorite=false rows are cleared, so the favorite-songs playlist survives a playlist
        // sync.
        sLiteOrm.delete(WhereBuilder.create(Playlist.class)
                .where("favorite" + "=?", String.valueOf(false)));
        List<Playlist> entityList = new ArrayList<>();
        // Reverses a copy, so the caller's list keeps its order.
        entityList.addAll(playlists);
        Collections.reverse(entityList);
        sLiteOrm.save(entityList);

        markSyncListFromServer();
    }

    public void syncFavedSong(Playlist favoritePlaylist) {
        sLiteOrm.save(favoritePlaylist);
        // Every Entity row is dropped before saving, so the local song list becomes exactly the
        // server's list.
        sLiteOrm.deleteAll(Entity.class);
        List<Entity> entityList = new ArrayList<>();
        // all_audio_list must be non-null, because addAll throws on null.
        entityList.addAll(favoritePlaylist.all_audio_list);
        Collections.reverse(entityList);
        sLiteOrm.save(entityList);

        markSyncSongFromServer();
    }

    public void addFavedSong(Entity entity) {
        // Deleting an existing match first means re-adding the same song replaces its row instead
        // of storing it twice.
        if (this.isFavedSong(entity.getSongRealityId())) {
            sLiteOrm.delete(entity);
        }
        sLiteOrm.insert(entity);

        markNeedSyncSong();
    }

    public void removeFavedSong(Entity entity) {
        sLiteOrm.delete(entity);

        markNeedSyncSong();
    }

    public void addFavedPlaylist(Playlist playlist) {
        if (this.isFavedPlaylist(playlist.id)) {
            sLiteOrm.delete(playlist);
        }
        sLiteOrm.insert(playlist);

        markNeedSyncList();
    }

    public void removeFavedPlaylist(Playlist playlist) {
        sLiteOrm.delete(playlist);
    }

    public void removeAllData() {
        // Dropping and recreating the database empties every table at once. Clearing the sync keys
        // afterwards makes both isNeedSync checks return true, since the stored time falls back to
        // 0.
        sLiteOrm.deleteDatabase();
        sLiteOrm.openOrCreateDatabase();

        removeSyncSign();
    }

    private void removeSyncSign() {
        sPreferences.edit().remove(NEED_SYNC_SONG).apply();
        sPreferences.edit().remove(SONG_SYNC_TIME).apply();
        sPreferences.edit().remove(NEED_SYNC_LIST).apply();
        sPreferences.edit().remove(LIST_SYNC_TIME).apply();
    }

    private void markSyncListFromServer() {
        // Clears the needs-sync flag and records the current time, so the list counts as fresh for
        // the next two hours.
        sPreferences.edit().putBoolean(NEED_SYNC_LIST, false).apply();
        sPreferences.edit().putLong(LIST_SYNC_TIME, System.currentTimeMillis()).apply();
    }

    private void markSyncSongFromServer() {
        sPreferences.edit().putBoolean(NEED_SYNC_SONG, false).apply();
        sPreferences.edit().putLong(SONG_SYNC_TIME, System.currentTimeMillis()).apply();
    }

    private void markNeedSyncSong() {
        sPreferences.edit().putBoolean(NEED_SYNC_SONG, true).apply();
    }

    private void markNeedSyncList() {
        sPreferences.edit().putBoolean(NEED_SYNC_LIST, true).apply();
    }

    public boolean isNeedSyncSongFromServer() {
        boolean markedNeedSync = sPreferences.getBoolean(NEED_SYNC_SONG, false);
        if (markedNeedSync) {
            return true;
        }

        // A missing time reads as 0, which makes the elapsed period huge. Example: a sync one hour
        // ago gives 3,600,000 < 7,200,000, so the result is false; after two hours or more it is
        // true.
        long lastSyncTime = sPreferences.getLong(SONG_SYNC_TIME, 0);
        long period = System.currentTimeMillis() - lastSyncTime;
        return (period >= SYNC_TIME);
    }

    public boolean isNeedSyncListFromServer() {
        boolean markedNeedSync = sPreferences.getBoolean(NEED_SYNC_LIST, false);
        if (markedNeedSync) {
            return true;
        }

        long lastSyncTime = sPreferences.getLong(LIST_SYNC_TIME, 0);
        long period = System.currentTimeMillis() - lastSyncTime;
        return (period >= SYNC_TIME);
    }
}
