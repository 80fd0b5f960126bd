/*
 * Builds the tea feed as one entity list for a TeaResponseListener: a day's morning tea, plus its
 * afternoon tea once released. It also pages back one day at a time. getTeaResponse fetches the
 * latest tea; for an afternoon tea, the same day's morning tea comes from PackageReadProgress's
 * cache or from dayFullTea. configureTeaCache stores both teas and merges them with the banner ad
 * and a recommendation entry. filterTeaAd then drops video ads whose resources are not ready
 * before delivery. getMoreTea steps back from recentDate, and the UI reads mScrollPosition and
 * mHasVideoView after delivery.
 */
package com.belvono.mono.ui.manager;

import android.text.TextUtils;

import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.AdvertisementDataModel;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.model.TeaInfo;
import com.belvono.mono.model.TeaItem;
import com.belvono.mono.model.TeaItemCache;
import com.belvono.mono.ui.spalsh.AdvertisementManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TeaFeedManager {
    private static TeaFeedManager manager;
    private TeaResponseListener mListener;
    private TeaMoreResultListener mMoreResultListener;
    /**
     * Release date of the last morning tea loaded, in the dash-separated year-month-day form that
     * getMoreTea parses. It is empty until a feed loads.
     */
    private String recentDate;
    /**
     * Index in the delivered list just past the morning entries, or 0 when only morning tea is
     * shown.
     */
    public int mScrollPosition;
    /**
     * Set by filterTeaAd when a pre-loaded video ad is found ready.
     */
    public boolean mHasVideoView;

    public static TeaFeedManager instance() {
        if (manager == null) {
            manager = new TeaFeedManager();
        }
        return manager;
    }

    public void setResponseListener(TeaResponseListener listener) {
        mListener = listener;
    }

    public void setMoreTeaResultListener(TeaMoreResultListener moreResultListener) {
        mMoreResultListener = moreResultListener;
    }

    /**
     * Fetches the latest tea. An empty reply or a request error reports getTeaResponseFailure.
     */
    public void getTeaResponse() {
        ApiClient.getMagazineService().lastTeaInfo(0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (teaInfoResponse) -> {
                            if (teaInfoResponse == null || teaInfoResponse.tea == null) {
                                if (mListener != null) {
                                    mListener.getTeaResponseFailure();
                                }
                                return;
                            }
                            configureTeaResponse(teaInfoResponse.tea);
                        },
                        new ErrorHandlerProxy((error) -> {
                            if (mListener != null) {
                                mListener.getTeaResponseFailure();
                            }
                        })
                );
    }

    /**
     * Numbers the entries, then chooses the morning tea to show with them. An afternoon tea needs
     * the same day's morning tea: the cached one when hasMorningTeaCache matches its release date,
     * otherwise a fetched one. A morning tea is shown alone.
     */
    private void configureTeaResponse(TeaItem teaItem) {
        formatTeaInfo(teaItem);
        if (teaItem.isAfternoonTea()) {
            if (PackageReadProgress.sharedInstance().hasMorningTeaCache(teaItem.release_date)) {
                TeaItem morningItem = PackageReadProgress.sharedInstance()
                        .getTeaCache().morning_tea;
                configureTeaCache(morningItem, teaItem, false);
            } else {
                fetchMorningTea(teaItem);
            }
        } else {
            configureTeaCache(teaItem, null, false);
        }
    }

    /**
     * Merges the teas into the delivered list. isLocal true means the teas came from the cache, so
     * they are not saved again and the fetch date stays as it was. With an afternoon tea, the
     * order is morning entries, banner ad, then afternoon entries; with morning tea alone, the
     * banner comes first. Example: 5 morning and 4 afternoon entries, with a banner and a
     * following recommendation, give 11 items. Morning fills 0–4, the banner sits at 5, then come
     * the first afternoon entry, the recommendation and three more; mScrollPosition is 5.
     */
    private void configureTeaCache(final TeaItem morningTea, final TeaItem afternoonTea,
                                   boolean isLocal) {
        // morningTea must be non-null, since its date becomes the anchor for getMoreTea.
        recentDate = morningTea.release_date;
        if (!isLocal) {
            PackageReadProgress.sharedInstance().setTeaCache(morningTea, afternoonTea);
            PackageReadProgress.sharedInstance().setLastFetchDate(new Date());
        }
        final List<Entity> entities = new ArrayList<>();

        if (afternoonTea != null) {
            entities.addAll(morningTea.entity_list);
            mScrollPosition = morningTea.entity_list.size();
            if (AdvertisementManager.getTeaBannerAdModel() != null) {
                entities.add(AdvertisementManager.getTeaBannerAdModel());
            }
        } else {
            mScrollPosition = 0;
            if (AdvertisementManager.getTeaBannerAdModel() != null) {
                entities.add(AdvertisementManager.getTeaBannerAdModel());
            }
        }

        // The list head is already built here; both handlers append to the captured entities list
        // and then pass it on.
        ApiClient.init().groupUpdateGlance()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (recommendEntity) -> {
                            if (afternoonTea != null) {
                                List<Entity> afternoonEntities = new ArrayList<>();
                                afternoonEntities.addAll(afternoonTea.entity_list);
                                if (recommendEntity != null) {
                                    // Only a following recommendation is inserted, right after the
                                    // first entry of the shown tea. Each time, its glance id is
                                    // replaced with the current time in milliseconds.
                                    if (recommendEntity.isRecommendFollowing()) {
                                        recommendEntity.glance.id = String.valueOf(System.currentTimeMillis());
                                        afternoonEntities.add(1, recommendEntity);
                                    }
                                }
                                entities.addAll(afternoonEntities);
                            } else {
                                List<Entity> morningEntities = new ArrayList<>();
                                morningEntities.addAll(morningTea.entity_list);
                                if (recommendEntity != null) {
                                    if (recommendEntity.isRecommendFollowing()) {
                                        recommendEntity.glance.id = String.valueOf(System.currentTimeMillis());
                                        morningEntities.add(1, recommendEntity);
                                    }
                                }
                                entities.addAll(morningEntities);
                            }

                            filterTeaAd(entities);
                        },
                        new ErrorHandlerProxy((error) -> {
                            if (afternoonTea != null) {
                                entities.addAll(afternoonTea.entity_list);
                            } else {
                                entities.addAll(morningTea.entity_list);
                            }

                            filterTeaAd(entities);
                        })
                );
    }

    /**
     * Keeps every non-video entry and every video ad marked directly_load. Other video ads stay
     * only when checkIfAdvertisementVideoResourceReady reports their resource ready. The filter
     * runs on an io thread and the result returns to the main thread; if the chain fails, the
     * unfiltered list is delivered instead.
     */
    private void filterTeaAd(List<Entity> entities) {
        // Reset on each delivery. Only ready pre-loaded video ads set it, so directly_load ads
        // leave it false.
        mHasVideoView = false;
        Observable.from(entities)
                .observeOn(Schedulers.io())
                .filter((item) -> {// filter video advertisement
                    if (item.isRecAdVideo()) {
                        AdvertisementDataModel advertisement = item.rec_feed_video_ad;
                        if (advertisement.directly_load) {// do not need pre loading
                            return true;
                        }
                        boolean ready = AdvertisementManager.get()
                                .checkIfAdvertisementVideoResourceReady(advertisement);
                        mHasVideoView |= ready;
                        return ready;
                    }
                    return true;
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (items) -> {
                            if (mListener != null) {
                                mListener.getTeaResponseSuccess(items);
                            }
                        },
                        (error) -> {
                            if (mListener != null) {
                                mListener.getTeaResponseSuccess(entities);
                            }
                        }
                );
    }

    //获取上午茶
    private void fetchMorningTea(final TeaItem afternoonTea) {
        // Fetches the full day for the afternoon tea's release date to get its morning tea. A
        // reply without morning tea fails the whole load.
        ApiClient.getMagazineService().dayFullTea(afternoonTea.release_date)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (teaInfoResponse) -> {
                            if (teaInfoResponse == null || teaInfoResponse.morning_tea == null) {
                                if (mListener != null) {
                                    mListener.getTeaResponseFailure();
                                }
                                return;
                            }
                            TeaItem morningTea = teaInfoResponse.morning_tea;
                            formatTeaInfo(morningTea);
                            configureTeaCache(morningTea, afternoonTea, false);
                        },
                        new ErrorHandlerProxy((error) -> {
                            if (mListener != null) {
                                mListener.getTeaResponseFailure();
                            }
                        })
                );
    }

    /**
     * Gives each entry a TeaInfo with the tea's id, kind, date, read time, entry count and 1-based
     * position, and flags the first and last entries. For 3 entries, positions are 1, 2, 3 with
     * count 3. A single entry is both top and end.
     */
    private void formatTeaInfo(TeaItem teaItem) {
        for (int i = 0; i < teaItem.entity_list.size(); i++) {
            Entity entity = teaItem.entity_list.get(i);
            if (i == 0) {
                entity.local_is_top = true;
            }
            if (i == teaItem.entity_list.size() - 1) {
                entity.local_is_end = true;
            }
            TeaInfo teaInfo = new TeaInfo();
            teaInfo.id = teaItem.id;
            teaInfo.kind = teaItem.kind;
            teaInfo.count = teaItem.entity_list.size();
            teaInfo.read_time = teaItem.read_time;
            teaInfo.release_date = teaItem.release_date;
            teaInfo.position = (i + 1);
            entity.teaInfo = teaInfo;
        }
    }

    /**
     * Rebuilds the feed from the persisted cache without saving it again; the cache must hold a
     * morning tea.
     */
    public void getTeaCache() {
        TeaItemCache cache = PackageReadProgress.sharedInstance().getTeaCache();
        configureTeaCache(cache.morning_tea, cache.afternoon_tea, true);
    }

    /**
     * Loads the day before recentDate and reports to both listeners. With no feed loaded yet, it
     * fails at once.
     */
    public void getMoreTea() {
        if (TextUtils.isEmpty(recentDate)) {
            if (mListener != null) {
                mListener.getMoreFailure();
            }
            if (mMoreResultListener != null) {
                mMoreResultListener.result(false);
            }
            return;
        }

        String[] parts = recentDate.split("-");
        int year = Integer.valueOf(parts[0]);
        int month = Integer.valueOf(parts[1]);
        int date = Integer.valueOf(parts[2]);
        // Calendar months are zero-based, hence month - 1. Subtracting one day rolls over month
        // and year boundaries.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.set(year, month - 1, date);
        calendar.add(Calendar.DAY_OF_MONTH, -1);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String fullDate = format.format(calendar.getTime());

        ApiClient.getMagazineService().dayFullTea(fullDate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (teaInfoResponse) -> {
                            if (teaInfoResponse == null || !teaInfoResponse.hasTea()) {
                                if (mListener != null) {
                                    mListener.getMoreFailure();
                                }
                                if (mMoreResultListener != null) {
                                    mMoreResultListener.result(false);
                                }
                                return;
                            }
                            // Moves the anchor back, so the next call fetches the day before this
                            // one.
                            recentDate = teaInfoResponse.morning_tea.release_date;

                            formatTeaInfo(teaInfoResponse.morning_tea);
                            formatTeaInfo(teaInfoResponse.afternoon_tea);

                            // Older days are delivered as morning then afternoon entries, without
                            // the banner, recommendation or ad filtering of the first load.
                            List<Entity> entities = new ArrayList<>();
                            entities.addAll(teaInfoResponse.morning_tea.entity_list);
                            entities.addAll(teaInfoResponse.afternoon_tea.entity_list);
                            if (mListener != null) {
                                mListener.getMoreSuccess(entities);
                            }
                            if (mMoreResultListener != null) {
                                mMoreResultListener.result(true);
                            }
                        },
                        new ErrorHandlerProxy((error) -> {
                            if (mListener != null) {
                                mListener.getMoreFailure();
                            }
                            if (mMoreResultListener != null) {
                                mMoreResultListener.result(false);
                            }
                        })
                );
    }

    /**
     * Gets the first load through getTeaResponseSuccess or getTeaResponseFailure, and older days
     * through getMoreSuccess or getMoreFailure.
     */
    public interface TeaResponseListener {
        void getTeaResponseSuccess(List<Entity> entities);

        void getTeaResponseFailure();

        void getMoreSuccess(List<Entity> entities);

        void getMoreFailure();
    }

    /**
     * Plain outcome hook for getMoreTea, called alongside TeaResponseListener.
     */
    public interface TeaMoreResultListener {
        void result(boolean result);
    }
}
