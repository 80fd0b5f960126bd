/*
 * Holds one daily issue's fields as public snake_case members, its body being an ordered list of
 * Entity values.
 */
package com.belvono.mono.model;

import java.util.List;

public class Daily {
	public long id;
	public String title;
	public String bg_img_url;
	public String intro;
	public String read_time;
	public String title_font;
	public String sub_title;
	public List<Entity> contents;
	public String release_date;
	public String share_image;
	public String share_text;
}
