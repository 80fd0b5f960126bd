/*
 * A publish panel that can be set up for a campaign, for a group, or for a group's discussion
 * area, and offers buttons for creating posts, sharing, applying to a campaign or opening the
 * barcode scanner. Each configure method records the target id, a key ("campaign" or "group") and
 * a display name. It then inflates one of four layouts and registers this view as the click
 * listener on the buttons it wants live. onClick routes every tap by view id to the matching
 * creation or share screen, passing the recorded target. The show methods fade the panel in and
 * adjust its controls, and dismissPublishBar fades it out.
 */
package com.belvono.mono.ui.group.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.Campaign;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.campaign.ApplyCampaignActivity;
import com.belvono.mono.ui.share.ShareActivity;
import com.belvono.mono.ui.ugc.CreateDailyMeowActivity;
import com.belvono.mono.ui.ugc.CreateNormalMeowActivity;
import com.belvono.mono.ui.ugc.CreatePicsMeowActivity;
import com.belvono.mono.ui.ugc.ScanBarcodeActivity;

public class PublishBarView extends FrameLayout implements View.OnClickListener {
    /**
     * mId, mKey and mName are the target handed to the creation and scan screens: the campaign or
     * group id, the key saying which kind of target it is, and its title or name.
     */
    private int mId;
    private String mKey;
    private String mName;
    /**
     * The configure methods here set only one of mGroup and mCampaign. The share button uses
     * whichever is non-null and checks the group first.
     */
    private Group mGroup;
    private Campaign mCampaign;
    /**
     * The meow kind forwarded to the creation screens by the multi-button layouts. It is set only
     * by showGroupPublishBar, so it stays 0 until that method is called.
     */
    private int mGroupMeowKind;

    /**
     * This is the panel that fades in and out. Each inflate method assigns it, so a configure
     * method must run before any show or dismiss call.
     */
    private FrameLayout mPublishBg;
    /**
     * Row that opens the barcode scanner. Only inflatePublishBar assigns it, which is why the show
     * method checks it for null.
     */
    private RelativeLayout mGroupManager;
    /**
     * Share label rewritten by showGroupPublishBar. Like mGroupManager, it is looked up only by
     * inflatePublishBar.
     */
    private TextView mPublishShareText;

    /**
     * These are the values of Group.publisher_type. ALL gives the discussion bar several buttons,
     * while each of the other four selects the single button's icon, label and target screen.
     */
    public final static int PUBLISH_ALL = 1;
    public final static int PUBLISH_DAILY = 2;
    public final static int PUBLISH_NORMAL = 3;
    public final static int PUBLISH_PICS = 4;
    public final static int PUBLISH_TEXT = 5;

    public PublishBarView(Context context) {
        super(context);
    }

    public PublishBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PublishBarView(Context context, AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void configureCampaignPublishBar(Campaign campaign) {
        mCampaign = campaign;
        mId = campaign.id;
        mKey = "campaign";
        mName = campaign.title;
        // Only the text, daily, normal and share buttons of the campaign layout get listeners.
        inflateCampaignPublishBar();
    }

    public void configureGroupPublishBar(Group group) {
        mGroup = group;
        mId = group.id;
        mKey = "group";
        mName = group.name;
        // Which buttons respond depends on the group's meow group type, which inflatePublishBar
        // checks.
        inflatePublishBar();
    }

    public void configureGroupDiscussPublishBar(Group group) {
        mGroup = group;
        mId = group.id;
        mKey = "group";
        mName = group.name;

        // This uses the same target as the group bar, but the layout is chosen by publisher_type
        // rather than by the meow group type.
        inflateDiscussPublishBar();
    }

    private void inflateDiscussPublishBar() {
        // Without a group there is no publisher_type to pick a layout from, so nothing is inflated
        // and mPublishBg stays unset.
        if (mGroup == null) {
            return;
        }

        // PUBLISH_ALL wires separate text, daily and normal buttons alongside apply-campaign and
        // share. No pictures button is wired here.
        if (mGroup.publisher_type == PUBLISH_ALL) {
            LayoutInflater inflater = (LayoutInflater)
                    getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.view_discuss_publish_bar_all, this, true);

            mPublishBg = (FrameLayout) findViewById(R.id.publish_bg);
            LinearLayout publishTextMeow = (LinearLayout) findViewById(R.id.publish_text_meow);
            LinearLayout publishDailyMeow = (LinearLayout) findViewById(R.id.publish_daily_meow);
            LinearLayout publishNormalMeow = (LinearLayout) findViewById(R.id.publish_normal_meow);

            LinearLayout applyCampaign = (LinearLayout) findViewById(R.id.apply_campaign);
            LinearLayout publishShare = (LinearLayout) findViewById(R.id.publish_share);

            publishTextMeow.setOnClickListener(this);
            publishDailyMeow.setOnClickListener(this);
            publishNormalMeow.setOnClickListener(this);
            applyCampaign.setOnClickListener(this);
            publishShare.setOnClickListener(this);
        } else {
            LayoutInflater inflater = (LayoutInflater)
                    getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.view_discuss_publish_bar, this, true);

            mPublishBg = (FrameLayout) findViewById(R.id.publish_bg);
            LinearLayout publishMeow = (LinearLayout) findViewById(R.id.publish_meow);
            ImageView iconView = (ImageView) findViewById(R.id.publish_meow_icon);
            TextView descView = (TextView) findViewById(R.id.publish_meow_type);

            LinearLayout applyCampaign = (LinearLayout) findViewById(R.id.apply_campaign);
            LinearLayout publishShare = (LinearLayout) findViewById(R.id.publish_share);

            switch (mGroup.publisher_type) {
                case PUBLISH_DAILY:
                    iconView.setImageResource(R.drawable.publish_daily);
                    descView.setText("制作日签");
                    break;
                case PUBLISH_NORMAL:
                    iconView.setImageResource(R.drawable.publish_normal);
                    descView.setText("制作海报");
                    break;
                case PUBLISH_PICS:
                    iconView.setImageResource(R.drawable.publish_pics);
                    descView.setText("发照片");
                    break;
                case PUBLISH_TEXT:
                    iconView.setImageResource(R.drawable.publish_text);
                    descView.setText("发文字");
                    break;
                // An unknown type keeps the layout's default icon and label. The button stays
                // clickable, but onClick then does nothing for it.
                default:
                    break;
            }

            publishMeow.setOnClickListener(this);
            applyCampaign.setOnClickListener(this);
            publishShare.setOnClickListener(this);
        }
    }

    private void inflateCampaignPublishBar() {
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_campaign_publish_bar, this, true);

        mPublishBg = (FrameLayout) findViewById(R.id.publish_bg);
        LinearLayout publishTextMeow = (LinearLayout) findViewById(R.id.publish_text_meow);
        LinearLayout publishDailyMeow = (LinearLayout) findViewById(R.id.publish_daily_meow);
        LinearLayout publishNormalMeow = (LinearLayout) findViewById(R.id.publish_normal_meow);
        LinearLayout publishShare = (LinearLayout) findViewById(R.id.publish_share);

        publishTextMeow.setOnClickListener(this);
        publishDailyMeow.setOnClickListener(this);
        publishNormalMeow.setOnClickListener(this);
        publishShare.setOnClickListener(this);
    }

    private void inflatePublishBar() {
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_meow_publish_bar, this, true);

        mPublishBg = (FrameLayout) findViewById(R.id.publish_bg);
        LinearLayout publishTextMeow = (LinearLayout) findViewById(R.id.publish_text_meow);
        LinearLayout publishPicsMeow = (LinearLayout) findViewById(R.id.publish_pics_meow);
        LinearLayout publishDailyMeow = (LinearLayout) findViewById(R.id.publish_daily_meow);
        LinearLayout publishNormalMeow = (LinearLayout) findViewById(R.id.publish_normal_meow);
        LinearLayout publishShare = (LinearLayout) findViewById(R.id.publish_share);
        mPublishShareText = (TextView) findViewById(R.id.publish_share_text);

        mGroupManager = (RelativeLayout) findViewById(R.id.group_management);
        // The management row and the panel both start hidden. The row appears only when
        // showGroupPublishBar is called with the content kind, and only the last branch below
        // makes it clickable.
        mGroupManager.setVisibility(GONE);
        mPublishBg.setVisibility(GONE);
        // For daily groups, only the daily and share buttons respond. The other creation buttons
        // lose their listeners and are dimmed to 0.3 alpha. This check comes first, so a group
        // that reports both types takes this branch.
        if (mGroup != null && mGroup.isDailyMeowGroup()) {
            publishDailyMeow.setOnClickListener(this);
            publishShare.setOnClickListener(this);
            publishTextMeow.setOnClickListener(null);
            publishPicsMeow.setOnClickListener(null);
            publishNormalMeow.setOnClickListener(null);

            publishTextMeow.setAlpha(0.3f);
            publishPicsMeow.setAlpha(0.3f);
            publishNormalMeow.setAlpha(0.3f);
        } else if (mGroup != null && mGroup.isNormalMeowGroup()) {
            publishNormalMeow.setOnClickListener(this);
            publishShare.setOnClickListener(this);
            publishPicsMeow.setOnClickListener(null);
            publishTextMeow.setOnClickListener(null);
            publishDailyMeow.setOnClickListener(null);

            publishTextMeow.setAlpha(0.3f);
            publishPicsMeow.setAlpha(0.3f);
            publishDailyMeow.setAlpha(0.3f);
        } else {
            publishTextMeow.setOnClickListener(this);
            publishPicsMeow.setOnClickListener(this);
            publishDailyMeow.setOnClickListener(this);
            publishNormalMeow.setOnClickListener(this);
            publishShare.setOnClickListener(this);
            mGroupManager.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, so these ids must match the ones in the inflated layouts. Any id
        // without a case here is ignored.
        switch (v.getId()) {
            case R.id.publish_daily_meow:
                CreateDailyMeowActivity.createDailyMeow(getContext(), mId, mKey, mGroupMeowKind);
                break;
            case R.id.publish_normal_meow:
                CreateNormalMeowActivity.createNormalMeow(getContext(), mId, mKey, mGroupMeowKind);
                break;
            // The text and picture buttons open the same creation screen and differ only in the
            // final flag: false for text, true for pictures.
            case R.id.publish_text_meow:
                CreatePicsMeowActivity.createPicsMeow(getContext(), mId,
                        mKey, mName, mGroupMeowKind, false);
                break;
            case R.id.publish_pics_meow:
                CreatePicsMeowActivity.createPicsMeow(getContext(), mId,
                        mKey, mName, mGroupMeowKind, true);
                break;
            // If both are set, the group wins. If neither is set, the tap does nothing.
            case R.id.publish_share:
                if (mGroup != null) {
                    ShareActivity.launchGroup(getContext(), mGroup);
                } else if (mCampaign != null) {
                    ShareActivity.launchCampaign(getContext(), mCampaign);
                }
                break;
            // Only the single-button discussion layout has this id. It passes the group's own kind
            // rather than mGroupMeowKind.
            case R.id.publish_meow:
                if (mGroup != null) {
                    switch (mGroup.publisher_type) {
                        case PUBLISH_DAILY:
                            CreateDailyMeowActivity.createDailyMeow(getContext(), mId,
                                    mKey, mGroup.kind);
                            break;
                        case PUBLISH_NORMAL:
                            CreateNormalMeowActivity.createNormalMeow(getContext(), mId,
                                    mKey, mGroup.kind);
                            break;
                        case PUBLISH_PICS:
                            CreatePicsMeowActivity.createPicsMeow(getContext(), mId,
                                    mKey, mName, mGroup.kind, true);
                            break;
                        // The text type uses the seven-argument overload with an extra true flag,
                        // unlike the text buttons in the other layouts.
                        case PUBLISH_TEXT:
                            CreatePicsMeowActivity.createPicsMeow(getContext(), mId,
                                    mKey, mName, mGroup.kind, false, true);
                            break;
                        default:
                            break;
                    }
                }
                break;
            // Only the discussion layouts wire this id, and they are inflated only when mGroup is
            // non-null.
            case R.id.apply_campaign:
                ApplyCampaignActivity.launchApplyCampaignActivity(getContext(), mGroup);
                break;
            case R.id.group_management:
                // This passes the target id. The row is clickable only in the last branch of
                // inflatePublishBar.
                ScanBarcodeActivity.launchScanBarcodeActivity(getContext(), mId);
                break;
            default:
                break;
        }
    }

    private void showPublishBar() {
        // The fade-in plays on every call, even when the panel is already visible.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.abc_fade_in);
        mPublishBg.startAnimation(animation);
        mPublishBg.setVisibility(VISIBLE);
    }

    public void showGroupPublishBar(int groupMeowKind) {
        // The kind is stored first so that later taps forward it. The content kind reveals the
        // management row, the discussion kind hides it, and any other kind leaves it unchanged.
        mGroupMeowKind = groupMeowKind;
        showPublishBar();
        if (groupMeowKind == Meow.MEOW_KIND_CONTENT) {
            if (mGroupManager != null) {
                mGroupManager.setVisibility(VISIBLE);
            }
        } else if (groupMeowKind == Meow.MEOW_KIND_DISCUSS) {
            if (mGroupManager != null) {
                mGroupManager.setVisibility(GONE);
            }
        }
        // This is null unless the group layout was inflated.
        if (mPublishShareText != null) {
            mPublishShareText.setText("分享此站");
        }
    }

    public void showCampaignPublishBar() {
        showPublishBar();
    }

    public void dismissPublishBar() {
        // The check skips a panel that is already hidden, so the fade-out is not replayed on it.
        if (mPublishBg.getVisibility() != GONE) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.abc_fade_out);
            mPublishBg.startAnimation(animation);
            mPublishBg.setVisibility(GONE);
        }
    }
}
