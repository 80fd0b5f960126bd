/*
 * Serializable campaign from the server, with status codes, display text and rules that may carry
 * inline links. getReplacementText turns rules plus rules_text_replacement into styled text. First
 * getEncodeText escapes HTML characters and moves each replacement's offsets so they index the
 * escaped text. Then each range is swapped for an anchor. Finally the parsed anchors become
 * MonoUrlSpan links, each headed by a small link icon. The HTML is cached, so escaping and the
 * offset shifts run again only while the cache is empty.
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

public class Campaign implements Serializable {

    public static final String CAMPAIGN_STATUS_DUE = "D";
    public static final String CAMPAIGN_STATUS_IN_PROGRESS = "I";
    public static final String CAMPAIGN_STATUS_OVER = "O";

    public int id;
    public String title;
    public int publisher_type;
    public ImageSubject thumb;
    public ImageSubject logo_url_thumb;

    public String status;
    public String description;

    public String slogan;
    public int content_num;
    public int updated_campaign_content_num;
    public long create_time;
    public int participant_num;
    
    public String rules;
    public String logo_url;
    
    public List<User> recent_participant_info;
    public List<TextReplacement> rules_text_replacement;
    
    public Group group_info;
    public String share_image;
    public String share_text;

    public static final int OBJECT_TYPE_CAMPAIGN = 7;

    /**
     * Cached HTML of the rules. It stays empty until a getReplacementText call builds it.
     */
    private String mHtmlRules;

    public boolean canPublishMeow() {
        return status.equals(CAMPAIGN_STATUS_IN_PROGRESS);
    }

    /**
     * Returns the first non-empty value of title, description and slogan, or an empty string.
     */
    public String getCampaignText() {
        if (!TextUtils.isEmpty(title)) {
            return title;
        } else if (!TextUtils.isEmpty(description)) {
            return description;
        } else if (!TextUtils.isEmpty(slogan)) {
            return slogan;
        } else {
            return "";
        }
    }
    
    public boolean rulesHasLink() {
        return rules_text_replacement != null && !rules_text_replacement.isEmpty();
    }

    /**
     * rules_text_replacement must be non-null, which rulesHasLink checks. Its ranges must also be
     * sorted by start and must not overlap, because text is copied forward from pos and the i-th
     * parsed link is paired with the i-th replacement.
     */
    public SpannableStringBuilder getReplacementText(Context context) {
        if (TextUtils.isEmpty(mHtmlRules)) {
            // The two trailing spaces come after the rules, so offsets inside the rules are
            // unchanged by them.
            String rulesText = getEncodeText(rules + "  ");
            StringBuilder htmlRulesBuilder = new StringBuilder();
            int pos = 0;
            for (int i = 0; i < rules_text_replacement.size(); ++i) {
                TextReplacement replacement = rules_text_replacement.get(i);
                // end is inclusive, so copying resumes at end + 1. Example: for escaped text
                // a&lt;b #x c with a range from 7 to 8, the text up to index 7 is copied, the
                // anchor replaces #x, and the rest from index 9 follows after the last range.
                if (replacement.start > pos) {
                    htmlRulesBuilder.append(rulesText.substring(pos, replacement.start));
                }
                String replacementTitle = TextUtils.htmlEncode(String.valueOf(replacement.title));
                // Title and URL are HTML-escaped, and the link text always begins with #, the
                // character the icon span later covers.
                String span = String.format(Locale.CHINA, "<a href=\"%s\">#%s</a>", TextUtils.htmlEncode(String.valueOf(replacement.redirect_url)), replacementTitle);
                htmlRulesBuilder.append(span);
                pos = replacement.end + 1;
                // The tail is added only on the final pass. With an empty replacement list nothing
                // is built, and the result is empty text.
                if (i == rules_text_replacement.size() - 1 && pos < rulesText.length()) {
                    htmlRulesBuilder.append(rulesText.substring(pos));
                }
            }

            // Newlines become <br /> because Html.fromHtml would otherwise treat them as plain
            // whitespace.
            mHtmlRules = htmlRulesBuilder.toString().replaceAll("\n", "<br />");
        }

        Spannable htmlRulesSpannable = (Spannable) Html.fromHtml(mHtmlRules);
        // The URLSpans are read before clearSpans strips them, along with any other formatting,
        // from the copy. Only the spans added below remain.
        URLSpan[] htmlUrls = htmlRulesSpannable.getSpans(0, htmlRulesSpannable.length(), URLSpan.class);
        SpannableStringBuilder builder = new SpannableStringBuilder(htmlRulesSpannable);
        builder.clearSpans();

        // The icon is sized once to 12 dp square, and that one drawable is shared by every image
        // span.
        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_link_green_small);
        if (drawable != null) {
            drawable.setBounds(0, 0, ViewUtil.dpToPx(12), ViewUtil.dpToPx(12));
        }

        for (int i = 0; i < htmlUrls.length; i++) {
            // The i-th URLSpan takes the redirection_type of the i-th replacement.
            MonoUrlSpan replacementSpan = new MonoUrlSpan(context, htmlUrls[i].getURL(), rules_text_replacement.get(i).redirection_type);
            int start = htmlRulesSpannable.getSpanStart(htmlUrls[i]);
            int end = htmlRulesSpannable.getSpanEnd(htmlUrls[i]);
            VerticalImageSpan imageSpan = new VerticalImageSpan(drawable);
            //加个链接icon
            builder.setSpan(imageSpan, start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The link span covers the whole anchor text, including the # under the icon.
            builder.setSpan(replacementSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    /**
     * Before each escaped character, changeReplacementPosition gets the current escaped length and
     * the extra characters the entity adds, that is, the entity length minus one. Example: for a<b
     * #x c with a range from 4 to 5, the < lands at escaped position 1 and adds 3. That moves the
     * range to 7 to 8, so it still covers #x.
     */
    private String getEncodeText(String text) {
        StringBuilder rulesText = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            switch (text.charAt(i)) {
                case '<':
                    changeReplacementPosition(rulesText.length(), 3);
                    rulesText.append("&lt;");
                    break;
                case '>':
                    changeReplacementPosition(rulesText.length(), 3);
                    rulesText.append("&gt;");
                    break;
                case '"':
                    changeReplacementPosition(rulesText.length(), 5);
                    rulesText.append("&quot;");
                    break;
                case '\'':
                    changeReplacementPosition(rulesText.length(), 4);
                    rulesText.append("&#39;");
                    break;
                case '&':
                    changeReplacementPosition(rulesText.length(), 4);
                    rulesText.append("&amp;");
                    break;
                default:
                    rulesText.append(text.charAt(i));
                    break;
            }
        }
        return rulesText.toString();
    }

    /**
     * A replacement that starts after pos moves whole, and one spanning pos only grows at its end.
     * One starting or ending exactly at pos also grows at its end.
     */
    private void changeReplacementPosition(int pos, int delta) {
        // pos is an index into the escaped text, and earlier calls have already moved each range
        // into that same index space, so the comparisons stay consistent.
        for (TextReplacement replacement : rules_text_replacement) {
            if (replacement.start > pos) {
                replacement.start += delta;
                replacement.end += delta;
            } else if (replacement.start <= pos && replacement.end >= pos) {
                replacement.end += delta;
            }
        }
    }
}
