/*
 * One ad as sent by the server, with checks for its state and time window. start and end are in
 * seconds, as the checks below scale them.
 */
package com.belvono.mono.model;

import android.text.TextUtils;

import java.util.List;

public class AdvertisementDataModel {

    public Integer id;

    public int kind;

    public Long start;

    public Long end;

    public String image_url;

    public String external_link_url;

    public Entity entity;

    private boolean enabled;

    public String video_url;

    public Integer duration;
    public boolean skip_enabled;
    public Integer display_interval;
    public boolean directly_load;

    public String title;
    public Integer modified_time;
    public int width;
    public int height;

    public String monitor_pv_url;
    public String monitor_click_url;

    public boolean hide_mono_logo;

    public AdVideo video;

    /**
     * Needs enabled, at least one of image_url and video_url non-empty, and non-null id, start and
     * end.
     */
    public boolean isValid() {
        return enabled && (!(TextUtils.isEmpty(image_url) && TextUtils.isEmpty(video_url))
                && id != null && start != null && end != null);
    }

    public boolean isVideoValid() {
        return video != null && video.video_poster_url != null && video.video_url != null;
    }

    /**
     * Compares the current time in seconds with the inclusive range from start to end. start and
     * end must be non-null, because unboxing a null throws.
     */
    public boolean isTeaAdValid() {
        long count = System.currentTimeMillis() / 1000L;
        return enabled && count >= start && count <= end;
    }

    /**
     * Example: an end of 100 seconds becomes 100,000 ms, so the ad counts as outdated once the
     * clock passes that value.
     */
    public boolean isOutdated() {
        return (System.currentTimeMillis() > end * 1000L);
    }

    public boolean isSplashImage() {
        return kind == 0;
    }

    public boolean isSplashVideo() {
        return kind == 4;
    }

    /**
     * indexOf matches through equals, so this finds the entry with the same id. It is true only
     * when that entry's modified_time is larger.
     */
    public boolean videoUpdated(List<AdvertisementDataModel> list) {
        int index = list.indexOf(this);
        if (index != -1) {
            AdvertisementDataModel ad = list.get(index);
            return ad != null && ad.modified_time > modified_time;
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else {
            AdvertisementDataModel ad = (AdvertisementDataModel) o;
            return (ad.id != null && id != null && ad.id.equals(id));
        }
    }
}
