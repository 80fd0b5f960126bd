/*
 * Turns a song entity into a full meow record for playback and reports the result to a single
 * listener. getSongFromCache first looks in the "cache_meow_song" file cache, keyed by entityId().
 * On a miss, an unusable entry or a missing cache, getSongByUrl builds a URL from the entity's
 * audio id and object type, fetches JSON, parses it with Gson, caches the new entity and notifies
 * the listener. Cache hits call the listener synchronously on the caller's thread, while network
 * results arrive on the Android main thread. Failures show a toast through songNotFound, except
 * when parsing yields null.
 */
package com.belvono.mono.ui.music.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Meow;
import com.belvono.mono.persistence.FileCacheUtil;
import com.belvono.mono.util.MonoUrlDispatchUtils;
import com.belvono.mono.util.ToastUtil;

import java.util.List;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SongCacheManager {
    public interface FindSongListener {
        void getSongSuccess(Entity entity);
    }

    /**
     * Only one listener is held: addListener replaces the previous one, and passing null turns
     * callbacks off.
     */
    private FindSongListener mListener;

    private static SongCacheManager sManager;
    public static SongCacheManager instance() {
        if (sManager == null) {
            sManager = new SongCacheManager();
        }
        return sManager;
    }

    public SongCacheManager() {
    }


    public void addListener(FindSongListener listener) {
        mListener = listener;
    }

    public void setSongListToCache(List<Entity> songs) {
        FileCacheUtil cacheUtil = FileCacheUtil.getInstance("cache_meow_song");
        if (cacheUtil == null) return;
        // Returns at once, because the puts run on an io thread. Non-meow entries are skipped, and
        // an error is printed and ends the rest of the list.
        Observable.from(songs).subscribeOn(Schedulers.io())
                .forEach(song -> {
                    if (song.isMeow()) {
                        cacheUtil.put(song.entityId(), song);
                    }
                }, Throwable::printStackTrace);
    }

    public void setSongToCache(Entity song) {
        FileCacheUtil cacheUtil = FileCacheUtil.getInstance("cache_meow_song");
        if (!song.isMeow() || cacheUtil == null) return;
        cacheUtil.put(song.entityId(), song);
    }

    public void getSongFromCache(Entity song) {
        FileCacheUtil cacheUtil = FileCacheUtil.getInstance("cache_meow_song");
        if (cacheUtil == null) {
            getSongByUrl(song);
            return;
        }
        Object object = cacheUtil.get(song.entityId());
        // Anything that is not an Entity holding meow data counts as a miss and falls through to
        // the network.
        if (object == null || !(object instanceof Entity) || !((Entity) object).isMeow()) {
            getSongByUrl(song);
            return;
        }
        Entity songEntity = (Entity) object;
        if (mListener != null) {
            mListener.getSongSuccess(songEntity);
        }
    }

    private void getSongByUrl(Entity entity) {
        // Reads entity.audio, so any entity that reaches the network path must carry an audio.
        String url = MonoUrlDispatchUtils.getMeowUrl(entity.audio.id, entity.audio.object_type);
        if (!TextUtils.isEmpty(url)) {
            // Network errors go to ErrorHandlerProxy, which is given songNotFound as its handler.
            ApiClient.init().meowInfoByUrlWithResult(url)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ResponseBody>() {
                        @Override
                        public void call(ResponseBody responseBody) {
                            try {
                                String json = responseBody.string();
                                Gson gson = new Gson();
                                Meow meow = gson.fromJson(json, Meow.class);
                                // A null parse result returns quietly, with no toast and no
                                // callback.
                                if (meow == null) return;
                                // A meow_status of "D" goes to songNotFound instead of the
                                // listener.
                                if ("D".equals(meow.meow_status)) {
                                    songNotFound();
                                } else {
                                    // The result is a fresh Entity with only meow set. It is
                                    // cached under its own entityId() before the listener sees it.
                                    Entity newSongEntity = new Entity();
                                    newSongEntity.meow = meow;
                                    setSongToCache(newSongEntity);
                                    if (mListener != null) {
                                        mListener.getSongSuccess(newSongEntity);
                                    }
                                }
                            } catch (Throwable e) {
                                // Errors while reading the body, parsing or in the listener all
                                // end in the toast.
                                songNotFound();
                                e.printStackTrace();
                            }
                        }
                    }, new ErrorHandlerProxy(e -> songNotFound()));
        } else {
            songNotFound();
        }
    }

    private void songNotFound() {
        ToastUtil.showMessage(MONOApplication.getInstance(), "歌曲已失效");
    }
}
