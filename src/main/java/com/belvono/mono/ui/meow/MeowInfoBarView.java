/*
 * Fills the header strip of a meow card (group or author avatar and name, relative time, repost
 * caption, category, program or magazine tag, top-meow marker) by inflating one of several layouts
 * into this RelativeLayout and then binding a Meow to the child views by id. Callers call one
 * inflate method and then the configure method that matches that layout, because every configure
 * method looks its views up in the inflated children. The configure methods store the meow, the
 * view type and the looked-up child views in fields that the private helpers read. Tap handling
 * uses GestureDetectors that are built once. Each later bind only replaces the stored tap target.
 * Some configure methods instead replace plain click listeners on every bind.
 */
package com.belvono.mono.ui.meow;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.Magazine;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.model.User;
import com.belvono.mono.ui.category.CategoryActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.helper.GifImageViewLoader;
import com.belvono.mono.ui.tabMono.activity.CollectionContentActivity;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ImageUtils;
import com.belvono.mono.util.NetUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.Locale;

import pl.droidsonroids.gif.GifImageView;

/**
 * One instance can be bound to different meows in turn, so the paired setVisibility calls in the
 * branches below reset views that an earlier bind may have changed.
 */
public class MeowInfoBarView extends RelativeLayout {
    /**
     * Only inflateGroupContentRecInfoBar sets this to true, and nothing resets it. While it is
     * true, setGroupData builds the HTML "推荐链接" title and uses the white badge drawables.
     */
    private boolean isGroupMeowInfo;
    /**
     * Holds one of the Meow.VIEW_BAR_TYPE_* constants from the latest configure call, so the
     * helpers can branch on it without taking it as a parameter.
     */
    private int viewType;
    /**
     * Read at tap time by the category detector, so a tap always acts on the most recently bound
     * meow, not on the one bound when the detector was built.
     */
    private Meow mMeow;

    /**
     * These content-layout views stay null until configureContentMeowInfo,
     * configureContentRecMeowInfo or configureDiscussMeowInfoOld looks them up. setGroupData and
     * setCategoryData dereference them.
     */
    private ImageView mGroupIcon;
    private GifImageView mGroupGifAvatar;
    private TextView mGroupTitle;
    private TextView mSuggestText;
    private ImageView mIconV;
    private ImageView mProgramIcon;

    /**
     * Both are set only by the author configure methods, and mGroupName is set only by
     * configureWithAuthorCollectionInfo.
     */
    private ImageView mUserAvatar;
    private TextView mGroupName;

    /**
     * Each detector is created lazily on first use. The mTap* fields are overwritten on every
     * bind, so the existing detector opens the latest group or user.
     */
    private GestureDetector mCategoryDetector;
    private GestureDetector mGroupDetector;
    private GestureDetector mUserDetector;
    private Group mTapGroup;
    private User mTapUser;

    /**
     * The tag area; configureCategoryUXEvent attaches its touch listener here.
     */
    private LinearLayout mSuggest;

    /**
     * These are looked up by configureTopicMeowInfo and used by setGroupInfo. Some share ids with
     * the m-prefixed content fields but are kept separately.
     */
    private GifImageView groupGifAvatar;
    private ImageView groupAvatar;
    private ImageView iconV;
    private TextView groupName;
    private TextView recInfo;

    /**
     * None of the constructors inflates anything, so the view has no children until an inflate
     * method runs.
     */
    public MeowInfoBarView(Context context) {
        super(context);
    }

    public MeowInfoBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeowInfoBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The layout is attached as children of this view. Calling any inflate method twice adds a
     * second copy of the views, so inflate once per instance.
     */
    public void inflateTopicMeowInfoBar() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_meow_info_bar_topic, this, true);
    }

    /**
     * configureDiscussMeowInfo expects this layout, because it switches between its info_bar_topic
     * and info_bar_discuss containers.
     */
    public void inflateDiscussMeowInfoBar() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_meow_info_bar_discuss, this, true);
    }

    /**
     * This is the only inflate method that sets isGroupMeowInfo, which switches setGroupData to
     * its group-content styling.
     */
    public void inflateGroupContentRecInfoBar() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_rec_meow_info_bar_group_content, this, true);

        isGroupMeowInfo = true;
    }

    public void inflateAuthorInfoBar() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_meow_info_bar_author, this, true);
    }

    public void inflateAuthorCollectionInfoBar() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_meow_info_bar_author_collection, this, true);
    }

    /**
     * Same layout as inflateDiscussMeowInfoBar, inflated through LayoutInflater.from, and it
     * leaves isGroupMeowInfo unchanged.
     */
    public void inflateGroupMeowInfoBar() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_meow_info_bar_discuss, this, true);
    }

    /**
     * Same layout as inflateTopicMeowInfoBar, and it leaves isGroupMeowInfo unchanged.
     */
    public void inflateGroupContentInfoBar() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_meow_info_bar_topic, this, true);
    }

    /**
     * Makes three independent decisions: group row or plain time, then share link, campaign label,
     * detail time or category row, then the top-meow icon. The group-related fields are assigned
     * first because setGroupInfo reads them.
     */
    public void configureTopicMeowInfo(Meow meow, int viewType) {
        this.mMeow = meow;
        this.viewType = viewType;

        // An id missing from the inflated layout yields null here, and the later setVisibility
        // calls would then throw a NullPointerException.
        RelativeLayout groupLayout =  findViewById(R.id.rel_group);
        groupGifAvatar =  findViewById(R.id.group_gif_avatar);
        groupAvatar =  findViewById(R.id.group_avatar);
        iconV =  findViewById(R.id.icon_v);
        groupName =  findViewById(R.id.group_name);
        recInfo =  findViewById(R.id.rec_info);

        // share_link
        TextView meowTimeView =  findViewById(R.id.time);
        LinearLayout shareLinkLayout =  findViewById(R.id.rec_link);
        ImageView linkIconView =  findViewById(R.id.link_icon);
        TextView linkNameView =  findViewById(R.id.link_name);

        // category
        LinearLayout categoryLayout =  findViewById(R.id.ll_category);
        ImageView categoryIconView =  findViewById(R.id.icon_program);
        TextView categoryNameView =  findViewById(R.id.category_name);

        // in detail
        TextView meowDetailTimeView =  findViewById(R.id.meow_detail_time);
        ImageView topicMeowIconView =  findViewById(R.id.icon_top_meow_topic);

        // create_time is in seconds. Multiplying by the long literal 1000L makes the product a
        // long, so a value such as 1,500,000,000 s does not overflow int when converted to
        // milliseconds.
        String timeString = DateUtil.formatTwoDistance(
                meow.create_time * 1000L,
                System.currentTimeMillis());

        // For a repost, the row shows meow.group's avatar and name (not rec_from_group's), with
        // the caption "来自 <rec_from_group name>", and the standalone time is hidden.
        if (meow.rec_from_group != null) {
            groupLayout.setVisibility(View.VISIBLE);
            meowTimeView.setVisibility(View.GONE);
            setGroupInfo(meow.group);
            recInfo.setVisibility(View.VISIBLE);
            String recInfoText = String.format(Locale.CHINA, "来自 %s", meow.rec_from_group.name);
            recInfo.setText(recInfoText);
        } else {
            // In the group view type the group row is hidden and the relative time takes its
            // place. Otherwise the group row shows and the repost caption is cleared.
            if (viewType == Meow.VIEW_BAR_TYPE_GROUP) {
                groupLayout.setVisibility(View.GONE);
                meowTimeView.setVisibility(View.VISIBLE);
                meowTimeView.setText(timeString);
            } else {
                groupLayout.setVisibility(View.VISIBLE);
                meowTimeView.setVisibility(View.GONE);

                // A campaign's group_info takes priority. If the campaign has no group_info,
                // meow.group is used instead.
                if (meow.campaign != null && meow.campaign.group_info != null) {
                    setGroupInfo(meow.campaign.group_info);
                } else {
                    setGroupInfo(meow.group);
                }
                recInfo.setVisibility(View.GONE);
            }
        }

        // share_link
        if (meow.meow_type == Meow.REC_MEOW && !TextUtils.isEmpty(meow.source_site)) {
            // A recommended link with a known source site shows a green 11dp link icon and the
            // site name in teal, hiding the category row and the detail time. A REC_MEOW with an
            // empty source_site falls through to the normal-meow branch.
            shareLinkLayout.setVisibility(View.VISIBLE);
            categoryLayout.setVisibility(View.GONE);
            meowDetailTimeView.setVisibility(View.GONE);

            // The layout params are set in both link branches because the same ImageView switches
            // between a fixed 11dp size and wrap_content across binds.
            linkIconView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewUtil.dpToPx(11), ViewUtil.dpToPx(11)));
            linkIconView.setImageResource(R.drawable.icon_link_green);
            linkNameView.setTextColor(Color.parseColor("#16a5af"));
            linkNameView.setText(meow.source_site);
        } else if (meow.meow_type == Meow.REF_MEOW) {// meow_campaign
            // A REF_MEOW gets the fixed "线上活动" label with a yellow campaign icon and black text.
            shareLinkLayout.setVisibility(View.VISIBLE);
            categoryLayout.setVisibility(View.GONE);
            meowDetailTimeView.setVisibility(View.GONE);

            linkIconView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            linkIconView.setImageResource(R.drawable.icon_campaign_yellow);
            linkNameView.setTextColor(Color.BLACK);
            linkNameView.setText("线上活动");
        } else {// normal meow
            // The detail view shows the relative time where the category row would otherwise be.
            if (viewType == Meow.VIEW_BAR_TYPE_DETAIL) {
                meowDetailTimeView.setVisibility(View.VISIBLE);
                shareLinkLayout.setVisibility(View.GONE);
                categoryLayout.setVisibility(View.GONE);
                meowDetailTimeView.setText(timeString);
            } else {
                // Label priority: Xiami music icon, then program title, then a magazine with a
                // non-zero category_id, then the category name, and finally "其他".
                categoryLayout.setVisibility(View.VISIBLE);
                shareLinkLayout.setVisibility(View.GONE);
                meowDetailTimeView.setVisibility(View.GONE);

                // music meow
                if (meow.meow_type == Meow.MUSIC_MEOW && meow.music_provider != null && meow.music_provider.isXiamiMusic()) {
                    // The text is cleared so that only the provider icon shows.
                    categoryNameView.setText("");
                    categoryIconView.setImageResource(R.drawable.icon_xiami_music);
                    categoryIconView.setVisibility(View.VISIBLE);
                } else if (meow.program != null && meow.program.title != null) {
                    categoryNameView.setText(meow.program.title);
                    categoryIconView.setImageResource(R.drawable.icon_program_black);
                    categoryIconView.setVisibility(View.VISIBLE);
                } else if (meow.ref_magazine != null && meow.ref_magazine.magazine_props.category_id != 0) {
                    String text = String.format("来自 MONOZINE %s杂志", meow.ref_magazine.magazine_props.category);
                    categoryNameView.setText(text);
                    categoryIconView.setVisibility(View.GONE);
                } else {
                    if (meow.category != null && meow.category.name != null) {
                        categoryNameView.setText(meow.category.name);
                    } else {
                        categoryNameView.setText("其他");
                    }
                    categoryIconView.setVisibility(View.GONE);
                }

                // The listener is replaced on every bind and captures this meow. Its priority
                // differs from the label: a program without a title still navigates, a magazine
                // has no tap action, and a category id of -1 does nothing. For Xiami music it
                // reports a detail-view event before opening the web view.
                categoryLayout.setOnClickListener(v -> {
                    if (meow.meow_type == Meow.MUSIC_MEOW && meow.music_provider != null && meow.music_provider.isXiamiMusic()) {
                        PackageReadProgress.reportDetailViewEvent(String.valueOf(meow.id), meow.getMeowShareType());
                        MONORouter.startWebViewActivityForMeow(getContext(), meow);
                    } else if (meow.program != null) {
                        CollectionContentActivity.launchCollectionContentActivity(getContext(), meow.program.id, -1);
                    } else if (meow.category != null && meow.category.id != -1) {
                        CategoryActivity.launchCategoryActivityWithId(getContext(), meow.category.id);
                    }
                });
            }
        }

        // top meow
        if (meow.isTopMeow) {
            // The top-meow icon is set in both directions on every bind, independent of the view
            // type.
            topicMeowIconView.setVisibility(View.VISIBLE);
        } else {
            topicMeowIconView.setVisibility(View.GONE);
        }
    }

    /**
     * If groupInfo is null the method returns at once, so the avatar, name and badge keep whatever
     * the previous bind left. It relies on the group-related fields assigned by
     * configureTopicMeowInfo.
     */
    private void setGroupInfo(Group groupInfo) {
        if (groupInfo == null) {
            return;
        }

        if (!TextUtils.isEmpty(groupInfo.logo_url)) {
            // The avatar size is 35dp converted to pixels, and it is requested for both dimensions
            // of the sized GIF URL.
            int groupAvatarSize = ViewUtil.dpToPx(35);
            boolean isMobile = NetUtil.isMobile(getContext());
            // The animated GIF loads only when the URL looks like a GIF and NetUtil.isMobile is
            // false; in every other case the static image loader is used. INVISIBLE rather than
            // GONE keeps the hidden avatar's space in the layout.
            if (ImageUtils.isGifByUrl(groupInfo.logo_url) && !isMobile) {
                GifImageViewLoader loader =
                        GifImageViewLoader.sharedLoader(getContext());
                loader.loadGifImageToView(groupGifAvatar,
                        String.valueOf(groupInfo.id),
                        ImageUtils.gifURLBySize(groupInfo.logo_url, groupAvatarSize, groupAvatarSize));
                groupGifAvatar.setVisibility(View.VISIBLE);
                groupAvatar.setVisibility(View.INVISIBLE);
            } else {
                ImageLoaderHelper.loadNormalImage(groupInfo.logo_url, groupAvatar);
                groupGifAvatar.setVisibility(View.INVISIBLE);
                groupAvatar.setVisibility(View.VISIBLE);
            }
        }

        // The name is set even when logo_url is empty; in that case neither avatar view is
        // touched.
        groupName.setText(groupInfo.name);
        // If a group is both VIP and discussion, the VIP badge wins because it is checked first.
        if (groupInfo.isMonoVipGroup()) {
            iconV.setVisibility(View.VISIBLE);
            iconV.setImageResource(R.drawable.icon_v);
        } else if (groupInfo.isMonoDiscussGroup()) {
            iconV.setVisibility(View.VISIBLE);
            iconV.setImageResource(R.drawable.icon_discuss_group);
        } else {
            iconV.setVisibility(View.GONE);
        }

        // Each of the three click targets opens the same group with the "meow_card_view" source
        // tag. The listeners are replaced on every call, so they capture this groupInfo.
        groupGifAvatar.setOnClickListener(view -> MONORouter.startGroupActivity(getContext(), groupInfo, "meow_card_view"));
        groupAvatar.setOnClickListener(view -> MONORouter.startGroupActivity(getContext(), groupInfo, "meow_card_view"));
        groupName.setOnClickListener(view -> MONORouter.startGroupActivity(getContext(), groupInfo, "meow_card_view"));
    }

    /**
     * Uses the topic bar, through configureTopicMeowInfo, for the feed view type or when
     * is_post_by_master is 1. Otherwise it shows the user-centred discuss bar. The discuss branch
     * does not store mMeow or viewType.
     */
    public void configureDiscussMeowInfo(Meow meow, int viewType) {
        RelativeLayout topicInfoBar = findViewById(R.id.info_bar_topic);
        RelativeLayout discussInfoBar = findViewById(R.id.info_bar_discuss);

        if (viewType == Meow.VIEW_BAR_TYPE_FEED || meow.is_post_by_master == 1) {
            topicInfoBar.setVisibility(View.VISIBLE);
            discussInfoBar.setVisibility(View.GONE);
            configureTopicMeowInfo(meow, viewType);
        } else {
            topicInfoBar.setVisibility(View.GONE);
            discussInfoBar.setVisibility(View.VISIBLE);

            // If meow.user is null, none of these views is filled, so they keep the content of the
            // previous bind.
            ImageView userAvatar =  findViewById(R.id.user_avatar);
            TextView mUserName =  findViewById(R.id.user_name);
            TextView mUserInfo =  findViewById(R.id.user_info);
            TextView postRightText =  findViewById(R.id.right_text);
            ImageView discussMeowIcon =  findViewById(R.id.icon_top_meow_discuss);

            // set avatar
            if (meow.user != null) {
                // When the user info equals the placeholder "暂无描述", the info line is hidden
                // instead of being shown.
                ImageLoaderHelper.loadAvatarImage(meow.user.avatar_url, userAvatar);
                mUserName.setText(meow.user.name);
                if (meow.user.getUserInfo().equals("暂无描述")) {
                    mUserInfo.setVisibility(View.GONE);
                } else {
                    mUserInfo.setVisibility(View.VISIBLE);
                    mUserInfo.setText(meow.user.getUserInfo());
                }

                // post right text
                Group meowPostFrom = meow.group != null ?
                        meow.group : (meow.campaign != null ? meow.campaign.group_info : null);
                // The origin is meow.group, falling back to the campaign's group_info. In the
                // collection view a known origin shows its name and opens that group on tap.
                // Otherwise the relative time is shown and the click listener is cleared, so a
                // stale group tap cannot remain.
                if (viewType == Meow.VIEW_BAR_TYPE_COLLECTION && meowPostFrom != null) {
                    postRightText.setText(meowPostFrom.name);
                    postRightText.setOnClickListener(view ->
                            MONORouter.startGroupActivity(getContext(), meowPostFrom, "meow_card_view"));
                } else {
                    postRightText.setText(DateUtil.formatTwoDistance(
                            meow.create_time * 1000L, System.currentTimeMillis()));
                    postRightText.setOnClickListener(null);
                }

                // top meow
                if (meow.isTopMeow) {
                    discussMeowIcon.setVisibility(View.VISIBLE);
                } else {
                    discussMeowIcon.setVisibility(View.GONE);
                }

                // The avatar opens the author's timeline. This listener is set only inside the
                // non-null user branch.
                userAvatar.setOnClickListener(view ->
                        MONORouter.startUserLineActivity(getContext(), meow.user));
            }
        }
    }

    /**
     * The child lookups must come before setGroupData and setRightAreaOfCategoryOrMagazine,
     * because both read these fields and assume they are not null.
     */
    public void configureContentMeowInfo(Meow meow, int viewType) {
        this.mMeow = meow;
        this.viewType = viewType;

        mSuggest =  findViewById(R.id.mono_suggest);
        mGroupIcon =  findViewById(R.id.group_avatar);
        mGroupGifAvatar =  findViewById(R.id.group_gif_avatar);
        mIconV =  findViewById(R.id.icon_v);
        mGroupTitle =  findViewById(R.id.group_type);
        TextView recInfoTextView =  findViewById(R.id.rec_info);

        mSuggestText =  findViewById(R.id.mono_suggest_text);
        mProgramIcon =  findViewById(R.id.icon_meow_program);

        // set group data
        setGroupData();

        // set rec info
        if (meow.rec_from_group != null) {
            // For example, a group named "Cats" gives "Cats <time> 转发". Without a group name the
            // caption is "<time> 转发". The name comes from meow.group, while setGroupData may show
            // rec_from_group.
            recInfoTextView.setVisibility(View.VISIBLE);
            String shareTimeString = DateUtil.formatTwoDistance(
                    meow.create_time * 1000L,
                    System.currentTimeMillis());
            String infoText;
            if (meow.group != null && !TextUtils.isEmpty(meow.group.name)) {
                infoText = String.format("%s %s 转发", meow.group.name, shareTimeString);
            } else {
                infoText = String.format("%s 转发", shareTimeString);
            }
            recInfoTextView.setText(infoText);
        } else {
            recInfoTextView.setVisibility(View.GONE);
        }

        // set suggest area
        setRightAreaOfCategoryOrMagazine();
    }

    /**
     * Binds the group-content recommendation bar. A repost shows the group row with a repost
     * caption. Any other meow shows the time followed by a grey "推荐链接" suffix, and the group row
     * is hidden.
     */
    public void configureContentRecMeowInfo(Meow meow, int viewType) {
        this.mMeow = meow;
        this.viewType = viewType;

        mSuggest =  findViewById(R.id.mono_suggest);
        mGroupIcon =  findViewById(R.id.group_avatar);
        mGroupGifAvatar =  findViewById(R.id.group_gif_avatar);
        mIconV =  findViewById(R.id.icon_v);
        mGroupTitle =  findViewById(R.id.group_type);
        TextView recInfoTextView =  findViewById(R.id.rec_info);

        mSuggestText =  findViewById(R.id.mono_suggest_text);
        mProgramIcon =  findViewById(R.id.icon_meow_program);

        TextView meowTimeView =  findViewById(R.id.time);
        ImageView topicMeowIconView =  findViewById(R.id.icon_top_meow);
        RelativeLayout groupLayout =  findViewById(R.id.rec_group);

        String meowTimeInfoString = DateUtil.formatTwoDistance(
                meow.create_time * 1000L,
                System.currentTimeMillis());
        if (meow.rec_from_group != null) {
            // setGroupData runs only for reposts. In the other branch the group row is hidden, so
            // its contents are left as they were.
            setGroupData();

            String shareTimeString = meowTimeInfoString;
            String infoText;
            if (meow.group != null && !TextUtils.isEmpty(meow.group.name)) {
                infoText = String.format("%s %s 转发", meow.group.name, shareTimeString);
            } else {
                infoText = String.format("%s 转发", shareTimeString);
            }
            recInfoTextView.setText(infoText);
            groupLayout.setVisibility(View.VISIBLE);
            meowTimeView.setVisibility(View.GONE);
        } else {
            // The font tag colours only the suffix, so Html.fromHtml renders "<time> 推荐链接" with
            // the suffix in grey (#b6b6b6).
            String text = meowTimeInfoString +
                    "<font color=\"#b6b6b6\"> 推荐链接</font>";
            meowTimeView.setText(Html.fromHtml(text));
            groupLayout.setVisibility(View.GONE);
            meowTimeView.setVisibility(View.VISIBLE);
        }

        // set suggest text & icon
        mProgramIcon.setVisibility(View.GONE);
        // Follows the same program, then category, then "#其他" order as setCategoryData's feed
        // branch, but it applies in every view type and has no magazine case.
        if (mMeow.program != null && mMeow.program.title != null) {
            mSuggestText.setText(mMeow.program.title);
            mProgramIcon.setVisibility(View.VISIBLE);
        } else if (mMeow.category != null && mMeow.category.name != null) {
            mSuggestText.setText("#" + mMeow.category.name);
        } else {
            mSuggestText.setText("#其他");
        }

        // The top-meow icon is shown for a top meow and hidden for any other meow.
        if (meow.isTopMeow && viewType == Meow.VIEW_BAR_TYPE_GROUP) {
            topicMeowIconView.setVisibility(View.VISIBLE);
        } else if (!meow.isTopMeow) {
            // A top meow outside the group view type matches neither condition, so the icon keeps
            // whatever visibility it already had.
            topicMeowIconView.setVisibility(View.GONE);
        }

        // set ux event
        configureCategoryUXEvent();
    }

    /**
     * Binds the group data and the category tag first, then the "<time> 发布" text. The feed and
     * collection view types show the tag area and hide the top time bar. Every other view type
     * does the reverse, adding the top-meow marker and title only in the group view type.
     */
    public void configureDiscussMeowInfoOld(Meow meow, int viewType) {
        this.mMeow = meow;
        this.viewType = viewType;

        mSuggest =  findViewById(R.id.mono_suggest);
        RelativeLayout topTimeView =  findViewById(R.id.top_time_view);
        mGroupIcon =  findViewById(R.id.group_avatar);
        mGroupGifAvatar =  findViewById(R.id.group_gif_avatar);
        mIconV =  findViewById(R.id.icon_v);
        mGroupTitle =  findViewById(R.id.group_type);
        TextView timeView =  findViewById(R.id.time);
        ImageView topMeowIconView =  findViewById(R.id.icon_top_meow);
        TextView topMeowTitleTextView =  findViewById(R.id.title_top_meow);

        mSuggestText =  findViewById(R.id.mono_suggest_text);
        mProgramIcon =  findViewById(R.id.icon_meow_program);

        // set group data
        setGroupData();

        // set category icon & text
        setCategoryData();

        // setCategoryData has already set mSuggest's visibility, and the branch below overrides
        // it. For example, in the recommend view type the "MONO推荐" tag set there ends up hidden
        // here.
        String meowTimeString = DateUtil.formatTwoDistance(
                meow.create_time * 1000L,
                System.currentTimeMillis());
        timeView.setText(meowTimeString + " 发布");
        if (viewType == Meow.VIEW_BAR_TYPE_FEED || viewType == Meow.VIEW_BAR_TYPE_COLLECTION) {
            mSuggest.setVisibility(View.VISIBLE);
            topTimeView.setVisibility(View.GONE);
        } else {
            if (meow.isTopMeow && viewType == Meow.VIEW_BAR_TYPE_GROUP) {
                topMeowIconView.setVisibility(View.VISIBLE);
                topMeowTitleTextView.setVisibility(View.VISIBLE);
            } else {
                topMeowIconView.setVisibility(View.GONE);
                topMeowTitleTextView.setVisibility(View.GONE);
            }

            topTimeView.setVisibility(View.VISIBLE);
            mSuggest.setVisibility(View.GONE);
        }
    }

    /**
     * Without a magazine this delegates entirely to setCategoryData, which installs the category
     * tap itself.
     */
    private void setRightAreaOfCategoryOrMagazine() {
        // set magazine
        Magazine magazine = mMeow.ref_magazine;
        if (magazine == null) {
            setCategoryData();
            return;
        }

        // With a magazine, only the feed and collection view types are handled. In any other view
        // type the tag area is left untouched, although the tap handler is still installed.
        if (viewType == Meow.VIEW_BAR_TYPE_FEED || viewType == Meow.VIEW_BAR_TYPE_COLLECTION) {
            mSuggest.setVisibility(View.VISIBLE);

            // For example, category_id 3 hides the tag area, while category_id 0 leaves it visible
            // with "来自 MONOZINE <category>杂志".
            if (magazine.magazine_props.category_id != 0) {
                mSuggest.setVisibility(View.GONE);
            }

            String magazineTitle = String.format("来自 MONOZINE %s杂志",
                    magazine.magazine_props.category);
            mSuggestText.setText(magazineTitle);
            mProgramIcon.setVisibility(View.VISIBLE);
        }

        // set ux event
        configureCategoryUXEvent();
    }

    /**
     * The recommend view type shows the fixed "MONO推荐" tag without touching the program icon. The
     * feed and collection view types build the label from the program or category. Every other
     * view type hides the area.
     */
    private void setCategoryData() {
        // other case
        if (viewType == Meow.VIEW_BAR_TYPE_RECOMMEND) {// recommend
            mSuggest.setVisibility(View.VISIBLE);
            mSuggestText.setText("MONO推荐");
        } else if (viewType == Meow.VIEW_BAR_TYPE_FEED || viewType == Meow.VIEW_BAR_TYPE_COLLECTION) {
            mSuggest.setVisibility(View.VISIBLE);
            mProgramIcon.setVisibility(View.GONE);
            if (mMeow.program != null && mMeow.program.title != null) {
                mSuggestText.setText(mMeow.program.title);
                mProgramIcon.setVisibility(View.VISIBLE);
            } else if (mMeow.category != null && mMeow.category.name != null) {
                // For example, a category named "Music" shows as "#Music".
                mSuggestText.setText("#" + mMeow.category.name);
            } else {
                mSuggestText.setText("#其他");
            }
        } else {
            mSuggest.setVisibility(View.GONE);
        }

        // set ux event
        configureCategoryUXEvent();
    }

    /**
     * Chooses the group in this order: campaign group_info, then rec_from_group, then meow.group.
     * A campaign without group_info yields null even when meow.group is set.
     */
    private void setGroupData() {
        Group group = null;

        if (mMeow.campaign != null) {
            group = mMeow.campaign.group_info;
        } else if (mMeow.rec_from_group != null) {
            group = mMeow.rec_from_group;
        } else {
            group = mMeow.group;
        }

        // Returning here also skips configureGroupUXEvent, so mTapGroup still points at the
        // previous group.
        if (group == null) {
            return;
        }

        // set avatar
        if (!TextUtils.isEmpty(group.logo_url)) {
            // Uses the same 35dp sizing and GIF-versus-mobile rule as setGroupInfo, applied to the
            // content-layout avatar fields.
            int groupAvatarSize = ViewUtil.dpToPx(35);

            boolean isMobile = NetUtil.isMobile(getContext());
            if (ImageUtils.isGifByUrl(group.logo_url) && !isMobile) {
                GifImageViewLoader loader = GifImageViewLoader.sharedLoader(
                        getContext());
                loader.loadGifImageToView(mGroupGifAvatar,
                        String.valueOf(group.id),
                        ImageUtils.gifURLBySize(group.logo_url, groupAvatarSize, groupAvatarSize));
                mGroupGifAvatar.setVisibility(View.VISIBLE);
                mGroupIcon.setVisibility(View.INVISIBLE);
            } else {
                ImageLoaderHelper.loadNormalImage(group.logo_url, mGroupIcon);
                mGroupGifAvatar.setVisibility(View.INVISIBLE);
                mGroupIcon.setVisibility(View.VISIBLE);
            }
        }

        // set suggest info; type 5 is a shared link
        if (mMeow.meow_type == Meow.REC_MEOW && mMeow.rec_from_group == null) {
            // For a link recommendation that is not a repost, the group-content rec bar appends a
            // grey "推荐链接" span, while the other bars append " 推荐". Any other meow shows the bare
            // name.
            if (isGroupMeowInfo) {
                String infoText =
                        group.name +
                                "<font color=\"#b6b6b6\"> 推荐链接</font>";
                mGroupTitle.setText(Html.fromHtml(infoText));
            } else {
                mGroupTitle.setText(group.name + " 推荐");
            }
        } else {
            mGroupTitle.setText(group.name);
        }

        if (group.isMonoVipGroup()) {
            mIconV.setVisibility(View.VISIBLE);
            // The white badge variants are used only in the group-content rec bar.
            mIconV.setImageResource(isGroupMeowInfo ? R.drawable.icon_v_white : R.drawable.icon_v);
        } else if (group.isMonoDiscussGroup()) {
            mIconV.setVisibility(View.VISIBLE);
            mIconV.setImageResource(isGroupMeowInfo ? R.drawable.icon_discuss_group_white : R.drawable.icon_discuss_group);
        } else {
            mIconV.setVisibility(View.GONE);
        }

        // set ux event
        configureGroupUXEvent(group);
    }

    /**
     * Returns without doing anything until a meow is bound. On the first real call mSuggest must
     * already be looked up, because the listener is attached only when the detector is created.
     */
    private void configureCategoryUXEvent() {
        if (mMeow == null) {
            return;
        }
        if (mCategoryDetector == null) {
            mCategoryDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                // Reads mMeow at tap time: a program opens its collection, otherwise a category id
                // other than -1 opens the category, and a magazine-only meow does nothing.
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    if (mMeow.program != null) {
                        CollectionContentActivity.launchCollectionContentActivity(getContext(), mMeow.program.id, -1);
                    } else if (mMeow.category != null && mMeow.category.id != -1) {
                        CategoryActivity.launchCategoryActivityWithId(getContext(), mMeow.category.id);
                    }
                    return true;
                }

                // Returning true from onDown is what lets GestureDetector keep tracking the
                // gesture and later report onSingleTapUp.
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }
            });

            // The listener returns true, so it consumes every touch on the tag area and no click
            // listener on it receives events.
            mSuggest.setOnTouchListener((v, event) -> {
                mCategoryDetector.onTouchEvent(event);
                return true;
            });
        }
    }

    /**
     * Installed only once per view. The tap opens the group passed on the latest call. Views not
     * yet looked up are skipped and never get a listener
     * afterwards.
     */
    private void configureGroupUXEvent(final Group group) {
        if (group == null) {
            return;
        }
        // The target is stored before the detector check, so every later call only redirects the
        // existing listeners.
        mTapGroup = group;

        if (mGroupDetector == null) {
            mGroupDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    MONORouter.startGroupActivity(getContext(), mTapGroup, "meow_card_view");
                    return true;
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }
            });

            // In the content configure paths mGroupName is still null, so only the avatars get the
            // listener. In the author-collection path only mGroupName is set, unless a content
            // bind ran earlier.
            if (mGroupIcon != null) {
                mGroupIcon.setOnTouchListener((v, event) -> {
                    mGroupDetector.onTouchEvent(event);
                    return true;
                });
            }

            if (mGroupGifAvatar != null) {
                mGroupGifAvatar.setOnTouchListener((v, event) -> {
                    mGroupDetector.onTouchEvent(event);
                    return true;
                });
            }

            if (mGroupName != null) {
                mGroupName.setOnTouchListener((v, event) -> {
                    mGroupDetector.onTouchEvent(event);
                    return true;
                });
            }
        }
    }

    /**
     * The time is filled only when a user is present. configureUserUXEvent is still called with a
     * null user, which makes it return without changes.
     */
    public void configureWithAuthorInfo(Meow meow) {
        mUserAvatar =  findViewById(R.id.user_avatar);
        TextView userNameView =  findViewById(R.id.user_name);
        TextView userInfoView =  findViewById(R.id.user_info);
        TextView timeView =  findViewById(R.id.time);

        if (meow.user != null) {
            ImageLoaderHelper.loadAvatarImage(meow.user.avatar_url, mUserAvatar);
            userNameView.setText(meow.user.name);
            userInfoView.setText(meow.user.getUserInfo());

            String meowTimeString = DateUtil.formatTwoDistance(
                    meow.create_time * 1000L,
                    System.currentTimeMillis());
            timeView.setText(meowTimeString);
        }

        configureUserUXEvent(meow.user);
    }

    /**
     * mGroupName is looked up before configureGroupUXEvent, because that method attaches listeners
     * only to views already set when the detector is first built.
     */
    public void configureWithAuthorCollectionInfo(Meow meow) {
        Group group;

        mUserAvatar =  findViewById(R.id.user_avatar);
        mGroupName =  findViewById(R.id.group_name);
        TextView userNameView =  findViewById(R.id.user_name);

        if (meow.user != null) {
            ImageLoaderHelper.loadAvatarImage(meow.user.avatar_url, mUserAvatar);
            userNameView.setText(meow.user.name);

            configureUserUXEvent(meow.user);
        }

        // The group comes from meow.group, falling back to the campaign's group_info, matching the
        // origin rule in configureDiscussMeowInfo.
        if (meow.group != null) {
            group = meow.group;
        } else {
            group = meow.campaign != null ? meow.campaign.group_info : null;
        }

        if (group != null) {
            mGroupName.setText(group.name);
            configureGroupUXEvent(group);
        }
    }

    /**
     * Like the group detector, this is built once and opens the user from the latest call.
     * mUserAvatar must be looked up before the first call.
     */
    private void configureUserUXEvent(final User user) {
        if (user == null) {
            return;
        }
        // Like mTapGroup, this is stored before the detector check, so later calls only change
        // which user a tap opens.
        mTapUser = user;

        if (mUserDetector == null) {
            mUserDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    MONORouter.startUserLineActivity(getContext(), mTapUser);
                    return true;
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }
            });

            // Consumes every touch on the avatar. A single tap opens the user stored in mTapUser.
            mUserAvatar.setOnTouchListener((v, event) -> {
                mUserDetector.onTouchEvent(event);
                return true;
            });
        }
    }
}
