/*
 * Wraps a list of recent Daily issues in one field.
 */
package com.belvono.mono.model;

import java.util.List;

public class DailyHistoryItem {
	public List<Daily> recent_daily;
}
