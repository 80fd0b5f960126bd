/*
 * Lays out up to nine pictures of a Meow in a GridLayout whose GifImageView children already
 * exist, sizes the grid, loads each image and opens a gallery on tap. configureNinePicsGridView
 * takes per-cell layout params from MeowNoEdgeManager, resets each reused child, attaches one
 * shared GestureDetector, and loads at once or staggers loads by 120 ms per cell when four or more
 * pictures are shown. Queued loads live in mPendingLoads so a rebind can cancel them. mImageTag is
 * shared state: each cell's touch listener stores its index there before the detector can report a
 * tap.
 */
package com.belvono.mono.ui.magazine.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.belvono.mono.R;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.helper.GifImageViewLoader;
import com.belvono.mono.ui.meow.util.MeowNoEdgeManager;
import com.belvono.mono.util.NetUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

public class PicsMeowHelper {

    /**
     * Index of the cell last touched, written by a cell's touch listener before the detector runs
     * and read in onSingleTapUp to pick the gallery's starting picture.
     */
    private Object mImageTag;

    // Staggered image loads still waiting to run, keyed by the view they will fill.
    private final Map<View, Runnable> mPendingLoads = new HashMap<>();

    public void configureNinePicsGridView(GridLayout gridLayout, Meow meow, ImageSubject[] pics, OnInterceptCallback callback) {

        // pics must be non-null; its length decides which params are used, which children show and
        // the grid height.
        int displayPicsCount = pics.length;

        MeowNoEdgeManager meowNoEdgeManager = MeowNoEdgeManager.getInstance(0);
        // One picture with a known positive size gets params fitted to its shape; otherwise params
        // for the count are requested, and a null result falls back to the generic params for that
        // count.
        List<GridLayout.LayoutParams> specLayoutParams = (displayPicsCount == 1 && pics[0] != null
                && pics[0].width > 0 && pics[0].height > 0) ?
                meowNoEdgeManager.getLayoutParamsForOneImage(pics[0]) :
                meowNoEdgeManager.getPicsMeowLayoutParam(displayPicsCount);
        List<GridLayout.LayoutParams> layoutParams = (specLayoutParams == null) ?
                meowNoEdgeManager.getLayoutParams(displayPicsCount) :
                specLayoutParams;

        int childCount = gridLayout.getChildCount();
        // Without params the children are left as they were, though the grid is still sized below.
        if (layoutParams != null) {
            // One detector serves every cell of this bind; it tells cells apart only through
            // mImageTag.
            final GestureDetector detector = createDetector(gridLayout.getContext(), meow, pics, callback);

            // Only the first nine children are handled, and pictures past the ninth are never
            // shown.
            for (int i = 0; i < childCount && i <= 8; i++) {
                GifImageView imageView = (GifImageView) gridLayout.getChildAt(i);
                // Cancels a load still queued from an earlier bind of this view, so an old picture
                // can't land in a cell now showing another.
                Runnable pendingLoad = mPendingLoads.remove(imageView);
                if (pendingLoad != null) {
                    gridLayout.removeCallbacks(pendingLoad);
                }
                // Clearing the drawable is required: downloadForImageView skips any view that
                // still has one.
                imageView.setImageDrawable(null);

                if (i < displayPicsCount) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setTag(R.id.tag_pic_meow, i);

                    GridLayout.LayoutParams params = null;
                    // A cell without a matching param keeps the layout params and touch listener
                    // it already had.
                    if (layoutParams.size() > i) {
                        params = layoutParams.get(i);

                        // 设置imageView布局
                        imageView.setLayoutParams(params);

                        // 设置点击事件
                        imageView.setOnTouchListener((v, event) -> {
                            Object tag = v.getTag(R.id.tag_pic_meow);
                            mImageTag = tag;

                            return detector.onTouchEvent(event);
                        });
                    }


                    // 下载图片
                    final GifImageView finalImageView = imageView;
                    final ImageSubject finalImageSubject = pics[i];
                    final GridLayout.LayoutParams finalParams = params;

                    // Missing pictures or empty raw values show the default drawable and are never
                    // queued.
                    if (finalImageSubject == null || TextUtils.isEmpty(finalImageSubject.raw)) {
                        finalImageView.setImageResource(R.drawable.meow_default_image);
                        continue;
                    }

                    Runnable loadImageRunner = () -> {
                        mPendingLoads.remove(finalImageView);
                        loadImageForView(finalImageView, finalImageSubject, finalParams, meow);
                    };

                    // Under four pictures load at once; otherwise cell i waits i times 120 ms, so
                    // the ninth cell (i = 8) starts after 960 ms. Each delayed runnable removes
                    // itself from mPendingLoads when it runs.
                    if (displayPicsCount < 4) {
                        loadImageRunner.run();
                    } else {
                        mPendingLoads.put(finalImageView, loadImageRunner);
                        gridLayout.postDelayed(loadImageRunner, i * 120);
                    }
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
        }

        // 设置布局高度
        if (displayPicsCount == 1) {

            // 0 tells configureOneLayout to derive the height from the picture's shape; only a
            // non-zero height in the first param overrides that.
            int height = 0;
            if (layoutParams != null && layoutParams.size() > 0) {
                // 如果布局参数中有高度，就用这个高度配置
                height = layoutParams.get(0).height;
            }
            configureOneLayout(gridLayout, pics[0], height);
        } else {
            // Every count other than one, zero included, gets the fixed two-thirds or square
            // height.
            configureLayout(gridLayout, displayPicsCount);
        }
    }

    /**
     * Public entry to the same step the delayed runnables use; it does nothing when the view
     * already shows a drawable.
     */
    public void loadImageForView(GifImageView imageView, ImageSubject imageSubject, GridLayout.LayoutParams params, Meow meow) {
        downloadForImageView(imageView, imageSubject, params, meow);
    }

    /**
     * The grid takes the full screen width. With 1080 px: a 600x400 picture gives ratio 0.667 and
     * height 720; a 400x800 picture, taller than wide, gets 1080; a picture without a usable size
     * gets 720.
     */
    private void configureOneLayout(GridLayout gridLayout, ImageSubject pic, int heightFromSetting) {
        int width = gridLayout.getContext().getResources().getDisplayMetrics().widthPixels;

        int height = heightFromSetting;
        if (height == 0) {
            if (pic != null && pic.width > 0 && pic.height > 0) {
                // 长图的高度与宽度相同，其余按比例计算，最多为宽度的1.2倍
                if (pic.height > pic.width) {
                    height = width;
                } else {
                    float weight = pic.height * 1.0f / pic.width;
                    height = (int) (width * (weight > 1.2 ? 1.2f : weight));
                }
            } else {
                height = width * 2 / 3;
            }
        }

        // Existing params are reused and only width and height change, which keeps the
        // parent-specific params type; plain params are made only when none exist.
        ViewGroup.LayoutParams gridLayoutParams = gridLayout.getLayoutParams();
        if (gridLayoutParams == null) {
            gridLayoutParams = new ViewGroup.LayoutParams(width, height);
        }
        gridLayoutParams.width = width;
        gridLayoutParams.height = height;
        gridLayout.setLayoutParams(gridLayoutParams);
    }

    private void configureLayout(GridLayout gridLayout, int count) {
        int w = gridLayout.getContext().getResources().getDisplayMetrics().widthPixels;

        int heightValue;
        // Up to six pictures get two-thirds of the screen width as height and more get a square;
        // at 1080 px that is 720 or 1080.
        if (count <= 6) {
            heightValue = w * 2 / 3;
        } else {
            heightValue = w;
        }

        ViewGroup.LayoutParams layoutParams = gridLayout.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(w, heightValue);
        }
        layoutParams.width = w;
        layoutParams.height = heightValue;
        gridLayout.setLayoutParams(layoutParams);
    }

    private GestureDetector createDetector(Context context, Meow meow, ImageSubject[] pics, OnInterceptCallback callback) {
        return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            // Returning true here is needed, or GestureDetector drops the rest of the gesture and
            // onSingleTapUp never fires.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {

                // When the owner says to intercept, the tap is consumed without opening the
                // gallery.
                if (callback.shouldIntercept()) {
                    return true;
                }

                // Only an Integer tag, set on visible cells, opens the gallery at that index,
                // after the detail-view event is reported.
                if (mImageTag instanceof Integer) {
                    int index = (int) mImageTag;

                    // 点击查阅大图事件上报
                    PackageReadProgress.reportDetailViewEvent(String.valueOf(meow.id), meow.getMeowShareType());

                    MONORouter.startGalleryActivity(context, pics, index);
                }

                return true;
            }
        });
    }

    protected void downloadForImageView(ImageView imageView, ImageSubject imageSubject, GridLayout.LayoutParams params, Meow meow) {
        // A view that already has a drawable is skipped; configureNinePicsGridView clears
        // drawables first, so this stops a second load into the same cell.
        if (imageView == null || imageView.getDrawable() != null) {
            return;
        }

        // Without params, zero width and height are passed to the size-based loaders.
        int width = 0, height = 0;
        if (params != null) {
            width = params.width;
            height = params.height;
        }

        Context context = imageView.getContext();
        boolean isMobile = NetUtil.isMobile(context);

        // Non-GIF views and mobile networks get the static image; only GIF views off mobile data
        // get the GIF URL through the shared loader, keyed by the meow id.
        if (!(imageView instanceof GifImageView) || isMobile) {
            imageSubject.displayImageBySize(imageView, width, height);
        } else {
            GifImageViewLoader loader = GifImageViewLoader.sharedLoader(context);
            loader.loadGifImageToView((GifImageView) imageView, String.valueOf(meow.id),
                    imageSubject.gifURLBySize(width, height));
        }
    }

    /**
     * Asked on each single tap; true stops the gallery from opening.
     */
    public interface OnInterceptCallback {
        boolean shouldIntercept();
    }

}
