/*
 * Wraps a single Daily in one field named daily.
 */
package com.belvono.mono.model;

public class DailyResponse {
	public Daily daily;
}
