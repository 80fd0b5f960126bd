/*
 * Holds a collection record whose fields follow the server's JSON key names, and builds a short
 * Chinese summary of its content count and follower count.
 */
package com.belvono.mono.model;

import java.util.List;

public class Collection {
    public static final int OBJECT_TYPE_COLLECTION = 0x1c;

    public int id;
    public String type;
    public String title;
    public ImageSubject thumb;
    public String logo_url;
    public ImageSubject logo_url_thumb;
    public int content_num ;
    public int fav_num;
    public boolean paid;
    public MagazineProps magazine_props;
    public boolean is_last_page ;
    public String banner_img_url;
    public ImageSubject banner_img_url_thumb;
    public String description;
    public boolean is_program;
    public boolean is_magazine;
    public boolean has_playlist ;   // 是否有playlist
    public String share_text;
    public String share_image;

    public List<Entity> entity_list;

    public int start;

    /**
     * The count and its unit are added only when content_num is positive. A type other than the
     * four known ones leaves the bare number, with no unit and no space. Followers above 999 are
     * shown in whole thousands, rounded down. For example, content_num 3, type "group" and fav_num
     * 1500 give "3个站 1k关注". A fav_num of 1999 still gives "1k".
     */
    public String getCollectionDesc() {
        StringBuilder builder = new StringBuilder();
        if (content_num > 0) {
            builder.append(content_num);
            if ("group".equals(type)) {
                builder.append("个站 ");
            } else if ("meow".equals(type)) {
                builder.append("篇内容 ");
            } else if ("campaign".equals(type)) {
                builder.append("个活动 ");
            } else if ("collection".equals(type)) {
                builder.append("个合集 ");
            }
        }
        if (fav_num > 0) {
            if(fav_num > 999){
                int k = fav_num/1000;
                builder.append(k).append("k关注");
            }else{
                builder.append(fav_num).append("关注");
            }
        }
        return builder.toString();
    }
}
