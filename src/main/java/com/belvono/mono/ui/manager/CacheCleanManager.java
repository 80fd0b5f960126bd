/*
 * Lazily created singleton that wipes the app's caches in one call. It clears read history, the
 * image loader's disk and memory caches, and the files under the internal and external cache
 * directories. It also clears the GIF loader's request cache and the WebView databases, then shows
 * a confirmation toast.
 */
package com.belvono.mono.ui.manager;

import android.content.Context;

import com.belvono.mono.persistence.AppContentPreference;
import com.belvono.mono.ui.common.helper.GifImageViewLoader;
import com.belvono.mono.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class CacheCleanManager {
    private static CacheCleanManager cleanManager;

    public static CacheCleanManager instance() {
        if (cleanManager == null) {
            cleanManager = new CacheCleanManager();
        }
        return cleanManager;
    }

    public void clean(Context context) {
        AppContentPreference.sharedContext().saveReadHistory(null);
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
        deleteFilesByDirectory(context.getCacheDir());
        deleteFilesByDirectory(context.getExternalCacheDir());
        GifImageViewLoader.sharedLoader(context).mRequestQueue.getCache().clear();
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
        ToastUtil.showMessage(context, "缓存已清除");
    }

    /**
     * Deletes files recursively but keeps every directory, including emptied subfolders. Null,
     * missing or non-directory input is ignored. A null result from listFiles skips that folder,
     * and failed deletes are not reported.
     */
    private void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File item : files) {
                    if (item.isDirectory()) {
                        deleteFilesByDirectory(item);
                    } else {
                        item.delete();
                    }
                }
            }
        }
    }
}
