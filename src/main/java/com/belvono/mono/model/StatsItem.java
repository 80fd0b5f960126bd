/*
 * Pairs a day value and a night value with a date timestamp.
 */
package com.belvono.mono.model;

public class StatsItem {
    public Day day;
    public Night night;
    public long date_timestamp;
}
