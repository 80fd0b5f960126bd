/*
 * Stand-in for the Weibo SDK's ImageObject, which no registry serves in the version this code
 * calls: the picture part of a Weibo share message. A plain data holder for the bitmap the app
 * sets.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {

    private Bitmap mImageData;

    public void setImageData(Bitmap bitmap) {
        mImageData = bitmap;
    }

    public void setImageObject(Bitmap bitmap) {
        mImageData = bitmap;
    }
}
