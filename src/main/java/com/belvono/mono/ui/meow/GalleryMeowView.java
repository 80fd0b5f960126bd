/*
 * Renders a gallery meow like an article card, adding an image-count badge over the cover. In
 * group listings it shows the time header, pinned badge and category chip. In detail it shows the
 * author info bar and a 60 dp cover margin. Each bind resets the program icon before deciding its
 * visibility, so a reused view does not keep state from an earlier meow.
 */
package com.belvono.mono.ui.meow;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.Meow;
import com.belvono.mono.util.ViewUtil;

import java.util.Locale;

public class GalleryMeowView extends SimpleMeowView {

    private RelativeLayout mTimeTopView;
    private ImageView mTopMeowIcon;
    private TextView mTopMeowTitle;
    private TextView mTimeView;

    private LinearLayout mAlbumCountLayout;
    private TextView mAlbumCount;

    private LinearLayout mMeowCategory;
    private ImageView mProgramIcon;
    private TextView mCategoryText;

    public GalleryMeowView(Context context) {
        super(context);
    }

    @Override
    public void inflateMeowView(int barType) {
        setContentView(R.layout.view_meow_layout_gallery);

        FrameLayout coverView = (FrameLayout) findViewById(R.id.meow_view_cover_frame);
        mTimeTopView = (RelativeLayout) findViewById(R.id.top_time_view);
        mTopMeowIcon = (ImageView) findViewById(R.id.icon_top_meow);
        mTopMeowTitle = (TextView) findViewById(R.id.title_top_meow);
        mTimeView = (TextView) findViewById(R.id.meow_create_time);

        mAlbumCountLayout = (LinearLayout) findViewById(R.id.album_count_layout);
        mAlbumCount = (TextView) findViewById(R.id.album_count);

        mMeowCategory = (LinearLayout) findViewById(R.id.meow_category);
        mProgramIcon = (ImageView) findViewById(R.id.icon_meow_program);
        mCategoryText = (TextView) findViewById(R.id.meow_category_text);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) coverView.getLayoutParams();
        // The cover height is derived from a width-proportional dimension, the same one the
        // article card uses.
        params.height = ViewUtil.pxByWidthFromDimension(getContext(), R.dimen.article_cover_height_proportion);
        coverView.setLayoutParams(params);

        // In detail, the margin is set on the params object already applied to the cover, and the
        // author bar is inflated.
        if (barType == Meow.VIEW_BAR_TYPE_DETAIL) {
            params.setMargins(0, ViewUtil.dpToPx(60), 0, 0);
            inflateMeowAuthorInfoBarView();
        }

        inflateMeowActionBarView(barType, this);
    }

    @Override
    public void bindMeowData(Meow meow, int barType) {
        mMeow = meow;

        // set data
        if (barType == Meow.VIEW_BAR_TYPE_DETAIL) {
            bindMeowAuthorInfoBarData(meow);
        } else {
            configureInfoBarWithData(meow, barType);
        }

        if (barType == Meow.VIEW_BAR_TYPE_GROUP) {
            mTimeTopView.setVisibility(View.VISIBLE);
            mMeowCategory.setVisibility(View.VISIBLE);

            // The top badge is hidden first and shown again only for pinned meows.
            mTopMeowIcon.setVisibility(View.GONE);
            mTopMeowTitle.setVisibility(View.GONE);
            if (meow.isTopMeow) {
                mTopMeowIcon.setVisibility(View.VISIBLE);
                mTopMeowTitle.setVisibility(View.VISIBLE);
            }

            // Seconds are converted to milliseconds with a long multiplier, so large timestamps do
            // not overflow int.
            String timeStr = DateUtil.formatTwoDistance(meow.create_time * 1000L, System.currentTimeMillis());
            mTimeView.setText(String.format("%s 发布", timeStr));

            // The icon is hidden first and shown only when the program title becomes the label;
            // the category and fallback labels leave it hidden.
            mProgramIcon.setVisibility(View.GONE);
            if (meow.program != null && meow.program.title != null) {
                mCategoryText.setText(meow.program.title);
                mProgramIcon.setVisibility(View.VISIBLE);
            }
            else if (meow.category != null && meow.category.name != null) {
                mCategoryText.setText("#" + meow.category.name);
            } else {
                mCategoryText.setText("#其他");
            }

            configureCategoryUXEvent(mMeowCategory);

        } else {
            mTimeTopView.setVisibility(View.GONE);
            mMeowCategory.setVisibility(View.GONE);
        }

        // set image count
        if (meow.images != null && meow.images.length > 0) {
            mAlbumCountLayout.setVisibility(View.VISIBLE);
            mAlbumCount.setText(String.format(Locale.CHINA, "%d张图", meow.images.length));
        } else {
            mAlbumCountLayout.setVisibility(View.GONE);
        }


        // text
        configureViewWithText(meow);

        // action bar icon
        configureActionBarWithMeow(meow, barType);
    }
}
