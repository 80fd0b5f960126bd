/*
 * Meow holds one feed item as parsed from server fields, plus views derived from it: a display
 * type code, type labels, display text, a preview image, share and detail URLs, and rich text with
 * tappable links. getMeowViewType is the hub. The view-type switches in
 * getMagazineMeowTypeAndSummary and getMeowText dispatch on it, so recommended meows get codes
 * from 501 upward, or 598 and 599, instead of their raw meow_type. getReplacementText builds
 * linked text from text and text_replacement, shifting the replacement offsets in place through
 * getEncodeText and caching the HTML in mHtmlStr. Identity is the id alone, and fake list rows get
 * the hash of their type string as id.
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
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.span.MonoUrlSpan;
import com.belvono.mono.model.span.VerticalImageSpan;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.util.MonoUrlDispatchUtils;
import com.belvono.mono.util.ViewUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

public class Meow implements Serializable {
    /**
     * Values for kind; ifCanDown returns true only for MEOW_KIND_DISCUSS.
     */
    public static final int MEOW_KIND_CONTENT = 1;
    public static final int MEOW_KIND_DISCUSS = 2;

    /**
     * Raw meow_type codes; isSupportType accepts only 1 through 9, so STATIC_MEOW and POLL_MEOW
     * fall outside it.
     */
    public static final int DAILY_MEOW = 1;
    public static final int NORMAL_MEOW = 2;
    public static final int PICS_MEOW = 3;
    public static final int ARTICLE_MEOW = 4;
    public static final int REC_MEOW = 5;
    public static final int REF_MEOW = 6;
    public static final int VIDEO_MEOW = 7;
    public static final int MUSIC_MEOW = 8;
    public static final int GALLERY_MEOW = 9;
    public static final int STATIC_MEOW = 10;
    public static final int POLL_MEOW = 11;

    /**
     * Returned by getObjectType: group takes precedence over campaign, and a meow with neither
     * counts as a user meow.
     */
    public static final int OBJECT_TYPE_USER_MEOW = 2;
    public static final int OBJECT_TYPE_GROUP_MEOW = 3;
    public static final int OBJECT_TYPE_CAMPAIGN_MEOW = 4;

    /**
     * View-type codes for recommended meows are 500 plus the source meow's type, e.g.
     * REC_PICS_MEOW 503 is 500 + PICS_MEOW 3. The codes 598 and 599 are the text-only and rich
     * cases chosen in getMeowViewType.
     */
    public static final int REC_DAILY_MEOW = 501;
    public static final int REC_NORMAL_MEOW = 502;
    public static final int REC_PICS_MEOW = 503;
    public static final int REC_ARTICLE_MEOW = 504;
    public static final int REC_REF_MEOW = 506;
    public static final int REC_VIDEO_MEOW = 507;
    public static final int REC_MUSIC_MEOW = 508;
    public static final int REC_GALLERY_MEOW = 509;
    public static final int REC_TEXT_MEOW = 598;
    public static final int REC_RICH_MEOW = 599;

    /**
     * fakeType values for list rows that are not real meows; the one- and two-argument
     * constructors store them.
     */
    public static final String FAKE_HEADER = "fake_header";
    public static final String FAKE_RECOMMEND = "fake_recommend";
    public static final String FAKE_FOOTER = "fake_footer";

    public static final int ORIGIN_LINK = 1;

    public static final int VIEW_BAR_TYPE_FEED = 1;
    public static final int VIEW_BAR_TYPE_GROUP = 2;
    public static final int VIEW_BAR_TYPE_DETAIL = 3;
    public static final int VIEW_BAR_TYPE_COLLECTION = 4;
    public static final int VIEW_BAR_TYPE_PROFILE = 5;
    public static final int VIEW_BAR_TYPE_RECOMMEND = 6;

    public static final int LINK_READ_MODE_LEVEL_NO = 1;
    public static final int LINK_READ_MODE_LEVEL_FIRST = 2;
    public static final int LINK_READ_MODE_LEVEL_LAST = 3;
    public static final int LINK_READ_MODE_LEVEL_ONLY = 4;

    public int id;
    public int kind;
    public String title;
    public String text;
    public String description;
    public int meow_type;
    public int link_type;

    public ImageSubject[] pics;
    public int image_count;

    public ImageSubject[] images;

    public ImageSubject thumb;

    public User user;

    public Group group;
    public CategoryItem category;
    public int has_joined_group;
    public Campaign campaign;
    public CampaignContent fakeCampaignContent;

    public Group ref_group;
    public Campaign ref_campaign;
    public Magazine ref_magazine;

    public boolean isFaved;
    public int bang_count;

    // 发布时间
    public long create_time;

    /**
     * Defaults to an empty string, so every isFake check returns false for a meow built with the
     * no-argument constructor.
     */
    private String fakeType = "";//fakeType is for header,recommend and footer
    public String intro;

    public int video_duration;
    public int music_duration;
    public String song_name;
    public String artist;
    public String lyrics;
    public String font_ename;
    public String music_url;
    public MusicSourceProvider music_provider;

    public LinkVideo link_video;

    public String rec_url;
    public String author;

    //Hyper text info
    public String text_align;
    /**
     * Ranges into text with start and end both inclusive, since the next kept character is end +
     * 1; getEncodeText rewrites them in place to match the escaped text.
     */
    public List<TextReplacement> text_replacement;

    //link text
    public String link_text;

    //link pic
    public ImageSubject[] link_pics;

    //link text replacement
    public List<TextReplacement> link_text_replacement;

    public int link_read_mode_level;

    public boolean is_folded;
    public int is_filtered;
    public int comment_count;
    public String meow_status;
    public String source_site;
    public boolean is_youzan_url;

    public List<String> voted_options;
    public List<PollMetaModel.PollOptionItem> options;
    public long total_votes;
    public boolean voted;

    public int is_post_by_master;

    public String static_url;

    public String share_image;

    public String recommend;

    // 群内置置顶消息
    public boolean isTopMeow;

    public boolean paid_content;

    public String share_text;

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public boolean isFakeHeader() {
        return fakeType.equals(FAKE_HEADER);
    }

    public boolean isFakeRecommend() {
        return fakeType.equals(FAKE_RECOMMEND);
    }

    public boolean isFakeFooter() {
        return fakeType.equals(FAKE_FOOTER);
    }

    /*
    * meow_type == 598 是只有文本的推荐meow
    * meow_type == 599 是有内容并且有图片的推荐meow
    * */
    public int getMeowViewType() {
        if (meow_type == Meow.REC_MEOW) {
            //文字推荐feed
            if (link_type == 1) {
                // A recommended link with a non-empty thumbnail takes its view type from the
                // source meow; without one it is the text-only type.
                if (thumb != null && !TextUtils.isEmpty(thumb.raw)) {
                    // With a source meow of type 7 this gives 507, REC_VIDEO_MEOW; with no source
                    // meow the raw REC_MEOW value 5 comes back.
                    return rec_from_meow != null ? 500 + rec_from_meow.meow_type : meow_type;
                } else {
                    return REC_TEXT_MEOW;
                }
            } else {
                //图文
                return REC_RICH_MEOW;
            }
        } else {
            return meow_type;
        }
    }

    public boolean isRecMeow() {
        // True only when the meow is a recommendation and also carries the source meow that
        // getMeowViewType reads.
        return meow_type == REC_MEOW && rec_from_meow != null;
    }

    public boolean hasLink() {
        return text_replacement != null && !text_replacement.isEmpty();
    }

    public Meow(){

    }

    public Meow(String fakeType){
        // The id is the type string's hash, so equals and hashCode treat every fake row of one
        // type as the same item. is_filtered 0 keeps ifCanShow from reading the unset user.
        this.id = fakeType.hashCode();
        this.is_filtered = 0;
        this.fakeType = fakeType;
    }

    public Meow(String type,String message){
        this.id = type.hashCode();
        this.is_filtered = 0;
        this.fakeType = type;
        this.text = message;
    }

    /**
     * Renders link_text as HTML, with each range in link_text_replacement replaced by its title in
     * grey, keeping the plain text between ranges and after the last one. For "see LINK now" with
     * range 4..7 titled "Page", the output is "see " + grey "Page" + " now".
     */
    public Spanned getRichLinkText(){
        if (link_text_replacement == null || link_text_replacement.isEmpty()) {
            return Html.fromHtml(link_text);
        }

        final String text = link_text;
        StringBuilder htmlText = new StringBuilder();
        int previousIndex = 0;
        for (int i = 0; i < link_text_replacement.size(); ++i) {
            TextReplacement replacement = link_text_replacement.get(i);
            // Skipped when a range starts right at or before the previous end + 1, so no text is
            // copied twice.
            if (replacement.start > previousIndex) {
                htmlText.append(text.substring(previousIndex, replacement.start));
            }

            htmlText.append(String.format(Locale.CHINA, "<font color=\"#999999\">%s</font>", replacement.title));
            previousIndex = replacement.end + 1;

            // The tail after the final range is added only once, on the last pass.
            if (i == link_text_replacement.size() - 1) {
                if (previousIndex < text.length()) {
                    htmlText.append(text.substring(previousIndex));
                }
            }
        }
        return Html.fromHtml(htmlText.toString());
    }


    /**
     * Returns text with every text_replacement range shown as "#title" linked to its redirect_url.
     * A 12dp link icon is drawn over the '#' and a MonoUrlSpan covers the whole "#title". The HTML
     * is built once and cached in mHtmlStr; later calls only repeat the span pass, which needs a
     * Context for the drawable.
     */
    public SpannableStringBuilder getReplacementText(Context context){
        if (TextUtils.isEmpty(mHtmlStr)) {
            // Escaping runs before the loop because it moves the replacement offsets into the
            // escaped string's coordinates, which the substring calls below depend on. Two spaces
            // are appended to the text before escaping.
            final String text = getEncodeText(this.text + "  ");
            StringBuilder htmlText = new StringBuilder();
            int previousIndex = 0;
            for (int i = 0; i < text_replacement.size(); ++i) {
                TextReplacement replacement = text_replacement.get(i);
                if (replacement.start > previousIndex) {
                    htmlText.append(text.substring(previousIndex, replacement.start));
                }

                // Title and URL are escaped separately because they go into markup rather than
                // into the escaped text; String.valueOf turns a null into the word null.
                String title = TextUtils.htmlEncode(String.valueOf(replacement.title));
                htmlText.append(String.format(Locale.CHINA, "<a href=\"%s\">#%s</a>", TextUtils.htmlEncode(String.valueOf(replacement.redirect_url)), title));
                previousIndex = replacement.end + 1;

                if (i == text_replacement.size() - 1) {
                    if (previousIndex < text.length()) {
                        htmlText.append(text.substring(previousIndex));
                    }
                }
            }

            // Newlines become <br /> so that line breaks survive HTML parsing, which otherwise
            // treats them as plain whitespace.
            mHtmlStr = htmlText.toString().replaceAll("\n", "<br />");
        }

        Spannable sp = (Spannable) Html.fromHtml(mHtmlStr);
        URLSpan[] urlSpans = sp.getSpans(0, sp.length(), URLSpan.class);
        SpannableStringBuilder ssb = new SpannableStringBuilder(sp);
        // The URLSpans were read from the parsed text first. Clearing the copy leaves only the
        // icon and MonoUrlSpan set below.
        ssb.clearSpans();

        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_link_green_small);
        if (drawable != null) {
            drawable.setBounds(0, 0, ViewUtil.dpToPx(12), ViewUtil.dpToPx(12));
        }

        for (int i = 0; i < urlSpans.length; ++i) {
            // Span i is paired with text_replacement entry i by position, so this relies on the
            // anchors coming back in the order they were written, one per entry.
            MonoUrlSpan monoUrlSpan = new MonoUrlSpan(context, urlSpans[i].getURL(), text_replacement.get(i).redirection_type);
            int start = sp.getSpanStart(urlSpans[i]);
            int end = sp.getSpanEnd(urlSpans[i]);
            int flags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
            // The icon covers the single character at start, which is the '#' written before each
            // title.
            ssb.setSpan(new VerticalImageSpan(drawable), start, start + 1, flags);
            ssb.setSpan(monoUrlSpan, start, end, flags);
        }
        return ssb;
    }

    /**
     * Cache for getReplacementText. While it is non-empty, text is not re-encoded, so the
     * text_replacement offsets are shifted only once.
     */
    private String mHtmlStr;

    /**
     * Each escaped character grows the output by the entity length minus one: &lt; and &gt; add 3,
     * &amp; and &#39; add 4, &quot; adds 5. Offsets are shifted at the current output length
     * because earlier escapes have already moved them into output coordinates.
     */
    private String getEncodeText(String text) {
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            switch (c) {
                case '<':
                    changeReplacementPosition(sb.length(), 3);
                    sb.append("&lt;");
                    break;
                case '>':
                    changeReplacementPosition(sb.length(), 3);
                    sb.append("&gt;");
                    break;
                case '&':
                    changeReplacementPosition(sb.length(), 4);
                    sb.append("&amp;");
                    break;
                case '"':
                    changeReplacementPosition(sb.length(), 5);
                    sb.append("&quot;");
                    break;
                case '\'':
                    changeReplacementPosition(sb.length(), 4);
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
                    break;
            }
            pos++;
        }
        return sb.toString();
    }

    /**
     * A replacement starting after pos moves entirely. One covering pos, either end included, grows
     * only at its end. For "a<b" with a replacement at 2..2, the
     * '<' at output index 1 moves it to 5..5, which is 'b' in "a&lt;b".
     */
    private void changeReplacementPosition(int pos, int count) {
        for (TextReplacement replacement : text_replacement) {
            if (replacement.start > pos) {
                replacement.start += count;
                replacement.end += count;
            } else if (replacement.end >= pos) {
                replacement.end += count;
            }
        }
    }

    /**
     * Returns the first non-empty raw URL in this order: first pic, first image, thumb, then the
     * referenced campaign's thumb and its logo URL. Returns an empty string when none has one.
     */
    public String getMeowPicUrl(){
        if(pics!= null && pics.length > 0 && !TextUtils.isEmpty(pics[0].raw)) {
            return pics[0].raw;
        }
        else if (images != null && images.length > 0 && !TextUtils.isEmpty(images[0].raw)) {
            return images[0].raw;
        }
        else if (thumb != null && !TextUtils.isEmpty(thumb.raw)) {
            return thumb.raw;
        } else if (ref_campaign != null) {
            if (ref_campaign.thumb != null && !TextUtils.isEmpty(ref_campaign.thumb.raw)) {
                return ref_campaign.thumb.raw;
            } else  if (!TextUtils.isEmpty(ref_campaign.logo_url)) {
                return ref_campaign.logo_url;
            }
        }
        return "";
    }

    /**
     * Broader than getMeowPicUrl: pics, images and thumb only need to be non-null, not to have a
     * raw URL. After the campaign it also tries link_pics and the link video image, and returns
     * null only when all are missing.
     */
    public ImageSubject getMeowPicSubject() {
        if (pics != null && pics.length > 0 && pics[0] != null) {
            return pics[0];
        } else if (images != null && images.length > 0 && images[0] != null) {
            return images[0];
        } else if (thumb != null) {
            return thumb;
        } else if (ref_campaign != null) {
            if (ref_campaign.thumb != null && !TextUtils.isEmpty(ref_campaign.thumb.raw)) {
                return ref_campaign.thumb;
            } else if (ref_campaign.logo_url_thumb != null && !TextUtils.isEmpty(ref_campaign.logo_url_thumb.raw)) {
                return  ref_campaign.logo_url_thumb;
            } else  if (!TextUtils.isEmpty(ref_campaign.logo_url)) {
                // A campaign with only a logo URL gets a new ImageSubject wrapping it, with format
                // set to jpg.
                ImageSubject imageSubject = new ImageSubject();
                imageSubject.format = "jpg";
                imageSubject.raw = ref_campaign.logo_url;
                return imageSubject;
            }
        }
        // Reached whenever no earlier branch returned, including when ref_campaign exists but has
        // no usable image.
        if (link_pics != null && link_pics.length > 0 && link_pics[0] != null) {
            return link_pics[0];
        } else if (link_video != null && link_video.img != null) {
            return  link_video.img;
        }
        return null;
    }

    /**
     * Same first three checks as getMeowPicUrl, but returns the subject and stops there, ignoring
     * campaign and link images; null when none has a raw URL.
     */
    public ImageSubject getMeowContentImageSubject() {
        if (pics != null && pics.length > 0 && !TextUtils.isEmpty(pics[0].raw)) {
            return pics[0];
        } else if (images != null && images.length > 0 && !TextUtils.isEmpty(images[0].raw)) {
            return images[0];
        } else if (thumb != null && !TextUtils.isEmpty(thumb.raw)) {
            return thumb;
        } else {
            return null;
        }
    }

    /**
     * For recommended meows, the meow being recommended; its meow_type selects the 500-range view
     * type.
     */
    public Meow rec_from_meow;

    public Group rec_from_group;
    public Program program;

    public boolean isTryRead;
    public boolean isPaied;

    public int getObjectType() {
        return group != null ? OBJECT_TYPE_GROUP_MEOW
                : (campaign != null ? OBJECT_TYPE_CAMPAIGN_MEOW : OBJECT_TYPE_USER_MEOW);
    }

    /**
     * Label lookup by raw meow_type; REC_MEOW shares the PICS_MEOW label, and other types keep the
     * default.
     */
    public String getMeowTypeText() {
        String meowType = "内容";
        if (meow_type == Meow.NORMAL_MEOW) {
            meowType = "海报";
        } else if (meow_type == Meow.DAILY_MEOW) {
            meowType = "日签";
        } else if (meow_type == Meow.PICS_MEOW || meow_type == Meow.REC_MEOW) {
            meowType = "猫贴";
        }
        return meowType;
    }

    public String getMagazineMeowTitle() {
        // Daily meows get a fixed title in place of their own.
        if (meow_type == Meow.DAILY_MEOW) {
            return "MONO日签";
        } else {
            return title;
        }
    }

    /**
     * Label lookup by raw meow_type. It differs from getMeowContentTypeText in the video and music
     * labels, and REC_MEOW gets the default label here.
     */
    public String getMagazineMeowContentTypeText() {
        String contentType = "内容";
        if (meow_type == Meow.NORMAL_MEOW) {
            contentType = "海报";
        } else if (meow_type == Meow.DAILY_MEOW) {
            contentType = "日签";
        } else if (meow_type == Meow.PICS_MEOW) {
            contentType = "图集";
        } else if (meow_type == Meow.ARTICLE_MEOW) {
            contentType = "文章";
        } else if (meow_type == Meow.GALLERY_MEOW) {
            contentType = "画册";
        } else if (meow_type == Meow.VIDEO_MEOW) {
            contentType = "短片";
        } else if (meow_type == Meow.MUSIC_MEOW) {
            contentType = "音频";
        } else if (meow_type == Meow.POLL_MEOW) {
            contentType = "投票";
        } else if (meow_type == Meow.REF_MEOW) {
            contentType = "活动";
        }
        return contentType;
    }

    public String getMeowContentTypeText() {
        String contentType = "内容";
        if (meow_type == Meow.NORMAL_MEOW) {
            contentType = "海报";
        } else if (meow_type == Meow.DAILY_MEOW) {
            contentType = "日签";
        } else if (meow_type == Meow.PICS_MEOW || meow_type == Meow.REC_MEOW) {
            contentType = "猫贴";
        } else if (meow_type == Meow.ARTICLE_MEOW) {
            contentType = "文章";
        } else if (meow_type == Meow.GALLERY_MEOW) {
            contentType = "画册";
        } else if (meow_type == Meow.VIDEO_MEOW) {
            contentType = "视频";
        } else if (meow_type == Meow.MUSIC_MEOW) {
            contentType = "音乐";
        } else if (meow_type == Meow.POLL_MEOW) {
            contentType = "投票";
        } else if (meow_type == Meow.REF_MEOW) {
            contentType = "活动";
        }
        return contentType;
    }

    public String getGroupName() {
        if (group != null) {
            return group.name;
        } else {
            return "";
        }
    }

    public String getMeowSource() {
        // One letter for the owner, with group over campaign over personal, the same precedence as
        // getObjectType and getMeowShareType; getMonoMeowUrl puts it in the path.
        return (group != null) ? "g" : ((campaign != null) ? "c" : "p");
    }

    public String getMeowShareType() {
        return (group != null) ?  "group_meow" : ((campaign != null) ? "campaign_meow" : "personal_meow");
    }

    public ImageSubject album_cover;

    public String getMeowUrl() {
        // A recommendation whose rec_url points off the app's own host opens that URL directly;
        // everything else uses the app's meow page.
        if (meow_type == Meow.REC_MEOW
                && !TextUtils.isEmpty(rec_url)
                && !MonoUrlDispatchUtils.isMonoHost(rec_url)) {
            return rec_url;
        }

        return getMonoMeowUrl();
    }

    public String getMonoMeowUrl() {
        // The path is the source letter, then meow, then the id. A group meow with id 42 ends in
        // g/meow/42/. The pages are served from the API root when the mono.api.root setting names one.
        return System.getProperty("mono.api.root", "https://app.example") + "/" + getMeowSource() + "/meow/" + id + "/";
    }

    /**
     * Starts from the magazine type label. For music, picture and video view types it appends " /
     * " and a detail when the count is positive: the duration times 1000 formatted by DateUtil, or
     * the image count with a picture suffix, e.g. 6 images add " / 6" then the suffix. Recommended
     * view types from 501 up match no case and give the label alone.
     */
    public String getMagazineMeowTypeAndSummary() {
        StringBuilder stringBuilder = new StringBuilder(getMagazineMeowContentTypeText());
        switch (getMeowViewType()) {
            case Meow.ARTICLE_MEOW:
                break;
            case Meow.GALLERY_MEOW:
                break;
            case Meow.MUSIC_MEOW:
                if (music_duration > 0) {
                    stringBuilder.append(" / ");
                    stringBuilder.append(DateUtil.getFormatDurationTime(music_duration * 1000));
                }

                break;
            case Meow.PICS_MEOW:
                if (image_count > 0) {
                    stringBuilder.append(" / ");
                    stringBuilder.append(image_count).append("张图");
                }
                break;
            case Meow.VIDEO_MEOW:
                if (video_duration > 0) {
                    stringBuilder.append(" / ");
                    stringBuilder.append(DateUtil.getFormatDurationTime(video_duration * 1000));
                }
                break;
            case Meow.DAILY_MEOW:
                break;
            case Meow.NORMAL_MEOW:
                break;
            case Meow.REF_MEOW:

                break;
        }
        return stringBuilder.toString();
    }

    public String getMeowText() {
        // Picks display text through a fallback chain per view type, taking the first non-empty
        // field. Cases that break out with nothing found return an empty string, and so does the
        // default. A picture meow with no title or text wraps its author's name in a fixed phrase.
        switch (getMeowViewType()) {
            case Meow.ARTICLE_MEOW:
                if (!TextUtils.isEmpty(title)) {
                    return title;
                } else if (!TextUtils.isEmpty(intro)) {
                    return intro;
                } else if (!TextUtils.isEmpty(description)) {
                    return description;
                }
                break;
            case Meow.DAILY_MEOW:
                return "MONO日签";
            case Meow.MUSIC_MEOW:
                if (!TextUtils.isEmpty(title)) {
                    return title;
                } else if (!TextUtils.isEmpty(song_name)) {
                    return song_name;
                } else if (!TextUtils.isEmpty(intro)) {
                    return intro;
                } else if (!TextUtils.isEmpty(description)) {
                    return description;
                }
                break;
            case Meow.PICS_MEOW:
                if (!TextUtils.isEmpty(title)) {
                    return title;
                } else if (!TextUtils.isEmpty(text)) {
                    return text;
                } else if (user != null && !TextUtils.isEmpty(user.name)) {
                    return "来自" + user.name + "的猫贴";
                }
                break;
            case Meow.VIDEO_MEOW:
                if (!TextUtils.isEmpty(title)) {
                    return title;
                } else if (!TextUtils.isEmpty(intro)) {
                    return intro;
                } else if (!TextUtils.isEmpty(description)) {
                    return description;
                }
                break;
            case Meow.NORMAL_MEOW:
                if (!TextUtils.isEmpty(title)) {
                    return title;
                } else if (!TextUtils.isEmpty(text)) {
                    return text;
                } else if (!TextUtils.isEmpty(description)) {
                    return description;
                }
                break;
            case Meow.REF_MEOW:
                // A referenced campaign with no title, slogan or description, or no campaign at
                // all, falls back to the daily-meow label.
                if (ref_campaign != null) {
                    if (!TextUtils.isEmpty(ref_campaign.title)) {
                        return ref_campaign.title;
                    } else if (!TextUtils.isEmpty(ref_campaign.slogan)) {
                        return ref_campaign.slogan;
                    } else if (!TextUtils.isEmpty(ref_campaign.description)) {
                        return ref_campaign.description;
                    }
                }
                return "MONO日签";
            case Meow.REC_RICH_MEOW:
                // Rich recommendations show link_text, or a fixed label when it is empty.
                if (!TextUtils.isEmpty(link_text)) {
                    return link_text;
                } else {
                    return "推荐链接";
                }
            default:
                if (!TextUtils.isEmpty(title)) {
                    return title;
                } else if (!TextUtils.isEmpty(text)) {
                    return text;
                } else if (!TextUtils.isEmpty(description)) {
                    return description;
                }
                return "";
        }
        return "";
    }

    public String getMeowDetailTitle() {
        String ret = "评论";

        // Daily, normal and picture meows get one fixed detail title, and all other types get the
        // default.
        if (meow_type == DAILY_MEOW ||
                meow_type == NORMAL_MEOW ||
                meow_type == PICS_MEOW) {
            ret = "猫贴正文";
        }

        return ret;
    }

    @Override
    public boolean equals(Object anObject) {
        // Two meows are equal when their ids match, whatever their other fields; hashCode returns
        // the id to stay consistent with this.
        if (anObject == null) {
            return false;
        }

        if (!(anObject instanceof Meow)) {
            return false;
        }

        Meow another = (Meow) anObject;

        return this.id == another.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public boolean ifCanDown() {
        return (kind == MEOW_KIND_DISCUSS);
    }

    public boolean ifCanShow() {
        // A filtered meow shows only when its user equals the signed-in user from AppUserContext,
        // and this branch reads user; an unfiltered meow always shows.
        if (is_filtered == 1) {
            return user.equals(AppUserContext.sharedContext().user());
        } else {
            return true;
        }
    }

    public String getVideoMeowUrl() {
        // The video endpoint is the meow page URL with get_video/ appended.
        return getMonoMeowUrl() + "get_video/";
    }

    public boolean isSupportType() {
        // Accepts types 1 through 9 only; STATIC_MEOW, POLL_MEOW and the recommendation view codes
        // return false.
        return meow_type > 0 && meow_type < STATIC_MEOW;
    }
}
