/*
 * Renders a compact category list card: inflateMeowView finds the type badge, group name and cover
 * views and keeps the badge's original drawable, and bindMeowData resets and then refills them for
 * each meow. Videos and music get a badge, galleries get a photo count in a lazily inflated stub,
 * and every card gets a 130 by 95 dp cover chosen through configureCategoryMeowThumb. Clicks
 * report a detail view event and route by meow type to the comment detail screen, the campaign
 * screen or the web view.
 */
package com.belvono.mono.ui.meow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.ui.campaign.CampaignContentActivity;
import com.belvono.mono.ui.comment.activity.MeowDetailActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.util.ViewUtil;

public class CategoryCommonMeowView extends BaseMeowView {
    private TextView groupName;
    private ImageView hasVideo;
    /**
     * Drawable the badge had in the layout, saved so video cards can restore it after the same
     * view showed the music icon.
     */
    private Drawable videoIcon;

    public CategoryCommonMeowView(Context context) {
        super(context);
    }

    @Override
    public void bindMeowData(Meow meow, int barType) {
        mMeow = meow;
        // The badge and the photo count are hidden first, then shown again below for their types.
        hasVideo.setVisibility(GONE);
        FrameLayout albumLayout = findViewById(R.id.view_item_block_album_layout);
        if (albumLayout != null) {
            albumLayout.setVisibility(View.GONE);
        }
        if (meow.getMeowViewType() == Meow.VIDEO_MEOW) {
            hasVideo.setImageDrawable(videoIcon);
            hasVideo.setVisibility(VISIBLE);
        }
        else if (meow.getMeowViewType() == Meow.MUSIC_MEOW) {
            hasVideo.setImageResource(R.drawable.icon_music_small);
            hasVideo.setVisibility(VISIBLE);
        }
        else if (meow.getMeowViewType() == Meow.GALLERY_MEOW) {
            if (meow.images != null && meow.images.length > 0) {
                // The stub exists only until its first inflate; after that, the id lookup returns
                // null and the already inflated count layout is shown instead.
                ViewStub stub = findViewById(R.id.item_album_count_stub);
                if(stub != null){
                    stub.inflate();
                }else{
                    FrameLayout frameLayout = findViewById(R.id.view_item_block_album_layout);
                    frameLayout.setVisibility(View.VISIBLE);
                }

                TextView thumb_pic_num = findViewById(R.id.item_album_count);
                // Example: a gallery of 12 images shows "12".
                thumb_pic_num.setText(String.valueOf(meow.images.length));
                // Bar type 6 hides the count layout.
                if(barType == Meow.VIEW_BAR_TYPE_RECOMMEND){
                    findViewById(R.id.view_item_block_album_layout).setVisibility(View.GONE);
                }
            }else{
                FrameLayout frameLayout = findViewById(R.id.view_item_block_album_layout);
                frameLayout.setVisibility(View.GONE);
            }
        }
        configureViewWithText(meow);
        // The group name is cleared when missing, so a reused card does not keep the previous
        // group.
        if (meow.group != null) {
            groupName.setText(meow.group.name);
        } else {
            groupName.setText("");
        }
        // The cover is requested at 130 by 95 dp, converted through ViewUtil.dpToPx.
        configureCategoryMeowThumb(mImageView, ViewUtil.dpToPx(130), ViewUtil.dpToPx(95));
    }

    /**
     * Differs from the base version in four ways. Links are shown as plain text, REF meows without
     * campaign text hide their views, and both views are centred vertically. The body branch reads
     * mMeow, so mMeow must already be set, which bindMeowData does first.
     */
    @Override
    protected void configureViewWithText(Meow meow) {
        TextView meowTitleTextView = findViewById(R.id.meow_title);
        TextView meowTextView = findViewById(R.id.meow_content_text);

        if (meowTitleTextView != null) {
            if (!MONOApplication.getInstance().isUseSystemFont) {
                meowTitleTextView.setTypeface(MONOApplication.getInstance().mYouH_508);
            }
            // 活动专用判断
            if (meow.getMeowViewType() == Meow.REF_MEOW) {
                if (meow.ref_campaign != null
                        && !TextUtils.isEmpty(meow.ref_campaign.title)) {
                    meowTitleTextView.setVisibility(View.VISIBLE);
                    meowTitleTextView.setText(meow.ref_campaign.title);
                } else {
                    meowTitleTextView.setVisibility(View.GONE);
                }
            } else if (meow.title != null && meow.title.length() > 0) {
                meowTitleTextView.setVisibility(View.VISIBLE);
                meowTitleTextView.setText(meow.title);
            } else {
                meowTitleTextView.setVisibility(View.GONE);
            }
            meowTitleTextView.setGravity(Gravity.CENTER_VERTICAL);
        }

        if (meowTextView != null) {
            if (mMeow.getMeowViewType() == Meow.NORMAL_MEOW
                    || mMeow.getMeowViewType() == Meow.PICS_MEOW) {
                if (!TextUtils.isEmpty(meow.text)) {
                    meowTextView.setVisibility(View.VISIBLE);
                    meowTextView.setText(meow.text);
                } else {
                    meowTextView.setVisibility(View.GONE);
                }
            } else if (mMeow.getMeowViewType() == Meow.REC_RICH_MEOW) {
                //链接文章
                if (!TextUtils.isEmpty(meow.link_text)) {
                    meowTextView.setVisibility(View.VISIBLE);
                    meowTextView.setText(meow.getRichLinkText());
                } else {
                    meowTextView.setVisibility(View.GONE);
                }
            } else if (mMeow.getMeowViewType() == Meow.REF_MEOW) {
                // 活动专用判断
                if (meow.ref_campaign != null &&
                        !TextUtils.isEmpty(meow.ref_campaign.description)) {
                    meowTextView.setVisibility(View.VISIBLE);
                    meowTextView.setText(meow.ref_campaign.description);
                } else {
                    meowTextView.setVisibility(View.GONE);
                }
            } else {
                if (!TextUtils.isEmpty(meow.description)) {
                    meowTextView.setVisibility(View.VISIBLE);
                    meowTextView.setText(meow.description);
                } else {
                    meowTextView.setVisibility(View.GONE);
                }
            }
            meowTextView.setGravity(Gravity.CENTER_VERTICAL);
        }
    }

    @Override
    public void inflateMeowView(int barType) {
        setContentView(R.layout.view_category_meow_layout_common);
        hasVideo = this.findViewById(R.id.hasVideo);
        // Captured at inflate time, before any binding changes the badge image.
        videoIcon = hasVideo.getDrawable();
        groupName = this.findViewById(R.id.group_name);
        mImageView = (ImageView) findViewById(R.id.meow_cover_image);
    }

    @Override
    public void onItemViewClick() {
        // Unlike the base handler, this one never redirects to a magazine, and it reports the
        // detail view event before routing.
        if (mMeow == null) {
            return;
        }

        PackageReadProgress.reportDetailViewEvent(String.valueOf(mMeow.id),
                mMeow.getMeowShareType());
        // Daily, normal and pics meows open the comment detail screen. A REF meow opens its
        // campaign, or the web view if it has none. Every other type opens the web view.
        switch (mMeow.meow_type) {
            case Meow.DAILY_MEOW:
            case Meow.NORMAL_MEOW:
            case Meow.PICS_MEOW:
                MeowDetailActivity.launchMeowCommentActivity(getContext(), mMeow, false);
                break;
            case Meow.REF_MEOW:
                if (mMeow.ref_campaign != null) {
                    CampaignContentActivity.launchCampaignContentActivity(
                            getContext(), mMeow.ref_campaign);
                } else {
                    // 非正常流程
                    MONORouter.startWebViewActivityForMeow(getContext(), mMeow);
                }
                break;
            default:
                MONORouter.startWebViewActivityForMeow(getContext(), mMeow);
        }
    }
}
