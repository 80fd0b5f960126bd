/*
 * Keeps the last loaded content of five pages (user profile, explore list, community, following
 * feed and topic groups) in memory and as Gson JSON strings in one private SharedPreferences file,
 * so a page has something to show before the network answers. createSharedContext builds the
 * single instance, reads each stored JSON into its field once and drops the older explore key.
 * After that the get methods only return those fields and never read from disk. Each save method
 * updates the field and writes through with apply(), removes the key when given null, and does
 * neither when the new value equals the one held. clearPageContentCache wipes four of these caches
 * together.
 */
package com.belvono.mono.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvono.mono.model.CommunityResponse;
import com.belvono.mono.model.ExploreEntity;
import com.belvono.mono.model.FeedResponse;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.UserProfile;

import java.util.List;

public class AppPageCachePreference {
    private SharedPreferences mSharedPreferences;

    private static AppPageCachePreference sharedInstance;

    private static final String PAGE_CACHE_PREFERENCE_NAME = "com.belvono.page_cache";
    private static final String PAGE_CACHE_PAGE_EXPLORE = "page_explore";
    private static final String PAGE_CACHE_PAGE_EXPLORE_V4 = "page_explore_v4";
    private static final String PAGE_CACHE_PAGE_COMMUNITY = "page_community";
    private static final String PAGE_CACHE_USER_FOLLOWING = "page_user_following";
    private static final String PAGE_CACHE_TOPIC_GROUP = "page_topic_group";
    private static final String PAGE_CACHE_USER_PROFILE = "user_profile";
    private FeedResponse mFeedResponse;
    private UserProfile mUserProfile;

    /**
     * Only the first call does any work; later calls return the same instance and ignore the
     * context they pass. It must run before any save method, since those use mSharedPreferences
     * without a null check.
     */
    public static AppPageCachePreference createSharedContext(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new AppPageCachePreference();
            sharedInstance.mSharedPreferences =
                    context.getApplicationContext().getSharedPreferences(PAGE_CACHE_PREFERENCE_NAME, Context.MODE_PRIVATE);
            sharedInstance.loadUserProfilePage();
            sharedInstance.loadExploreV4Cache();
            sharedInstance.loadCommunityCache();
            sharedInstance.loadFollowingCache();
            sharedInstance.loadTopicFeedCache();
            // The entry under the older explore key is removed at every start; its content is
            // never read, because only the V4 list is loaded.
            sharedInstance.clearV3ExploreCache();
        }
        return sharedInstance;
    }

    /**
     * Returns null until createSharedContext has run once.
     */
    public static AppPageCachePreference sharedContext() {
        return sharedInstance;
    }

    /**
     * Resets the user profile, community, following and topic caches in memory and on disk; the
     * explore list is not among them. Does nothing before createSharedContext has run.
     */
    public static void clearPageContentCache() {
        if (sharedInstance != null) {
            sharedInstance.clearCacheByKey(PAGE_CACHE_USER_PROFILE);
            sharedInstance.clearCacheByKey(PAGE_CACHE_PAGE_COMMUNITY);
            sharedInstance.clearCacheByKey(PAGE_CACHE_USER_FOLLOWING);
            sharedInstance.clearCacheByKey(PAGE_CACHE_TOPIC_GROUP);
        }
    }

    /**
     * The switch nulls the matching field, so the matching getter then returns null; a key without
     * a case only loses its stored value. The null check lets this run on an instance whose
     * preferences were never opened.
     */
    private void clearCacheByKey(String key) {
        switch (key) {
            case PAGE_CACHE_PAGE_COMMUNITY:
                mCommunityResponse = null;
                break;
            case PAGE_CACHE_USER_FOLLOWING:
                mFeedResponse = null;
                break;
            case PAGE_CACHE_TOPIC_GROUP:
                mTopicFeedGroupList = null;
                break;
            case PAGE_CACHE_USER_PROFILE:
                mUserProfile = null;
                break;
        }
        if (mSharedPreferences != null && mSharedPreferences.contains(key)) {
            mSharedPreferences.edit().remove(key).apply();
        }
    }

    /**
     * A missing or empty string leaves mUserProfile null, so getUserProfileCache returns null
     * until a profile is saved.
     */
    private void loadUserProfilePage() {
        String userProfileJson =
                mSharedPreferences.getString(PAGE_CACHE_USER_PROFILE, null);
        if (!TextUtils.isEmpty(userProfileJson)) {
            mUserProfile = new Gson().fromJson(userProfileJson, UserProfile.class);
        }
    }

    public UserProfile getUserProfileCache() {
        return mUserProfile;
    }

    public void saveUserProfileCache(UserProfile userProfile) {
        // Skipping an equal profile avoids writing the same JSON again; the test rests on
        // UserProfile.equals. A null argument saved while nothing is held still reaches the remove
        // branch.
        if (mUserProfile != null && mUserProfile.equals(userProfile)) {
            return;
        }
        mUserProfile = userProfile;
        if (mUserProfile == null) {
            mSharedPreferences.edit().remove(PAGE_CACHE_USER_PROFILE).apply();
        } else {
            // The flag is set on the caller's own object, which is now also the one held in
            // memory, so both the stored JSON and later getUserProfileCache results carry isCache
            // = true.
            userProfile.isCache = true;
            mSharedPreferences.edit()
                    .putString(PAGE_CACHE_USER_PROFILE, new Gson().toJson(userProfile))
                    .apply();
        }
    }

    private void clearV3ExploreCache() {
        if (mSharedPreferences.contains(PAGE_CACHE_PAGE_EXPLORE)) {
            mSharedPreferences.edit().remove(PAGE_CACHE_PAGE_EXPLORE).apply();
        }
    }

    private List<ExploreEntity> mExploreEntityList;

    private void loadExploreV4Cache() {
        String exploreJson =
                mSharedPreferences.getString(PAGE_CACHE_PAGE_EXPLORE_V4, null);
        if (!TextUtils.isEmpty(exploreJson)) {
            // The TypeToken keeps the element type at runtime, so Gson builds ExploreEntity
            // objects rather than generic maps.
            mExploreEntityList = new Gson().fromJson(exploreJson, new TypeToken<List<ExploreEntity>>() {
            }.getType());
        }
    }

    public List<ExploreEntity> getExploreCache() {
        return mExploreEntityList;
    }

    public void saveExploreEntityCache(List<ExploreEntity> exploreEntities) {
        // The held list is the caller's own reference. If the caller changes that list in place
        // and saves it again, the two compare equal and nothing is written.
        if (mExploreEntityList != null && mExploreEntityList.equals(exploreEntities)) {
            return;
        }
        mExploreEntityList = exploreEntities;
        if (mExploreEntityList == null) {
            mSharedPreferences.edit().remove(PAGE_CACHE_PAGE_EXPLORE_V4).apply();
        } else {
            mSharedPreferences.edit()
                    .putString(PAGE_CACHE_PAGE_EXPLORE_V4, new Gson().toJson(exploreEntities))
                    .apply();
        }
    }

    private CommunityResponse mCommunityResponse;

    private void loadCommunityCache() {
        String communityCacheJson = mSharedPreferences.getString(PAGE_CACHE_PAGE_COMMUNITY, null);
        if (!TextUtils.isEmpty(communityCacheJson)) {
            mCommunityResponse = new Gson().fromJson(communityCacheJson, CommunityResponse.class);
        }
    }

    public CommunityResponse getCommunityCache() {
        return mCommunityResponse;
    }

    public void saveCommunityCache(CommunityResponse communityResponse) {
        if (mCommunityResponse != null && mCommunityResponse.equals(communityResponse)) {
            return;
        }
        mCommunityResponse = communityResponse;
        if (mCommunityResponse == null) {
            mSharedPreferences.edit()
                    .remove(PAGE_CACHE_PAGE_COMMUNITY)
                    .apply();
        } else {
            String communityCacheJson = new Gson().toJson(mCommunityResponse);
            mSharedPreferences.edit()
                    .putString(PAGE_CACHE_PAGE_COMMUNITY, communityCacheJson)
                    .apply();
        }
    }

    private void loadFollowingCache() {
        String followingCacheJson = mSharedPreferences.getString(PAGE_CACHE_USER_FOLLOWING, null);
        if (!TextUtils.isEmpty(followingCacheJson)) {
            mFeedResponse = new Gson().fromJson(followingCacheJson, FeedResponse.class);
        }
    }

    public FeedResponse getFollowingCache() {
        return mFeedResponse;
    }

    public void saveFollowingCache(FeedResponse feedResponse) {
        if (mFeedResponse != null && mFeedResponse.equals(feedResponse)) {
            return;
        }
        mFeedResponse = feedResponse;
        if (mFeedResponse == null) {
            mSharedPreferences.edit()
                    .remove(PAGE_CACHE_USER_FOLLOWING)
                    .apply();
        } else {
            String followingCacheJson = new Gson().toJson(mFeedResponse);
            mSharedPreferences.edit()
                    .putString(PAGE_CACHE_USER_FOLLOWING, followingCacheJson)
                    .apply();
        }
    }

    private List<Group> mTopicFeedGroupList;

    private void loadTopicFeedCache() {
        String topicFeedCacheJson =
                mSharedPreferences.getString(PAGE_CACHE_TOPIC_GROUP, null);
        if (!TextUtils.isEmpty(topicFeedCacheJson)) {
            mTopicFeedGroupList =
                    new Gson().fromJson(topicFeedCacheJson, new TypeToken<List<Group>>() {
                    }.getType());
        }
    }

    /**
     * Returns the held list itself, so a change made through it shows in later reads without being
     * written to disk.
     */
    public List<Group> getTopicFeedCache() {
        return mTopicFeedGroupList;
    }

    public void saveTopicFeedCache(List<Group> topicFeedList) {
        if (mTopicFeedGroupList != null && mTopicFeedGroupList.equals(topicFeedList)) {
            return;
        }
        mTopicFeedGroupList = topicFeedList;
        if (mTopicFeedGroupList == null) {
            mSharedPreferences.edit()
                    .remove(PAGE_CACHE_TOPIC_GROUP)
                    .apply();
        } else {
            String topicFeedCacheJson = new Gson().toJson(mTopicFeedGroupList);
            mSharedPreferences.edit()
                    .putString(PAGE_CACHE_TOPIC_GROUP, topicFeedCacheJson)
                    .apply();
        }
    }
}
