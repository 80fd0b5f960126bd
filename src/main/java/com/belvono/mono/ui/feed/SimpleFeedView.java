/*
 * Renders a meow as a horizontal feed row: an image sized from the screen width, a title, a group
 * name, and a type-specific overlay showing video length, song length or picture count.
 * Construction inflates the layout, then initMeowView caches the child views and computes the
 * image size. bindFeedData fills those views and can be called again for each new meow, because it
 * clears the previous overlay first. Clicking the row opens either the comment page or a web view,
 * depending on the bound meow's type.
 */
package com.belvono.mono.ui.feed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.comment.activity.MeowDetailActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.helper.GifImageViewLoader;
import com.belvono.mono.util.ImageUtils;

import java.util.Locale;

import pl.droidsonroids.gif.GifImageView;

/**
 * Simple feed view;
 */
public class SimpleFeedView extends LinearLayout implements View.OnClickListener {
    /**
     * Last bound meow. It stays null until bindFeedData receives non-null data, and onClick does
     * nothing while it is null.
     */
    protected Meow               mMeow;

    protected FrameLayout mFeedImageLayout;
    protected ImageView          mImageView;
    protected GifImageView mGifImageView;
    protected TextView mFeedTitle;
    protected TextView mFeedAuthor;

    /**
     * Image size in pixels, fixed at construction from the display width and reused for every
     * image or GIF request.
     */
    private int mMeowWidth;
    private int mMeowHeight;

    /**
     * Simple feed view;
     * @param context current context
     */
    public SimpleFeedView(Context context) {
        this(context, null);
    }

    /**
     * Simple feed view;
     * @param context current context
     * @param attrs attribute set.
     */
    public SimpleFeedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Simple feed view;
     * @param context current context
     * @param attrs attribute set.
     * @param defStyle define style; 0 indicate empty style.
     */
    public SimpleFeedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Setup view
        setWillNotDraw(false);
        setOrientation(LinearLayout.HORIZONTAL);

        // Set layout
        setContentView(R.layout.view_simple_feed_meow);

        // Must run after setContentView, because it looks up the children that the inflation has
        // just added.
        this.initMeowView();
    }

    /**
     * Bind recommend meow data to feed view.
     * @param data target data.
     */
    public void bindFeedData(Meow data) {
        // Null data is ignored, so whatever was bound before stays on screen.
        if (data != null) {
            mMeow = data;
            setOnClickListener(this);
            // Clears the overlay inflated by a previous binding, so a reused row never shows two
            // overlays.
            mFeedImageLayout.removeAllViews();
            int meowViewType = mMeow.getMeowViewType();
            if (meowViewType == Meow.VIDEO_MEOW) {
                // View.inflate with a parent attaches the overlay inside mFeedImageLayout, so the
                // findViewById just below finds its label through this view.
                View.inflate(getContext(), R.layout.view_simple_feed_video, mFeedImageLayout);
                TextView videoTime = findViewById(R.id.video_time);
                if (videoTime != null) {
                    // The duration is multiplied by 1000 before formatting. If the formatted
                    // result is empty, the label keeps its layout text.
                    String videoTimeStr = DateUtil.getFormatDurationTime(mMeow.video_duration * 1000);
                    if (!TextUtils.isEmpty(videoTimeStr)) {
                        videoTime.setText(videoTimeStr);
                    }
                }
            } else if (meowViewType == Meow.MUSIC_MEOW) {
                View.inflate(getContext(), R.layout.view_simple_feed_song, mFeedImageLayout);
                TextView songTime = findViewById(R.id.song_time);
                if (songTime != null) {
                    String songTimeStr = DateUtil.getFormatDurationTime(mMeow.music_duration * 1000);
                    if (!TextUtils.isEmpty(songTimeStr)) {
                        songTime.setText(songTimeStr);
                    }
                }
            } else if (meowViewType == Meow.GALLERY_MEOW || meowViewType == Meow.PICS_MEOW) {
                // Gallery meows count images and picture meows count pics. A null or empty array
                // leaves the count at 0, and then no overlay is added.
                int imgCount = 0;
                if (meowViewType == Meow.GALLERY_MEOW) {
                    if (mMeow.images != null && mMeow.images.length > 0) {
                        imgCount = mMeow.images.length;
                    }
                } else {
                    if (mMeow.pics != null && mMeow.pics.length > 0) {
                        imgCount = mMeow.pics.length;
                    }
                }
                if (imgCount > 0) {
                    View.inflate(getContext(), R.layout.view_simple_feed_gallery, mFeedImageLayout);
                    TextView imgCountTextView = findViewById(R.id.image_count);
                    if (imgCountTextView != null) {
                        // The locale is fixed, so the count is formatted the same way on every
                        // device; 3 pictures put 3 into the count pattern.
                        imgCountTextView.setText(String.format(Locale.CHINA, "%d张图", imgCount));
                    }
                }
            }
            // Exactly one of the GIF view and the static image view is shown per binding. GIFs
            // load through the shared loader keyed by the meow id; other images load at the fixed
            // size into mImageView.
            ImageSubject imgSubject = mMeow.getMeowPicSubject();
            if (ImageUtils.isGif(imgSubject)) {
                mGifImageView.setVisibility(VISIBLE);
                mImageView.setVisibility(GONE);
                GifImageViewLoader.sharedLoader(getContext())
                        .loadGifImageToView(
                                mGifImageView, String.valueOf(mMeow.id), imgSubject.gifURLBySize(mMeowWidth, mMeowHeight));
            } else {
                mGifImageView.setVisibility(GONE);
                mImageView.setVisibility(VISIBLE);
                imgSubject.displayImageBySize(mImageView, mMeowWidth, mMeowHeight);
            }
            // set content
            String title = mMeow.getMeowText();
            // An empty title or a null group leaves the previous text in place instead of clearing
            // it.
            if (!TextUtils.isEmpty(title)) {
                mFeedTitle.setText(title);
            }
            // set author
            Group group = mMeow.group;
            if (group != null) {
                mFeedAuthor.setText(group.name);
            }
        }
    }

    private void initMeowView() {
        mFeedImageLayout = findViewById(R.id.feed_image_layout);
        // init image view
        mImageView = findViewById(R.id.feed_image);
        mGifImageView = findViewById(R.id.feed_gif_image);
        // init title view
        mFeedTitle = findViewById(R.id.feed_title);
        mFeedAuthor = findViewById(R.id.feed_author);
        FrameLayout imgLayout = findViewById(R.id.image_layout);
        // set image view size
        // 256 / 750 , 176 / 256
        mMeowWidth = (int) ((double) getResources().getDisplayMetrics().widthPixels * 0.3413333333333333);
        mMeowHeight = (int) (mMeowWidth * 0.6875);
        // The container is sized to the same numbers used for image requests, so a loaded image
        // matches its frame.
        imgLayout.setLayoutParams(new LinearLayout.LayoutParams(mMeowWidth, mMeowHeight));
    }

    /**
     * Attaches the inflated layout to this view (attachToRoot true), so its children become this
     * row's children.
     */
    public void setContentView(int resourceId) {
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(resourceId, this, true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The background colour is reapplied every time the row is attached to a window.
        setBackgroundColor(Color.parseColor("#F7F7F7"));
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        if (mMeow != null) {
            // Routing reads the raw meow_type field, not the getMeowViewType value that
            // bindFeedData uses.
            int meowType = mMeow.meow_type;
            // these types open the comment page, all others go to the web view
            if (meowType == Meow.NORMAL_MEOW || meowType == Meow.PICS_MEOW || meowType == Meow.DAILY_MEOW) {
                MeowDetailActivity.launchMeowCommentActivity(context, mMeow, false);
            } else {
                MONORouter.startWebViewDispatchByMeow(context, mMeow);
            }
        }
    }
}
