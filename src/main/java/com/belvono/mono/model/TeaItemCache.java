/*
 * Keeps one morning and one afternoon TeaItem. hasCache looks only at the morning item, and
 * cacheEmpty needs both items to be absent.
 */
package com.belvono.mono.model;

public class TeaItemCache
{

    public TeaItem morning_tea;

    public TeaItem afternoon_tea;


    public TeaItemCache(TeaItem morning_tea, TeaItem afternoon_tea)
    {
        this.morning_tea = morning_tea;
        this.afternoon_tea = afternoon_tea;
    }

    public boolean hasCache()
    {
        return morning_tea != null;
    }
    
    public boolean cacheEmpty()
    {
        return morning_tea == null && afternoon_tea == null;
    }

    public boolean isMorningTeaCache()
    {
        // True only when the morning item is held and the afternoon item is not.
        return morning_tea != null && afternoon_tea == null;
    }


    public boolean hasSameDayMorningTea(String releaseDate)
    {
        // Also checks the cached item's own kind, not just the slot it sits in.
        return morning_tea != null && morning_tea.isMorningTea() && morning_tea.isSameDayTea(releaseDate);
    }

    public String getRelease_date()
    {
        // Throws when morning_tea is null, so check hasCache first.
        return morning_tea.release_date;
    }
}
