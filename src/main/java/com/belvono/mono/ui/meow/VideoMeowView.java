/*
 * Renders a video-type Meow item as a card that plays its video inline through the shared
 * PIPVideoView player. inflateMeowView builds the views and sizes the cover and video frames.
 * bindMeowData must come after it, since it fills those views for the given bar type and then
 * attaches the tap handler to the play button. A single tap calls playVideo, after a confirmation
 * dialog when on mobile data. playVideo clears the shared player and attaches it inside
 * mVideoFrame. update hands that same frame and URL back to the shared player when the list needs
 * it.
 */
package com.belvono.mono.ui.meow;

import android.content.Context;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.ui.tabMono.view.PIPVideoView;
import com.belvono.mono.util.DialogUtil;
import com.belvono.mono.util.NetUtil;
import com.belvono.mono.util.ViewUtil;

public class VideoMeowView extends SimpleMeowView implements View.OnClickListener {

    private View mPlayVideoButton;
    private FrameLayout mVideoFrame;

    private TextView mTimeView;
    private TextView mVideoTime;
    private LinearLayout mVideoInfo;

    private RelativeLayout mTimeTopView;
    private ImageView mTopMeowIcon;
    private TextView mTopMeowTitle;
    private LinearLayout mMeowCategory;
    private TextView mCategoryText;
    private ImageView mProgramIcon;

    /**
     * Created once, on the first bind with a non-null mMeow, and reused on later binds. Its
     * listener reads mMeow at tap time, so it always acts on the item bound last.
     */
    private GestureDetector mPlayGestureDetector;

    public VideoMeowView(Context context) {
        super(context);
    }

    @Override
    public void inflateMeowView(int barType) {
        setContentView(R.layout.view_meow_layout_video);

        FrameLayout coverFrame = (FrameLayout) findViewById(R.id.meow_view_cover_frame);
        mPlayVideoButton = findViewById(R.id.video_image);
        mVideoFrame = (FrameLayout) findViewById(R.id.up_half_frame);
        mTimeView = (TextView) findViewById(R.id.meow_create_time);
        mVideoTime = (TextView) findViewById(R.id.videoTime);
        mVideoInfo = (LinearLayout) findViewById(R.id.video_info);
        mVideoInfo.setOnClickListener(this);
        mTimeTopView = (RelativeLayout) findViewById(R.id.top_time_view);
        mTopMeowIcon = (ImageView) findViewById(R.id.icon_top_meow);
        mTopMeowTitle = (TextView) findViewById(R.id.title_top_meow);
        mMeowCategory = (LinearLayout) findViewById(R.id.meow_category);
        mProgramIcon = (ImageView) findViewById(R.id.icon_meow_program);
        mCategoryText = (TextView) findViewById(R.id.meow_category_text);

        // One LayoutParams object is set on both the cover frame and the video frame, so both get
        // the computed height. The detail-mode margin set below changes that same shared object.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) coverFrame.getLayoutParams();
        layoutParams.height = ViewUtil.pxByWidthFromDimension(getContext(), R.dimen.article_cover_height_proportion);
        coverFrame.setLayoutParams(layoutParams);
        mVideoFrame.setLayoutParams(layoutParams);

        // Swallow touches while a video is attached to the frame
        mVideoFrame.setOnTouchListener((v, event) -> {
            // Once the player has added a child to the frame, returning true consumes touches
            // here. While the frame is empty, returning false lets them pass through.
            if (mVideoFrame.getChildCount() > 0) {
                return true;
            }
            return false;
        });

        // Only in detail mode are the frames pushed down 60 dp and the author bar inflated. Every
        // bar type gets the action bar.
        if (barType == Meow.VIEW_BAR_TYPE_DETAIL){
            layoutParams.setMargins(0, ViewUtil.dpToPx(60), 0, 0);
            this.inflateMeowAuthorInfoBarView();
        }

        this.inflateMeowActionBarView(barType, this);
    }

    @Override
    public void bindMeowData(Meow bindMeow, int barType) {
        mMeow = bindMeow;

        // The detail author bar exists only if inflateMeowView ran with the detail type, so bind
        // with the same barType that was used at inflate.
        if (barType == Meow.VIEW_BAR_TYPE_DETAIL){
            this.bindMeowAuthorInfoBarData(bindMeow);
        }else{
            this.configureInfoBarWithData(bindMeow, barType);
        }

        // Views are reused across items, so the top icon and title are reset to GONE first and
        // shown again only for a top Meow. This stops them leaking from an earlier item.
        if (barType == Meow.VIEW_BAR_TYPE_GROUP){
            mTimeTopView.setVisibility(VISIBLE);
            mMeowCategory.setVisibility(VISIBLE);
            mTopMeowIcon.setVisibility(GONE);
            mTopMeowTitle.setVisibility(GONE);
            if (bindMeow.isTopMeow){
                mTopMeowIcon.setVisibility(VISIBLE);
                mTopMeowTitle.setVisibility(VISIBLE);
            }
            // create_time is in seconds and is multiplied by 1000L in long arithmetic. For example
            // 1,600,000,000 s becomes 1,600,000,000,000 ms, which would not fit in an int.
            String formatTime = DateUtil.formatTwoDistance(bindMeow.create_time * 1000L, System.currentTimeMillis());
            mTimeView.setText(String.format("%s 发布", formatTime));

            // Label precedence: a program title, shown with the program icon, then "#" plus the
            // category name, then the fixed "#其他" fallback. The icon is hidden first so a reused
            // view does not keep it.
            mProgramIcon.setVisibility(GONE);
            if (bindMeow.program != null && bindMeow.program.title != null){
                mCategoryText.setText(bindMeow.program.title);
                mProgramIcon.setVisibility(VISIBLE);
            } else if (bindMeow.category != null && bindMeow.category.name != null){
                mCategoryText.setText(String.format("#%s", bindMeow.category.name));
            } else {
                mCategoryText.setText("#其他");
            }

            this.configureCategoryUXEvent(mMeowCategory);

        }else{
            mTimeTopView.setVisibility(GONE);
            mMeowCategory.setVisibility(GONE);
        }

        // The duration label stays hidden unless video_duration is above zero. Seconds are scaled
        // to milliseconds for the formatter, so 95 becomes 95000.
        mVideoTime.setVisibility(GONE);
        if (bindMeow.video_duration > 0){
            mVideoTime.setVisibility(VISIBLE);
            mVideoTime.setText(DateUtil.getFormatDurationTime(bindMeow.video_duration * 1000));
        }
        this.configureViewWithText(bindMeow);
        this.configureActionBarWithMeow(bindMeow, barType);
        // Runs last, once mMeow is set. Only the first bind actually creates the detector and
        // listener.
        this.configPlayVideoTouchEvent();
    }

    private void configPlayVideoTouchEvent(){
        if (mMeow != null && mPlayGestureDetector == null){
            mPlayGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener(){
                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true from onDown keeps the detector tracking the gesture, so it
                    // can later report onSingleTapUp.
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Taps do nothing until getMonoMeowUrl returns a non-empty string.
                    if (mMeow != null && !TextUtils.isEmpty(mMeow.getMonoMeowUrl())){
                        if (NetUtil.isMobile(getContext())){

                            // On mobile data, the positive button plays the video and the negative
                            // button does nothing.
                            DialogUtil.showGPRSFlowTips(getContext(),

                                    (dialog, which) -> playVideo(),

                                    (dialog, which) -> {
                                    });
                        }else{
                            playVideo();
                        }
                    }
                    return true;
                }
            });

            // Always returns true, so every touch on the play button goes only to the gesture
            // detector.
            mPlayVideoButton.setOnTouchListener((v, event) -> {
                mPlayGestureDetector.onTouchEvent(event);
                return true;
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.video_info) {
            this.onItemViewClick();
        }
    }

    /**
     * destroy runs before setMeow and addVideoView so the shared player drops whatever it held
     * before attaching this item. A detail-view event is then reported with this Meow's id.
     */
    final void playVideo() {

        PIPVideoView pipVideoView = PIPVideoView.getInstance(getContext());
        pipVideoView.destroy();
        pipVideoView.setMeow(mMeow);
        pipVideoView.addVideoView(mVideoFrame, mMeow.getVideoMeowUrl());
        PackageReadProgress.reportDetailViewEvent(String.valueOf(mMeow.id), mMeow.getMeowShareType());
    }

    /**
     * Returns null until a Meow has been bound.
     */
    public String getVideoMeowUrl(){
        if (mMeow != null){
            return mMeow.getVideoMeowUrl();
        } else {
            return null;
        }
    }

    @Override
    public void update() {
        // Does nothing before inflate and bind have set both the frame and the Meow.
        if (mVideoFrame != null && mMeow != null){
            PIPVideoView.getInstance(getContext()).updateListItemWindowView(mVideoFrame, mMeow.getVideoMeowUrl());
        }
    }

    @Override
    public void onItemViewClick() {
        // Registers this card as the clicked video view before the superclass handles the click.
        PIPVideoView.getInstance(getContext()).setClickVideoView(this);
        super.onItemViewClick();
    }


}
