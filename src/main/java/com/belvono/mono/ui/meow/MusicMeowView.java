/*
 * Shows a music meow: inflateMeowView sets up the music layout, sizes the cover frame and places
 * an unconfigured MusicControlView inside it, and bindMeowData later fills in the text, header and
 * action bar and hands the meow to that control view. The detail type adds top margin and an
 * author bar, and the group type shows a header with a top-meow badge, relative time and program
 * or category. inflateMeowView must run before bindMeowData, because the fields used there are
 * found during inflation.
 */
package com.belvono.mono.ui.meow;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.Meow;
import com.belvono.mono.util.ViewUtil;

public class MusicMeowView extends SimpleMeowView {

    private TextView mTimeView;
    private RelativeLayout mTimeTopView;

    private ImageView mTopMeowIcon;
    private TextView mTopMeowTitle;

    private LinearLayout mMeowCategory;
    private ImageView mProgramIcon;
    private TextView mCategoryText;

    private MusicControlView mMusicControlView;

    private FrameLayout mCoverFrame;

    public MusicMeowView(Context context) {
        super(context);
    }

    @Override
    public void inflateMeowView(int type) {
        setContentView(R.layout.view_meow_layout_music);

        mCoverFrame = (FrameLayout) findViewById(R.id.meow_view_cover_frame);

        mTimeView = (TextView) findViewById(R.id.meow_create_time);
        mTimeTopView = (RelativeLayout) findViewById(R.id.top_time_view);
        mTopMeowIcon = (ImageView) findViewById(R.id.icon_top_meow);
        mTopMeowTitle = (TextView) findViewById(R.id.title_top_meow);

        mMeowCategory = (LinearLayout) findViewById(R.id.meow_category);
        mProgramIcon = (ImageView) findViewById(R.id.icon_meow_program);
        mCategoryText = (TextView) findViewById(R.id.meow_category_text);

        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) mCoverFrame.getLayoutParams();
        // The cover height comes from the screen width scaled by a dimension-resource proportion,
        // so the cover keeps its aspect ratio on every screen.
        layoutParams.height = ViewUtil.pxByWidthFromDimension(getContext(), R.dimen.article_cover_height_proportion);
        mCoverFrame.setLayoutParams(layoutParams);

        if (type == Meow.VIEW_BAR_TYPE_DETAIL) {
            // The 60 dp top margin is set on the same params object already handed to the frame,
            // making room above the cover for the author bar that detail views inflate.
            layoutParams.setMargins(0, ViewUtil.dpToPx(60), 0, 0);
            inflateMeowAuthorInfoBarView();
        }

        inflateMeowActionBarView(type, this);

        inflateMusicControlView(mCoverFrame);
    }

    /**
     * The control view is created on first use, inflated and added to the cover frame; it stays
     * unconfigured until bindMeowData passes it a meow.
     */
    private void inflateMusicControlView(FrameLayout musicViewContainer) {
        if (mMusicControlView == null)
            mMusicControlView = new MusicControlView(getContext());

        mMusicControlView.inflaterControlView();

        musicViewContainer.addView(mMusicControlView);
    }

    @Override
    public void bindMeowData(Meow meow, int type) {
        mMeow = meow;

        // Detail views fill the author bar inflated for them; all other types use the shared info
        // bar.
        if (type == Meow.VIEW_BAR_TYPE_DETAIL) {
            bindMeowAuthorInfoBarData(meow);
        } else {
            configureInfoBarWithData(meow, type);
        }

        if (type == Meow.VIEW_BAR_TYPE_GROUP) {
            mTimeTopView.setVisibility(VISIBLE);
            mMeowCategory.setVisibility(VISIBLE);
            // The top icons are shown only for a top meow and hidden otherwise.
            if (meow.isTopMeow) {
                mTopMeowIcon.setVisibility(VISIBLE);
                mTopMeowTitle.setVisibility(VISIBLE);
            } else {
                mTopMeowIcon.setVisibility(GONE);
                mTopMeowTitle.setVisibility(GONE);
            }
            // The 1000L literal makes the product a long, so a create_time of 1600000000 becomes
            // 1600000000000 ms without int overflow.
            String time = DateUtil.formatTwoDistance(meow.create_time * 1000L, System.currentTimeMillis());
            mTimeView.setText(time + " 发布");

            // The label uses the program title if there is one, otherwise the category name
            // prefixed with "#", otherwise a fixed fallback; the program icon shows only in the
            // first case.
            if (meow.program != null && meow.program.title != null) {
                mCategoryText.setText(meow.program.title);
                mProgramIcon.setVisibility(VISIBLE);
            } else if (meow.category != null && meow.category.name != null) {
                mCategoryText.setText("#" +meow.category.name);
                mProgramIcon.setVisibility(GONE);
            } else {
                mCategoryText.setText("#其他");
                mProgramIcon.setVisibility(GONE);
            }

            configureCategoryUXEvent(mMeowCategory);
        } else {
            mTimeTopView.setVisibility(GONE);
            mMeowCategory.setVisibility(GONE);
        }

        configureViewWithText(meow);
        configureActionBarWithMeow(meow, type);

        // Runs last so the control bar is bound to the same meow the rest of the view now shows.
        configureMusicControlView(meow);
    }

    private void configureMusicControlView(Meow meow) {
        // Guarded because the control view exists only after inflateMeowView has run.
        if (mMusicControlView != null)
            mMusicControlView.configureMusicControlView(meow);
    }
}
