package com.belvono.mono.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.belvono.mono.R;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.spalsh.SplashScreenActivity;

/**
 * Plays the welcome video. On a first launch it then hands back to the splash screen as the
 * welcome flow, which registers the device and opens the main screen. Watched again from the
 * settings, it just closes.
 */
public class WelcomeVideoActivity extends BaseActivity {

    private static final String EXTRA_FOR_REVIEW = "for_review";

    private VideoView mVideoView;
    private boolean mIsForReview;
    private boolean mIsDone;
    private int mPlayPosition;

    public static void startActionForReview(Activity activity) {
        Intent intent = new Intent(activity, WelcomeVideoActivity.class);
        intent.putExtra(EXTRA_FOR_REVIEW, true);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_video);

        mIsForReview = getIntent().getBooleanExtra(EXTRA_FOR_REVIEW, false);

        mVideoView = (VideoView) findViewById(R.id.welcome_video_view);
        // The video ends the screen when it completes, and so does a video that cannot play.
        mVideoView.setOnCompletionListener(mp -> onWelcomeDone());
        mVideoView.setOnErrorListener((mp, what, extra) -> {
            onWelcomeDone();
            return true;
        });
        mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.welcome_video));

        findViewById(R.id.btn_enter_mono).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWelcomeDone();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes where the video was paused; a fresh screen starts at 0.
        mVideoView.seekTo(mPlayPosition);
        mVideoView.start();
    }

    @Override
    protected void onPause() {
        mPlayPosition = mVideoView.getCurrentPosition();
        mVideoView.pause();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        onWelcomeDone();
    }

    /**
     * Runs once, whichever of completion, error, the enter button or back comes first.
     */
    private void onWelcomeDone() {
        if (mIsDone) {
            return;
        }
        mIsDone = true;
        mVideoView.stopPlayback();

        if (mIsForReview) {
            finish();
            overridePendingTransition(0, R.anim.fade_out);
        } else {
            Intent intent = new Intent(this, SplashScreenActivity.class);
            intent.putExtra("isWelcome", true);
            startActivity(intent);
            finish();
            overridePendingTransition(0, R.anim.mono_alpha);
        }
    }
}
