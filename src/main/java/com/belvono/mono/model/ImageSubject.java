/*
 * Describes a remote image and turns it into a URL sized for a target view, then hands that URL to
 * the shared image loader. URLs that NetUtil.isQiniuUrlString rejects pass through both URL
 * methods unchanged. Otherwise the size rules pick a cropped, reformatted or GIF-specific address.
 * Every load method builds its URL through imageURLBySize except loadRawToImageView.
 */
package com.belvono.mono.model;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ImageUtils;
import com.belvono.mono.util.NetUtil;
import com.belvono.mono.util.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.Serializable;

public class ImageSubject implements Serializable {
    public String raw;
    public String caption;
    public String format;
    public int width;
    public int height;

    public String link;

    /**
     * Boxed, so it may be null besides true or false.
     */
    public Boolean isVideo;

    public String imageURLBySize(int viewWidth, int viewHeight) {
        if (!NetUtil.isQiniuUrlString(raw)) {
            return raw;
        } else if (ImageUtils.isGif(this)) {
            return ImageUtils.gifURLFormatJPG(raw, viewWidth, viewHeight);
        } else {
            boolean cropFlag = false;
            // Crops when the known image size exceeds the view on both axes, e.g. an 800x600 image
            // in a 300x200 view.
            if (width > 0 && height > 0
                    && viewWidth < width
                    && viewHeight < height) {
                cropFlag = true;
            }

            // Otherwise a view of at most 150dp on both sides is still cropped; where 150dp is
            // 450px, a 1000x200 view is not.
            if (!cropFlag) {
                int maxSize = ViewUtil.dpToPx(150);
                cropFlag = !(viewWidth > maxSize || viewHeight > maxSize);
            }

            // A zero or negative view side always takes the uncropped URL.
            if (!cropFlag || viewWidth <= 0 || viewHeight <= 0) {
                // no need to crop and resize
                return ImageUtils.imageURLFormatJpgOrWebP(raw);
            } else {
                // crop and resize image
                return ImageUtils.imageURLCroppedByViewSize(raw, viewWidth, viewHeight);
            }
        }
    }

    /**
     * Crops only when the size is known and the view is strictly smaller on both axes: a 400x400
     * GIF in a 200x100 view is cropped, in a 400x100 view it stays raw.
     */
    public String gifURLBySize(int viewWidth, int viewHeight) {
        if (!NetUtil.isQiniuUrlString(raw)) {
            return raw;
        } else if (width <= 0 || height <= 0) {
            return raw;
        } else if (viewWidth >= width || viewHeight >= height) {
            return raw;
        } else {
            return ImageUtils.gifURLCroppedByViewSize(raw, viewWidth, viewHeight);
        }
    }

    /**
     * Measured sizes are 0 before layout, which sends non-GIF images to the uncropped URL; on
     * completion the view is tagged with this subject.
     */
    public void loadImageToImageView(final ImageView imageView) {
        ImageLoader.getInstance().displayImage(imageURLBySize(
                imageView.getMeasuredWidth(), imageView.getMeasuredHeight()
        ), imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imageView.setTag(ImageSubject.this);
            }
        });
    }

    public void loadImageToImageViewBySize(final ImageView imageView, int viewWidth, int viewHeight) {
        ImageLoader.getInstance().loadImage(imageURLBySize(viewWidth, viewHeight), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // ImageSubject does not override equals, so the bitmap is applied only while the
                // view is tagged with this very instance; otherwise it is dropped.
                if (imageView.getTag() != null && imageView.getTag().equals(ImageSubject.this)) {
                    imageView.setImageBitmap(loadedImage);
                }
            }
        });
    }

    public void loadRawToImageView(ImageView imageView) {
        ImageLoader.getInstance().displayImage(raw, imageView);
    }

    public void displayImageBySize(ImageView imageView, int viewWidth, int viewHeight) {
        ImageLoader.getInstance().displayImage(imageURLBySize(viewWidth, viewHeight), imageView);
    }

    public void displayRoundImageBySize(ImageView imageView, int viewWidth, int viewHeight, int roundPixels) {
        ImageLoaderHelper.loadRoundRectangleImageWithUrl(imageURLBySize(viewWidth, viewHeight), imageView, roundPixels);
    }
}
