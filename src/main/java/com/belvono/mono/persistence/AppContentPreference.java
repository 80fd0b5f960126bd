/*
 * Keeps cached content in memory and stores each piece as a Gson JSON string in one private
 * SharedPreferences file. createSharedContext builds the single instance, loads every stored piece
 * into its field and drops the old following-cache key. After that, the getters return those
 * fields without reading storage. The content save methods update the in-memory object, then write
 * its JSON, or remove the key when the object is null, so memory and storage stay in step. Refresh
 * time and the push-dot flag skip the in-memory copy and go straight to preferences.
 */
package com.belvono.mono.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.belvono.mono.model.BangNoticeListResponse;
import com.belvono.mono.model.NoticeCache;
import com.belvono.mono.model.NoticeListResponse;
import com.belvono.mono.model.ReadHistoryItem;
import com.belvono.mono.model.ReadHistoryResponse;
import com.belvono.mono.model.RecommendCache;
import com.belvono.mono.model.RecommendCacheItem;
import com.belvono.mono.model.SpecialUpdateResponse;
import com.belvono.mono.model.VoteHistoryResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * APP content preference
 */
public class AppContentPreference {
    /**
     * Name of the preferences file that every method here reads and writes.
     */
    public static final String CONTENT_PREFERENCE_NAME = "com.belvono.content_preference";
    private static final String REPLY_NOTICE_KEY = "reply_notice";
    private static final String BANG_NOTICE_KEY = "bang_notice";
    private static final String READ_HISTORY_KEY = "read_history";
    private static final String VOTED_KEY = "voted_key";
    private static final String RECOMMEND_CACHE = "recommend_cache";
    private static final String NOTICE_CACHE = "notice_cache";
    /**
     * Nothing in this class writes this key; it is only removed, at startup, by
     * clearFollowingCache_3_5_1.
     */
    private static final String USER_FOLLOWING_CACHE = "user_following_cache";
    private static final String SPECIAL_CONTENT_UPDATE = "content_update";
    private static final String REFRESH_TIME = "refresh_time";
    private static final String PUSH_TIPS_FIRST_TIME = "push_tips_first_time";

    /**
     * Single instance set by createSharedContext. It stays null before that call, and every
     * instance method needs the mApplicationContext that call sets.
     */
    private static AppContentPreference sharedInstance = null;
    private Context mApplicationContext;
    /**
     * In-memory copies of the stored JSON. Each stays null when its key is absent or empty at load
     * time, and becomes null again when saved as null.
     */
    private NoticeListResponse mNoticeListResponse;
    private BangNoticeListResponse mBangNoticeListResponse;
    private ReadHistoryResponse mReadHistoryResponse;
    private VoteHistoryResponse mVoteHistoryResponse;
    private RecommendCache mRecommendCache;
    private NoticeCache mNoticeCache;
    private SpecialUpdateResponse mSpecialUpdateResponse;

    private AppContentPreference() {

    }

    /**
     * Only the first call builds and loads; later calls return the same instance and ignore their
     * argument. Loading runs synchronously on the calling thread, and a stored string that Gson
     * cannot parse makes fromJson throw out of this method.
     */
    public static AppContentPreference createSharedContext(Context applicationContext) {
        if (sharedInstance == null) {
            sharedInstance = new AppContentPreference();
            // Keeps the application context rather than the one passed in, so the long-lived
            // singleton does not hold on to an activity.
            sharedInstance.mApplicationContext = applicationContext.getApplicationContext();
            sharedInstance.loadReplyNotice();
            sharedInstance.loadBangNotice();
            sharedInstance.loadReadHistory();
            sharedInstance.loadVoteHistory();
            sharedInstance.loadRecommendCache();
            sharedInstance.loadNoticeCache();
            sharedInstance.loadSpecialUpdate();
            // Removes the user_following_cache key if it is present.
            sharedInstance.clearFollowingCache_3_5_1();
        }
        return sharedInstance;
    }

    /**
     * Returns null until createSharedContext has been called.
     */
    public static AppContentPreference sharedContext() {
        return sharedInstance;
    }

    /**
     * The getters return the live in-memory objects loaded at start or last saved. Changes made to
     * those objects are not stored until the matching save method runs.
     */
    public NoticeListResponse getNoticeListResponse() {
        return mNoticeListResponse;
    }

    public BangNoticeListResponse getBangNoticeListResponse() {
        return mBangNoticeListResponse;
    }

    public ReadHistoryResponse getReadHistoryResponse() {
        return mReadHistoryResponse;
    }

    public VoteHistoryResponse getVoteHistoryResponse() {
        return mVoteHistoryResponse;
    }

    public RecommendCache getRecommendCache() {
        return mRecommendCache;
    }

    public NoticeCache getNoticeCache() {
        return mNoticeCache;
    }

    public SpecialUpdateResponse getSpecialUpdateResponse() {
        return mSpecialUpdateResponse;
    }

    /**
     * Clears reply and bang notices, the notice cache, read history, vote history and the
     * recommend cache from memory and storage. The special-update response, refresh time and
     * push-dot flag are kept.
     */
    public void logout() {
        saveReplyNotice(null);
        saveBangNotice(null);
        saveNoticeCache(null);
        saveReadHistory(null);
        saveVoteHistory(null);
        // saveRecommendCache only edits storage. Without this line the old items would still show
        // through getRecommendCache and would be written back on the next saveRecommendCacheItem.
        mRecommendCache = null;
        saveRecommendCache(null);
    }

    /**
     * The field is assigned before the write, so getNoticeListResponse sees the new value at once.
     * apply updates preferences in memory and writes to disk asynchronously.
     */
    public void saveReplyNotice(NoticeListResponse response) {
        mNoticeListResponse = response;
        SharedPreferences sharedPreferences = mApplicationContext.getSharedPreferences(CONTENT_PREFERENCE_NAME, Context.MODE_PRIVATE);

        // Removing the key on null means the next createSharedContext leaves this field null.
        if (mNoticeListResponse == null) {
            sharedPreferences.edit().remove(REPLY_NOTICE_KEY).apply();
        } else {
            Gson gson = new Gson();
            String json_text = gson.toJson(response);
            sharedPreferences.edit().putString(REPLY_NOTICE_KEY, json_text).apply();
        }
        sharedPreferences.edit().apply();
    }

    public void saveBangNotice(BangNoticeListResponse response) {
        mBangNoticeListResponse = response;
        SharedPreferences sharedPreferences = mApplicationContext.getSharedPreferences(CONTENT_PREFERENCE_NAME, Context.MODE_PRIVATE);

        if (mBangNoticeListResponse == null) {
            sharedPreferences.edit().remove(BANG_NOTICE_KEY).apply();
        } else {
            Gson gson = new Gson();
            String json_text = gson.toJson(response);
            sharedPreferences.edit().putString(BANG_NOTICE_KEY, json_text).apply();
        }
        sharedPreferences.edit().apply();
    }

    public void saveReadHistory(ReadHistoryResponse response) {
        mReadHistoryResponse = response;
        SharedPreferences sharedPreferences =
                mApplicationContext.getSharedPreferences(CONTENT_PREFERENCE_NAME, Context.MODE_PRIVATE);

        if (mReadHistoryResponse == null) {
            sharedPreferences.edit().remove(READ_HISTORY_KEY).apply();
        } else {
            String json_text = new Gson().toJson(response);
            sharedPreferences.edit().putString(READ_HISTORY_KEY, json_text).apply();
        }
        sharedPreferences.edit().apply();
    }

    public void saveSpecialUpdate(SpecialUpdateResponse response) {
        mSpecialUpdateResponse = response;
        SharedPreferences sharedPreferences =
                mApplicationContext.getSharedPreferences(CONTENT_PREFERENCE_NAME, Context.MODE_PRIVATE);

        if (mSpecialUpdateResponse == null) {
            sharedPreferences.edit().remove(SPECIAL_CONTENT_UPDATE).apply();
        } else {
            String json_text = new Gson().toJson(response);
            sharedPreferences.edit().putString(SPECIAL_CONTENT_UPDATE, json_text).apply();
        }
    }

    public void saveVoteHistory(VoteHistoryResponse response) {
        mVoteHistoryResponse = response;
        SharedPreferences sharedPreferences =
                mApplicationContext.getSharedPreferences(CONTENT_PREFERENCE_NAME, Context.MODE_PRIVATE);

        if (mVoteHistoryResponse == null) {
            sharedPreferences.edit().remove(VOTED_KEY).apply();
        } else {
            String json_text = new Gson().toJson(response);
            sharedPreferences.edit().putString(VOTED_KEY, json_text).apply();
        }
        sharedPreferences.edit().apply();
    }

    /**
     * Inserts the new item at index 0, so the list is ordered newest first and holds at most two
     * entries.
     */
    public void saveRecommendCacheItem(RecommendCacheItem item) {
        // The container is created lazily, for example after logout or when nothing was stored at
        // load time.
        if (mRecommendCache == null) {
            mRecommendCache = new RecommendCache();
            mRecommendCache.cacheItems = new ArrayList<>();
        }

        // we only keep two caches
        if (mRecommendCache.cacheItems.size() >= 2) {
            // Example: with [A, B] stored, saving C removes B at index 1, leaving [A], and then
            // inserts C at the front, giving [C, A].
            mRecommendCache.cacheItems.remove(1);
        }

        mRecommendCache.cacheItems.add(0, item);
        saveRecommendCache(mRecommendCache);
    }

    /**
     * Unlike the public save methods, this writer leaves mRecommendCache untouched, so callers set
     * the field themselves.
     */
    private void saveRecommendCache(RecommendCache cache) {
        SharedPreferences sharedPreferences =
                mApplicationContext.getSharedPreferences(CONTENT_PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (cache == null) {
            sharedPreferences.edit().remove(RECOMMEND_CACHE).apply();
        } else {
            String json_text = new Gson().toJson(cache);
            sharedPreferences.edit().putString(RECOMMEND_CACHE, json_text).apply();
        }
    }

    /**
     * Records the options chosen for the item cid. A null or empty cid, or a null or empty option
     * list, is ignored. A later call for the same cid replaces its earlier options.
     */
    public void saveVotedItem(String cid, List<String> options) {
        if (TextUtils.isEmpty(cid) || options == null || options.size() == 0) {
            return;
        }
        if (mVoteHistoryResponse == null) {
            mVoteHistoryResponse = new VoteHistoryResponse();
            mVoteHistoryResponse.votedMap = new HashMap<>();
        }
        mVoteHistoryResponse.votedMap.put(cid, options);
        // The whole vote map is written again on every call.
        saveVoteHistory(mVoteHistoryResponse);
    }

    /**
     * Builds a history entry and puts it at the front, so the list runs from most recent to
     * oldest. An earlier entry for the same item id is removed first, so reading an item again
     * updates its title, image and offset and moves it to the top.
     */
    public void saveReadItem(long item_id, String title, String meowSource, String image_url, int offset) {
        ReadHistoryItem item = new ReadHistoryItem();
        item.itemId = item_id;
        item.title = title;
        item.meow_source = meowSource;
        item.image_url = image_url;
        item.offset = offset;

        // Starting a fresh list covers both a missing history and a loaded history whose list is
        // null.
        if (mReadHistoryResponse == null || mReadHistoryResponse.readItems == null) {
            mReadHistoryResponse = new ReadHistoryResponse();
            mReadHistoryResponse.readItems = new ArrayList<>();
            mReadHistoryResponse.readItems.add(item);
        } else {
            // getReadItem returns the first stored entry with this id, and that entry is removed
            // before the new one is inserted.
            ReadHistoryItem oldItem = getReadItem(item.itemId);
            if (oldItem != null) {
                mReadHistoryResponse.readItems.remove(oldItem);
            }
            mReadHistoryResponse.readItems.add(0, item);
            // keep only 30 items
            if (mReadHistoryResponse.readItems.size() > 30) {
                int size = mReadHistoryResponse.readItems.size();
                // Trims from the end, dropping the oldest entries. Example: 31 entries after the
                // insert gives i = 31, which removes index 30, and the loop stops with 30 entries
                // left.
                for (int i = size; i > 30; i--) {
                    mReadHistoryResponse.readItems.remove(i - 1);
                }
            }

        }
        // The full history list is serialized again each time an item is read.
        saveReadHistory(mReadHistoryResponse);
    }

    public void saveNoticeCache(NoticeCache noticeCache) {
        mNoticeCache = noticeCache;
        SharedPreferences sharedPreferences =
                mApplicationContext.getSharedPreferences(CONTENT_PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (mNoticeCache == null) {
            sharedPreferences.edit().remove(NOTICE_CACHE).apply();
        } else {
            String json_text = new Gson().toJson(noticeCache);
            sharedPreferences.edit().putString(NOTICE_CACHE, json_text).apply();
        }
    }

    private void clearFollowingCache_3_5_1() {
        SharedPreferences sharedPreferences =
                mApplicationContext.getSharedPreferences(CONTENT_PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences.contains(USER_FOLLOWING_CACHE)) {
            sharedPreferences.edit().remove(USER_FOLLOWING_CACHE).apply();
        }

    }

    /**
     * Each loader reads its key once, during createSharedContext. A missing or empty string leaves
     * the field null, so callers must handle null from the getters.
     */
    private void loadReplyNotice() {
        SharedPreferences sharedPreferences = mApplicationContext.getSharedPreferences(CONTENT_PREFERENCE_NAME, Context.MODE_PRIVATE);
        String json_text = sharedPreferences.getString(REPLY_NOTICE_KEY, null);
        if (json_text != null && json_text.length() > 0) {
            Gson gson = new Gson();
            mNoticeListResponse = gson.fromJson(json_text, NoticeListResponse.class);
        }
    }

    private void loadBangNotice() {
        SharedPreferences sharedPreferences = mApplicationContext.getSharedPreferences(CONTENT_PREFERENCE_NAME, Context.MODE_PRIVATE);
        String json_text = sharedPreferences.getString(BANG_NOTICE_KEY, null);

        if (json_text != null && json_text.length() > 0) {
            Gson gson = new Gson();
            mBangNoticeListResponse = gson.fromJson(json_text, BangNoticeListResponse.class);
        }
    }

    private void loadReadHistory() {
        SharedPreferences sharedPreferences = mApplicationContext.getSharedPreferences(CONTENT_PREFERENCE_NAME, Context.MODE_PRIVATE);
        String json_text = sharedPreferences.getString(READ_HISTORY_KEY, null);
        if (json_text != null && json_text.length() > 0) {
            Gson gson = new Gson();
            mReadHistoryResponse = gson.fromJson(json_text, ReadHistoryResponse.class);
        }
    }

    private void loadSpecialUpdate() {
        SharedPreferences sharedPreferences = mApplicationContext.getSharedPreferences(CONTENT_PREFERENCE_NAME, Context.MODE_PRIVATE);
        String json_text = sharedPreferences.getString(SPECIAL_CONTENT_UPDATE, null);
        if (json_text != null && json_text.length() > 0) {
            mSpecialUpdateResponse = new Gson().fromJson(json_text, SpecialUpdateResponse.class);
        }
    }

    private void loadVoteHistory() {
        SharedPreferences sharedPreferences = mApplicationContext.getSharedPreferences(CONTENT_PREFERENCE_NAME, Context.MODE_PRIVATE);
        String json_text = sharedPreferences.getString(VOTED_KEY, null);
        if (json_text != null && json_text.length() > 0) {
            Gson gson = new Gson();
            mVoteHistoryResponse = gson.fromJson(json_text, VoteHistoryResponse.class);
        }
    }

    private void loadRecommendCache() {
        SharedPreferences sharedPreferences = mApplicationContext.getSharedPreferences(CONTENT_PREFERENCE_NAME, Context.MODE_PRIVATE);
        String json_text = sharedPreferences.getString(RECOMMEND_CACHE, null);
        if (json_text != null && json_text.length() > 0) {
            Gson gson = new Gson();
            mRecommendCache = gson.fromJson(json_text, RecommendCache.class);
        }

    }

    private void loadNoticeCache() {
        SharedPreferences sharedPreferences =
                mApplicationContext.getSharedPreferences(CONTENT_PREFERENCE_NAME, Context.MODE_PRIVATE);
        String json_text = sharedPreferences.getString(NOTICE_CACHE, null);
        if (json_text != null && json_text.length() > 0) {
            Gson gson = new Gson();
            mNoticeCache = gson.fromJson(json_text, NoticeCache.class);
        }
    }


    /**
     * Linear search of the in-memory history by item id. It returns the first match, or null when
     * there is no history or no entry matches.
     */
    public ReadHistoryItem getReadItem(long item_id) {
        if (mReadHistoryResponse == null || mReadHistoryResponse.readItems == null) {
            return null;
        }

        for (ReadHistoryItem item : mReadHistoryResponse.readItems) {
            if (item.itemId == item_id) {
                return item;
            }
        }

        return null;
    }


    /**
     * Stored directly with no in-memory copy.
     */
    public void saveRefreshTime(long refresh_time) {
        SharedPreferences sharedPreferences = mApplicationContext.getSharedPreferences(CONTENT_PREFERENCE_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong(REFRESH_TIME, refresh_time).apply();
    }


    /**
     * Returns 0 when no refresh time has been saved.
     */
    public long getRefreshTime() {
        SharedPreferences sharedPreferences = mApplicationContext.getSharedPreferences(CONTENT_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(REFRESH_TIME, 0);
    }

    public void clearPushDotTips(){
        SharedPreferences sharedPreferences = mApplicationContext.getSharedPreferences(CONTENT_PREFERENCE_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(PUSH_TIPS_FIRST_TIME, false).apply();
    }

    /**
     * Returns true until clearPushDotTips has been called, and false from then on.
     */
    public boolean ifShowPushDotTips(){
        SharedPreferences sharedPreferences = mApplicationContext.getSharedPreferences(CONTENT_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(PUSH_TIPS_FIRST_TIME, true);
    }

}
