/*
 * A feedback chat message between a user and an admin whose text can carry link ranges.
 * getReplacementText builds escaped html with one anchor for each text_replacement entry and
 * caches it in mHtmlStr. It then parses that html into a spannable whose links get a MonoUrlSpan
 * and a 12dp icon. getEncodeText and changeReplacementPosition keep the replacement offsets in
 * line with the escaped text by shifting them in place.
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

import java.util.List;
import java.util.Locale;

public class FeedbackChat {

    public String id;
    public String direction;
    public User user_info;
    public User admin_info;
    public String text;
    public int fb_type;
    public String img;
    public long create_time;

    public List<TextReplacement> text_replacement;

    public boolean isFromServer() {
        // This is true only when direction is exactly "O". A null direction throws a
        // NullPointerException.
        return direction.equals("O");
    }

    public boolean hasLink() {
        return text_replacement != null
                && !text_replacement.isEmpty();
    }

    /**
     * The html is cached by the first build. After that this.text is not read again, so later
     * edits to the text do not show.
     */
    private String mHtmlStr;

    /**
     * 实芯蓝字引导跳转
     */
    public SpannableStringBuilder getReplacementText(Context ctx) {
        /**
         * 拼装 html 形式的 textview 内容
         */
        String text = this.text;
        if (TextUtils.isEmpty(mHtmlStr)) {
            // The two spaces are appended before escaping, so the shifted offsets are positions in
            // the same string that the loop slices.
            text = getEncodeText(text + "  ");

            StringBuilder builder = new StringBuilder();
            int pos = 0;        // 规划指针移动位置
            // Offsets are inclusive and are walked in list order. For example, encoded "hi #x yo
            // " with start 3 and end 4 copies "hi ", adds the anchor, sets pos to 5 and finally
            // appends " yo  ".
            for (int i = 0; i < text_replacement.size(); i++) {
                TextReplacement txt = text_replacement.get(i);
                // 替换文字前的文字不用处理
                if (txt.start > pos) {
                    builder.append(text.substring(pos, txt.start));
                }
                // 替换文字
                String hyperlinkText = TextUtils.htmlEncode(String.valueOf(txt.title));
                // The visible text is '#' followed by the escaped title. The characters that were
                // replaced are dropped.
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
            // Newlines become <br /> because Html.fromHtml treats raw newlines as spaces.
            mHtmlStr = htmlText.replaceAll("\n", "<br />");
        }

        /**
         * 拆解为 span 模式
         */
        Spannable spannable = (Spannable) Html.fromHtml(mHtmlStr);
        URLSpan[] urls = spannable.getSpans(0, spannable.length(), URLSpan.class);

        SpannableStringBuilder sb = new SpannableStringBuilder(spannable);
        // The parsed spans are removed so that only the link and icon spans added below remain.
        sb.clearSpans();

        Drawable img = ctx.getResources().getDrawable(R.drawable.icon_link_green_small);
        if (img != null) {
            img.setBounds(0, 0, ViewUtil.dpToPx(12), ViewUtil.dpToPx(12));
        }

        for (int i = 0; i < urls.length; i++) {
            // Spans are matched to replacements by index to read their redirection_type.
            MonoUrlSpan mySpan = new MonoUrlSpan(ctx, urls[i].getURL(), text_replacement.get(i).redirection_type);
            int start = spannable.getSpanStart(urls[i]);
            int end = spannable.getSpanEnd(urls[i]);

            // The icon is drawn over the first character of the link, which is the '#'.
            sb.setSpan(new VerticalImageSpan(img), start, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(mySpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    private String getEncodeText(String sourceText) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < sourceText.length(); i++) {
            char c = sourceText.charAt(i);
            switch (c) {
                case '<':
                    // This adds the entity length minus one, for example 3 for "&lt;".
                    changeReplacementPosition(builder.length(), 3);
                    builder.append("&lt;");
                    break;
                case '>':
                    changeReplacementPosition(builder.length(), 3);
                    builder.append("&gt;");
                    break;
                case '&':
                    // The entities "&amp;", "&quot;" and "&#39;" are 5, 6 and 5 characters long,
                    // so they add 4, 5 and 4.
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
     * For example, position 5 with addLen 3 turns [7,9] into [10,12] and [3,6] into [3,9]. [1,4]
     * is left alone because it ends before the escape.
     */
    private void changeReplacementPosition(int position, int addLen) {
        for (TextReplacement replacement : text_replacement) {
            if (replacement.start > position) {
                replacement.start += addLen;
                replacement.end += addLen;
            } else if (replacement.start <= position && replacement.end >= position) {
                replacement.end += addLen;
            }
        }
    }
}
