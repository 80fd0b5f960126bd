/*
 * Process-wide singleton that remembers reading progress through tea packages and reports content
 * views to the server. Read positions, the cached morning/afternoon pair, the latest package and
 * the read-to-end flag are loaded from AppMiscPreference once, in the constructor, and written
 * back there whenever a setter changes them. Static methods separately collect read-content ids in
 * an in-memory set, flushing them as one view_content stat event when 30 accumulate or when
 * markContentAsRead is called, and requeue them on failure a limited number of times.
 * reportBannerAdData fires a throttled GET to an ad report URL through its own OkHttp client.
 */
package com.belvono.mono.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.model.request.StatEvent;
import com.belvono.mono.model.request.StatEventItem;
import com.belvono.mono.model.request.StatEventList;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.util.DeviceHelper;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.LogUtil;
import com.belvono.mono.util.MonoUrlDispatchUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PackageReadProgress {
    private static final String TAG = PackageReadProgress.class.getName();
    /**
     * Release dates are parsed in GMT+8, so the hour offsets in isNewPackageAvailable count from
     * midnight in that zone.
     */
    private static TimeZone CHINA_TZ = TimeZone.getTimeZone("GMT+8");

    public static final String EVENT_DETAIL_VIEW = "detail_view";
    public static final String EVENT_VIEW_CONTENT = "view_content";
    public static final String EVENT_SHARE_CONTENT = "share_content";


    private static PackageReadProgress instance;
    private TeaItemCache mTeaCachePackage;
    private TeaReadPosition mTeaReadPosition;
    private TeaItem mLatestPackage;

    /**
     * In-memory copy of the last fetch time; getLastFetchDate fills it lazily from preferences.
     */
    private Date mLastCacheDate;
    /**
     * Mirrors the teaReadStatus preference; true once the current package has been shown to its
     * end.
     */
    private boolean mReadStatusEnd;
    /**
     * Counts failed flushes of read content. It is static and shared by every batch, so failures
     * of different batches add up.
     */
    private static int mRetryCount = 0;

    /**
     * Pending read-content ids, each like "id:type" or "id:item[:packageId]". Because this is a
     * set, an id added twice before a flush is sent once. It lives only in memory, so pending ids
     * are lost when the process ends.
     */
    private static Set<String> mReadContentList = new HashSet<>();

    /**
     * Lazily creates the single instance on first call; the constructor reads all persisted state
     * at that moment.
     */
    public static PackageReadProgress sharedInstance() {
        if (instance == null) {
            instance = new PackageReadProgress();
        }

        return instance;
    }

    /**
     * Each piece of state comes from its own preference key; a missing key leaves the field null,
     * or false for the read flag. Only the cached-package parse catches exceptions, and a value
     * that fails there leaves the cache empty.
     */
    private PackageReadProgress() {
        String readPositionJson = AppMiscPreference.sharedPreferences().getString("teaReadPosition", null);
        if (readPositionJson != null) {
            mTeaReadPosition = new Gson().fromJson(readPositionJson, TeaReadPosition.class);
        }

        String cachePackageJson = AppMiscPreference.sharedPreferences().getString("teaCachePackage", null);
        if (cachePackageJson != null) {
            try {
                mTeaCachePackage = new Gson().fromJson(cachePackageJson, TeaItemCache.class);
            } catch (Exception e) {
                mTeaCachePackage = null;
                e.printStackTrace();
            }
        }

        mReadStatusEnd = AppMiscPreference.sharedPreferences().getBoolean("teaReadStatus", false);

        String latestPackageJson = AppMiscPreference.sharedPreferences().getString("teaLatestPackage", null);
        if (latestPackageJson != null) {
            mLatestPackage = new Gson().fromJson(latestPackageJson, TeaItem.class);
        }
    }

    public boolean hasReadCurrentTea() {
        return mReadStatusEnd;
    }

    public void markCurrentTeaRead(boolean readStatusEnd) {
        // The flag changes in memory at once, while apply() persists it asynchronously.
        mReadStatusEnd = readStatusEnd;
        SharedPreferences.Editor editor = AppMiscPreference.sharedPreferences().edit();
        editor.putBoolean("teaReadStatus", readStatusEnd);
        editor.apply();
    }

    /**
     * The package the old home line shows, with its entity list as shown there (blank head
     * included), so it can be restored without a fetch.
     */
    public TeaItem getLatestPackage() {
        return mLatestPackage;
    }

    /**
     * A package other than the one held starts as not read to the end. A null package is ignored.
     */
    public void setLatestPackage(TeaItem pkg) {
        if (pkg == null) {
            return;
        }
        // Ids are compared so that saving the same package again, for example with a refreshed
        // entity list, keeps the read-to-end flag, while moving from package 41 to 42 clears it.
        if (mLatestPackage == null || mLatestPackage.id != pkg.id) {
            markCurrentTeaRead(false);
        }
        mLatestPackage = pkg;
        SharedPreferences.Editor editor = AppMiscPreference.sharedPreferences().edit();
        editor.putString("teaLatestPackage", new Gson().toJson(pkg));
        editor.apply();
    }

    /**
     * The held package is kept only for the tea asked for: any tea id but -1 (none asked) that
     * differs from the held package's drops it, so the caller fetches that tea instead.
     */
    public static void updateLatestPackage(int teaId) {
        PackageReadProgress progress = sharedInstance();
        // Example: with held package 7, a call with 8 drops it, while 7 or -1 keep it.
        if (teaId != -1 && progress.mLatestPackage != null && progress.mLatestPackage.id != teaId) {
            progress.mLatestPackage = null;
            SharedPreferences.Editor editor = AppMiscPreference.sharedPreferences().edit();
            editor.remove("teaLatestPackage");
            editor.apply();
        }
    }

    /**
     * Entities of the latest package (blank head included), 0 without one.
     */
    public int getTotalCount() {
        if (mLatestPackage == null || mLatestPackage.entity_list == null) {
            return 0;
        }
        return mLatestPackage.entity_list.size();
    }

    /**
     * Items shown of the latest package; 0 without one or when none of it was recorded.
     */
    public int getReadPosition() {
        if (mLatestPackage == null) {
            return 0;
        }
        // getReadPosition(id) returns -1 when no entry exists for that package; max turns that
        // into 0.
        return Math.max(0, getReadPosition(mLatestPackage.id));
    }

    /**
     * Records the position for the latest package; without one nothing is recorded.
     */
    public void setReadPosition(int position) {
        if (mLatestPackage != null) {
            // The release date and kind are stored only when a new entry is created, not when an
            // existing position is updated.
            setReadPosition(mLatestPackage.id, mLatestPackage.release_date, mLatestPackage.kind, position);
        }
    }

    /**
     * Showing the end item of the package marks it read to the end; nothing marks it back but a
     * new package.
     */
    public void isItemLocalEnd(boolean localIsEnd) {
        if (localIsEnd) {
            markCurrentTeaRead(true);
        }
    }

    public boolean isPackageReadToEnd() {
        return hasReadCurrentTea();
    }

    /**
     * Returns 0 when no positions are stored at all, but -1 when positions exist and none is for
     * teaId, so callers can tell the two cases apart.
     */
    public int getReadPosition(int teaId) {
        if (mTeaReadPosition == null || mTeaReadPosition.readPosition == null) {
            return 0;
        }

        for (TeaReadPositionItem readPositionItem: mTeaReadPosition.readPosition) {
            if (readPositionItem.teaId == teaId) {
                return readPositionItem.position;
            }
        }

        return -1;
    }

    /**
     * Delegates the same-day morning check to the cached TeaItemCache; false when nothing is
     * cached.
     */
    public boolean hasMorningTeaCache(String releaseDate) {
        return mTeaCachePackage != null && mTeaCachePackage.hasSameDayMorningTea(releaseDate);
    }

    /**
     * Keeps a short most-recent-first list. An entry for teaId among the first two has its
     * position updated in place; otherwise a new entry goes to the front, evicting the second when
     * two are already held. Example: [A, B] plus C gives [C, A]; writing B again only updates B.
     * With no entries, or more than two loaded from storage, the new entry is simply prepended.
     */
    public void setReadPosition(int teaId, String releaseDate, int kind, int position) {
        if (mTeaReadPosition == null) {
            mTeaReadPosition = new TeaReadPosition();
            mTeaReadPosition.readPosition = new ArrayList<>();
        }

        if (mTeaReadPosition.readPosition.size() == 1) {
            if (mTeaReadPosition.readPosition.get(0).teaId == teaId) {
                mTeaReadPosition.readPosition.get(0).position = position;
            } else {
                mTeaReadPosition.readPosition.add(0, new TeaReadPositionItem(teaId, releaseDate, kind, position));
            }
        } else if (mTeaReadPosition.readPosition.size() == 2) {
            if (mTeaReadPosition.readPosition.get(0).teaId == teaId) {
                mTeaReadPosition.readPosition.get(0).position = position;
            } else if (mTeaReadPosition.readPosition.get(1).teaId == teaId) {
                mTeaReadPosition.readPosition.get(1).position = position;
            } else {
                mTeaReadPosition.readPosition.remove(1);
                mTeaReadPosition.readPosition.add(0, new TeaReadPositionItem(teaId, releaseDate, kind, position));
            }
        } else {
            mTeaReadPosition.readPosition.add(0, new TeaReadPositionItem(teaId, releaseDate, kind, position));
        }

        // In-place updates change items inside the shared list, so the whole record is persisted
        // on every call.
        saveTeaReadPosition(mTeaReadPosition);
    }

    private void saveTeaReadPosition(TeaReadPosition readPosition) {
        // Replaces the in-memory record and stores it as JSON under teaReadPosition.
        mTeaReadPosition = readPosition;
        SharedPreferences.Editor editor = AppMiscPreference.sharedPreferences().edit();
        editor.putString("teaReadPosition", new Gson().toJson(readPosition));
        editor.apply();
    }

    public TeaItemCache getTeaCache() {
        return mTeaCachePackage;
    }

    public boolean hasTeaCache() {
        return mTeaCachePackage != null && mTeaCachePackage.hasCache();
    }

    /**
     * Caching a new pair resets to 0 the read position of the package that will be shown: the
     * afternoon item when present, else the morning item. morningItem must be non-null when
     * afternoonItem is null.
     */
    public void setTeaCache(TeaItem morningItem, TeaItem afternoonItem) {
        mTeaCachePackage = new TeaItemCache(morningItem, afternoonItem);
        if (afternoonItem == null) {
            setReadPosition(morningItem.id, morningItem.release_date, morningItem.kind, 0);
        } else {
            setReadPosition(afternoonItem.id, afternoonItem.release_date, afternoonItem.kind, 0);
        }

        SharedPreferences.Editor editor = AppMiscPreference.sharedPreferences().edit();
        editor.putString("teaCachePackage", new Gson().toJson(mTeaCachePackage));
        editor.apply();
    }

    /**
     * Returns the memoized date, else loads it from preferences. A stored 0 means never fetched
     * and yields null without memoizing, so later calls read preferences again.
     */
    public Date getLastFetchDate() {
        if (mLastCacheDate != null) {
            return mLastCacheDate;
        }

        long mills = AppMiscPreference.sharedPreferences().getLong("com.belvono.mono.last_fetch_date", 0L);
        if (mills == 0L) {
            return null;
        }

        Date lastFectchDate = new Date();
        lastFectchDate.setTime(mills);
        mLastCacheDate = lastFectchDate;

        return mLastCacheDate;
    }

    /**
     * Only moves the date forward: a null date, or one not later than the stored one, is ignored,
     * so out-of-order calls cannot roll the fetch time back.
     */
    public void setLastFetchDate(Date date) {
        if (date == null) {
            return;
        }

        Date lastCacheDate = getLastFetchDate();
        if (lastCacheDate != null && lastCacheDate.getTime() >= date.getTime()) {
            return;
        }

        mLastCacheDate = date;
        SharedPreferences.Editor editor = AppMiscPreference.sharedPreferences().edit();
        editor.putLong("com.belvono.mono.last_fetch_date", date.getTime());
        editor.apply();
    }

    /**
     * True when nothing is cached or no fetch was ever recorded; the fetch date is otherwise not
     * compared. It parses the cached release date as midnight GMT+8, then measures from 09:00 for
     * a morning cache or 17:00 for an afternoon cache. Within 8 or 16 hours of that point it
     * returns false, so a morning cache counts as current until 17:00 that day and an afternoon
     * cache until 09:00 the next day. A parse failure also returns false.
     */
    public boolean isNewPackageAvailable() {
        if (mTeaCachePackage == null || mTeaCachePackage.cacheEmpty()) {
            return true;
        }

        Date lastFetchDate = getLastFetchDate();
        if (lastFetchDate == null) {
            return true;
        }

        String releaseDateString = mTeaCachePackage.getRelease_date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(CHINA_TZ);

        try {
            Date nowDate = new Date();
            Date readDate = format.parse(releaseDateString);
            if (mTeaCachePackage.isMorningTeaCache()) {
                long mills = 9 * 60 * 60 * 1000 + readDate.getTime();
                if ((nowDate.getTime() - mills) < (8 * 60 * 60 * 1000)) {
                    return false;
                }
            } else {
                long mills = 17 * 60 * 60 * 1000 + readDate.getTime();
                if ((nowDate.getTime() - mills) < (16 * 60 * 60 * 1000)) {
                    return false;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    //add content as read
    public static void addMeowAsRead(Meow meow) {
        // Object types other than the three handled leave typeString null, and the isEmpty check
        // then skips the meow; meow itself must be non-null.
        String typeString = null;
        int objectType = meow.getObjectType();
        if (objectType == Meow.OBJECT_TYPE_GROUP_MEOW) {
            typeString = "group_meow";
        } else if (objectType == Meow.OBJECT_TYPE_CAMPAIGN_MEOW) {
            typeString = "campaign_meow";
        } else if (objectType == Meow.OBJECT_TYPE_USER_MEOW) {
            typeString = "personal_meow";
        }
        if (!TextUtils.isEmpty(typeString)) {
            // For meow 15 in a group this queues "15:group_meow".
            String uniqueId = getFormatUniqueId(meow.id, typeString);
            addContentAsRead(uniqueId);
        }
    }

    /**
     * An item of a package counts as read as "id:item".
     */
    public static void addItemAsRead(String itemId) {
        addContentAsRead(itemId + ":item");
    }

    /**
     * As above, with the package id as a third part: the same item read in two packages waits as
     * two reads, and markContentAsRead sends only "id:item".
     */
    public static void addItemAsRead(String packageId, String itemId) {
        addContentAsRead(itemId + ":item:" + packageId);
    }

    /**
     * Sends the pending reads, as markContentAsRead() does.
     */
    public static void markItemsAsViewed() {
        markContentAsRead();
    }

    private static String getFormatUniqueId(int id, String typeString) {
        return String.format(Locale.CHINA, "%d:%s", id, typeString);
    }

    /**
     * Empty ids are ignored. Once the set holds 30 distinct ids, it is copied and cleared before
     * the network call, so ids added while the request runs start a new batch.
     */
    private static void addContentAsRead(String uniqueId) {
        if (TextUtils.isEmpty(uniqueId)) {
            return;
        }

        mReadContentList.add(uniqueId);
        if (mReadContentList.size() >= 30) {
            Set<String> contentIds = new HashSet<>();
            contentIds.addAll(mReadContentList);
            mReadContentList.clear();
            markContentAsRead(contentIds);
        }
    }

    public static void markContentAsRead() {
        // Copying and clearing first lets the request work on a snapshot; an empty set makes the
        // private overload return at once.
        Set<String> contentIds = new HashSet<>(mReadContentList);
        mReadContentList.clear();
        markContentAsRead(contentIds);
    }

    /**
     * Splits each id on ':' and sends its first two parts as a StatEventItem: "15:group_meow"
     * becomes (15, group_meow), and "9:item:3" becomes (9, item), dropping the package part. Ids
     * without a colon are skipped. The Observable.from chain has no scheduler, so it runs
     * synchronously and eventList is filled before the size check.
     */
    private static void markContentAsRead(final Set<String> contentIds) {
        if (contentIds == null || contentIds.size() <= 0) {
            return;
        }

        List<StatEventItem> eventList = new ArrayList<>();
        Observable.from(contentIds).map(s -> {
            return s.split(":");
        }).filter(parts -> parts.length > 1).subscribe(parts -> eventList.add(new StatEventItem(parts[0], parts[1])));

        if (eventList.size() < 1) {
            return;
        }

        // Success is only logged. On failure the batch goes back into the pending set for a later
        // flush; when the count has reached 2, a failed batch is dropped instead and the count
        // reset. Example: two failures requeue, the third drops. Success does not reset the count.
        ApiClient.init().statEventList(new StatEventList(EVENT_VIEW_CONTENT, eventList))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> {
                    if (status.isSuccess()) {
                        LogUtil.w(TAG, "onSuccess: report success");
                    }
                }, new ErrorHandlerProxy(e -> {
                    LogUtil.w(TAG, "onFail: report error");
                    if (mRetryCount >= 2) {
                        mRetryCount = 0;
                        return;
                    }
                    mRetryCount++;
                    mReadContentList.addAll(contentIds);
                }));
    }

    public static void reportDetailViewEvent(String type, String id) {
        reportEventByType(EVENT_DETAIL_VIEW, type, id);
    }

    public static void reportViewContentEvent(String type, String id) {
        reportEventByType(EVENT_VIEW_CONTENT, type, id);
    }

    public static void reportShareContentEvent(String type, String id) {
        reportEventByType(EVENT_SHARE_CONTENT, type, id);
    }

    /**
     * Sends one stat event immediately, without batching or retry; the outcome is only logged.
     */
    private static void reportEventByType(String eventType, String type, String id) {
        ApiClient.init().statEvent(new StatEvent(eventType, new StatEventItem(type, id)))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> LogUtil.w(TAG, "reportEventByType: report success"),
                        new ErrorHandlerProxy(e -> LogUtil.w(TAG, "reportEventByType: report error")));
    }


    /**
     * Guards reportBannerAdData so only one ad report is in flight; calls made meanwhile are
     * dropped, not queued. Every outcome path clears it.
     */
    private static boolean isRequesting = false;

    /**
     * Throttles per URL: unless force is set, a URL reported less than 15 minutes ago, by the time
     * stored in reportAdTime under url.hashCode(), is skipped. The stored time is when the call
     * started, recorded only after a successful response, so a failed report can be retried at
     * once.
     */
    public static void reportBannerAdData(final Context context, final String url, boolean force) {
        try {
            if (isRequesting) {
                return;
            }
            isRequesting = true;
            long now = System.currentTimeMillis();

            String lastEventTimeStamp = MONOApplication.getInstance().reportAdTime.get(url.hashCode(), null);
            // A missing entry counts as time 0, so the first report of a URL is never throttled.
            long lastEventTimeLongValue = lastEventTimeStamp == null ? 0 : Long.valueOf(lastEventTimeStamp);
            if (!force && (now - lastEventTimeLongValue) < 15 * 60 * 1000) {
                isRequesting = false;
                return;
            }

            // The rewritten URL is the one requested and the one quoted in the error report.
            final String finalReportUrl = DeviceHelper.updateAdReportUrl(context, url);
            LogUtil.e(TAG, "report ad  url :" + finalReportUrl);

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            String ua = ApiClient.getMonoUA();
            final User user = AppUserContext.sharedContext().user();
            // Mono headers and the user's access token are added only when the host passes
            // isMonoHost; any other host receives the request unchanged, without the token. The
            // user is captured when the client is built.
            final OkHttpClient client = builder.addInterceptor(chain -> {
                Request request = chain.request();
                if (MonoUrlDispatchUtils.isMonoHost(request.url().toString())) {
                    Request.Builder requestBuilder = request
                            .newBuilder()
                            .header("MONO-USER-AGENT", ua)
                            .header("User-Agent", ua);
                    if (user != null && user.access_token != null) {
                        requestBuilder.header("HTTP-AUTHORIZATION", user.access_token);
                    } else {
                        requestBuilder.removeHeader("HTTP-AUTHORIZATION");
                    }
                    request = requestBuilder.build();
                    return chain.proceed(request);
                } else {
                    return chain.proceed(request);
                }
            }).build();

            // Runs the blocking execute() on the io scheduler. The body is closed right away
            // because only the status is used; a status outside 2xx becomes an error.
            Observable.create(new Observable.OnSubscribe<Response>() {
                @Override
                public void call(Subscriber<? super Response> subscriber) {
                    try {
                        Response response = client.newCall(new Request.Builder().url(finalReportUrl).build()).execute();
                        response.body().close();
                        if (response.isSuccessful()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new Exception("error"));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe((s) -> {
                        isRequesting = false;
                        try {
                            MONOApplication.getInstance().reportAdTime.put(url.hashCode(), Long.toString(now));
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.i(TAG, "reportToThirdPartyMonitorURL did fail");
                        }
                    }, new ErrorHandlerProxy(e -> {
                        isRequesting = false;
                        LogUtil.i(TAG, "reportToThirdPartyMonitorURL did fail");
                        String errorMsg = String.format("Ad report error\uff0curl: %s error:%s", finalReportUrl, e.getMessage());
                        EventLogging.reportError(context, errorMsg);
                    }));
        } catch (Exception e) {
            e.printStackTrace();
            isRequesting = false;
            LogUtil.e(TAG, "reportToThirdPartyMonitorURL did fail");
        }
    }
}
