/*
 * Stores how far a tea issue was read, keyed by tea id, release date and kind; the kind checks use
 * TeaItem's constants.
 */
package com.belvono.mono.model;

import android.text.TextUtils;

public class TeaReadPositionItem
{

    public int teaId;

    public int kind;

    public int position;

    public String release_date;

    public TeaReadPositionItem(int teaId, String release_date, int kind, int position)
    {
        this.teaId = teaId;
        this.release_date = release_date;
        this.kind = kind;
        this.position = position;
    }

    public boolean isMorningTea()
    {
        return kind == TeaItem.MONO_MORNING_TEA;
    }

    public boolean isAfternoonTea()
    {
        return kind == TeaItem.MONO_AFTERNOON_TEA;
    }

    public boolean isSameDayTea(String date)
    {
        // Matches only equal strings when both dates are non-empty.
        return !TextUtils.isEmpty(date) && !TextUtils.isEmpty(release_date) && release_date.equals(date);
    }

}
