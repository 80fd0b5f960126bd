/*
 * Turns a reply's plain text and its text_replacement ranges into a clickable
 * SpannableStringBuilder. getReplacementText escapes the text through getEncodeText, which calls
 * changeReplacementPosition to shift each range by the extra characters that each escape adds. It
 * then puts an HTML anchor labelled '#' plus the title over each range. The HTML is cached in
 * mHtmlStr, parsed with Html.fromHtml and stripped of its spans, then each anchor gets a link icon
 * and a MonoUrlSpan. The ranges are rewritten in place, so the escaping must run only once per
 * instance.
 */
package com.belvono.mono.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;

import com.belvono.mono.R;
import com.belvono.mono.model.span.MonoUrlSpan;
import com.belvono.mono.model.span.VerticalImageSpan;
import com.belvono.mono.util.ViewUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

public class ReplyItem implements Serializable
{
    public final static int OBJECT_TYPE_REPLY = 11;

    public final static int COMMENT_REPLY = 1;
    public final static int REPLY_REPLY = 2;

    // comment/reply id
    public String id;

    public String comment_id;


    public String text;


    // when reply to reply, this value is valid
    public String ref_reply_id;

    public long create_time;

    public int reply_type;

    public User user;

    public User mentioned_user;

    /**
     * Ranges into text with an inclusive end; getEncodeText rewrites them in place to positions in
     * the escaped text.
     */
    public List<TextReplacement> text_replacement;

    public String action;

    public User to_user;

    /**
     * The built HTML; while it is non-empty it is reused instead of escaping again.
     */
    private String mHtmlStr;


    /**
     * getReplacementText reads text_replacement with no null check, so this should be true before
     * it is called.
     */
    public boolean hasLink()
    {
        return text_replacement != null && !text_replacement.isEmpty();
    }

    public SpannableStringBuilder getReplacementText(Context context)
    {

        // The cache matters, because building again would shift the ranges, which have already
        // moved, a second time.
        if (TextUtils.isEmpty(mHtmlStr))
        {
            // The two trailing spaces leave text after a range that ends on the last character;
            // e.g. text "ab" with range 0..1 gives beginIndex 2 < 4, so the tail branch appends
            // the spaces.
            String encodeText = getEncodeText(text + "  ");
            StringBuilder stringBuilder = new StringBuilder();
            int beginIndex = 0;
            for (int i = 0; i < text_replacement.size(); i++)
            {
                TextReplacement replacement = text_replacement.get(i);

                // Copies the plain stretch before this range; ranges are walked in list order.
                if (replacement.start > beginIndex)
                    stringBuilder.append(encodeText.substring(beginIndex, replacement.start));

                String title = replacement.title;

                // The range's own characters are replaced by '#' and the title; a null title or
                // URL is formatted as the text null.
                stringBuilder.append(String.format(Locale.CHINA, "<a href=\"%s\">#%s</a>",
                        escapeHtml(replacement.redirect_url), escapeHtml(title)));

                beginIndex = replacement.end + 1;

                // The tail after the last range is appended only once, on the final pass.
                if (i == text_replacement.size() - 1 && beginIndex < encodeText.length())
                    stringBuilder.append(encodeText.substring(beginIndex));

            }

            // Html.fromHtml folds newlines into spaces, so they become <br /> tags first.
            mHtmlStr = stringBuilder.toString().replaceAll("\n", "<br />");
        }

        Spannable span = (Spannable) Html.fromHtml(mHtmlStr);
        // The links are collected from the parsed text before clearSpans strips the copied
        // URLSpans from the builder.
        URLSpan[] urls = span.getSpans(0, span.length(), URLSpan.class);
        SpannableStringBuilder spannable = new SpannableStringBuilder(span);
        spannable.clearSpans();

        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_link_green_small);
        // A drawable needs bounds before an image span can draw it; here it is 12dp square.
        if (drawable != null)
            drawable.setBounds(0, 0, ViewUtil.dpToPx(12), ViewUtil.dpToPx(12));


        for (int i = 0; i < urls.length; i++)
        {
            // Pairs the i-th parsed link with the i-th replacement, so their count and order must
            // match.
            MonoUrlSpan monoUrlSpan = new MonoUrlSpan(context, urls[i].getURL(), text_replacement.get(i).redirection_type);
            int start = span.getSpanStart(urls[i]);
            int end = span.getSpanEnd(urls[i]);
            VerticalImageSpan iconSpan = new VerticalImageSpan(drawable);
            // The icon covers the anchor's first character, which is the '#' added above.
            spannable.setSpan(iconSpan, start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(monoUrlSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }


    /**
     * Null passes through without escaping.
     */
    private static String escapeHtml(String value)
    {
        return value == null ? null : TextUtils.htmlEncode(value);
    }


    /**
     * Escapes <, >, &, " and ' as entities; before each one it passes the escaped index and the
     * extra length (entity length minus one) so that ranges stay on the same characters, e.g. &
     * becomes &amp;, which adds 4.
     */
    private String getEncodeText(String text)
    {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < text.length(); i++)
        {
            char toChar = text.charAt(i);

            switch (toChar)
            {
                case '<':
                    changeReplacementPosition(stringBuilder.length(), 3);
                    stringBuilder.append("&lt;");
                    break;
                case '>':
                    changeReplacementPosition(stringBuilder.length(), 3);
                    stringBuilder.append("&gt;");
                    break;
                case '&':
                    changeReplacementPosition(stringBuilder.length(), 4);
                    stringBuilder.append("&amp;");
                    break;
                case '"':
                    changeReplacementPosition(stringBuilder.length(), 5);
                    stringBuilder.append("&quot;");
                    break;
                case '\'':
                    changeReplacementPosition(stringBuilder.length(), 4);
                    stringBuilder.append("&#39;");
                    break;
                default:
                    stringBuilder.append(toChar);
                    break;
            }
        }

        return stringBuilder.toString();
    }


    /**
     * position is the escaped index where the character lands. For "<" at 2 (increment 3), a
     * replacement at 10..14 moves to 13..17. One covering 2, either end included, only grows its
     * end.
     */
    private void changeReplacementPosition(int position, int increment)
    {
        // Each call edits the shared TextReplacement objects directly.
        for (TextReplacement replacement : text_replacement)
        {
            if (replacement.start > position)
            {
                replacement.start += increment;
                replacement.end += increment;
            }
            else if (replacement.start <= position && replacement.end >= position)
            {
                replacement.end += increment;
            }
        }
    }
}
