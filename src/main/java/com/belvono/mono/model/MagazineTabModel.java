/*
 * One tab's category names, comments, magazines and recommendations, plus next_start and an
 * is_last flag.
 */
package com.belvono.mono.model;

import java.util.List;

public class MagazineTabModel {
    public List<String> cat_names;
    public List<CommentItem> comment_list;
    public List<Magazine> magazine_list;
    public List<Magazine> rec_magazine;
    public int next_start;
    public boolean is_last;
}
