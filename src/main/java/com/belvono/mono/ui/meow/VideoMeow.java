/*
 * Shows a video meow as a 16:9 cover with an optional duration label; tapping the play button
 * plays the video inline in mVideoFrame through the shared PIPVideoView instance. inflateMeowView
 * sizes the cover and finds the views. bindMeowData fills them and then sets up the play gesture,
 * which needs a bound meow. Tapping the video info area calls onItemViewClick, which first
 * registers this card with the shared player, and update re-points that player at this card's
 * frame.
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
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.ui.tabMono.view.PIPVideoView;
import com.belvono.mono.util.DialogUtil;
import com.belvono.mono.util.NetUtil;
import com.belvono.mono.util.ViewUtil;

public class VideoMeow extends BaseMeowView implements View.OnClickListener {

    /**
     * Created on the first bind that has a meow and reused afterwards; its listener reads mMeow at
     * tap time.
     */
    private GestureDetector mPlayGestureDetector;
    /**
     * Cover size in pixels from inflation, passed to the thumbnail loader; protected so that
     * subclasses can read it.
     */
    protected int mWidth;
    protected int mHeight;
    private FrameLayout mVideoFrame;
    private View mPlayVideoButton;

    protected TextView mVideoTime;

    public VideoMeow(Context context) {
        super(context);
    }

    @Override
    public void inflateMeowView(int type) {
        setContentView(R.layout.view_meow_layout_video);

        FrameLayout imageFrame = (FrameLayout) findViewById(R.id.meow_view_cover_frame);
        mPlayVideoButton = findViewById(R.id.video_image);
        mImageView = (ImageView) findViewById(R.id.meow_cover_image);
        mVideoFrame = (FrameLayout) findViewById(R.id.up_half_frame);
        mVideoTime = (TextView) findViewById(R.id.videoTime);
        LinearLayout videoInfo = (LinearLayout) findViewById(R.id.video_info);
        videoInfo.setOnClickListener(this);

        FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) imageFrame.getLayoutParams();

        // The box is 16:9 across the content width: with a width of 996 px, the height is 996 *
        // 0.5625 = 560.25, stored as 560.
        mWidth = getResources().getDisplayMetrics().widthPixels
                - ViewUtil.dpToPx(28);
        double v = mWidth * 0.5625;
        mHeight = (int) v;
        imageParams.width = mWidth;
        imageParams.height = mHeight;
        imageFrame.setLayoutParams(imageParams);

        // The video frame is given the same params object as the cover frame, so both frames have
        // one size and any later change to that object affects both.
        mVideoFrame.setLayoutParams(imageParams);

        // Touches are consumed only while a player view is attached to the frame.
        mVideoFrame.setOnTouchListener((view, event) -> mVideoFrame.getChildCount() > 0);

        inflateTopicMeowInfoBar();
        inflateMeowBlackActionBar();
    }

    @Override
    public void bindMeowData(Meow meow, int barType) {
        mMeow = meow;

        // With no thumb, the cover is left unchanged.
        if (meow.thumb != null) {
            configureMeowThumb(mImageView, meow.thumb, mWidth, mHeight);
        }

        configureInfoBar(meow, barType);
        configureActionBar(meow, barType);

        if (meow.video_duration > 0) {
            mVideoTime.setVisibility(VISIBLE);
            // The duration is in seconds and is converted to milliseconds for formatting, so 95
            // becomes 95000. A zero or negative duration hides the label.
            mVideoTime.setText(DateUtil.getFormatDurationTime(meow.video_duration * 1000));
        } else {
            mVideoTime.setVisibility(GONE);
        }

        configureViewWithText(meow);

        // Must run after mMeow is set, because configPlayVideoTouchEvent returns early when there
        // is no meow.
        configPlayVideoTouchEvent();
    }

    protected void configPlayVideoTouchEvent() {
        if (mMeow == null) {
            return;
        }
        if (mPlayGestureDetector == null) {
            mPlayGestureDetector = new GestureDetector(getContext(),
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onDown(MotionEvent e) {
                            return true;
                        }

                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {

                            // When shouldInterceptGotoMagazine(true) returns true, the tap is
                            // consumed and nothing is played.
                            if (shouldInterceptGotoMagazine(true)) {
                                return true;
                            }

                            // Playback needs a non-empty mono meow URL. On a mobile connection,
                            // playback waits for the positive action of the data-use dialog.
                            if (mMeow != null && !TextUtils.isEmpty(mMeow.getMonoMeowUrl())) {
                                if (NetUtil.isMobile(getContext())) {
                                    DialogUtil.showGPRSFlowTips(getContext(),
                                            (dialog, which) -> playVideo(),
                                            (dialog1, which1) -> {});
                                } else {
                                    playVideo();
                                }
                            }

                            return true;
                        }
                    });

            // Always returning true keeps every touch on the button for the detector.
            mPlayVideoButton.setOnTouchListener((v, event) -> {
                mPlayGestureDetector.onTouchEvent(event);
                return true;
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_info:
                onItemViewClick();
                break;
        }
    }

    private void playVideo() {
        PIPVideoView pipVideoView = PIPVideoView.getInstance(getContext());
        // Stops whatever the shared player was showing, then binds it to this meow and attaches it
        // to this card's frame; the detail-view report comes afterwards.
        pipVideoView.destroy();
        pipVideoView.setMeow(mMeow);
        pipVideoView.addVideoView(VideoMeow.this.mVideoFrame, mMeow.getVideoMeowUrl());

        PackageReadProgress.reportDetailViewEvent(String.valueOf(mMeow.id), mMeow.getMeowShareType());
    }

    public String getVideoMeowUrl() {
        // Null until a meow is bound.
        return mMeow != null ? mMeow.getVideoMeowUrl() : null;
    }

    @Override
    public void update() {
        // Does nothing before inflation or binding.
        if (mVideoFrame != null && mMeow != null) {
            PIPVideoView.getInstance(getContext())
                    .updateListItemWindowView(mVideoFrame, mMeow.getVideoMeowUrl());
        }
    }

    @Override
    public void onItemViewClick() {
        // This card is registered as the clicked video view before the base class handles the
        // click.
        PIPVideoView.getInstance(getContext()).setClickVideoView(this);
        super.onItemViewClick();
    }

}
