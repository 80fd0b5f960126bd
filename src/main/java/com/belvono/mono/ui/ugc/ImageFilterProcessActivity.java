/*
 * Lets the user preview an image under a chosen GPU filter and save the result for the next
 * screen. The image path arrives as an intent extra. initView loads it through the image loader,
 * shows it, and hands the bitmap to a GPUImage that re-renders whenever a filter in the horizontal
 * strip is tapped. Confirm snapshots the image view's drawing cache, saves it through FileUtil,
 * and opens CreateNormalMeowActivity with the saved path. Cancel, a missing path or a failed load
 * each close the screen. The GPUImage exists only after loading completes, and onDestroy releases
 * its image.
 */
package com.belvono.mono.ui.ugc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.model.PhotoFilter;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.gallery.ViewPager.TouchImageView;
import com.belvono.mono.ui.share.LoadingFragment;
import com.belvono.mono.ui.ugc.adapter.FilterLinearLayoutAdapter;
import com.belvono.mono.ui.ugc.listener.RecyclerItemClickListener;
import com.belvono.mono.util.FileUtil;
import com.belvono.mono.util.GPUImageFilterTools;
import com.belvono.mono.util.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class ImageFilterProcessActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 原图路径
     */
    public static final String ORIGIN_IMAGE_PATH = "origin_image_path";

    /**
     * 滤镜图片路径
     */
    public static final String FILTER_IMAGE_PATH = "filter_image_path";

    @BindView(R.id.root_view) LinearLayout mRootView;
    @BindView(R.id.cancel) TextView mCancel;
    @BindView(R.id.confirm) TextView mConfirm;
    @BindView(R.id.filter_image_view) TouchImageView mFilterImageView;
    @BindView(R.id.filters) RecyclerView mFilterRecyclerView;

    /**
     * Null until onLoadingComplete runs, so filter taps made before the image loads only change
     * the strip selection.
     */
    private GPUImage mFilterGPUImage;

    /**
     * The same list instance backs the adapter and is indexed by tap position in the click
     * handler, so both must keep the same order.
     */
    private List<PhotoFilter> mImageFilters = new ArrayList<>();

    /**
     * Stores the path under ORIGIN_IMAGE_PATH, the key that initView reads back.
     */
    public static void launchImageFilterProcessActivity(Context context, String localImagePath) {
        Intent intent = new Intent(context, ImageFilterProcessActivity.class);
        intent.putExtra(ORIGIN_IMAGE_PATH, localImagePath);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_filter);
        // Must run before initView, which uses the bound views.
        ButterKnife.bind(this);

        initView();
        initClickListener();
    }

    private void initView() {
        ViewUtil.showStatusBarColor(this, R.color.main_bar_color);

        List<PhotoFilter> filters = GPUImageFilterTools.getGPUImageFilters();
        // A null or empty result leaves the list as it was, which is empty on first creation.
        if (null != filters && filters.size() > 0) {
            mImageFilters.clear();
            mImageFilters.addAll(filters);
        }

        final String localPath = getIntent().getStringExtra(ORIGIN_IMAGE_PATH);
        if (!TextUtils.isEmpty(localPath)) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            final int width = metrics.widthPixels;

            String uri = localPath;
            if (!localPath.startsWith("http://") && !localPath.startsWith("https://")) {
                uri = "file://" + localPath;
            }

            // The target size is a square of screen width, so a 1080-pixel-wide screen requests
            // 1080x1080.
            ImageLoader.getInstance().loadImage(uri, new ImageSize(width, width), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    mFilterImageView.setImageResource(0);
                }
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failed load shows a tip and closes the screen.
                    showTips("图片加载错误!");
                    finish();
                }
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    mFilterImageView.setImageDrawable(new BitmapDrawable(getResources(), loadedImage));

                    // GPUImage keeps the unfiltered bitmap, so each tapped filter is applied to
                    // the original rather than on top of the previous result.
                    mFilterGPUImage = new GPUImage(ImageFilterProcessActivity.this);
                    mFilterGPUImage.setImage(loadedImage);
                }
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        } else {
            // finish does not return from this method, so the filter strip below is still set up.
            showTips("请选择一张图片");
            finish();
        }

        final FilterLinearLayoutAdapter adapter = new FilterLinearLayoutAdapter(this, mImageFilters);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mFilterRecyclerView.setLayoutManager(layoutManager);
        mFilterRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mFilterRecyclerView.setAdapter(adapter);
        mFilterRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, (view, position) -> {
            // The adapter's return value decides whether to re-render; nothing renders until the
            // GPUImage exists.
            boolean state = adapter.updateFilterSelect(position);
            if (null != mFilterGPUImage && state) {
                GPUImageFilter imageFilter = GPUImageFilterTools.createFilterForType(this, mImageFilters.get(position).filterType);
                mFilterGPUImage.setFilter(imageFilter);

                // The freshly rendered bitmap replaces the shown drawable, and this is what the
                // drawing cache later captures.
                mFilterImageView.setImageDrawable(new BitmapDrawable(getResources(), mFilterGPUImage.getBitmapWithFilterApplied()));
            }
        }));
    }

    private void initClickListener() {
        mCancel.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.confirm:
                saveFilterImageAndSwitch();
                break;
        }
    }

    /**
     * Saves what the image view currently shows, then moves on to the next screen or closes.
     */
    private void saveFilterImageAndSwitch() {
        try {
            // rebuild the drawing cache so it holds the currently shown image
            mFilterImageView.destroyDrawingCache();
            mFilterImageView.setDrawingCacheEnabled(true);
            // The cache is the view as drawn at its on-screen size, not the bitmap produced by
            // GPUImage.
            Bitmap saveBitmap = mFilterImageView.getDrawingCache();
            if (null != saveBitmap) {
                // Both save callbacks dismiss this loading indicator before acting.
                LoadingFragment.show(this.getSupportFragmentManager());
                FileUtil.savePhotoToMono(this, saveBitmap, new FileUtil.OnPictureSavedListener() {
                    @Override
                    public void onSuccess(String filePath) {
                        LoadingFragment.dismissLoading();

                        // On success this screen stays in the back stack while the next one opens.
                        switchWithFilterImage(filePath);
                    }

                    @Override
                    public void onFail() {
                        LoadingFragment.dismissLoading();

                        finish();
                    }
                });
            } else {
                // With no cache bitmap there is nothing to save, so the screen closes.
                finish();
            }
        } catch (Exception e) {
        }
    }

    private void switchWithFilterImage(String imagePath) {
        Intent intent = new Intent(ImageFilterProcessActivity.this, CreateNormalMeowActivity.class);
        intent.putExtra(FILTER_IMAGE_PATH, imagePath);
        this.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Null when the load never completed, for example after a failure or an early finish.
        if (null != mFilterGPUImage) {
            mFilterGPUImage.deleteImage();
        }
        super.onDestroy();
    }
}
