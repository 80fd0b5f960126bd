package com.belvono.mono.util.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belvono.mono.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap steps of the long share picture.
 */
public class ImageUtil {

    /**
     * Scales the bitmap to exactly newWidth x newHeight pixels. The source is left as it is.
     */
    public static Bitmap resizeImage(Bitmap bitmap, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Writes the bitmap as a full-quality PNG to a new file in the app cache and returns its path.
     */
    public static String saveBitmapBackPath(Bitmap bitmap) throws IOException {
        File file = new File(FileUtil.getAvailableCacheDir(), "long_picture_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("bitmap could not be written to " + file.getAbsolutePath());
            }
            out.flush();
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * Height over width of the image file, read from its bounds only, e.g. 750 x 7500 gives 10.
     * A file that cannot be decoded gives 0.
     */
    public static float getImageRatio(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0) {
            return 0;
        }
        return (float) options.outHeight / options.outWidth;
    }
}
