/*
 * Plays one video full screen with the ijkplayer view, taking the video path and the page URL it
 * came from as intent extras. onCreate loads the native player, reads the extras and wires the
 * view, its controller and the player callbacks; onStart then sets the path and starts playback.
 * Pause and resume follow the activity lifecycle, and onDestroy stops and releases the player. A
 * playback error posts OnPlayVideoErrorEvent carrying the page URL, so a web tab showing that page
 * can react, and then closes the screen; completion, the controller's close button and back all
 * close it at once.
 */
package com.belvono.mono.ui.article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.belvono.mono.R;
import com.belvono.mono.model.event.OnPlayVideoErrorEvent;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.video.IjkVideoView;
import com.belvono.mono.ui.video.MonoMediaController;
import com.belvono.mono.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class WebFullScreenVideoActivity extends BaseActivity implements IMediaPlayer.OnPreparedListener,
        View.OnClickListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener {
    private String mWebUrl;
    private String mVideoPath;
    private IjkVideoView mVideoView;
    private FrameLayout mProgressLayout;

    /**
     * The extra keys here must match the ones read back in onCreate; a null or empty video path
     * makes onStart close the screen straight away.
     */
    public static void launchFullScreenVideoActivity(Context context, String webUrl, String videoPath) {
        Intent intent = new Intent(context, WebFullScreenVideoActivity.class);
        intent.putExtra("video_path", videoPath);
        intent.putExtra("web_url", webUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fullscreen_video_layout);

        // The native libraries must be loaded before the video view creates a player.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        Intent intent = getIntent();
        mWebUrl = intent.getStringExtra("web_url");
        mVideoPath = intent.getStringExtra("video_path");

        mVideoView = (IjkVideoView) findViewById(R.id.video_view);
        mVideoView.setOnPreparedListener(this);
        mProgressLayout = (FrameLayout) findViewById(R.id.progress_layout);

        // The controller's close button reports to onClick, which routes to onBackPressed.
        MonoMediaController controller = new MonoMediaController(this, false);
        controller.setOnCloseListener(this);

        mVideoView.setMediaController(controller);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnCompletionListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs every time the activity returns to the foreground, so the path is set and
        // playback started again each time.
        if (!TextUtils.isEmpty(mVideoPath)) {
            mVideoView.setVideoPath(mVideoPath);
            mVideoView.start();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mVideoView != null) {
            mVideoView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown errors are swallowed so that super.onDestroy is still reached.
        try {
            if (mVideoView != null) {
                mVideoView.stopPlayback();
                mVideoView.release(true);
                mVideoView.stopBackgroundPlay();
            }
            IjkMediaPlayer.native_profileEnd();
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        popOutActivity(this);
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // The loading overlay stays up for one second after the player is prepared before it is
        // hidden.
        new Handler().postDelayed(() -> {
            mProgressLayout.setVisibility(View.GONE);
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // The message tells the user that playback failed and to play the video in the browser;
        // returning true marks the error as handled, and closing is delayed one second so the
        // toast is seen.
        ToastUtil.showLongMessage(this, "播放失败，请在浏览器中播放");
        EventBus.getDefault().post(new OnPlayVideoErrorEvent(mWebUrl));
        new Handler().postDelayed(this::onBackPressed, 1000);
        return true;
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        // Completion closes the screen by the same path as the back key.
        onBackPressed();
    }
}
