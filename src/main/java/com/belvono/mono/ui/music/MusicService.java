/*
 * A bound service that plays the current playlist through an ijk media player and reports
 * prepared, playing, paused and completed states to registered listeners. initPlayer must run
 * first, since song and playlist requests are ignored while the player is null. A request goes to
 * setDataAndPrepare, which sends Meow entries to setSource and audio entries to SongCacheManager,
 * whose getSongSuccess callback calls setSource. prepareAsync then ends in onPrepared, which
 * starts playback once audio focus is granted. The playlist and last song are kept in the
 * "cache_current" file cache and read back in initPlayer, and payment events mark paid entries in
 * the playlist.
 */
package com.belvono.mono.ui.music;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;

import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Item;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.PlayMode;
import com.belvono.mono.model.Playlist;
import com.belvono.mono.model.event.OrderPayUpdateEvent;
import com.belvono.mono.persistence.FileCacheUtil;
import com.belvono.mono.ui.base.BaseService;
import com.belvono.mono.ui.music.manager.MusicChangedManager;
import com.belvono.mono.ui.music.manager.SongCacheManager;
import com.belvono.mono.ui.video.IjkVideoView;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MusicService
        extends BaseService
        implements IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnCompletionListener,
        AudioManager.OnAudioFocusChangeListener,
        SongCacheManager.FindSongListener,
        IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener {

    /**
     * The cache key for the saved current playlist.
     */
    private static final String KEY_CURRENT = "key_current";
    /**
     * The cache key for the last song given to the player.
     */
    private static final String KEY_SONG = "key_song";
    
    private IMediaPlayer mMediaPlayer;
    private AudioManager mAudioManager;
    private MusicChangedManager mManager;
    private SongCacheManager mCacheManager;

    /**
     * True only from onPrepared until the next setDataAndPrepare or error. startPlayback uses it
     * to decide whether to prepare again or to start.
     */
    private boolean isPrepared = false;
    /**
     * Set by buffering updates and forced to 100 when buffering ends. It is reset to 0 for each
     * new song.
     */
    private int mCurrentBufferPercentage;

    private Playlist mCurrentPlaylist;
    private Entity mSong;

    private FileCacheUtil mCurrentCache;

    /**
     * A set, so registering the same listener twice adds it only once.
     */
    private Set<ServiceActionListener> mListeners = new HashSet<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Subscribes to OrderPayUpdateEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder hands back this service object itself, so bound clients call its public
        // methods directly.
        return new MusicServiceBinder();
    }

    public void initPlayer() {
        mManager = MusicChangedManager.instance();
        mCacheManager = SongCacheManager.instance();

        // The store for KEY_CURRENT and KEY_SONG. The restore below and every later save go
        // through it.
        mCurrentCache = FileCacheUtil.getInstance("cache_current");

        mCacheManager.addListener(this);
        
        mCurrentPlaylist = new Playlist();
        mCurrentBufferPercentage = 0;
        isPrepared = false;
        
        mMediaPlayer = IjkVideoView.createPlayer();
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnInfoListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setScreenOnWhilePlaying(true);
        
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // The last song is read at once, but the playlist is loaded on the io thread and delivered
        // on the main thread.
        if (mCurrentCache != null) {
            Object cacheObject = mCurrentCache.get(KEY_SONG);
            if (cacheObject != null && cacheObject instanceof Entity) {
                mSong = (Entity) cacheObject;
            }
            
            initCurrentPlaylist()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(playlist -> {
                        // The loaded playlist replaces the empty one only if no songs were added
                        // while it loaded, so a request made in that gap is not overwritten. Load
                        // errors are dropped.
                        if (playlist != null && (mCurrentPlaylist == null || !mCurrentPlaylist.hasSongList())) {
                            mCurrentPlaylist = playlist;
                        }
                    }, throwable -> {});
        }
    }

    /**
     * Emits the cached playlist, or null when the entry is missing or of another type, and then
     * completes.
     */
    private Observable<Playlist> initCurrentPlaylist() {
        return Observable.create(new Observable.OnSubscribe<Playlist>() {
            @Override
            public void call(Subscriber<? super Playlist> subscriber) {
                Object cacheObject = mCurrentCache.get(KEY_CURRENT);
                if (cacheObject != null && cacheObject instanceof Playlist) {
                    subscriber.onNext((Playlist) cacheObject);
                } else {
                    subscriber.onNext(null);
                }

                subscriber.onCompleted();
            }
        });
    }
    
    public void addServiceActionListener(ServiceActionListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }
    
    public void removeServiceActionListener(ServiceActionListener listener) {
        // Removal goes by equals over the whole set, through the iterator so the set can change
        // during the loop.
        if (listener != null && mListeners.contains(listener)) {
            Iterator<ServiceActionListener> iterator = mListeners.iterator();
            while (iterator.hasNext()) {
                ServiceActionListener registeredListener = iterator.next();
                if (registeredListener.equals(listener)) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        isPrepared = true;
        for (ServiceActionListener listener : mListeners) {
            listener.onPrepared();
        }
        
        startPlayback();
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        for (ServiceActionListener listener : mListeners) {
            listener.onCompletion();
        }
        
        if (mCurrentPlaylist == null || mCurrentPlaylist.getPlayMode() != PlayMode.SINGLE) {
            playNext();
        } else {
            Entity song = mCurrentPlaylist.getCurrentSong();
            if (song != null) {
                setDataAndPrepare(song);
            }
        }
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // When buffering ends the whole track counts as buffered.
        if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
            if (mCurrentBufferPercentage != 100) {
                mCurrentBufferPercentage = 100;
            }
        }
        
        return true;
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        mCurrentBufferPercentage = percent;
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            isPrepared = false;

        }
        
        for (ServiceActionListener listener : mListeners) {
            listener.onPaused();
        }
        
        return true;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (isPrepared() && isNeedPlay) {
                    startPlayback();
                    isNeedPlay = false;
                }
                if (mMediaPlayer != null) {
                    mMediaPlayer.setVolume(1.0f, 1.0f);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                if (isPlaying()) {
                    pausePlayback();
                    if (mAudioManager != null) {
                        mAudioManager.abandonAudioFocus(this);
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (isPlaying()) {
                    pausePlayback();
                    isNeedPlay = true;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (mMediaPlayer != null) {
                    mMediaPlayer.setVolume(0.2f, 0.2f);
                }
                break;
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    /**
     * Returns -1 when there is no player.
     */
    public int getCurrentPosition() {
        if (mMediaPlayer != null) {
            return (int) mMediaPlayer.getCurrentPosition();
        }

        return -1;
    }

    /**
     * Seeking works only for a Meow song in a non-empty playlist. The paid limit is checked first,
     * and a target at or past the duration ends the song instead of seeking.
     */
    public void seekTo(int position) {
        if (mMediaPlayer == null ||
            mCurrentPlaylist == null || !mCurrentPlaylist.hasSongList() ||
            mSong == null || !mSong.isMeow()) {
            return;
        }

        if (checkIsReachPaidMax(position)) {
            return;
        }

        if (getPlaybackDuration() <= position) {
            onCompletion(mMediaPlayer);
        } else {
            mMediaPlayer.seekTo(position);
        }
    }
    
    /**
     * Set on a transient focus loss and cleared once a focus gain resumes playback.
     */
    private boolean isNeedPlay = false;

    /**
     * Returns true, after ending the song, only for paid Meow content that is neither a trial nor
     * bought, at positions of 300000 ms (five minutes) or more, or at half the duration or more.
     * With a 480000 ms track, 200000 passes, but 250000 reaches the 240000 half and ends the song.
     */
    public boolean checkIsReachPaidMax(int position) {
        if (mSong != null && mSong.isMeow()) {
            Meow meow = mSong.meow;
            if (meow.paid_content) {
                if (meow.isTryRead || meow.isPaied) {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
        
        int totalDuration = getPlaybackDuration();
        if (position < 300000L && position < totalDuration / 2) {//小于5分钟，且小于总长度的一半，播放
            return false;
        } else {
            onCompletion(mMediaPlayer);
            return true;
        }
    }

    /**
     * If a song is known but not prepared, this prepares it and returns; onPrepared then calls
     * back here to start. Nothing starts or notifies unless the focus request is granted.
     */
    public void startPlayback() {
        if (mSong != null && !isPrepared) {
            setDataAndPrepare(mSong);
            return;
        }
        if (mAudioManager == null) {
            return;
        }
        int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return;
        }
        
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }

        for (ServiceActionListener listener : mListeners) {
            listener.onPlaying();
        }
    }

    /**
     * Listeners hear onPaused even when there is no player.
     */
    public void pausePlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }

        for (ServiceActionListener listener : mListeners) {
            listener.onPaused();
        }
    }

    public boolean isPrepared() {
        return mMediaPlayer != null && isPrepared;
    }

    public int getPlaybackDuration() {
        if (mMediaPlayer != null) {
            return (int) mMediaPlayer.getDuration();
        }

        return -1;
    }

    /**
     * Gives the buffered part in milliseconds, not percent: a 200000 ms duration at 40 percent
     * gives 80000.
     */
    public int getBufferPercentage() {
        if (mMediaPlayer != null && mCurrentBufferPercentage != 100) {
            return (int) (mMediaPlayer.getDuration() * mCurrentBufferPercentage / 100L);
        } else {
            return 0;
        }
    }

    public int getPlayerAudioSessionId() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getAudioSessionId();
        }
        
        return -1;
    }

    @Subscribe
    public void onEvent(OrderPayUpdateEvent event) {
        List<Entity> payList = event.list;
        Set<String> paySet = new HashSet<>();
        for (Entity entity : payList) {
            paySet.add(entity.entityId());
        }

        if (mCurrentPlaylist != null) {
            for (Entity entity : mCurrentPlaylist.all_audio_list) {
                if (entity.isMeow() && paySet.contains(entity.entityId())) {
                    entity.meow.isPaied = true;
                }
            }
        }
    }

    /**
     * Wraps the Meow in a new Entity so it follows the same path as other entities.
     */
    public void setPlayerSong(Meow item) {
        if (item == null) {
            return;
        }

        Entity entity = new Entity();
        entity.meow = item;
        
        setPlayerSong(entity);
    }

    public void setPlayerSong(Entity entity) {
        if (entity == null) {
            return;
        }

        // Ignored until initPlayer has created the player. The updated playlist is saved at once.
        if (mMediaPlayer != null) {
            if (mCurrentPlaylist != null) {
                mCurrentPlaylist.addSongToCurrent(entity);

                if (mCurrentCache != null) {
                    mCurrentCache.put(KEY_CURRENT, mCurrentPlaylist);
                }
            }

            // Prepares the entity passed in, not the playlist's own copy.
            setDataAndPrepare(entity);
        }
    }

    /**
     * Nothing changes unless a playlist exists and its prepare succeeds. State is reset and the
     * change manager told before the source is loaded. Entities that are neither Meow nor audio
     * get that reset but no source.
     */
    private void setDataAndPrepare(Entity entity) {
        if (mCurrentPlaylist == null || !mCurrentPlaylist.prepare()) {
            return;
        }

        mSong = entity;
        isPrepared = false;
        mManager.musicChanged();

        mCurrentBufferPercentage = 0;

        if (entity.isMeow()) {
            setSource(entity);
        } else if (entity.isAudio()) {
            mCacheManager.getSongFromCache(entity);
        }
    }

    private void setSource(Entity entity) {
        try {
            // The player is reset first so it can take a new data source, even while another song
            // is playing or preparing.
            mMediaPlayer.reset();

            // The song is recorded in the history cache by id and saved as the last song before
            // loading.
            FileCacheUtil cache = FileCacheUtil.getInstance("cache_history");
            if (cache != null) {
                cache.put(entity.entityId(), entity);
            }

            if (mCurrentCache != null) {
                mCurrentCache.put(KEY_SONG, entity);
            }

            mMediaPlayer.setDataSource("ijkhttphook:" + entity.meow.music_url);
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getSongSuccess(Entity song) {
        if (song.isMeow()) {
            mSong = song;
            setSource(mSong);
        }
    }

    public void setPlayerPlaylist(final Playlist playlist, int position) {
        // Requests with a null playlist, an index outside the list, or no player are ignored.
        if (playlist == null
                || position < 0 || position >= playlist.all_audio_list.size()
                || mMediaPlayer == null) {
            return;
        }

        if (mCurrentPlaylist != null) {
            // The given list is merged into the current playlist at the chosen position and saved,
            // then the chosen entity is prepared from the given list.
            mCurrentPlaylist.addListToCurrent(playlist.all_audio_list, position);
            
            if (mCurrentCache != null) {
                mCurrentCache.put(KEY_CURRENT, mCurrentPlaylist);
            }
        }

        Entity entity = playlist.all_audio_list.get(position);
        if (entity != null) {
            setDataAndPrepare(entity);
        }
    }

    public void playLast() {
        // Does nothing at the start of the list or after release.
        if (mCurrentPlaylist == null || !mCurrentPlaylist.hasLast()) {
            return;
        }

        Entity entity = mCurrentPlaylist.last();
        if (entity != null) {
            setDataAndPrepare(entity);
        }
    }
    
    public void playNext() {
        // Does nothing when the playlist has no next song or after release; onCompletion then
        // stops with the last song.
        if (mCurrentPlaylist == null || !mCurrentPlaylist.hasNext()) {
            return;
        }

        Entity entity = mCurrentPlaylist.next();
        if (entity != null) {
            setDataAndPrepare(entity);
        }
    }

    public Entity getSong() {
        return mSong;
    }
    
    public Playlist getCurrentPlaylist() {
        return mCurrentPlaylist;
    }

    /**
     * The list is rebuilt to hold only the current song, so the item playing stays listed. The
     * cache entry is removed first, then rewritten.
     */
    public void clearCurrentPlaylist() {
        // After releasePlayer the playlist is null, so this does nothing.
        if (mCurrentPlaylist != null) {
            mCurrentPlaylist = new Playlist();
            if (mCurrentCache != null) {
                mCurrentCache.remove(KEY_CURRENT);
            }

            if (mSong != null) {
                mCurrentPlaylist.addSongToCurrent(mSong);

                if (mCurrentCache != null) {
                    mCurrentCache.put(KEY_CURRENT, mCurrentPlaylist);
                }
            }
        }
    }
    
    public PlayMode getCurrentPlayMode() {
        // Falls back to the default mode once the playlist has been released.
        return mCurrentPlaylist != null ? mCurrentPlaylist.getPlayMode() : PlayMode.getDefault();
    }

    public void setPlayMode(PlayMode playMode) {
        if (mCurrentPlaylist == null) {
            return;
        }
        
        // Ignored after release.
        mCurrentPlaylist.setPlayMode(playMode);
    }

    public void setItem(Entity entity) {
        mSong = entity;
    }

    public boolean isPlayingItem(Meow entity) {
        // True only when both songs exist and their Meow objects are equal by equals.
        return !(mSong == null || entity == null || mSong.meow == null || !mSong.meow.equals(entity));
    }

    public Boolean isPlayingItem(Entity entity) {
        // Returns a boxed Boolean compared by equals on the whole entity.
        return mSong != null && entity != null && mSong.equals(entity);
    }

    /**
     * The item of the old item lists whose music the player was last given; the music bars of
     * those lists compare their item with it.
     */
    private Item mItem;

    public void setItem(Item item) {
        mItem = item;
    }

    public boolean isPlayingItem(Item item) {
        return mItem != null && item != null && mItem.id == item.id;
    }

    public void resetPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
        }
    }

    /**
     * Loads a music url straight into the player. An IOException is only logged, as in setSource.
     */
    public void setPlayerDataSourceAndPrepare(String path) {
        try {
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulling the playlist makes later playlist, seek and mode calls do nothing. Both listener
     * sets are emptied and audio focus is released.
     */
    public void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
        }
        mCurrentPlaylist = null;

        if (mListeners != null) {
            mListeners.clear();
        }
        
        if (mManager != null) {
            mManager.removeAllListener();
        }
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(this);
        }
    }
    
    public void onExitApp() {
        releasePlayer();
    }

    @Override
    public void onDestroy() {
        // Releases the player, then drops the EventBus subscription if one exists.
        releasePlayer();

        EventBus bus = EventBus.getDefault();
        if (bus.isRegistered(this)) {
            bus.unregister(this);
        }
        
        super.onDestroy();
    }

    /**
     * Callbacks sent to every registered listener in set order.
     */
    public interface ServiceActionListener {
        void onPrepared();
        void onPlaying();
        void onPaused();
        void onCompletion();
    }

    public class MusicServiceBinder extends Binder {
        public MusicService getServiceInstance() {
            return MusicService.this;
        }
    }
}
