/*
 * Renders an article meow: a cover frame whose height comes from a width-proportional dimension,
 * an action bar, text and a quote. In group listings it adds a time header with a pinned badge and
 * a category chip; in detail it adds an author info bar. inflateMeowView must run before
 * bindMeowData, which uses the child views it looks up. A meow without a thumb is not bound and
 * the root view is hidden.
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

public class ArticleMeowView extends SimpleMeowView {

    private RelativeLayout mTimeTopView;
    private ImageView mTopMeowIcon;
    private TextView mTopMeowTitle;
    private TextView mTimeView;

    private LinearLayout mMeowCategory;
    private ImageView mProgramIcon;
    private TextView mCategoryText;

    public ArticleMeowView(Context context) {
        super(context);
    }

    @Override
    public void inflateMeowView(int barType) {
        setContentView(R.layout.view_meow_layout_article);

        FrameLayout coverView = (FrameLayout) findViewById(R.id.meow_view_cover_frame);
        mTimeTopView = (RelativeLayout) findViewById(R.id.top_time_view);
        mTopMeowIcon = (ImageView) findViewById(R.id.icon_top_meow);
        mTopMeowTitle = (TextView) findViewById(R.id.title_top_meow);
        mTimeView = (TextView) findViewById(R.id.meow_create_time);

        mMeowCategory = (LinearLayout) findViewById(R.id.meow_category);
        mProgramIcon = (ImageView) findViewById(R.id.icon_meow_program);
        mCategoryText = (TextView) findViewById(R.id.meow_category_text);

        // The detail-only margin below is set on this same params object after it has already been
        // passed to setLayoutParams.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) coverView.getLayoutParams();
        params.height = ViewUtil.pxByWidthFromDimension(getContext(), R.dimen.article_cover_height_proportion);
        coverView.setLayoutParams(params);

        // The detail layout shifts the cover down by 60 dp and adds the author bar in place of the
        // usual info bar.
        if (barType == Meow.VIEW_BAR_TYPE_DETAIL) {
            params.setMargins(0, ViewUtil.dpToPx(60), 0, 0);
            inflateMeowAuthorInfoBarView();
        }

        // The action bar is attached directly to this view.
        inflateMeowActionBarView(barType, this);
    }

    @Override
    public void bindMeowData(Meow meow, int barType) {
        mMeow = meow;

        // A missing thumb skips all binding and hides getRootView() instead.
        if (meow.thumb != null) {
            // set data
            if (barType == Meow.VIEW_BAR_TYPE_DETAIL) {
                bindMeowAuthorInfoBarData(meow);
            } else
                configureInfoBarWithData(meow, barType);

            if (barType == Meow.VIEW_BAR_TYPE_GROUP) {
                mTimeTopView.setVisibility(View.VISIBLE);
                mMeowCategory.setVisibility(View.VISIBLE);

                if (meow.isTopMeow) {
                    mTopMeowIcon.setVisibility(View.VISIBLE);
                    mTopMeowTitle.setVisibility(View.VISIBLE);
                }

                // create_time is in seconds; multiplying by the long 1000L gives milliseconds
                // without int overflow. Example: 1,700,000,000 × 1000 exceeds the int range.
                String timeStr = DateUtil.formatTwoDistance(meow.create_time * 1000L, System.currentTimeMillis());
                mTimeView.setText(timeStr + " 发布");

                // The label is chosen in order: the program title with its icon, then "#" plus the
                // category name, then a fixed fallback tag.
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

            // action bar icon
            configureActionBarWithMeow(meow, barType);

            // text
            configureViewWithText(meow);

            // quote
            configureMeowQuoteView(meow.intro);

        } else {
            getRootView().setVisibility(View.GONE);
        }
    }
}
