/*
 * Builds a feed item view that shows up to nine images in a GridLayout, with a separate cell
 * arrangement for each image count, a source info bar above and an action bar below. configure
 * inflates the layout, adds the info bar, picks one list of layout params by image count, and
 * creates one ImageView per image, or a GifImageView when the raw URL is a gif. It tags each view
 * with its index, sizes the grid from the screen width and inserts it into the cover frame.
 * Touches on any image record that image's tag and feed a shared GestureDetector, whose single tap
 * opens the gallery at that index. startImageLoading and cancelImageLoading walk the grid children
 * by index, which matches the order of the gallery images.
 */
package com.belvono.mono.ui.homeline.item_view;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.model.Item;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.helper.GifImageViewLoader;
import com.belvono.mono.ui.homeline.item_view.widgets.ItemActionBarView;
import com.belvono.mono.ui.homeline.item_view.widgets.ItemSourceInfoBarView;
import com.belvono.mono.util.NetUtil;
import com.belvono.mono.util.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * The view is its own touch listener, so all grid images share one listener and one detector;
 * mImageTag carries the touched image's index from onTouch into the detector callback.
 */
public class NinePicsGridView extends SimpleItemView implements View.OnTouchListener {
    /**
     * These tags are the class names of the two bar views and are set on the bars in
     * configureItemSourceInfoView and configureItemActionBarView.
     */
    public static String SOURCE_INRO_BAR_TAG = ItemSourceInfoBarView.class.getName();
    public static String ACTION_BAR_TAG = ItemActionBarView.class.getName();

    private GridLayout mGridLayout = null;
    private Item.ItemGallery mImageGallery = null;

    /**
     * Shared by all instances; -1 means the dimension has not been read yet. HALF_MARGIN uses
     * integer division, so an odd margin rounds down, e.g. 5 gives 2.
     */
    private static int MARGIN = -1;
    private static int HALF_MARGIN;
    private ItemSourceInfoBarView mInfoBarView;
    private ItemActionBarView mActionBarView;
    /**
     * Set at the start of configure; every addLayoutParams method and configureLayout size cells
     * from it, so it must be set before they run.
     */
    private int screenWidth;
    /**
     * Tag of the most recently touched image view, written in onTouch just before the detector
     * sees the event.
     */
    private Object mImageTag;
    private GestureDetector mImageViewDetector;

    public NinePicsGridView(Context context) {
        super(context);
    }

    @Override
    public void configure(Item item) {
        // Read before any layout params are built, because every cell size below is derived from
        // this width.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The margin resource is read only on the first configure of any instance; later instances
        // reuse the static values.
        if (MARGIN < 0) {
            MARGIN = getResources().getDimensionPixelSize(R.dimen.item_grid_image_margin);
            HALF_MARGIN = MARGIN / 2;
        }

        mItem = item;
        // Attached to this view so the findViewById lookups below, such as the cover frame,
        // resolve inside the inflated layout.
        LayoutInflater.from(getContext()).inflate(R.layout.view_item_layout_pic_grid, this, true);

        // configure image view detector
        configureDetector();

        // The info bar is inserted at child index 0 so it sits above the inflated content, and it
        // is added even when the item has no gallery.
        configureItemSourceInfoView(item, this);

        // Without a gallery the method returns here, so no grid, text or action bar is configured
        // and mGridLayout stays null.
        if (item.gallery == null) {
            return;
        }

        mImageGallery = item.gallery;

        mGridLayout = new GridLayout(getContext());
        // The default grid is 2 rows by 3 columns; counts of seven or more switch to 3 rows, and
        // configureLayout picks the grid height from rows times columns.
        mGridLayout.setRowCount(2);
        mGridLayout.setColumnCount(3);

        int count = mImageGallery.images.length;

        List<GridLayout.LayoutParams> layoutParams = new ArrayList<>(9);

        // Each count from 1 to 8 has its own arrangement; any other count, including 0 or more
        // than nine, falls to the nine-cell arrangement with three rows.
        if (count == 1) {
            addLayoutParamsForOneImage(layoutParams);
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

        // At most nine views are built because at most nine params exist. Each addLayoutParams
        // method adds exactly as many params as its count needs, so layoutParams.get(i) stays in
        // range; a count of 0 adds no views.
        for (int i = 0; i < count && i <= 8; ++i) {
            ImageSubject imageObject = mImageGallery.images[i];
            ImageView imageView;
            // A gif URL gets a GifImageView so that downloadForImageView can route it to the gif
            // loader instead of the plain image loader.
            if (ViewUtil.isGif(imageObject.raw)) {
                imageView = new GifImageView(getContext());
            } else {
                imageView = new ImageView(getContext());
            }

            // The ARGB value gives a faint translucent black placeholder (alpha 0x0C) that shows
            // until the image loads.
            imageView.setBackgroundColor(0x0C000000);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // set tag
            imageView.setTag(i);

            // The params list is in image order, so image i takes the cell built for position i of
            // this count's arrangement.
            GridLayout.LayoutParams layout = layoutParams.get(i);

            imageView.setLayoutParams(layout);

            // add view
            mGridLayout.addView(imageView);

            // add touch listener
            imageView.setOnTouchListener(this);
        }

        // This must run after the row count is final, since the grid height depends on rows times
        // columns.
        configureLayout();

        ViewGroup coverGroup = (ViewGroup) findViewById(R.id.item_view_cover_frame);

        // Index 0 places the grid before any other children the cover frame already holds.
        coverGroup.addView(mGridLayout, 0);

        configureViewWithText(item);

        // The action bar is appended last, so it ends up below the grid and the text.
        configureItemActionBarView(item, this);
    }

    /**
     * The detector is created once per view and reused. onDown returns true so the detector keeps
     * tracking the gesture and can report onSingleTapUp.
     */
    private void configureDetector() {
        if (mImageViewDetector == null) {
            mImageViewDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // dispatch to view tapped
                    if (mImageTag instanceof Integer) {
                        // The tag is the image index set in configure; the gallery gets the whole
                        // images array and opens at that position.
                        int pos = (int) mImageTag;
                        MONORouter.startGalleryActivity(getContext(), mImageGallery.images, pos);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * The height is two thirds of the width for the 2×3 grid (product 6) and the full width for
     * 3×3 (product 9). For example, a width of 1080 gives 720 for up to six images and 1080 for
     * seven or more. A fresh GridLayout has no params yet, so new ones are made the first time.
     */
    private void configureLayout() {
        int width = screenWidth;
        int height;

        if (mGridLayout.getColumnCount() * mGridLayout.getRowCount() <= 6) {
            height = width * 2 / 3;
        } else {
            height = width;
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
     * Built only once per view because of the null check. It centers the info layout, makes the
     * title black, tags the bar and puts it first in itemView.
     */
    private void configureItemSourceInfoView(Item item, LinearLayout itemView) {
        if (mInfoBarView == null) {
            mInfoBarView = new ItemSourceInfoBarView(itemView.getContext(), item);
            LinearLayout infoLayout = (LinearLayout) mInfoBarView.findViewById(R.id.cp_info);
            infoLayout.setGravity(Gravity.CENTER);

            TextView titleView = (TextView) mInfoBarView.findViewById(R.id.cp_info_title);
            titleView.setTextColor(Color.BLACK);

            mInfoBarView.setTag(SOURCE_INRO_BAR_TAG);

            itemView.addView(mInfoBarView, 0);
        }
    }

    /**
     * Built only once per view. It uses the black action bar variant, spans the full width with
     * wrapped height, and is appended after all existing children.
     */
    private void configureItemActionBarView(Item item, LinearLayout itemView) {
        if (mActionBarView == null) {
            mActionBarView = ItemActionBarView.createItemBlackActionBarView(getContext(), item);
            mActionBarView.setTag(ACTION_BAR_TAG);

            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            mActionBarView.setLayoutParams(params);

            itemView.addView(mActionBarView);
        }
    }

    /**
     * The tag is stored before the detector runs, because onSingleTapUp reads mImageTag during
     * this same onTouchEvent call. Returning true consumes every event, so the image receives the
     * whole gesture. A tag that is not an Integer makes a tap do nothing.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // NOTE: view tag may be null
        mImageTag = view.getTag();

        // dispatch to views
        mImageViewDetector.onTouchEvent(motionEvent);

        return true;
    }

    @Override
    protected void startImageLoading(ImageSubject imageSubject) {
        // Child idx maps to images[idx] because views were added in image order. Only views
        // without a drawable start a download, so calling this again does not reload images that
        // are already shown.
        for (int idx = 0; idx < mGridLayout.getChildCount(); ++idx) {
            View subview = mGridLayout.getChildAt(idx);
            if (((ImageView)subview).getDrawable() == null) {
                ImageSubject image = mImageGallery.images[idx];
                downloadForImageView((ImageView)subview, image);
            }
        }
    }

    /**
     * Traffic saver mode applies only when the preference is on and the device is on a mobile
     * network; in that mode gif views load like static images through loadImageToImageView.
     */
    private void downloadForImageView(ImageView imageView, ImageSubject image) {
        boolean isTrafficSaverMode = false;
        if (AppMiscPreference.sharedContext().getTrafficSaverInfo() && NetUtil.isMobile(getContext())) {
            isTrafficSaverMode = true;
        }

        if (imageView instanceof GifImageView && !isTrafficSaverMode) {
            downloadCoverGifData((GifImageView)imageView, image);
        } else {
            image.loadImageToImageView(imageView);
        }
    }

    /**
     * A size-specific gif URL is requested from the view's measured size, which is zero if the
     * view has not been measured yet. The item id is the loader tag, so all gifs of this item
     * share one tag and can be cancelled together.
     */
    protected void downloadCoverGifData(GifImageView gifView, ImageSubject image) {
        if (gifView != null && gifView.getDrawable() == null) {
            String gifUrl = image.raw;
            if (gifUrl != null && gifUrl.length() > 0 && ViewUtil.isGif(gifUrl)) {
                gifUrl = image.gifURLBySize(gifView.getMeasuredWidth(), gifView.getMeasuredHeight());
                final String tag = String.valueOf(mItem.id);
                GifImageViewLoader.sharedLoader(getContext()).loadGifImageToView(gifView, tag, gifUrl);
            }
        }
    }

    @Override
    protected void cancelImageLoading(ImageSubject imageSubject) {
        // One call cancels every gif load tagged with this item's id. ImageLoader tasks are then
        // cancelled only for plain ImageView children: the exact class check leaves out
        // GifImageView subclasses, which instanceof would match.
        final String tag = String.valueOf(mItem.id);
        GifImageViewLoader.sharedLoader(getContext()).cancel(tag);

        for (int idx = 0; idx < mGridLayout.getChildCount(); ++idx) {
            ImageView subview = (ImageView) mGridLayout.getChildAt(idx);
            if (subview.getClass() == ImageView.class) {
                ImageLoader.getInstance().cancelDisplayTask(subview);
            }
        }
    }

    /**
     * The single image spans all 3 columns and both rows at full width by two thirds height, e.g.
     * 1080 by 720.
     */
    private void addLayoutParamsForOneImage(List<GridLayout.LayoutParams> layoutParams) {
        GridLayout.LayoutParams layout = new GridLayout.LayoutParams();
        layout.columnSpec = GridLayout.spec(0, 3);
        layout.rowSpec = GridLayout.spec(0, 2);

        layout.width = screenWidth;
        layout.height = screenWidth * 2 / 3;

        layout.setGravity(Gravity.TOP);

        layoutParams.add(layout);
    }

    /**
     * The first image spans columns 0–1 and the second takes column 2, both at full height. The
     * first loses MARGIN from its width to make room for its right gap, so the row sums to the
     * screen width: with 1080 and a margin of 6, 714 + 6 + 360 = 1080.
     */
    private void addLayoutParamsForTwoImages(List<GridLayout.LayoutParams> layoutParams) {
        GridLayout.LayoutParams layout = new GridLayout.LayoutParams();
        layout.columnSpec = GridLayout.spec(0, 2);
        layout.rowSpec = GridLayout.spec(0, 2);

        layout.setMargins(0, 0, MARGIN, 0);

        layout.width = (screenWidth * 2 / 3) - MARGIN;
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
     * Two stacked cells fill columns 0–1 and a tall cell spans both rows in column 2. Each stacked
     * cell gives up HALF_MARGIN of height for the gap between them: with 1080, MARGIN 6 and
     * HALF_MARGIN 3, 357 + 3 + 3 + 357 = 720.
     */
    private void addLayoutParamsForThreeImages(List<GridLayout.LayoutParams> layoutParams) {
        GridLayout.LayoutParams layout = new GridLayout.LayoutParams();
        layout.columnSpec = GridLayout.spec(0, 2);
        layout.rowSpec = GridLayout.spec(0, 1);

        layout.setMargins(0, 0, MARGIN, HALF_MARGIN);

        layout.width = (screenWidth * 2 / 3) - MARGIN;
        layout.height = (screenWidth * 1 / 3) - HALF_MARGIN;

        layout.setGravity(Gravity.TOP);

        layoutParams.add(layout);

        GridLayout.LayoutParams layout1 = new GridLayout.LayoutParams();
        layout1.columnSpec = GridLayout.spec(0, 2);
        layout1.rowSpec = GridLayout.spec(1, 1);

        layout1.setMargins(0, HALF_MARGIN, MARGIN, 0);

        layout1.width = (screenWidth * 2 / 3) - MARGIN;
        layout1.height = (screenWidth * 1 / 3) - HALF_MARGIN;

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
     * This is a checkerboard: row 0 is wide then narrow, row 1 is narrow then wide. The wide
     * cell's horizontal gap is its right margin in row 0 and its left margin in row 1, so each row
     * sums to the width, and the rows are split by HALF_MARGIN on each side.
     */
    private void addLayoutParamsForFourImages(List<GridLayout.LayoutParams> layoutParams) {
        GridLayout.LayoutParams layout = new GridLayout.LayoutParams();
        layout.columnSpec = GridLayout.spec(0, 2);
        layout.rowSpec = GridLayout.spec(0, 1);

        layout.setMargins(0, 0, MARGIN, HALF_MARGIN);

        layout.width = (screenWidth * 2 / 3) - MARGIN;
        layout.height = (screenWidth * 1 / 3) - HALF_MARGIN;

        layout.setGravity(Gravity.TOP);

        layoutParams.add(layout);

        GridLayout.LayoutParams layout1 = new GridLayout.LayoutParams();
        layout1.columnSpec = GridLayout.spec(2, 1);
        layout1.rowSpec = GridLayout.spec(0, 1);

        layout1.setMargins(0, 0, 0, HALF_MARGIN);

        layout1.width = screenWidth * 1 / 3;
        layout1.height = (screenWidth * 1 / 3) - HALF_MARGIN;

        layout1.setGravity(Gravity.TOP);

        layoutParams.add(layout1);

        GridLayout.LayoutParams layout2 = new GridLayout.LayoutParams();
        layout2.columnSpec = GridLayout.spec(0, 1);
        layout2.rowSpec = GridLayout.spec(1, 1);

        layout2.setMargins(0, HALF_MARGIN, 0, 0);

        layout2.width = screenWidth * 1 / 3;
        layout2.height = (screenWidth * 1 / 3) - HALF_MARGIN;

        layout2.setGravity(Gravity.TOP);

        layoutParams.add(layout2);

        GridLayout.LayoutParams layout3 = new GridLayout.LayoutParams();
        layout3.columnSpec = GridLayout.spec(1, 2);
        layout3.rowSpec = GridLayout.spec(1, 1);

        layout3.setMargins(MARGIN, HALF_MARGIN, 0, 0);

        layout3.width = (screenWidth * 2 / 3) - MARGIN;
        layout3.height = (screenWidth * 1 / 3) - HALF_MARGIN;

        layout3.setGravity(Gravity.TOP);

        layoutParams.add(layout3);
    }

    /**
     * Row 0 holds three equal cells. Row 1 holds one cell at column 0 and the fifth cell spanning
     * columns 1–2, whose width 2c + MARGIN covers two cells plus the gap between them, with c = (w
     * − 2·MARGIN)/3. With 1080 and 6, c = 356 and row 1 is 356 + 6 + 718 = 1080.
     */
    private void addLayoutParamsForFiveImages(List<GridLayout.LayoutParams> layoutParams) {
        GridLayout.LayoutParams layout;

        for (int i = 0; i < 5; ++i) {
            layout = new GridLayout.LayoutParams();
            layout.columnSpec = GridLayout.spec( i%3, i == 4 ? 2 : 1 );
            layout.rowSpec = GridLayout.spec( i/3, 1 );

            int right = (i % 3) != 2 && i != 4 ? MARGIN : 0;
            int bottom = (i / 3) == 0 ? MARGIN : 0;
            layout.setMargins(0, 0, right, bottom);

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
     * Six equal square cells form a 2×3 grid, with gaps to the right of columns 0–1 and below row
     * 0. With 1080 and 6 the rows take 356 + 6 + 356 = 718 of the 720 grid height.
     */
    private void addLayoutParamsForSixImages(List<GridLayout.LayoutParams> layoutParams) {
        GridLayout.LayoutParams layout;

        for (int i = 0; i < 6; ++i) {
            layout = new GridLayout.LayoutParams();
            layout.columnSpec = GridLayout.spec( i%3, 1 );
            layout.rowSpec = GridLayout.spec( i/3, 1 );

            int right = (i % 3) != 2 ? MARGIN : 0;
            int bottom = (i / 3) == 0 ? MARGIN : 0;
            layout.setMargins(0, 0, right, bottom);

            layout.width = (screenWidth - MARGIN * 2) / 3;
            layout.height = (screenWidth - MARGIN * 2) / 3;

            layout.setGravity(Gravity.TOP);

            layoutParams.add(layout);
        }
    }

    /**
     * The first six cells fill rows 0–1 with gaps below both rows, since i/3 never reaches 2 in
     * this loop. The seventh image spans all three columns of row 2 at full screen width and one
     * cell of height.
     */
    private void addLayoutParamsForSevenImages(List<GridLayout.LayoutParams> layoutParams) {
        GridLayout.LayoutParams layout;
        for (int i = 0; i < 6; ++i) {
            layout = new GridLayout.LayoutParams();
            layout.columnSpec = GridLayout.spec( i%3, 1 );
            layout.rowSpec = GridLayout.spec( i/3, 1 );

            int right = (i % 3) != 2 ? MARGIN : 0;
            int bottom = (i / 3) == 2 ? 0 : MARGIN;
            layout.setMargins(0, 0, right, bottom);

            layout.width = (screenWidth - MARGIN * 2) / 3;
            layout.height = (screenWidth - MARGIN * 2) / 3;

            layout.setGravity(Gravity.TOP);

            layoutParams.add(layout);
        }

        layout = new GridLayout.LayoutParams();
        layout.columnSpec = GridLayout.spec(0, 3);
        layout.rowSpec = GridLayout.spec( 2, 1 );

        layout.width = screenWidth;
        layout.height = (screenWidth - MARGIN * 2) / 3;

        layout.setGravity(Gravity.TOP);

        layoutParams.add(layout);
    }

    /**
     * The first six cells are as for seven images. Row 2 then holds one narrow cell with a right
     * gap and a wide cell across columns 1–2 whose width 2c + MARGIN lines up with the two cells
     * above it.
     */
    private void addLayoutParamsForEightImages(List<GridLayout.LayoutParams> layoutParams) {
        GridLayout.LayoutParams layout;
        for (int i = 0; i < 6; ++i) {
            layout = new GridLayout.LayoutParams();
            layout.columnSpec = GridLayout.spec( i%3, 1 );
            layout.rowSpec = GridLayout.spec( i/3, 1 );

            int right = (i % 3) != 2 ? MARGIN : 0;
            int bottom = (i / 3) == 2 ? 0 : MARGIN;
            layout.setMargins(0, 0, right, bottom);

            layout.width = (screenWidth - MARGIN * 2) / 3;
            layout.height = (screenWidth - MARGIN * 2) / 3;

            layout.setGravity(Gravity.TOP);

            layoutParams.add(layout);
        }

        layout = new GridLayout.LayoutParams();
        layout.columnSpec = GridLayout.spec(0, 1);
        layout.rowSpec = GridLayout.spec( 2, 1 );

        layout.setMargins(0, 0, MARGIN, 0);

        layout.width = (screenWidth - MARGIN * 2) / 3;
        layout.height = (screenWidth - MARGIN * 2) / 3;

        layout.setGravity(Gravity.TOP);

        layoutParams.add(layout);

        GridLayout.LayoutParams layout1 = new GridLayout.LayoutParams();
        layout1.columnSpec = GridLayout.spec(1, 2);
        layout1.rowSpec = GridLayout.spec( 2, 1 );

        layout1.setMargins(0, 0, 0, 0);

        layout1.width = (screenWidth - MARGIN * 2) * 2 / 3 + MARGIN;
        layout1.height = (screenWidth - MARGIN * 2) / 3;

        layout1.setGravity(Gravity.TOP);

        layoutParams.add(layout1);
    }

    /**
     * This is a full 3×3 grid with gaps after columns 0–1 and rows 0–1. Integer division can leave
     * up to 2 pixels unused: with 1080 and 6, 3·356 + 2·6 = 1080.
     */
    private void addLayoutParamsForNineImages(List<GridLayout.LayoutParams> layoutParams) {
        GridLayout.LayoutParams layout;
        for (int i = 0; i < 9; ++i) {
            layout = new GridLayout.LayoutParams();
            layout.columnSpec = GridLayout.spec( i%3, 1 );
            layout.rowSpec = GridLayout.spec( i/3, 1 );

            int right = (i % 3) != 2 ? MARGIN : 0;
            int bottom = (i / 3) == 2 ? 0 : MARGIN;
            layout.setMargins(0, 0, right, bottom);

            layout.width = (screenWidth - MARGIN * 2) / 3;
            layout.height = (screenWidth - MARGIN * 2) / 3;

            layout.setGravity(Gravity.TOP);

            layoutParams.add(layout);
        }
    }
}
