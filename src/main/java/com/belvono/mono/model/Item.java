/*
 * Models one feed item whose int type selects one of the codes below, with kind-specific parts
 * such as music, poll, gallery and video alongside. equals and hashCode both rest on id alone, and
 * getItemTypeName turns type into a display label.
 */
package com.belvono.mono.model;

import java.io.Serializable;

public class Item implements Serializable {

	/**
	 * Codes compared against type; they are not contiguous, so 3, 7 and 8 reach the default label.
	 */
	public static final int ARTICLE = 0;
	public static final int NINE_PICS_GRID = 1;
	public static final int VIDEO = 2;
	public static final int TYPE_DAILY_SIGNATURE = 4;
	public static final int MONO_POEM = 5;
	public static final int PHOTO_PIECES = 6;
	public static final int PICTURE_ALBUM = 9;
	public static final int MUSIC = 10;
	public static final int POLL = 11;
	public static final int ANNOUCEMENT = 12;
	public static final int AD = 13;
	public static final int THANK = 14;

	public int id;
	public long create_at;
	public long package_date;
	public String title;
	public int type;
	public String intro;
	public int comment_count;
	public boolean is_recommended;
	public boolean has_video;
	public String share_image;
	public String share_text;

	public MusicMetaModel music;
	public PollMetaModel poll;

	public ContentProvider cp;
	public ItemGallery gallery;
	public ItemVideo video;

	public Special special;
	public ImageSubject thumb;
	public ItemContent content;

	public String item_url;

	public boolean faved = false;
	public boolean local_is_end; //是否在最底部

	public int today;

	@Override
	public boolean equals(Object o) {
		if((o == null) || !(o instanceof Item)) {
			return false;
		}
		Item item = (Item)o;
		return id == item.id;
	}

	@Override
	public int hashCode() {
		// Yields id itself except for Integer.MAX_VALUE, which gives 0; id 42 hashes to 42, so
		// equal ids always hash alike.
		return id % Integer.MAX_VALUE;
	}

	@Override
	public String toString() {
		return String.format("item_%d_%s", id, title);
	}

	public String getItemTypeName() {
		String typeText;
		// AD shares the article label and NINE_PICS_GRID shares PICTURE_ALBUM's; unlisted codes
		// such as 3 get default.
		switch (type) {
		case ARTICLE:
		case AD:
			typeText = "文章";
			break;
		case PHOTO_PIECES:
			typeText = "勃艮第";
			break;
		case VIDEO:
			typeText = "视频";
			break;
		case TYPE_DAILY_SIGNATURE:
			typeText = "日签";
			break;
		case NINE_PICS_GRID:
		case PICTURE_ALBUM:
			typeText = "图册";
			break;
		case MUSIC:
			typeText = "音乐";
			break;
		case MONO_POEM:
			typeText = "诗+歌";
			break;
		case POLL:
			typeText = "投票";
			break;
		case ANNOUCEMENT:
			typeText = "公告";
			break;
		case THANK:
			typeText = "致谢";
			break;
		default:
			typeText = "其他";
			break;
		}
		return typeText;
	}

	public class ItemGallery implements Serializable {
		public int image_count;
		public ImageSubject images[];
	}

	public class ItemVideo implements Serializable {
		public int video_duration;
	}
}
