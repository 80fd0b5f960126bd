/*
 * Renders a recommended-link meow card that shows either a top/time header or the row of the group
 * that reposted it. inflateMeowView must run before bindMeowData, because it looks up and caches
 * every child view that binding later writes into, and it sets the cover frame's height.
 * bindMeowData fills those cached views from one Meow and switches sections with VISIBLE/GONE
 * according to the bar type. It then hands the info bar, action bar, text and quote to inherited
 * helpers. A tap opens the meow in a web view through MONORouter.
 */
package com.belvono.mono.ui.meow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.helper.GifImageViewLoader;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ImageUtils;
import com.belvono.mono.util.NetUtil;
import com.belvono.mono.util.ViewUtil;

import pl.droidsonroids.gif.GifImageView;

public class RecMeowView extends SimpleMeowView {
    private ImageView mTopMeowIcon;
    private TextView mTopMeowTitle;
    private TextView mTimeView;
    private RelativeLayout mTimeTopView;
    private LinearLayout mMeowCategory;
    private ImageView mProgramIcon;
    private TextView mCategoryText;

    // Top meow view
    private RelativeLayout mTopView;
    private ImageView mLinkIcon;
    private TextView mLinkName;
    private TextView mLinkUrl;

    // Recommend View
    private RelativeLayout mRecView;
    private FrameLayout mRecAvatarFrame;
    private GifImageView mRecGroupGifAvatar;
    private ImageView mRecGroupAvatar;
    private ImageView mRecGroupVip;
    private TextView mRecGroupName;
    private TextView mRecInfo;

    private String mRecUrl;


    public RecMeowView(Context context) {
        super(context);
    }

    @Override
    public void inflateMeowView(int barType) {
        setContentView(R.layout.view_meow_layout_rec);

        FrameLayout coverFrame = (FrameLayout) findViewById(R.id.meow_view_cover_frame);
        mTimeTopView = (RelativeLayout) findViewById(R.id.top_time_view);
        mTopMeowIcon = (ImageView) findViewById(R.id.icon_top_meow);
        mTopMeowTitle = (TextView) findViewById(R.id.title_top_meow);
        mTimeView = (TextView) findViewById(R.id.meow_create_time);
        mMeowCategory = (LinearLayout) findViewById(R.id.meow_category);
        mProgramIcon = (ImageView) findViewById(R.id.icon_meow_program);
        mCategoryText = (TextView) findViewById(R.id.meow_category_text);

        mLinkIcon = (ImageView) findViewById(R.id.link_icon);
        mLinkName = (TextView) findViewById(R.id.link_name);
        mLinkUrl = (TextView) findViewById(R.id.link_url);

        mTopView = (RelativeLayout) findViewById(R.id.rl_top_view);

        mRecView = (RelativeLayout) findViewById(R.id.rl_rec_view);
        mRecAvatarFrame = (FrameLayout) findViewById(R.id.rec_group_avatar_frame);
        mRecGroupGifAvatar = (GifImageView) findViewById(R.id.rec_group_gif_avatar);
        mRecGroupAvatar = (ImageView) findViewById(R.id.rec_group_avatar);
        mRecGroupVip = (ImageView) findViewById(R.id.rec_icon_v);
        mRecGroupName = (TextView) findViewById(R.id.rec_group_name);
        mRecInfo = (TextView) findViewById(R.id.rec_info);

        FrameLayout.LayoutParams coverLayoutParams = (FrameLayout.LayoutParams) coverFrame.getLayoutParams();
        // The height comes from ViewUtil.pxByWidthFromDimension with the article cover proportion
        // dimension, and is written back through setLayoutParams so the frame picks it up.
        coverLayoutParams.height = ViewUtil.pxByWidthFromDimension(getContext(), R.dimen.article_cover_height_proportion);
        coverFrame.setLayoutParams(coverLayoutParams);

        inflateMeowActionBarView(barType, this);
    }

    @Override
    public void bindMeowData(Meow meowData, int barType) {
        mMeow = meowData;

        // The bundled placeholder replaces the cover only when thumb is null or its raw URL is
        // empty. CENTER_INSIDE shrinks it if needed and never enlarges it. When a thumb exists,
        // the cover image is not touched here.
        if (meowData.thumb == null || TextUtils.isEmpty(meowData.thumb.raw)) {
            ImageView coverImageView = (ImageView) findViewById(R.id.meow_cover_image);
            coverImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            coverImageView.setImageResource(R.drawable.meow_default_image);
        }

        configureInfoBarWithData(meowData, barType);

        // Only the group bar type shows the time header and the category row. Every other bar type
        // hides both and does not touch the top or recommendation sections.
        if (barType == Meow.VIEW_BAR_TYPE_GROUP) {
            mTimeTopView.setVisibility(View.VISIBLE);
            mMeowCategory.setVisibility(View.VISIBLE);

            Group recGroup = meowData.rec_from_group;
            // With no rec_from_group the top view is shown and the recommending-group row is
            // hidden; with one, it is the reverse.
            if (recGroup == null) {
                mTopView.setVisibility(View.VISIBLE);
                mRecView.setVisibility(View.GONE);

                if (meowData.isTopMeow) {
                    mTopMeowIcon.setVisibility(View.VISIBLE);
                    mTopMeowTitle.setVisibility(View.VISIBLE);
                } else {
                    mTopMeowIcon.setVisibility(View.GONE);
                    mTopMeowTitle.setVisibility(View.GONE);
                }

                // Multiplying by 1000 turns seconds into the milliseconds that
                // System.currentTimeMillis returns. The 1000L literal makes the product a long, so
                // 1,700,000,000 becomes 1,700,000,000,000 without wrapping past the int limit. A
                // fixed label is then appended after a space.
                long createTimeInterval = meowData.create_time * 1000L;
                long currentTimeInterval = System.currentTimeMillis();
                String timeString = DateUtil.formatTwoDistance(createTimeInterval, currentTimeInterval);
                mTimeView.setText(timeString + " 推荐链接");
            } else {
                mTopView.setVisibility(View.GONE);
                mRecView.setVisibility(View.VISIBLE);

                // Group avatar
                if (!TextUtils.isEmpty(recGroup.logo_url)) {
                    // 35 dp converted to pixels, used as both the width and the height when asking
                    // for a resized GIF URL.
                    int groupAvatar = ViewUtil.dpToPx(35);
                    boolean isTrafficSaverMode = NetUtil.isMobile(this.getContext());
                    // The animated path runs only when the URL looks like a GIF and
                    // NetUtil.isMobile reports false. On a mobile connection a GIF logo goes
                    // through the static loader instead. The GIF loader is keyed by the group id
                    // as a string. The unused avatar is set INVISIBLE rather than GONE, so it
                    // keeps its space in the frame.
                    if (ImageUtils.isGifByUrl(recGroup.logo_url) && !isTrafficSaverMode) {
                        GifImageViewLoader.sharedLoader(this.getContext())
                                .loadGifImageToView(mRecGroupGifAvatar, String.valueOf(recGroup.id),
                                        ImageUtils.gifURLBySize(recGroup.logo_url, groupAvatar, groupAvatar));
                        mRecGroupGifAvatar.setVisibility(View.VISIBLE);
                        mRecGroupAvatar.setVisibility(View.INVISIBLE);
                    } else {
                        ImageLoaderHelper.loadNormalImage(recGroup.logo_url, mRecGroupAvatar);
                        mRecGroupGifAvatar.setVisibility(View.INVISIBLE);
                        mRecGroupAvatar.setVisibility(View.VISIBLE);
                    }
                }

                mRecGroupName.setText(recGroup.name);
                long createTimeInterval = meowData.create_time * 1000L;
                long currentTimeInterval = System.currentTimeMillis();
                String timeString = DateUtil.formatTwoDistance(createTimeInterval, currentTimeInterval);
                // The group name is put in front only when meow.group exists and has a non-empty
                // name. With name A and time T the text is "A T 转发"; otherwise it is "T 转发".
                if (meowData.group != null && !TextUtils.isEmpty(meowData.group.name)) {
                    mRecInfo.setText(meowData.group.name + " " + timeString + " 转发");
                } else {
                    mRecInfo.setText(timeString + " 转发");
                }

                // VIP Icon
                if (recGroup.isMonoVipGroup()) {
                    // Non-VIP groups hide the badge with GONE. VIP groups have it shown and the
                    // white V drawable set on every bind.
                    mRecGroupVip.setVisibility(View.VISIBLE);
                    mRecGroupVip.setImageResource(R.drawable.icon_v_white);
                } else {
                    mRecGroupVip.setVisibility(GONE);
                }

                this.configureGroupIconUXEvent(mRecAvatarFrame, recGroup);
            }

            // The program icon is hidden first, so it is visible only when the program branch
            // runs. The text is chosen in order: the program title, then "#" plus the category
            // name, then the fixed "#其他" fallback.
            mProgramIcon.setVisibility(View.GONE);
            if (meowData.program != null && meowData.program.title != null) {
                mCategoryText.setText(meowData.program.title);
                mProgramIcon.setVisibility(View.VISIBLE);
            } else if (meowData.category != null && meowData.category.name != null) {
                mCategoryText.setText("#" + meowData.category.name);
            } else {
                mCategoryText.setText("#其他");
            }

            this.configureCategoryUXEvent(mMeowCategory);
        } else {
            mTimeTopView.setVisibility(View.GONE);
            mMeowCategory.setVisibility(View.GONE);
        }

        mRecUrl = meowData.rec_url;
        // The site name and rec_url fill the link labels for every bar type, outside the group
        // branch.
        mLinkName.setText(meowData.source_site);
        mLinkUrl.setText(meowData.rec_url);

        configureActionBarWithMeow(meowData, barType);
        configureViewWithText(meowData);

        configureMeowQuoteView(meowData.text);
    }

    @Override
    public void onItemViewClick() {
        // The web view opens only when mBlankView is null or not clickable; otherwise this method
        // does nothing.
        if (mBlankView == null || !mBlankView.isClickable()) {
            MONORouter.startWebViewDispatchByMeow(getContext(), mMeow);
        }
    }
}
