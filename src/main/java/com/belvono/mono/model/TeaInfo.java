/*
 * Describes a tea issue's kind, id, position, count and dates; isMorningTea is true only when kind
 * is 0, the morning constant.
 */
package com.belvono.mono.model;

public class TeaInfo
{

    public static final int MONO_MORNING_TEA = 0;

    public static final int MONO_AFTERNOON_TEA = 2;

    public int kind;

    public int id;

    public int position;

    public int count;

    public String release_date;

    public String read_time;


    public boolean isMorningTea()
    {
        return kind == MONO_MORNING_TEA;
    }
}
