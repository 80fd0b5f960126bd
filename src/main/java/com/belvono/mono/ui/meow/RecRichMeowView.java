/*
 * Renders a recommended-link feed item that shows an image grid, a video cover with an in-place
 * player, or neither, plus the source site, URL and text. inflateMeowView must run before
 * bindMeowData: it finds the child views, sizes the cover and video frames, resolves the shared
 * margin and builds the GridLayout that each bind refills. For pictures, a builder chosen by image
 * count produces one GridLayout.LayoutParams per image, then the grid itself is sized, and touches
 * on any image go through one shared gesture detector that opens the gallery at the tapped index.
 * For video, a tap on the play button moves the shared picture-in-picture player into this item's
 * video frame, after a prompt when on a mobile network. Image loading and cancelling run through
 * inherited hooks, matching grid children to pictures by index and tagging GIF loads with the meow
 * id.
 */
package com.belvono.mono.ui.meow;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.helper.GifImageViewLoader;
import com.belvono.mono.ui.tabMono.view.PIPVideoView;
import com.belvono.mono.util.DialogUtil;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ImageUtils;
import com.belvono.mono.util.NetUtil;
import com.belvono.mono.util.ToastUtil;
import com.belvono.mono.util.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class RecRichMeowView extends SimpleMeowView implements View.OnClickListener, View.OnTouchListener {

    /**
     * Static, so every instance shares it; -1 means not yet read, and the first inflateMeowView
     * replaces it with the grid margin dimension in pixels.
     */
    private static int MARGIN = -1;
    /**
     * Half of MARGIN, truncated by integer division; used where two stacked cells split one margin
     * between them.
     */
    private static int HALF_MARGIN;
    private TextView mLinkName;
    private TextView mRecText;
    private TextView mLinkUrl;
    private FrameLayout mVideoFrame;
    private GridLayout mGridLayout = null;
    /**
     * Grid sizes are computed from the full display width, not from the measured width of this
     * view.
     */
    private int screenWidth;
    private FrameLayout mThumbFrame;
    /**
     * Built lazily by configureDetector and shared by all image cells; which cell was touched is
     * passed through mImageTag.
     */
    private GestureDetector mImageViewDetector;
    private GestureDetector mPlayGestureDetector;
    /**
     * Last value read from a touched cell's tag_pic_meow tag, which configureNinePicsGridView sets
     * to the cell's picture index.
     */
    private Object mImageTag;

    private FrameLayout mVideoImgFrame;
    private ImageView mRecVideoImage;
    private ImageView mVideoPlayBtn;

    public RecRichMeowView(Context context) {
        super(context);
    }

    @Override
    public void inflateMeowView(int viewType) {
        setContentView(R.layout.view_meow_layout_rec_rich);

        mLinkName = (TextView) findViewById(R.id.link_name);
        mLinkUrl = (TextView) findViewById(R.id.link_url);
        mRecText = (TextView) findViewById(R.id.meow_content_text);
        mVideoImgFrame = (FrameLayout) findViewById(R.id.meow_view_cover_frame);
        mRecVideoImage = (ImageView) findViewById(R.id.rec_video_cover_image);
        mThumbFrame = (FrameLayout) findViewById(R.id.thumb_frame);
        mVideoFrame = (FrameLayout) findViewById(R.id.up_half_frame);
        mVideoPlayBtn = (ImageView) findViewById(R.id.video_image);

        // The cast requires the cover frame's parent to be a FrameLayout; the same params object
        // is then given to both frames, so the cover and the video frame end up with the same
        // height.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mVideoImgFrame.getLayoutParams();
        layoutParams.height = ViewUtil.pxByWidthFromDimension(getContext(), R.dimen.article_cover_height_proportion);
        mVideoImgFrame.setLayoutParams(layoutParams);
        mVideoFrame.setLayoutParams(layoutParams);

        // Swallow touches on the frame while a video view is attached to it
        mVideoFrame.setOnTouchListener((v, event) -> mVideoFrame.getChildCount() > 0);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        // Only the first inflate in the process reads the dimension; later instances reuse the
        // cached static values.
        if (MARGIN < 0) {
            MARGIN = getResources().getDimensionPixelSize(R.dimen.item_grid_image_margin);
            HALF_MARGIN = MARGIN / 2;
        }
        // The grid is not attached here; configureNinePicsGridView inserts it into the thumb frame
        // on each picture bind.
        mGridLayout = new GridLayout(getContext());
        mGridLayout.setRowCount(2);
        // Three columns stay fixed; the row count is reset to 2 or 3 on every bind.
        mGridLayout.setColumnCount(3);

        inflateMeowActionBarView(viewType, this);
    }

    @Override
    public void bindMeowData(Meow meow, int viewType) {
        // Stored first because the gesture callbacks, playVideo and the loading hooks all read
        // mMeow rather than a parameter.
        mMeow = meow;

        // Pictures win over video: a meow carrying both link_pics and a video cover shows only the
        // grid.
        if (meow.link_pics != null && meow.link_pics.length > 0) {
            mThumbFrame.setVisibility(View.VISIBLE);
            mVideoImgFrame.setVisibility(View.GONE);
            configureNinePicsGridView(meow.link_pics);
        } else if (meow.link_video != null && meow.link_video.img != null) {
            mVideoImgFrame.setVisibility(View.VISIBLE);
            mThumbFrame.setVisibility(View.GONE);
            ImageLoaderHelper.loadNormalImage(meow.link_video.img.raw, mRecVideoImage);
            mRecText.setOnClickListener(this);
            mLinkUrl.setOnClickListener(this);
            // Only the video branch attaches click listeners to the text and URL, so in picture or
            // plain items those views do not route to onItemViewClick from here.
            configPlayVideoTouchEvent();
        } else {
            mVideoImgFrame.setVisibility(View.GONE);
            mThumbFrame.setVisibility(View.GONE);
        }

        configureInfoBarWithData(meow, viewType);

        mLinkName.setText(meow.source_site);
        mLinkUrl.setText(meow.rec_url);

        configureActionBarWithMeow(meow, viewType);
        configureViewWithText(meow);
    }

    /**
     * Runs once per view instance; because the listener reads the mMeow field, a recycled view
     * that is rebound plays the new meow without rebuilding the detector.
     */
    private void configPlayVideoTouchEvent() {
        if (mPlayGestureDetector == null) {
            mPlayGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true from onDown is what lets the detector keep tracking the
                    // gesture and later report onSingleTapUp.
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Playback needs both a meow URL and a non-empty video URL; otherwise the tap
                    // shows a message instead of playing.
                    if (mMeow != null && !TextUtils.isEmpty(mMeow.getMeowUrl()) && mMeow.link_video != null && !TextUtils.isEmpty(mMeow.link_video.video_url)) {
                        if (NetUtil.isMobile(getContext())) {
                            // On a mobile network the video starts only from the dialog's confirm
                            // button; the second listener does nothing, so dismissing leaves
                            // playback off.
                            DialogUtil.showGPRSFlowTips(getContext(), (dialogInterface, i) -> {
                                playVideo();
                            }, (dialogInterface, i) -> {
                            });
                        } else {
                            playVideo();
                        }
                    } else {
                        ToastUtil.showMessage(getContext(), "请打开详情页观看视频！");
                    }
                    return true;
                }
            });
            // The listener always returns true, consuming every event on the play button so it
            // never reaches the parent's click handling.
            mVideoPlayBtn.setOnTouchListener((v, event) -> {
                mPlayGestureDetector.onTouchEvent(event);
                return true;
            });
        }
    }

    /**
     * Uses the app-wide player instance: whatever it was playing is torn down before it is given
     * this meow and attached to this item's video frame, and only then is the view event reported.
     */
    final void playVideo() {
        PIPVideoView pipVideoView = PIPVideoView.getInstance(getContext());
        pipVideoView.destroy();
        pipVideoView.setMeow(mMeow);
        pipVideoView.addVideoView(mVideoFrame, mMeow.getVideoMeowUrl());
        PackageReadProgress.reportDetailViewEvent(String.valueOf(mMeow.id), mMeow.getMeowShareType());
    }

    /**
     * Returns null when no meow has been bound yet.
     */
    public String getVideoMeowUrl() {
        return mMeow != null ? mMeow.getVideoMeowUrl() : null;
    }

    @Override
    public void update() {
        // Does nothing until inflate and bind have both run; otherwise asks the shared player to
        // refresh its window for this frame and video URL.
        if (mVideoFrame != null && mMeow != null)
            PIPVideoView.getInstance(getContext()).updateListItemWindowView(mVideoFrame, mMeow.getVideoMeowUrl());
    }

    /**
     * Only called with at least one picture, as bindMeowData checks for an empty array; counts
     * above nine use the nine-cell layout and the loop below adds just the first nine.
     */
    private void configureNinePicsGridView(ImageSubject[] pics) {
        int count = pics.length;
        List<GridLayout.LayoutParams> layoutParams = new ArrayList<GridLayout.LayoutParams>(9);
        mGridLayout.removeAllViews();
        // Reset to 2 because an earlier bind of this recycled view may have left 3 rows.
        mGridLayout.setRowCount(2);

        if (count == 1) {
            addLayoutParamsForOneImage(layoutParams, pics[0]);
        } else if (count == 2) {
            addLayoutParamsForTwoImages(layoutParams);
        } else if (count == 3) {
            addLayoutParamsForThreeImages(layoutParams);
        } else if (count == 4) {
            addLayoutParamsForFourImages(layoutParams);
        } else if (count == 5) {
            addLayoutParamsForFiveImages(layoutParams);
        } else if (count == 6) {
            addLayoutParamsForSixImages(layoutParams);
        } else if (count == 7) {
            mGridLayout.setRowCount(3);
            addLayoutParamsForSevenImages(layoutParams);
        } else if (count == 8) {
            mGridLayout.setRowCount(3);
            addLayoutParamsForEightImages(layoutParams);
        } else {
            mGridLayout.setRowCount(3);
            addLayoutParamsForNineImages(layoutParams);
        }

        // The params list holds one entry per placed image in the same order, so
        // layoutParams.get(i) pairs picture i with its cell; the i <= 8 bound keeps the index
        // inside the nine entries that the largest layout builds.
        for (int i = 0; i < count && i <= 8; i++) {
            ImageSubject imageSubject = pics[i];
            ImageView imageView;
            if (ImageUtils.isGif(imageSubject)) {
                imageView = new GifImageView(getContext());
            } else {
                imageView = new ImageView(getContext());
            }
            imageView.setBackgroundColor(0x0C000000);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The picture index stored here is what onTouch hands to the gallery, and child order
            // also lets startImageLoading map child idx to link_pics[idx].
            imageView.setTag(R.id.tag_pic_meow, i);
            GridLayout.LayoutParams layout = layoutParams.get(i);
            imageView.setLayoutParams(layout);

            mGridLayout.addView(imageView);
            imageView.setOnTouchListener(this);
        }

        if (count == 1) {
            configureOneLayout(pics[0]);
        } else {
            configureLayout();
        }

        // Removing before adding avoids attaching the grid twice; index 0 places it under any
        // other children of the thumb frame.
        mThumbFrame.removeView(mGridLayout);
        mThumbFrame.addView(mGridLayout, 0);
        // Created after the cells get their touch listener, but touches can only arrive after this
        // bind returns, so the detector exists by then.
        configureDetector();
    }

    private void configureDetector() {
        if (mImageViewDetector == null)
            mImageViewDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Ignores touches on views without an integer picture tag; otherwise reports
                    // the view event and opens the gallery over all link_pics starting at that
                    // index.
                    if (mImageTag instanceof Integer) {
                        int pos = (int) mImageTag;
                        PackageReadProgress.reportDetailViewEvent(String.valueOf(mMeow.id), mMeow.getMeowShareType());
                        MONORouter.startGalleryActivity(getContext(), mMeow.link_pics, pos);
                    }
                    return true;
                }
            });
    }

    /**
     * Sizes the grid for a single picture: landscape or square pictures keep their aspect,
     * portrait ones are capped at a square, unknown sizes fall back to two thirds. Example, width
     * 1080 and an 800x600 picture gives 1080 / 800 * 600 = 810; a 600x800 picture gives 1080.
     */
    private void configureOneLayout(ImageSubject pic) {

        int width = screenWidth;
        int height;
        if (pic.width > 0 && pic.height > 0) {
            if (pic.height > pic.width) {
                height = width;
            } else {
                // Floating-point division keeps the ratio exact before truncating to int.
                height = (int) (width * 1.0f / pic.width * pic.height);
            }
        } else {
            height = screenWidth * 2 / 3;
        }
        ViewGroup.LayoutParams params = mGridLayout.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        }
        params.width = width;
        params.height = height;
        mGridLayout.setLayoutParams(params);
    }

    /**
     * Two rows (two to six pictures) give a grid two thirds as tall as it is wide; three rows
     * (seven or more) give a square.
     */
    private void configureLayout() {
        int width = screenWidth;
        int height = width;
        if (mGridLayout.getColumnCount() * mGridLayout.getRowCount() <= 6) {
            height = width * 2 / 3;
        }
        ViewGroup.LayoutParams params = mGridLayout.getLayoutParams();
        // A freshly created grid has no layout params until added to a parent, so they are created
        // here; the width and height are then overwritten either way.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        }
        params.width = width;
        params.height = height;
        mGridLayout.setLayoutParams(params);
    }

    /**
     * The one cell spans all three columns and both rows; its height follows the picture's aspect
     * with no portrait cap, while configureOneLayout caps the grid itself.
     */
    private void addLayoutParamsForOneImage(List<GridLayout.LayoutParams> layoutParams, ImageSubject pic) {
        GridLayout.LayoutParams layout = new GridLayout.LayoutParams();
        layout.columnSpec = GridLayout.spec(0, 3);
        layout.rowSpec = GridLayout.spec(0, 2);
        layout.width = screenWidth;
        if (pic.width > 0 && pic.height > 0) {
            layout.height = (int) (screenWidth * 1.0f / pic.width * pic.height);
        } else {
            layout.height = screenWidth * 2 / 3;
        }
        layout.setGravity(Gravity.TOP);
        layoutParams.add(layout);
    }

    /**
     * A wide left cell over two columns plus a narrow right cell, both full height. Example, width
     * 1080 and MARGIN 6: 714 + 6 margin + 360 = 1080, both 720 tall.
     */
    private void addLayoutParamsForTwoImages(List<GridLayout.LayoutParams> layoutParams) {
        GridLayout.LayoutParams layout = new GridLayout.LayoutParams();
        layout.columnSpec = GridLayout.spec(0, 2);
        layout.rowSpec = GridLayout.spec(0, 2);
        layout.setMargins(0, 0, MARGIN, 0);
        layout.width = screenWidth * 2 / 3 - MARGIN;
        layout.height = screenWidth * 2 / 3;
        layout.setGravity(Gravity.TOP);
        layoutParams.add(layout);

        GridLayout.LayoutParams layout1 = new GridLayout.LayoutParams();
        layout1.columnSpec = GridLayout.spec(2, 1);
        layout1.rowSpec = GridLayout.spec(0, 2);
        layout1.width = screenWidth * 1 / 3;
        layout1.height = screenWidth * 2 / 3;
        layout1.setGravity(Gravity.TOP);
        layoutParams.add(layout1);
    }

    /**
     * Two wide cells stacked in columns 0 to 1 and one tall narrow cell on the right. Each stacked
     * cell is 360 - 3 = 357 tall with a 3-pixel margin between, so 357 + 3 + 3 + 357 = 720 matches
     * the right cell's height (width 1080, MARGIN 6).
     */
    private void addLayoutParamsForThreeImages(List<GridLayout.LayoutParams> layoutParams) {
        GridLayout.LayoutParams layout = new GridLayout.LayoutParams();
        layout.columnSpec = GridLayout.spec(0, 2);
        layout.rowSpec = GridLayout.spec(0, 1);
        layout.setMargins(0, 0, MARGIN, HALF_MARGIN);
        layout.width = screenWidth * 2 / 3 - MARGIN;
        layout.height = screenWidth * 1 / 3 - HALF_MARGIN;
        layout.setGravity(Gravity.TOP);
        layoutParams.add(layout);

        GridLayout.LayoutParams layout1 = new GridLayout.LayoutParams();
        layout1.columnSpec = GridLayout.spec(0, 2);
        layout1.rowSpec = GridLayout.spec(1, 1);
        layout1.setMargins(0, HALF_MARGIN, MARGIN, 0);
        layout1.width = screenWidth * 2 / 3 - MARGIN;
        layout1.height = screenWidth * 1 / 3 - HALF_MARGIN;
        layout1.setGravity(Gravity.TOP);
        layoutParams.add(layout1);

        GridLayout.LayoutParams layout2 = new GridLayout.LayoutParams();
        layout2.columnSpec = GridLayout.spec(2, 1);
        layout2.rowSpec = GridLayout.spec(0, 2);
        layout2.width = screenWidth * 1 / 3;
        layout2.height = screenWidth * 2 / 3;
        layout2.setGravity(Gravity.TOP);
        layoutParams.add(layout2);
    }

    /**
     * Top row is wide then narrow, bottom row narrow then wide, so the wide cells sit diagonally.
     * Each row is a third of the width tall less HALF_MARGIN, with the half margins meeting
     * between rows.
     */
    private void addLayoutParamsForFourImages(List<GridLayout.LayoutParams> layoutParams) {
        GridLayout.LayoutParams layout = new GridLayout.LayoutParams();
        layout.columnSpec = GridLayout.spec(0, 2);
        layout.rowSpec = GridLayout.spec(0, 1);
        layout.setMargins(0, 0, MARGIN, HALF_MARGIN);
        layout.width = screenWidth * 2 / 3 - MARGIN;
        layout.height = screenWidth * 1 / 3 - HALF_MARGIN;
        layout.setGravity(Gravity.TOP);
        layoutParams.add(layout);

        GridLayout.LayoutParams layout1 = new GridLayout.LayoutParams();
        layout1.columnSpec = GridLayout.spec(2, 1);
        layout1.rowSpec = GridLayout.spec(0, 1);
        layout1.setMargins(0, 0, 0, HALF_MARGIN);
        layout1.width = screenWidth * 1 / 3;
        layout1.height = screenWidth * 1 / 3 - HALF_MARGIN;
        layout1.setGravity(Gravity.TOP);
        layoutParams.add(layout1);

        GridLayout.LayoutParams layout2 = new GridLayout.LayoutParams();
        layout2.columnSpec = GridLayout.spec(0, 1);
        layout2.rowSpec = GridLayout.spec(1, 1);
        layout2.setMargins(0, HALF_MARGIN, 0, 0);
        layout2.width = screenWidth * 1 / 3;
        layout2.height = screenWidth * 1 / 3 - HALF_MARGIN;
        layout2.setGravity(Gravity.TOP);
        layoutParams.add(layout2);

        GridLayout.LayoutParams layout3 = new GridLayout.LayoutParams();
        layout3.columnSpec = GridLayout.spec(1, 2);
        layout3.rowSpec = GridLayout.spec(1, 1);
        layout3.setMargins(MARGIN, HALF_MARGIN, 0, 0);
        layout3.width = screenWidth * 2 / 3 - MARGIN;
        layout3.height = screenWidth * 1 / 3 - HALF_MARGIN;
        layout3.setGravity(Gravity.TOP);
        layoutParams.add(layout3);
    }

    /**
     * Cells 0 to 2 fill the first row, cells 3 and 4 the second, and cell 4 spans two columns.
     * Example, width 1080 and MARGIN 6: small cells are (1080 - 12) / 3 = 356, the wide cell 1068
     * * 2 / 3 + 6 = 718, so 356 + 6 + 718 = 1080.
     */
    private void addLayoutParamsForFiveImages(List<GridLayout.LayoutParams> layoutParams) {
        for (int i = 0; i < 5; i++) {
            GridLayout.LayoutParams layout = new GridLayout.LayoutParams();
            layout.columnSpec = GridLayout.spec(i % 3, i == 4 ? 2 : 1);
            layout.rowSpec = GridLayout.spec(i / 3, 1);
            // Right margin goes only on the first two columns and bottom margin only on the first
            // row, so gaps sit between cells and never at the outer edge.
            int right = (i % 3) != 2 ? MARGIN : 0;
            int bottom = (i / 3) == 0 ? MARGIN : 0;
            layout.setMargins(0, 0, right, bottom);
            layout.setGravity(Gravity.TOP);
            if (i == 4) {
                layout.width = (screenWidth - 2 * MARGIN) * 2 / 3 + MARGIN;
            } else {
                layout.width = (screenWidth - 2 * MARGIN) / 3;
            }
            layout.height = (screenWidth - 2 * MARGIN) / 3;
            layoutParams.add(layout);
        }
    }

    /**
     * A 2x3 grid of equal square cells, each (screenWidth - 2 * MARGIN) / 3 wide.
     */
    private void addLayoutParamsForSixImages(List<GridLayout.LayoutParams> layoutParams) {
        for (int i = 0; i < 6; i++) {
            GridLayout.LayoutParams layout = new GridLayout.LayoutParams();
            layout.columnSpec = GridLayout.spec(i % 3, 1);
            layout.rowSpec = GridLayout.spec(i / 3, 1);
            int right = (i % 3) != 2 ? MARGIN : 0;
            int bottom = (i / 3) == 0 ? MARGIN : 0;
            layout.setMargins(0, 0, right, bottom);
            layout.width = (screenWidth - 2 * MARGIN) / 3;
            layout.height = (screenWidth - 2 * MARGIN) / 3;
            layout.setGravity(Gravity.TOP);
            layoutParams.add(layout);
        }
    }

    /**
     * Two full rows of square cells plus one cell spanning the whole third row; the bottom test
     * here is (i / 3) != 2, which for i below 6 always gives MARGIN.
     */
    private void addLayoutParamsForSevenImages(List<GridLayout.LayoutParams> layoutParams) {
        for (int i = 0; i < 6; i++) {
            GridLayout.LayoutParams layout = new GridLayout.LayoutParams();
            layout.columnSpec = GridLayout.spec(i % 3, 1);
            layout.rowSpec = GridLayout.spec(i / 3, 1);
            int right = (i % 3) != 2 ? MARGIN : 0;
            int bottom = (i / 3) != 2 ? MARGIN : 0;
            layout.setMargins(0, 0, right, bottom);
            layout.width = (screenWidth - 2 * MARGIN) / 3;
            layout.height = (screenWidth - 2 * MARGIN) / 3;
            layout.setGravity(Gravity.TOP);
            layoutParams.add(layout);
        }
        GridLayout.LayoutParams layout = new GridLayout.LayoutParams();
        layout.columnSpec = GridLayout.spec(0, 3);
        layout.rowSpec = GridLayout.spec(2, 1);
        layout.width = screenWidth;
        layout.height = (screenWidth - 2 * MARGIN) / 3;
        layout.setGravity(Gravity.TOP);
        layoutParams.add(layout);
    }

    /**
     * Two full rows of squares, then the third row holds a square cell and a cell spanning the
     * last two columns, sized so the row adds up to the grid width the same way as in the
     * five-image layout.
     */
    private void addLayoutParamsForEightImages(List<GridLayout.LayoutParams> layoutParams) {
        for (int i = 0; i < 6; i++) {
            GridLayout.LayoutParams layout = new GridLayout.LayoutParams();
            layout.columnSpec = GridLayout.spec(i % 3, 1);
            layout.rowSpec = GridLayout.spec(i / 3, 1);
            int right = (i % 3) != 2 ? MARGIN : 0;
            int bottom = (i / 3) != 2 ? MARGIN : 0;
            layout.setMargins(0, 0, right, bottom);
            layout.width = (screenWidth - 2 * MARGIN) / 3;
            layout.height = (screenWidth - 2 * MARGIN) / 3;
            layout.setGravity(Gravity.TOP);
            layoutParams.add(layout);
        }
        GridLayout.LayoutParams layout = new GridLayout.LayoutParams();
        layout.columnSpec = GridLayout.spec(0, 1);
        layout.rowSpec = GridLayout.spec(2, 1);
        layout.setMargins(0, 0, MARGIN, 0);
        layout.width = (screenWidth - 2 * MARGIN) / 3;
        layout.height = (screenWidth - 2 * MARGIN) / 3;
        layout.setGravity(Gravity.TOP);
        layoutParams.add(layout);

        GridLayout.LayoutParams layout1 = new GridLayout.LayoutParams();
        layout1.columnSpec = GridLayout.spec(1, 2);
        layout1.rowSpec = GridLayout.spec(2, 1);
        layout1.setMargins(0, 0, 0, 0);
        layout1.width = (screenWidth - 2 * MARGIN) * 2 / 3 + MARGIN;
        layout1.height = (screenWidth - 2 * MARGIN) / 3;
        layout1.setGravity(Gravity.TOP);
        layoutParams.add(layout1);
    }

    /**
     * A 3x3 grid of equal squares; the last row and last column carry no outer margin.
     */
    private void addLayoutParamsForNineImages(List<GridLayout.LayoutParams> layoutParams) {
        for (int i = 0; i < 9; i++) {
            GridLayout.LayoutParams layout = new GridLayout.LayoutParams();
            layout.columnSpec = GridLayout.spec(i % 3, 1);
            layout.rowSpec = GridLayout.spec(i / 3, 1);
            int right = (i % 3) != 2 ? MARGIN : 0;
            int bottom = (i / 3) == 2 ? 0 : MARGIN;
            layout.setMargins(0, 0, right, bottom);
            layout.width = (screenWidth - 2 * MARGIN) / 3;
            layout.height = (screenWidth - 2 * MARGIN) / 3;
            layout.setGravity(Gravity.TOP);
            layoutParams.add(layout);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mImageTag = v.getTag(R.id.tag_pic_meow);

        mImageViewDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void startImageLoading(ImageSubject imageSubject) {
        // When the inherited blank view is set and clickable, loading is skipped entirely; the
        // same check guards cancelImageLoading and onItemViewClick.
        if (mBlankView != null && mBlankView.isClickable()) return;

        // Loads only cells that still have no drawable, so repeated calls do not reload images
        // already shown.
        for (int idx = 0; idx < mGridLayout.getChildCount(); idx++) {
            View subView = mGridLayout.getChildAt(idx);
            if (((ImageView) subView).getDrawable() == null) {
                // Child idx and picture idx match because cells were added in link_pics order.
                ImageSubject image = mMeow.link_pics[idx];
                downloadForImageView((ImageView) subView, image);
            }
        }
    }

    private void downloadForImageView(ImageView imageView, ImageSubject image) {
        // On a mobile network GIF cells get a static image through the same path as ordinary
        // pictures.
        boolean isTrafficSaverMode = NetUtil.isMobile(getContext());

        if (imageView instanceof GifImageView && !isTrafficSaverMode) {
            downloadCoverGifData((GifImageView) imageView, image);
        } else {
            image.loadImageToImageView(imageView);
        }
    }

    protected void downloadCoverGifData(GifImageView gifView, ImageSubject image) {
        // Skips a view that already shows something and a picture with no raw URL.
        if (gifView != null && gifView.getDrawable() == null) {
            String gifUrl = image.raw;
            if (gifUrl != null && gifUrl.length() > 0) {
                // The meow id is the load tag, which cancelImageLoading uses to cancel every GIF
                // load of this item at once; the URL is chosen from the view's measured size.
                GifImageViewLoader.sharedLoader(getContext()).loadGifImageToView(gifView, String.valueOf(mMeow.id), image.gifURLBySize(gifView.getMeasuredWidth(), gifView.getMeasuredHeight()));
            }
        }
    }

    @Override
    protected void cancelImageLoading(ImageSubject imageSubject) {
        if (mBlankView != null && mBlankView.isClickable()) return;

        // GIF loads are cancelled by the meow id tag they were started with.
        String tag = String.valueOf(mMeow.id);
        GifImageViewLoader.sharedLoader(getContext()).cancel(tag);

        for (int idx = 0; idx < mGridLayout.getChildCount(); idx++) {
            ImageView subview = (ImageView) mGridLayout.getChildAt(idx);
            // Exact class match, so GifImageView cells are excluded from ImageLoader cancelling;
            // they are covered by the tag cancel above.
            if (subview.getClass() == ImageView.class) {
                ImageLoader.getInstance().cancelDisplayTask(subview);
            }
        }
    }

    @Override
    public void onItemViewClick() {
        if (mBlankView != null && mBlankView.isClickable()) return;
        // Registers this view with the shared player before opening the web view for the meow.
        PIPVideoView.getInstance(getContext()).setClickVideoView(this);
        MONORouter.startWebViewDispatchByMeow(getContext(), mMeow);
    }

    @Override
    public void onClick(View v) {
        // Only the content text and URL views route to the item click; any other id is ignored.
        switch (v.getId()) {
            case R.id.meow_content_text:
            case R.id.link_url:
                onItemViewClick();
                break;
        }
    }
}
