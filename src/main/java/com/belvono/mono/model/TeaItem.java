/*
 * Describes one tea issue of kind MONO_MORNING_TEA (0) or MONO_AFTERNOON_TEA (2), with its titles,
 * share text and image, read time, release date, background images and entities.
 */
package com.belvono.mono.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class TeaItem implements Serializable
{

    public static final int MONO_MORNING_TEA = 0;
    public static final int MONO_AFTERNOON_TEA = 2;

    public int id;

    public int kind;

    public String title;

    public String sub_title;

    public String share_text;

    public String share_image;

    public String read_time;

    public String release_date;

    public String intro;

    public String push_msg;

    public String bg_img_url;

    public ImageSubject bg_img_url_thumb;

    public List<Entity> entity_list;
    
    public boolean isNotPublished;

    public String getTeaTypeName()
    {
        // Any kind other than 0 gets the afternoon label.
        return kind == MONO_MORNING_TEA ? "早茶" : "下午茶";
    }

    public boolean isMorningTea()
    {
        return kind == MONO_MORNING_TEA;
    }

    public boolean isAfternoonTea()
    {
        // A kind that is neither 0 nor 2 makes both isMorningTea and isAfternoonTea false.
        return kind == MONO_AFTERNOON_TEA;
    }


    public boolean isSameDayTea(String date)
    {
        // Needs an exact string match; an empty or null date on either side gives false.
        return !TextUtils.isEmpty(date) && !TextUtils.isEmpty(release_date) && release_date.equals(date);
    }

}
