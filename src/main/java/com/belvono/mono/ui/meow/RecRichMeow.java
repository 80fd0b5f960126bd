/*
 * Binds a recommended meow into a card that shows a grid of up to nine pictures, a 16:9 video
 * cover, or neither. bindMeowData picks the first if link_pics is non-empty, otherwise the second
 * if link_video has a cover image. inflateMeowView must run first, because it finds the child
 * views and computes screenWidth, which the grid and cover sizing read later. A picture tap goes
 * through onTouch, which stores the touched child's index tag in mImageTag; the shared picture
 * detector then opens the gallery at that index. Video taps play inside mVideoFrame through the
 * shared PIPVideoView instance, and update later re-points that player at this frame.
 */
package com.belvono.mono.ui.meow;

import android.content.Context;
import android.text.TextUtils;
import android.view.GestureDetector;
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
import com.belvono.mono.ui.meow.util.MeowManager;
import com.belvono.mono.ui.tabMono.view.PIPVideoView;
import com.belvono.mono.util.DialogUtil;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.NetUtil;
import com.belvono.mono.util.ToastUtil;
import com.belvono.mono.util.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class RecRichMeow extends BaseMeowView implements View.OnClickListener, View.OnTouchListener {

    private TextView     mRecText;
    private ImageView    mVideoPlayBtn;
    private FrameLayout  mVideoFrame;
    private GridLayout   mGridLayout;
    private ImageView    mRecVideoImage;
    private FrameLayout  mVideoImgFrame;

    /**
     * Both detectors are created once and reused across rebinds; their listeners read mMeow at tap
     * time, so they act on whatever meow is bound at that moment.
     */
    private GestureDetector mPlayGestureDetector;
    private GestureDetector mImageViewDetector;

    /**
     * Card content width in pixels, set in inflateMeowView and used as the width of both the video
     * cover and the picture grid.
     */
    private int screenWidth;

    /**
     * Tag of the picture last touched: an Integer index into link_pics, or null. onTouch writes it
     * before the picture detector reads it.
     */
    private Object mImageTag;

    public RecRichMeow(Context context) {
        super(context);
    }

    @Override
    public void inflateMeowView(int type) {
        setContentView(R.layout.view_meow_layout_rec_rich);

        mRecText = (TextView) findViewById(R.id.meow_content_text);

        mVideoPlayBtn = (ImageView) findViewById(R.id.video_image);

        mVideoFrame = (FrameLayout) findViewById(R.id.up_half_frame);

        mGridLayout = (GridLayout) findViewById(R.id.pics_grid_layout);

        mRecVideoImage = (ImageView) findViewById(R.id.rec_video_cover_image);
        mVideoImgFrame = (FrameLayout) findViewById(R.id.meow_view_cover_frame);

        // The cover frame is sized to a 16:9 box across the content width. On a 1080 px screen
        // where 28 dp is 84 px, the width is 996 and the height is 996 * 0.5625 = 560.25,
        // truncated to 560.
        FrameLayout.LayoutParams imgParam = (FrameLayout.LayoutParams) mVideoImgFrame.getLayoutParams();
        int screenWidth = getResources().getDisplayMetrics().widthPixels
                - ViewUtil.dpToPx(28);
        this.screenWidth = screenWidth;
        double v = screenWidth * 0.5625;
        imgParam.width = screenWidth;
        imgParam.height = (int) v;
        mVideoImgFrame.setLayoutParams(imgParam);

        // Returning true consumes touches only while a video view is attached to the frame; an
        // empty frame lets them through.
        mVideoFrame.setOnTouchListener((view, event) -> mVideoFrame.getChildCount() > 0);

        inflateTopicMeowInfoBar();
        inflateMeowBlackActionBar();
    }

    @Override
    public void bindMeowData(Meow meow, int barType) {
        mMeow = meow;

        // Pictures take priority over video, so a meow with both shows only the grid. With
        // neither, both areas are hidden and only the text and bars remain.
        if (meow.link_pics != null && meow.link_pics.length > 0) {
            mGridLayout.setVisibility(VISIBLE);
            mVideoImgFrame.setVisibility(GONE);
            configureNinePicsGridView(meow.link_pics);
        } else if (meow.link_video != null && meow.link_video.img != null) {
            mVideoImgFrame.setVisibility(VISIBLE);
            mGridLayout.setVisibility(GONE);
            ImageLoaderHelper.loadNormalImage(meow.link_video.img.raw, mRecVideoImage);
            mRecText.setOnClickListener(this);
            configPlayVideoTouchEvent();
        } else {
            mVideoImgFrame.setVisibility(GONE);
            mGridLayout.setVisibility(GONE);
        }
        configureInfoBar(meow, barType);
        configureActionBar(meow, barType);
        configureViewWithText(meow);
    }

    private void configPlayVideoTouchEvent() {
        // The play-button touch listener is attached together with the detector, only once, so
        // later binds reuse both.
        if (mPlayGestureDetector == null) {
            mPlayGestureDetector = new GestureDetector(getContext(),
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onDown(MotionEvent e) {
                            return true;
                        }

                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            // Inline play needs both a meow URL and a video URL; if either is
                            // missing, a toast sends the user to the detail page instead.
                            if (mMeow != null
                                    && !TextUtils.isEmpty(mMeow.getMeowUrl())
                                    && mMeow.link_video != null
                                    && !TextUtils.isEmpty(mMeow.link_video.video_url)) {
                                // On a mobile connection, a data-use dialog runs playVideo only on
                                // its positive action; the negative action does nothing.
                                if (NetUtil.isMobile(getContext())) {
                                    DialogUtil.showGPRSFlowTips(getContext(),
                                            (dialog, which) -> playVideo(),
                                            (dialog1, which1) -> {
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

            // Always returning true consumes every touch on the button, so each one goes to the
            // detector and no further.
            mVideoPlayBtn.setOnTouchListener((v, event) -> {
                mPlayGestureDetector.onTouchEvent(event);
                return true;
            });
        }
    }

    private void playVideo() {
        // The player is one shared instance: destroy stops whatever it was showing before it is
        // given this meow and attached to this card's frame. The detail-view report is sent only
        // after the view is attached.
        PIPVideoView pipVideoView = PIPVideoView.getInstance(getContext());
        pipVideoView.destroy();
        pipVideoView.setMeow(mMeow);
        pipVideoView.addVideoView(RecRichMeow.this.mVideoFrame, mMeow.getVideoMeowUrl());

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
        // Does nothing before inflation or binding, when there is no frame or no meow to hand to
        // the shared player.
        if (mVideoFrame != null && mMeow != null) {
            PIPVideoView.getInstance(getContext())
                    .updateListItemWindowView(mVideoFrame, mMeow.getVideoMeowUrl());
        }
    }

    private void configureNinePicsGridView(ImageSubject [] images) {
        // length is the picture count; the grid's existing children are reused as image views and
        // none are created here.
        int length = images.length;

        MeowManager meowManager = MeowManager.getInstance();

        List<GridLayout.LayoutParams> layoutParams;
        // A single picture with known positive dimensions gets size-aware params; anything else
        // uses count-based params. A null result from either lookup falls back to getLayoutParams
        // for the count.
        if (length == 1 && images[0] != null && images[0].width > 0 && images[0].height > 0) {
            layoutParams = meowManager.getLayoutParamsForOneImage(images[0]);
        } else {
            layoutParams = meowManager.getPicsMeowLayoutParam(length);
        }

        if (layoutParams == null) {
            layoutParams = meowManager.getLayoutParams(length);
        }

        int pictureNum = mGridLayout.getChildCount();

        if (layoutParams != null) {
            // Walks the grid's children, capped at nine (indexes 0 to 8). Children past the
            // picture count are hidden and cleared, so a recycled card shows no leftover pictures.
            for (int index = 0; index < pictureNum && index <= 8; index++) {

                final GifImageView imageView = (GifImageView) mGridLayout.getChildAt(index);

                GridLayout.LayoutParams layoutParam = null;

                if (index < length) {
                    // Clearing the drawable first keeps a reused child from showing the previous
                    // meow's picture while the new one loads.
                    imageView.setImageDrawable(null);

                    imageView.setVisibility(VISIBLE);
                    // onTouch copies this index tag into mImageTag, so the gallery opens at this
                    // picture.
                    imageView.setTag(R.id.tag_pic_meow, index);

                    if (layoutParams.size() >= index) {
                        layoutParam = layoutParams.get(index);
                        imageView.setLayoutParams(layoutParam);
                        configureDetector();
                        imageView.setOnTouchListener(this);
                    }

                    // While the blank overlay is clickable, the method returns here. That is
                    // before any download or the grid sizing.
                    if (mBlankView != null && mBlankView.isClickable()) {
                        return;
                    }

                    final ImageSubject imagePreview = images[index];
                    if (imagePreview != null && !TextUtils.isEmpty(imagePreview.raw)) {
                        GridLayout.LayoutParams finalLayoutParam = layoutParam;
                        // With four or more pictures, downloads are staggered by 120 ms per index:
                        // index 0 starts at once and index 5 after 600 ms. Each delayed task first
                        // checks that the card is still bound to the same meow object, so a card
                        // rebound in the meantime does not load stale pictures.
                        if (length >= 4) {
                            final Meow boundMeow = mMeow;
                            postDelayed(() -> {
                                if (mMeow == boundMeow) {
                                    downloadForImageView(imageView, imagePreview, finalLayoutParam);
                                }
                            }, 120 * index);
                        } else {
                            downloadForImageView(imageView, imagePreview, finalLayoutParam);
                        }
                    } else {
                        // A missing entry, or one with an empty raw URL, shows the default image
                        // instead.
                        imageView.setImageResource(R.drawable.meow_default_image);
                    }
                } else {
                    imageView.setVisibility(GONE);
                    imageView.setImageDrawable(null);
                }
            }
        }
        // Makes sure the picture detector exists even when the loop attached no listener, for
        // example when the grid has no children.
        configureDetector();
        // A single picture sizes the grid from the height of the first layout param. That height
        // is 0 when there are no params, which makes configureOneLayout derive the height from the
        // image. Two or more pictures size the grid by count.
        if (length == 1) {
            int height = 0;
            if (layoutParams != null && layoutParams.size() > 0) {
                GridLayout.LayoutParams layoutParam = layoutParams.get(0);
                height = layoutParam.height;
            }
            configureOneLayout(images[0], height);
        } else {
            configureLayout(length);
        }
    }

    private void configureDetector() {
        if (mImageViewDetector == null) {
            mImageViewDetector = new GestureDetector(getContext(),
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onDown(MotionEvent e) {
                            return true;
                        }

                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            // A null or non-Integer tag makes the tap do nothing; otherwise the
                            // tap is reported as a detail view and the gallery opens on all
                            // link_pics at the touched position.
                            if (mImageTag instanceof Integer) {
                                int position = (int) mImageTag;
                                PackageReadProgress.reportDetailViewEvent(String.valueOf(mMeow.id), mMeow.getMeowShareType());
                                MONORouter.startGalleryActivity(getContext(), mMeow.link_pics, position);
                            }
                            return true;
                        }
                    });
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // One detector serves every picture child, so the tag is refreshed on each event and the
        // tap resolves to the child that received the gesture. Returning true consumes the touch.
        mImageTag = v.getTag(R.id.tag_pic_meow);
        mImageViewDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onItemViewClick() {
        // Item clicks are ignored while the blank overlay is clickable.
        if (mBlankView != null && mBlankView.isClickable()) {
            return;
        }
        // Registers this card with the shared player as the clicked video view before the web view
        // opens.
        PIPVideoView.getInstance(getContext()).setClickVideoView(this);
        MONORouter.startWebViewDispatchByMeow(getContext(), mMeow);
    }

    @Override
    public void onClick(View v) {
        // The content text and the link_url view both open the item; any other id is ignored.
        switch (v.getId()) {
            case R.id.meow_content_text:
            case R.id.link_url:
                onItemViewClick();
                break;
        }
    }

    private void configureOneLayout(ImageSubject imagePreview, int height) {
        int width = screenWidth;
        // A non-zero height from the grid params is used as is. Otherwise a portrait image gets a
        // square, a landscape image keeps its aspect ratio (capped at 1.2), and unknown dimensions
        // get two thirds of the width. For width 1000, an 800x600 image gives scale 0.75 and
        // height 750, and unknown sizes give 2000 / 3 = 666.
        if (height == 0) {
            if (imagePreview.width > 0 && imagePreview.height > 0) {
                if (imagePreview.height > imagePreview.width) {
                    height = width;
                } else {
                    float scale = imagePreview.height * 1.0f / imagePreview.width;
                    if (scale > 1.2) {
                        scale = 1.2f;
                    }
                    height = (int) (screenWidth * scale);
                }
            } else {
                height = screenWidth * 2 / 3;
            }
        }
        ViewGroup.LayoutParams layoutParams = mGridLayout.getLayoutParams();
        // New params are created only when the grid has none; otherwise the existing object is
        // edited and set again so the new size is applied.
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(width, height);
        }
        layoutParams.width = width;
        layoutParams.height = height;
        mGridLayout.setLayoutParams(layoutParams);
    }

    private void configureLayout(int length) {
        int width = screenWidth;
        int height;

        // Up to six pictures get a 3:2 box, for example 996 wide by 996 * 2 / 3 = 664 high; seven
        // to nine pictures get a square.
        if (length <= 6) {
            height = screenWidth * 2 / 3;
        } else {
            height = screenWidth;
        }

        ViewGroup.LayoutParams layoutParams = mGridLayout.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(width, height);
        }

        layoutParams.width = width;
        layoutParams.height = height;

        mGridLayout.setLayoutParams(layoutParams);
    }

    @Override
    protected void cancelImageLoading(ImageSubject imageSubject) {
        // Cancelling is skipped while the blank overlay is clickable, the same state in which the
        // grid setup returns before any download.
        if (mBlankView != null && mBlankView.isClickable()) {
            return;
        }
        try {
            if (mMeow != null) {
                // Loader tasks are cancelled by the meow id as a string. Then each grid child, up
                // to the picture count, has its display task cancelled; getChildAt returns null
                // past the last child, hence the null check.
                GifImageViewLoader.sharedLoader(getContext()).cancel(String.valueOf(mMeow.id));

                if (mGridLayout != null
                        && mMeow.link_pics != null
                        && mMeow.link_pics.length > 0) {
                    for (int index = 0; index < mMeow.link_pics.length; index++) {
                        View childView = mGridLayout.getChildAt(index);
                        if (childView != null) {
                            ImageLoader.getInstance().cancelDisplayTask((ImageView) childView);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure during cancellation is printed and swallowed, so it does not reach the
            // caller.
            e.printStackTrace();
        }
    }
}
