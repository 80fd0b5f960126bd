/*
 * A serializable comment with its author, image, replies and owning object, which can turn its
 * text into a clickable spannable. getReplacementText html-escapes the text and shifts the
 * text_replacement offsets to match. It then swaps each replaced range for an anchor and caches
 * the html in mHtmlStr. Finally it parses that html and replaces the parsed URLSpans with
 * MonoUrlSpan plus a link icon. getEncodeText and changeReplacementPosition rewrite the
 * text_replacement objects in place.
 */
package com.belvono.mono.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;

import com.belvono.mono.R;
import com.belvono.mono.model.span.MonoUrlSpan;
import com.belvono.mono.model.span.VerticalImageSpan;
import com.belvono.mono.util.ViewUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 评论
 */
public class CommentItem implements Serializable {
    public static final int OBJECT_TYPE_COMMENT = 0xa;

    public User user;
    public String text;
    public ImageSubject img;

    /**
     * A new instance starts as the hot-comments marker, with id "hot_tag" and isHotTag true. The
     * constructor sets only hasMore.
     */
    public String id = "hot_tag";
    public long create_time;
    public int magazine_id;
    public int comment_type;
    public String magazine_name;

    public ArrayList<ReplyItem> reply_list ;    // 最新回复
    public int replies_num;

    public String object_id;

    public Moment moment ;
    public Meow meow;
    public String action;  // meow/moment/campaign

    public int bang_num;

    public boolean isHotTag = true;
    public boolean hasMore ;

    public List<TextReplacement> text_replacement;

    public CommentItem(boolean moreTag) {
        hasMore = moreTag;
    }

    /**
     * getReplacementText calls text_replacement.size() without a null check, so it relies on this
     * being true.
     */
    public boolean hasLink() {
        return text_replacement != null
                && !text_replacement.isEmpty();
    }

    /**
     * The html is built on the first getReplacementText call. While it is non-empty, later calls
     * reuse it and ignore their textContent argument.
     */
    private String mHtmlStr;

    /**
     * 实芯蓝字引导跳转
     */
    public SpannableStringBuilder getReplacementText(Context ctx, String textContent) {
        /**
         * 拼装 html 形式的 textview 内容
         */
        String text = textContent;
        if (TextUtils.isEmpty(mHtmlStr)) {
            // Two spaces are appended before escaping. Escaping moves each replacement's start and
            // end, in place, to positions in the encoded text.
            text = getEncodeText(text + "  ");

            StringBuilder builder = new StringBuilder();
            int pos = 0;        // 规划指针移动位置
            // Replacements are walked in list order, and their offsets are inclusive at both ends.
            // For example, encoded "ab#cd ef  " with start 2 and end 4 copies "ab", adds the
            // anchor, sets pos to 5 and finally appends " ef  ".
            for (int i = 0; i < text_replacement.size(); i ++) {
                TextReplacement txt = text_replacement.get(i);
                // 替换文字前的文字不用处理
                if (txt.start > pos) {
                    builder.append(text.substring(pos, txt.start));
                }
                // 替换文字
                String hyperlinkText = TextUtils.htmlEncode(String.valueOf(txt.title));
                // The title and the url are both escaped, and the visible link text is '#'
                // followed by the title. The replaced characters themselves are dropped.
                String htmlText = String.format(Locale.CHINA, "<a href=\"%s\">#%s</a>", TextUtils.htmlEncode(String.valueOf(txt.redirect_url)), hyperlinkText);
                builder.append(htmlText);

                pos = txt.end + 1;
                // 最后一个替换
                if (i == text_replacement.size() - 1) {
                    // 最后不是以替换文字结束,存在之前未替换拼接的文字
                    if (pos < text.length()) {
                        String lastTxt = text.substring(pos);
                        builder.append(lastTxt);
                    }
                }
            }
            String htmlText = builder.toString();
            // Html.fromHtml treats raw newlines as spaces, so they are turned into <br /> tags.
            mHtmlStr = htmlText.replaceAll("\n", "<br />");
        }

        /**
         * 拆解为 span 模式
         */
        Spannable spannable = (Spannable) Html.fromHtml(mHtmlStr);
        URLSpan[] urls = spannable.getSpans(0, spannable.length(), URLSpan.class);

        SpannableStringBuilder sb = new SpannableStringBuilder(spannable);
        // The copy keeps the characters; clearing it drops the parsed spans so that only the spans
        // set below remain.
        sb.clearSpans();

        Drawable img = ctx.getResources().getDrawable(R.drawable.icon_link_green_small);
        if (img != null) {
            img.setBounds(0, 0, ViewUtil.dpToPx(12), ViewUtil.dpToPx(12));
        }

        for (int i = 0; i < urls.length; i ++) {
            // The i-th URLSpan is paired with the i-th replacement to read its redirection_type.
            MonoUrlSpan mySpan = new MonoUrlSpan(ctx, urls[i].getURL(), text_replacement.get(i).redirection_type);
            int start = spannable.getSpanStart(urls[i]);
            int end = spannable.getSpanEnd(urls[i]);

            // The icon covers the first character of the link, which is the '#' prefix. The click
            // span covers the whole link.
            sb.setSpan(new VerticalImageSpan(img), start, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(mySpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    /**
     * Each offset shift happens before its entity is appended, using builder.length() as the
     * entity's position in the encoded text.
     */
    private String getEncodeText(String sourceText) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < sourceText.length(); i ++) {
            char c = sourceText.charAt(i);
            switch (c) {
                case '<':
                    // addLen is the entity length minus one: "&lt;" is 4 characters replacing 1,
                    // so 3.
                    changeReplacementPosition(builder.length(), 3);
                    builder.append("&lt;");
                    break;
                case '>':
                    changeReplacementPosition(builder.length(), 3);
                    builder.append("&gt;");
                    break;
                case '&':
                    // By the same rule, "&amp;" adds 4, "&quot;" adds 5 and "&#39;" adds 4.
                    changeReplacementPosition(builder.length(), 4);
                    builder.append("&amp;");
                    break;
                case '"':
                    changeReplacementPosition(builder.length(), 5);
                    builder.append("&quot;");
                    break;
                case '\'':
                    changeReplacementPosition(builder.length(), 4);
                    builder.append("&#39;");
                    break;
                default:
                    builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * A replacement that starts after the position moves as a whole. One that spans the position
     * keeps its start and grows its end. For example, position 5 with addLen 3 turns [7,9] into
     * [10,12] and [3,6] into [3,9], while [1,4] stays as it is.
     */
    private void changeReplacementPosition(int position, int addLen) {
        for (TextReplacement replacement : text_replacement) {
            if (replacement.start > position) {
                replacement.start += addLen;
                replacement.end += addLen;
            } else if (replacement.end >= position) {
                replacement.end += addLen;
            }
        }
    }
}
