/*
 * Shows a post's text and pictures in two ways, picked by view type in bindMeowData. In list
 * views, up to nine thumbnails go into one reused GridLayout, with cells hand-sized for each image
 * count from 1 to 9. In the detail view type, every picture is stacked in a non-scrolling vertical
 * RecyclerView inflated from a stub. Grid taps pass through this view's touch listener, which
 * records the touched cell's index tag, then a GestureDetector that opens the gallery at that
 * index. startImageLoading and cancelImageLoading walk grid children by index, which matches the
 * pic index because cells are added in order.
 */
package com.belvono.mono.ui.meow;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.ui.comment.activity.MeowDetailActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.helper.GifImageViewLoader;
import com.belvono.mono.ui.common.view.LinkTextView;
import com.belvono.mono.ui.gallery.ViewPager.PhotoSlideActivity;
import com.belvono.mono.ui.ugc.listener.RecyclerItemClickListener;
import com.belvono.mono.util.ImageUtils;
import com.belvono.mono.util.NetUtil;
import com.belvono.mono.util.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * Acts as the single touch listener for every grid cell, so touch handling for all thumbnails runs
 * through onTouch and the shared detector.
 */
public class PicsMeowView extends SimpleMeowView implements
        View.OnTouchListener {

    /**
     * -1 marks the margin as not yet read. It is static, so the first inflated instance loads it
     * and every later instance reuses it.
     */
    private static int MARGIN = -1;
    /**
     * Derived from MARGIN once, at the same time MARGIN is loaded; the three- and four-image
     * layouts split a gap into two halves with it.
     */
    private static int HALF_MARGIN;
    /**
     * Container for the thumbnail grid; bindMeowData hides it when the post has no pictures.
     */
    private FrameLayout thumbFrame;
    /**
     * Built once per view and refilled on each bind, so its row count and layout params must be
     * reset every time.
     */
    private GridLayout mGridLayout = null;
    /**
     * Index tag of the most recently touched cell, written by onTouch just before the event
     * reaches the detector that reads it.
     */
    private Object mImageTag;
    /**
     * Captured right after inflation, so configureTextGravity can restore the layout's own content
     * gravity after centring it for another post.
     */
    private int mDefaultContentGravity;
    /**
     * Kept so a later detail bind can remove it before adding a new one; otherwise listeners would
     * pile up on the reused RecyclerView.
     */
    private RecyclerItemClickListener mAlbumClickListener;
    /**
     * Every grid and image size is computed from this pixel width, read once at inflation.
     */
    private int screenWidth;

    /**
     * Created lazily on the first grid bind and reused afterwards; onTouch calls it without a null
     * check, so a grid must be bound before any cell is touched.
     */
    private GestureDetector mImageViewDetector;

    // pic album
    boolean isTrafficSaverMode;

    public PicsMeowView(Context context) {
        super(context);
    }

    @Override
    public void inflateMeowView(int viewType) {
        // The content view must be set before any findViewById call below, as all of them look up
        // views in this layout.
        this.setContentView(R.layout.view_meow_layout_pics);

        thumbFrame = (FrameLayout) findViewById(R.id.thumb_frame);
        mMeowContentLayout = (ViewGroup) findViewById(R.id.meow_content_layout);
        TextView meowContentText = (TextView) findViewById(R.id.meow_content_text);
        mDefaultContentGravity = meowContentText.getGravity();

        screenWidth = getResources().getDisplayMetrics().widthPixels;

        // Runs only while the static margin still holds its -1 sentinel, so the dimension is read
        // once per process.
        if (MARGIN < 0) {
            MARGIN = getResources().getDimensionPixelOffset(
                    R.dimen.item_grid_image_margin);
            HALF_MARGIN = MARGIN / 2;
        }

        // The grid starts as 2 rows by 3 columns; configureNinePicsGridView switches it to 3 rows
        // for seven or more images.
        mGridLayout = new GridLayout(getContext());
        mGridLayout.setRowCount(2);
        mGridLayout.setColumnCount(3);

        // The action bar goes into the content layout when that is a LinearLayout; otherwise it is
        // added to this view itself.
        LinearLayout contentLayout = (mMeowContentLayout instanceof LinearLayout) ?
                (LinearLayout) mMeowContentLayout : this;
        inflateMeowActionBarView(viewType, contentLayout);

        if (viewType != Meow.VIEW_BAR_TYPE_DETAIL) {
            // Only list cells cap the text at five lines; the detail view shows the full text.
            meowContentText.setMaxLines(5);
        }
        ((LinkTextView)meowContentText).setListener(() -> PicsMeowView.this.onItemViewClick());

        invalidate();
    }

    @Override
    public void bindMeowData(Meow meow, int viewType) {
        // Stored first because the configure helpers and later tap and loading callbacks all read
        // mMeow.
        mMeow = meow;

        configureInfoBarWithData(meow, viewType);
        configureViewWithText(meow);
        configureTextGravity(meow, viewType);

        ImageSubject[] pics = meow.pics;
        // A null or empty picture array never reaches the grid builders, so they can assume at
        // least one picture.
        if (pics != null && pics.length > 0) {
            if (viewType == Meow.VIEW_BAR_TYPE_DETAIL) {
                configMeowDetailPics(pics);
            }
            else {
                thumbFrame.setVisibility(VISIBLE);
                configureNinePicsGridView(pics);
            }
        }
        else {
            thumbFrame.setVisibility(GONE);
        }
        configureActionBarWithMeow(meow, viewType);

        // The blank view is inflated only outside the detail view; onItemViewClick and the image
        // loading methods skip their work while it is clickable.
        if (viewType != Meow.VIEW_BAR_TYPE_DETAIL) {
            inflateMeowDownBlankView(meow);
        }
    }

    private void configureTextGravity(Meow meow, int viewType) {
        // Both views are looked up on every bind and null-checked, so layouts without a title or
        // content view are tolerated.
        TextView mMeowTitle = (TextView) findViewById(R.id.meow_title);
        TextView mMeowContent = (TextView) findViewById(R.id.meow_content_text);

        if (mMeowTitle != null) {
            // Content-kind posts in list views get a horizontally centred title; every other case
            // uses vertical centring.
            if (meow.kind == Meow.MEOW_KIND_CONTENT && viewType != Meow.VIEW_BAR_TYPE_DETAIL) {
                mMeowTitle.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            else {
                mMeowTitle.setGravity(Gravity.CENTER_VERTICAL);
            }
        }

        // The content gravity is centred only for kind 1 outside view type 3. Otherwise it returns
        // to the gravity it had when inflated.
        if (mMeowContent != null) {
            if (meow.kind == Meow.MEOW_KIND_CONTENT && viewType != Meow.VIEW_BAR_TYPE_DETAIL) {
                mMeowContent.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            else {
                mMeowContent.setGravity(mDefaultContentGravity);
            }
        }

        invalidate();
    }

    private void configureNinePicsGridView(ImageSubject[] pics) {
        int count = pics.length;
        // The grid is reused across binds, so old cells are removed and the row count is reset to
        // 2, since an earlier bind with seven or more images may have left it at 3.
        mGridLayout.removeAllViews();
        mGridLayout.setRowCount(2);
        List<GridLayout.LayoutParams> layoutParams = new ArrayList<>(9);
        // Each branch appends one layout param per cell in picture order; any count of nine or
        // more uses the nine-cell layout.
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

        // At most nine cells are created, so pictures past the ninth are not shown in the grid.
        for (int i = 0; i < count && i <= 8; i++) {
            ImageSubject imageSubject = pics[i];

            ImageView imageView;
            // GIF pictures get a GifImageView so downloadForImageView can later choose animated
            // loading for them.
            if (ImageUtils.isGif(imageSubject)) {
                imageView = new GifImageView(getContext());
            } else {
                imageView = new ImageView(getContext());
            }
            imageView.setBackgroundColor(0x0c000000);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // The position tag is what onTouch hands to the gesture detector, and through it the
            // gallery's starting index.
            imageView.setTag(R.id.tag_pic_meow, i);

            GridLayout.LayoutParams layout = layoutParams.get(i);
            imageView.setLayoutParams(layout);
            mGridLayout.addView(imageView);
            imageView.setOnTouchListener(this);
        }

        // A single picture sizes the grid from its aspect ratio; every other count uses the fixed
        // grid height from configureLayout.
        if(count == 1) {
            configureOneLayout(pics[0]);
        } else {
            configureLayout();
        }
        // Added only on the first bind, at index 0 so it sits beneath the frame's other children,
        // which FrameLayout draws later and on top.
        if (mGridLayout.getParent() == null) {
            thumbFrame.addView(mGridLayout, 0);
        }

        configureDetector();
    }

    private void configureDetector() {
        if (mImageViewDetector == null) {
            mImageViewDetector = new GestureDetector(getContext(),
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onDown(MotionEvent e) {
                            // Returning true from onDown keeps the detector receiving the rest of
                            // the gesture, without which onSingleTapUp would not fire.
                            return true;
                        }

                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            // Only acts when the touched view carried an Integer tag; it reports a
                            // detail view event and then opens the gallery at that index.
                            if (mImageTag instanceof Integer) {
                                int pos = (Integer) mImageTag;
                                PackageReadProgress.reportDetailViewEvent(
                                        String.valueOf(mMeow.id), mMeow.getMeowShareType());
                                MONORouter.startGalleryActivity(getContext(), mMeow.pics, pos);
                            }
                            return true;
                        }
                    });
        }
    }

    private void configureOneLayout(ImageSubject pic) {
        int width = screenWidth;
        int height;
        // Height follows the picture's ratio but is capped at a square: width 1080 with a 800x600
        // picture gives 1080 / 800 * 600 = 810, a 600x800 picture gives 1080, and unknown
        // dimensions give 1080 * 2 / 3 = 720.
        if (pic.width > 0 && pic.height > 0) {
            if (pic.height > pic.width) {
                height = width;
            } else {
                height = (int)((float) width / pic.width * pic.height);
            }
        } else {
            height = screenWidth * 2 / 3;
        }
        ViewGroup.LayoutParams params = mGridLayout.getLayoutParams();
        // The grid has no layout params before its first attach, so new ones are made; otherwise
        // the existing ones are changed in place.
        if (params == null) {
            params = new ViewGroup.LayoutParams(
                    width,
                    height);
        }
        params.width = width;
        params.height = height;
        mGridLayout.setLayoutParams(params);
    }

    private void configureLayout() {
        int width = screenWidth;
        int height = width;
        // A 2-by-3 grid (6 cells) is given two-thirds of the width as its height, and a 3-by-3
        // grid a full square: at width 1080 that is 720 or 1080.
        boolean isSquare = (mGridLayout.getColumnCount() *
                mGridLayout.getRowCount() <= 6);
        if (isSquare) {
            height = width * 2 / 3;
        }
        ViewGroup.LayoutParams params = mGridLayout.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(
                    width,
                    height);
        }
        params.width = width;
        params.height = height;
        mGridLayout.setLayoutParams(params);
    }

    private void configMeowDetailPics(final ImageSubject[] pics) {
        // Read once per detail bind; the adapter below uses it both to choose the view type and to
        // decide whether a GIF plays.
        isTrafficSaverMode = NetUtil.isMobile(getContext());

        // set up Photo AlbumRecyclerView
        ViewStub albumPicsViewStub = (ViewStub) findViewById(R.id.item_album_detail_stub);
        // After its first inflate a ViewStub is replaced in the hierarchy, so later binds find no
        // stub and reuse the inflated RecyclerView.
        if (albumPicsViewStub != null) {
            albumPicsViewStub.inflate();
        }

        RecyclerView albumPicsRecyclerView = (RecyclerView) findViewById(R.id.album_pics_recycler_view);
        if (albumPicsRecyclerView != null) {
            albumPicsRecyclerView.setVisibility(VISIBLE);
            // Vertical scrolling is turned off and auto-measure turned on, so the list measures to
            // its full height and scrolls with the enclosing page.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            layoutManager.setAutoMeasureEnabled(true);
            albumPicsRecyclerView.setLayoutManager(layoutManager);
            if (mAlbumClickListener != null) {
                albumPicsRecyclerView.removeOnItemTouchListener(mAlbumClickListener);
            }
            mAlbumClickListener =
                    new RecyclerItemClickListener(getContext(), (view, position) -> {
                        // The click opens the gallery at the tapped position of the pics array
                        // passed to this bind.
                        PhotoSlideActivity.launchGallery(getContext(), pics, position);
                    });
            albumPicsRecyclerView.addOnItemTouchListener(mAlbumClickListener);

            RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    ImageView imageView;
                    // View type 1 means a GIF that will play, matching getItemViewType, so the
                    // later cast to GifImageView in onBindViewHolder holds.
                    if (viewType == 1) {
                        imageView = new GifImageView(mContext);
                    }
                    else {
                        imageView = new ImageView(mContext);
                    }

                    // This starting height is replaced in onBindViewHolder with the per-picture
                    // size.
                    int height = getResources().getDisplayMetrics().widthPixels - ViewUtil.dpToPx(28);
                    imageView.setLayoutParams(new RecyclerView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            height));
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                    imageView.setImageResource(R.drawable.mask_article);

                    return new RecyclerView.ViewHolder(imageView) {};
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    ImageSubject pic = pics[position];
                    View itemView = holder.itemView;
                    if (pic == null) {
                        return;
                    }

                    // GIFs play only off mobile networks; on mobile they fall into the else branch
                    // and load like still images.
                    if (ImageUtils.isGif(pic) && !isTrafficSaverMode) {
                        GifImageView gifView = (GifImageView) itemView;
                        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewUtil.pxByWidthFromDimension(getContext(), R.dimen.article_cover_height_proportion));
                        gifView.setScaleType(ImageView.ScaleType.FIT_XY);
                        layoutParams.setMargins(0, 0, 0, ViewUtil.dpToPx(10));
                        gifView.setLayoutParams(layoutParams);

                        GifImageViewLoader.sharedLoader(mContext).loadGifImageToView(gifView, pic.raw, pic.raw, false, (b) -> {
                            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                            alphaAnimation.setInterpolator(new AccelerateInterpolator());
                            alphaAnimation.setDuration(200);
                            gifView.startAnimation(alphaAnimation);
                        });
                    }
                    else {
                        ImageView normalImageView = (ImageView) itemView;
                        int widthOfPicsCollectionView = getResources().getDisplayMetrics().widthPixels - ViewUtil.dpToPx(28);
                        int size = widthOfPicsCollectionView;
                        // Height is width times the picture's height-to-width ratio, clamped
                        // between 1 and 4/3. With a width of 1000, a 600x1200 picture (ratio 2)
                        // gets 1333, and a 1200x600 picture (ratio 0.5) gets 1000.
                        if (pic.width > 0 && pic.height > 0) {
                            double ratio = ((double) pic.height) * 1.0d / ((double) pic.width);
                            double maxRatio = 4.0d / 3.0d;
                            if (ratio > maxRatio) {
                                ratio = maxRatio;
                            }
                            else if (ratio < 1.0d) {
                                ratio = 1.0d;
                            }
                            size = (int) (((double) widthOfPicsCollectionView) * ratio);
                        }
                        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                size);
                        layoutParams.setMargins(0,0,0, ViewUtil.dpToPx(10));
                        normalImageView.setLayoutParams(layoutParams);
                        normalImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        pic.displayImageBySize(normalImageView, size, size);
                    }
                }

                @Override
                public int getItemCount() {
                    return pics.length;
                }

                @Override
                public int getItemViewType(int position) {
                    // Must use the same condition as onBindViewHolder, or a plain ImageView could
                    // reach the GIF cast there.
                    return ImageUtils.isGif(pics[position]) && !isTrafficSaverMode ? 1 : 0;
                }
            };
            albumPicsRecyclerView.setAdapter(adapter);
        }

    }

    @Override
    public void onItemViewClick() {
        // Opens the detail screen only from list views, and only while the blank view is absent or
        // not clickable.
        if (mViewType != Meow.VIEW_BAR_TYPE_DETAIL &&
                (mBlankView == null || !mBlankView.isClickable())) {
            MeowDetailActivity.launchMeowCommentActivity(getContext(), mMeow, false);
        }
    }

    /**
     * 添加一张图的布局
     */
    private void addLayoutParamsForOneImage(List<GridLayout.LayoutParams> layoutParams, ImageSubject pic) {
        GridLayout.LayoutParams layout = new GridLayout.LayoutParams();
        // The single image spans all 3 columns and both rows; its height follows the picture's
        // aspect ratio, or is two-thirds of the width when the size is unknown.
        layout.columnSpec = GridLayout.spec(0, 3);
        layout.rowSpec = GridLayout.spec(0, 2);
        layout.width = screenWidth;
        if (pic.width > 0 && pic.height > 0) {
            layout.height = (int)((float) screenWidth / pic.width * pic.height);
        } else {
            layout.height = screenWidth * 2 / 3;
        }
        layout.setGravity(Gravity.TOP);
        layoutParams.add(layout);
    }

    /**
     * 添加两张图的布局
     */
    private void addLayoutParamsForTwoImages(
            List<GridLayout.LayoutParams> layoutParams) {
        GridLayout.LayoutParams layout = new GridLayout.LayoutParams();
        // A wide cell over columns 0 and 1 and a narrow cell in column 2, both two-thirds of the
        // width tall. At width 1080 with a 12-pixel margin, 708 + 12 + 360 = 1080.
        layout.columnSpec = GridLayout.spec(0, 2);
        layout.rowSpec = GridLayout.spec(0, 2);
        layout.setMargins(0, 0, MARGIN, 0);
        layout.width = screenWidth * 2 / 3 - MARGIN;
        layout.height = screenWidth * 2 / 3;
        layout.setGravity(Gravity.TOP);
        layoutParams.add(layout);

        layout = new GridLayout.LayoutParams();
        layout.columnSpec = GridLayout.spec(2, 1);
        layout.rowSpec = GridLayout.spec(0, 2);
        layout.width = screenWidth * 1 / 3;
        layout.height = screenWidth * 2 / 3;
        layout.setGravity(Gravity.TOP);
        layoutParams.add(layout);
    }

    /**
     * 添加三张图的布局
     */
    private void addLayoutParamsForThreeImages(
            List<GridLayout.LayoutParams> layoutParams) {
        GridLayout.LayoutParams layout = new GridLayout.LayoutParams();
        // Two stacked cells on the left share the height, with half a margin below the first and
        // above the second. At width 1080 with a 12-pixel margin, 354 + 6 + 6 + 354 = 720, the
        // same as the tall right cell.
        layout.columnSpec = GridLayout.spec(0, 2);
        layout.rowSpec = GridLayout.spec(0, 1);
        layout.setMargins(0, 0, MARGIN, HALF_MARGIN);
        layout.width = screenWidth * 2 / 3 - MARGIN;
        layout.height = screenWidth * 1 / 3 - HALF_MARGIN;
        layout.setGravity(Gravity.TOP);
        layoutParams.add(layout);

        layout = new GridLayout.LayoutParams();
        layout.columnSpec = GridLayout.spec(0, 2);
        layout.rowSpec = GridLayout.spec(1, 1);
        layout.setMargins(0, HALF_MARGIN, MARGIN, 0);
        layout.width = screenWidth * 2 / 3 - MARGIN;
        layout.height = screenWidth * 1 / 3 - HALF_MARGIN;
        layout.setGravity(Gravity.TOP);
        layoutParams.add(layout);

        layout = new GridLayout.LayoutParams();
        layout.columnSpec = GridLayout.spec(2, 1);
        layout.rowSpec = GridLayout.spec(0, 2);
        layout.width = screenWidth * 1 / 3;
        layout.height = screenWidth * 2 / 3;
        layout.setGravity(Gravity.TOP);
        layoutParams.add(layout);
    }

    /**
     * 添加四张图的布局
     */
    private void addLayoutParamsForFourImages(
            List<GridLayout.LayoutParams> layoutParams) {
        GridLayout.LayoutParams layout = new GridLayout.LayoutParams();
        // The top row is wide then narrow and the bottom row is narrow then wide, so the two rows
        // mirror each other.
        layout.columnSpec = GridLayout.spec(0, 2);
        layout.rowSpec = GridLayout.spec(0, 1);
        layout.setMargins(0, 0, MARGIN, HALF_MARGIN);
        layout.width = screenWidth * 2 / 3 - MARGIN;
        layout.height = screenWidth * 1 / 3 - HALF_MARGIN;
        layout.setGravity(Gravity.TOP);
        layoutParams.add(layout);

        layout = new GridLayout.LayoutParams();
        layout.columnSpec = GridLayout.spec(2, 1);
        layout.rowSpec = GridLayout.spec(0, 1);
        layout.setMargins(0, 0, 0, HALF_MARGIN);
        layout.width = screenWidth * 1 / 3;
        layout.height = screenWidth * 1 / 3 - HALF_MARGIN;
        layout.setGravity(Gravity.TOP);
        layoutParams.add(layout);

        layout = new GridLayout.LayoutParams();
        layout.columnSpec = GridLayout.spec(0, 1);
        layout.rowSpec = GridLayout.spec(1, 1);
        layout.setMargins(0, HALF_MARGIN, 0, 0);
        layout.width = screenWidth * 1 / 3;
        layout.height = screenWidth * 1 / 3 - HALF_MARGIN;
        layout.setGravity(Gravity.TOP);
        layoutParams.add(layout);

        layout = new GridLayout.LayoutParams();
        layout.columnSpec = GridLayout.spec(1, 2);
        layout.rowSpec = GridLayout.spec(1, 1);
        layout.setMargins(MARGIN, HALF_MARGIN, 0, 0);
        layout.width = screenWidth * 2 / 3 - MARGIN;
        layout.height = screenWidth * 1 / 3 - HALF_MARGIN;
        layout.setGravity(Gravity.TOP);
        layoutParams.add(layout);
    }

    /**
     * 添加五张图的布局
     */
    private void addLayoutParamsForFiveImages(
            List<GridLayout.LayoutParams> layoutParams) {
        GridLayout.LayoutParams layout;

        // Cells 0 to 2 fill the first row; in the second row, cell 3 takes column 0 and cell 4
        // spans columns 1 and 2. At width 1080 with a 12-pixel margin, each cell is 352 wide and
        // the wide one 704 + 12 = 716, which fills the row.
        for (int i = 0; i < 5; i++) {
            layout = new GridLayout.LayoutParams();
            layout.columnSpec = GridLayout.spec(i % 3, i == 4 ? 2 : 1);
            layout.rowSpec = GridLayout.spec(i / 3, 1);
            // The last column gets no right margin and only the first row gets a bottom margin, so
            // gaps fall only between cells.
            layout.setMargins(0, 0, i % 3 == 2 ? 0 : MARGIN,
                    i / 3 == 0 ? MARGIN : 0);
            layout.setGravity(Gravity.TOP);
            if (i == 4) {
                layout.width = (screenWidth - MARGIN * 2) * 2 / 3 + MARGIN;
            } else {
                layout.width = (screenWidth - MARGIN * 2) / 3;
            }
            layout.height = (screenWidth - MARGIN * 2) / 3;
            layoutParams.add(layout);
        }
    }

    /**
     * 添加六张图的布局
     */
    private void addLayoutParamsForSixImages(
            List<GridLayout.LayoutParams> layoutParams) {
        GridLayout.LayoutParams layout;

        for (int i = 0; i < 6; i++) {
            layout = new GridLayout.LayoutParams();
            layout.columnSpec = GridLayout.spec(i % 3, 1);
            layout.rowSpec = GridLayout.spec(i / 3, 1);
            layout.setMargins(0, 0, i % 3 == 2 ? 0 : MARGIN,
                    i / 3 == 0 ? MARGIN : 0);
            // Three cells and two gaps fill the width: at 1080 with a 12-pixel margin, 352 * 3 +
            // 24 = 1080.
            layout.width = (screenWidth - MARGIN * 2) / 3;
            layout.height = (screenWidth - MARGIN * 2) / 3;
            layout.setGravity(Gravity.TOP);
            layoutParams.add(layout);
        }
    }

    /**
     * 添加七张图的布局
     */
    private void addLayoutParamsForSevenImages(
            List<GridLayout.LayoutParams> layoutParams) {
        GridLayout.LayoutParams layout;

        // All six cells here sit in rows 0 and 1, so the row check never matches and each gets a
        // bottom margin that separates it from the third row.
        for (int i = 0; i < 6; i++) {
            layout = new GridLayout.LayoutParams();
            layout.columnSpec = GridLayout.spec(i % 3, 1);
            layout.rowSpec = GridLayout.spec(i / 3, 1);
            layout.setMargins(0, 0, i % 3 == 2 ? 0 : MARGIN,
                    i / 3 == 2 ? 0 : MARGIN);
            layout.width = (screenWidth - MARGIN * 2) / 3;
            layout.height = (screenWidth - MARGIN * 2) / 3;
            layout.setGravity(Gravity.TOP);
            layoutParams.add(layout);
        }
        // 第七张大图
        layout = new GridLayout.LayoutParams();
        // The seventh picture spans all three columns of the third row, as tall as one small cell.
        layout.columnSpec = GridLayout.spec(0, 3);
        layout.rowSpec = GridLayout.spec(2, 1);
        layout.width = screenWidth;
        layout.height = (screenWidth - MARGIN * 2) / 3;
        layout.setGravity(Gravity.TOP);
        layoutParams.add(layout);
    }

    /**
     * 添加八张图的布局
     */
    private void addLayoutParamsForEightImages(
            List<GridLayout.LayoutParams> layoutParams) {
        GridLayout.LayoutParams layout;

        for (int i = 0; i < 6; i++) {
            layout = new GridLayout.LayoutParams();
            layout.columnSpec = GridLayout.spec(i % 3, 1);
            layout.rowSpec = GridLayout.spec(i / 3, 1);
            layout.setMargins(0, 0, i % 3 == 2 ? 0 : MARGIN,
                    i / 3 == 2 ? 0 : MARGIN);
            layout.width = (screenWidth - MARGIN * 2) / 3;
            layout.height = (screenWidth - MARGIN * 2) / 3;
            layout.setGravity(Gravity.TOP);
            layoutParams.add(layout);
        }
        // 第七张小图
        layout = new GridLayout.LayoutParams();
        // The seventh cell keeps a right margin to separate it from the wide eighth cell beside
        // it.
        layout.columnSpec = GridLayout.spec(0, 1);
        layout.rowSpec = GridLayout.spec(2, 1);
        layout.setMargins(0, 0, MARGIN, 0);
        layout.width = (screenWidth - MARGIN * 2) / 3;
        layout.height = (screenWidth - MARGIN * 2) / 3;
        layout.setGravity(Gravity.TOP);
        layoutParams.add(layout);

        // 第八张大图
        layout = new GridLayout.LayoutParams();
        // Spans columns 1 and 2 with two cells' width plus the gap, matching the wide cell of the
        // five-image layout.
        layout.columnSpec = GridLayout.spec(1, 2);
        layout.rowSpec = GridLayout.spec(2, 1);
        layout.setMargins(0, 0, 0, 0);
        layout.width = (screenWidth - MARGIN * 2) * 2 / 3 + MARGIN;
        layout.height = (screenWidth - MARGIN * 2) / 3;
        layout.setGravity(Gravity.TOP);
        layoutParams.add(layout);
    }

    /**
     * 添加九张图的布局
     */
    private void addLayoutParamsForNineImages(
            List<GridLayout.LayoutParams> layoutParams) {
        GridLayout.LayoutParams layout;
        for (int i = 0; i < 9; i++) {
            layout = new GridLayout.LayoutParams();
            layout.columnSpec = GridLayout.spec(i % 3, 1);
            layout.rowSpec = GridLayout.spec(i / 3, 1);
            // Same 3-by-3 sizing as the six-image layout; the third row, now present, drops its
            // bottom margin.
            layout.setMargins(0, 0, i % 3 == 2 ? 0 : MARGIN, i / 3 == 2 ? 0
                    : MARGIN);
            layout.width = (screenWidth - MARGIN * 2) / 3;
            layout.height = (screenWidth - MARGIN * 2) / 3;
            layout.setGravity(Gravity.TOP);
            layoutParams.add(layout);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The tag is recorded before the event goes to the detector, because onSingleTapUp reads
        // it to pick the gallery index.
        mImageTag = v.getTag(R.id.tag_pic_meow);
        mImageViewDetector.onTouchEvent(event);
        // Consuming every touch keeps cell touches from also reaching the item's own click
        // handling.
        return true;
    }

    @Override
    protected void startImageLoading(ImageSubject coverPic) {
        // Nothing loads while the blank view is clickable; cancelImageLoading has the same guard.
        if (mBlankView != null && mBlankView.isClickable()) {
            return;
        }
        for (int idx = 0; idx < mGridLayout.getChildCount(); idx++) {
            View subView = mGridLayout.getChildAt(idx);
            // Only cells without a drawable are loaded, so calling this again leaves finished
            // images alone; child index equals pic index because cells were added in order.
            if (((ImageView) subView).getDrawable() == null) {
                ImageSubject image = mMeow.pics[idx];
                downloadForImageView((ImageView)subView, image);
            }
        }
    }

    private void downloadForImageView(ImageView imageView, ImageSubject image) {
        // Network state is read fresh on each call rather than taken from the isTrafficSaverMode
        // field.
        boolean isTrafficSaverMode = NetUtil.isMobile(getContext());
        if (imageView instanceof GifImageView && !isTrafficSaverMode) {
            downloadCoverGifData((GifImageView) imageView, image);
        }
        else {
            image.loadImageToImageView(imageView);
        }
    }

    protected void downloadCoverGifData(GifImageView gifView, ImageSubject image) {
        // Skips a missing view, a view that already shows something, or a picture with no raw
        // address.
        if (gifView == null || gifView.getDrawable() != null) return;

        String gifURL = image.raw;
        if (gifURL == null || gifURL.length() <= 0) return;

        // The post id is the loader tag, so cancelImageLoading can cancel all of this post's GIF
        // loads with one call; the request is sized to the view's measured size.
        GifImageViewLoader.sharedLoader(getContext()).
                loadGifImageToView(gifView, String.valueOf(mMeow.id), image.gifURLBySize(gifView.getMeasuredWidth(), gifView.getMeasuredHeight()));
    }

    @Override
    protected void cancelImageLoading(ImageSubject coverPic) {
        if (mBlankView != null && mBlankView.isClickable()) {
            return;
        }

        // GIF loads were started with the post id as their tag, so one cancel by tag stops them
        // all.
        String tag = String.valueOf(mMeow.id);
        GifImageViewLoader.sharedLoader(getContext()).cancel(tag);

        for (int idx = 0; idx < mGridLayout.getChildCount(); idx++) {
            ImageView subview = (ImageView) mGridLayout.getChildAt(idx);
            // The exact class check leaves out GifImageView cells, so only plain ImageView cells
            // have their image loader display tasks cancelled.
            if (subview.getClass() == ImageView.class) {
                ImageLoader.getInstance().cancelDisplayTask(subview);
            }
        }
    }
}
