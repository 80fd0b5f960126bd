/*
 * Field-only holder of text, links, a PicsInfo list, image and background sizes and several text
 * fields; with no constructor, unset ints are 0 and unset references null.
 */
package com.belvono.mono.model.request;

import com.belvono.mono.model.PicsInfo;

import java.util.List;

public class CreateMeow {

    public String text;
    public String url;
    public String img_url;
    public String bg_url;
    public List<PicsInfo> pics;
    public int img_width;
    public int img_height;
    public int bg_width;
    public int bg_height;
    public String title;
    public String sentence;
    public String word;
    public String pinyin;
    public String date;
    public String orator;
    public int meow_type;
    public int font_id;
}
