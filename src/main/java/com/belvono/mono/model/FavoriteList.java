/*
 * One page of favorite entities with a paging cursor kept as a string.
 */
package com.belvono.mono.model;

import java.util.List;

public class FavoriteList {

	public List<Entity> data;
	public String start;
}
