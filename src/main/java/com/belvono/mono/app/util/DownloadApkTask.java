/*
 * Downloads an APK from a URL on a background thread, reports progress through a
 * DownloadNotification, and on success opens the package installer. doInBackground writes the
 * stream to a fixed file and throttles progress updates to about one per interval. It keeps the
 * file only if its package name and signatures match the running app. The returned path, or an
 * empty string, then drives onPostExecute. Cancellation is checked once per buffer and ends with a
 * toast and a cleared notification.
 */
package com.belvono.mono.app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.belvono.mono.R;
import com.belvono.mono.util.LogUtil;
import com.belvono.mono.util.ToastUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * The single String parameter is the download URL. The String result is the absolute path of the
 * checked APK, or empty on any failure.
 */
public class DownloadApkTask extends AsyncTask<String, Integer, String> {

    private final String TAG = "DownloadApk";
    private static final long UPDATE_TIME_INTERVAL = 500L; //每隔0.5秒更新一次进度
    private Context mContext;

    /**
     * Created together with the task and reused for every progress, completion and cancel call, so
     * all of them act on the same notification.
     */
    private DownloadNotification mNotification;

    public DownloadApkTask(Context context) {
        mContext = context;
        mNotification = new DownloadNotification(mContext);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // values[0] is the number of bytes written so far and values[1] the total from
        // Content-Length, which is -1 when the server sends none.
        mNotification.notify(mContext, values[0], values[1]);
    }

    @Override
    protected String doInBackground(String... strings) {
        String downloadUrl = strings[0];
        String downloadFilePath = "";
        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        LogUtil.d(TAG, "start download:\nurl=" + downloadUrl);
        try {
            URL url = new URL(downloadUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.connect();

            // A status other than 200 ends the task with the empty path, which onPostExecute
            // reports as a failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return downloadFilePath;
            }

            int len;
            int downloadLen = 0;
            long end;
            long start = System.currentTimeMillis();
            byte[] buf = new byte[1024];
            int totalLen = conn.getContentLength();
            // The name is fixed, so a new download replaces any file an earlier run left in the
            // same folder.
            File file = new File(getTempDir(mContext), "cp.apk");

            if(file.exists()) {
                file.delete();
            }

            StatFs fs = new StatFs(getTempDir(mContext).getPath());
            // The cast to long comes before the multiply so the product cannot overflow int.
            // Example: 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000, which is
            // beyond int range.
            long availableQuota = (long) fs.getBlockSize() * fs.getAvailableBlocks();
            // When the length is unknown, totalLen is -1 and this test passes for any non-negative
            // quota.
            if (Math.abs(availableQuota) > totalLen) {
                is = conn.getInputStream();
                os = new FileOutputStream(file);

                // The first chunk is read before the loop so that each pass writes the current
                // chunk and reads the next one. A read that returns -1 ends the loop.
                len = is.read(buf);
                // Publishing zero first shows the bar with its total before any data is counted.
                publishProgress(0, totalLen);
                end = 0;
                while (len != -1) {
                    // Checked once per 1024-byte chunk. The empty result then goes to onCancelled
                    // instead of onPostExecute.
                    if (isCancelled()) {
                        os.close();
                        is.close();
                        LogUtil.d(TAG, "download cancelled");
                        return "";
                    }

                    os.write(buf, 0, len);
                    downloadLen += len;
                    len = is.read(buf);
                    // end holds the gap measured on the previous pass, and start is reset after
                    // each publish. Example: with one chunk every 100 ms, the test first sees 600
                    // ms on the pass after it was measured, so updates go out about every 700 ms.
                    if (end > UPDATE_TIME_INTERVAL) {
                        publishProgress(downloadLen, totalLen);
                        start = System.currentTimeMillis();
                    }
                    end = System.currentTimeMillis() - start;
                }
                os.close();
                is.close();

                // A file with a different package name or different signatures is deleted, and the
                // path stays empty.
                if (isSignedLikeThisApp(file)) {
                    downloadFilePath = file.getAbsolutePath();
                } else {
                    LogUtil.d(TAG, "downloaded apk does not match this app's package or signature, file=" + file.getAbsolutePath());
                    file.delete();
                }
            } else {
                LogUtil.d(TAG, "not enough space, require " + totalLen + " bytes, while only " + availableQuota +
                    "bytes available, file=" + file.getAbsolutePath());
            }
        } catch (Exception e) {
            // Any exception, from a malformed URL to a stream error, is logged and leaves the path
            // empty.
            LogUtil.d(TAG, "auto download cp apk failed:" + e.getMessage());
        } finally {
            // Closing here covers the early-return and exception paths. closeQuietly skips null
            // and swallows errors from a second close.
            closeQuietly(os);
            closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return downloadFilePath;
    }

    private void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    protected void onCancelled(String result) {
        super.onCancelled(result);
        ToastUtil.showMessage(mContext, R.string.cancel_update);
        mNotification.cancel(mContext);
    }

    /**
     * Both names must be equal. Both signature arrays must be non-null and the installed one
     * non-empty. Arrays.equals must then match them element by element in the same order. An
     * archive the parser cannot read gives null, and so false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || !mContext.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            return installedInfo.signatures != null && archiveInfo.signatures != null
                    && installedInfo.signatures.length > 0
                    && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Prefers a temp folder under the first external cache directory and falls back to the
     * internal cache directory when no external one is reported.
     */
    private File getTempDir(Context context) {
        File tempDir;
        File[] extDirs = ContextCompat.getExternalCacheDirs(context);
        if(extDirs != null && extDirs.length > 0){
            tempDir = new File(extDirs[0],  "temp");
        } else {
            tempDir = context.getCacheDir();
        }
        tempDir.mkdirs();
        return tempDir;
    }

    @Override
    protected void onPostExecute(String filePath) {
        super.onPostExecute(filePath);
        // An empty path stands for every failure in doInBackground: a bad status, too little
        // space, an exception, or a package or signature mismatch.
        if (isCancelled()) {
            ToastUtil.showMessage(mContext, R.string.cancel_update);
        } else if(TextUtils.isEmpty(filePath)) {
            mNotification.notifyComplete(mContext, false);
            ToastUtil.showMessage(mContext, R.string.auto_update_failed);
        } else {
            mNotification.notifyComplete(mContext, true);

            Intent installIntent = new Intent();
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.setAction(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK lets the installer start from a Context that is not an
            // activity. The data is a file URI on the absolute path with the APK MIME type.
            installIntent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
            mContext.startActivity(installIntent);
        }
        // Runs in every branch, right after any completion update has been posted.
        mNotification.cancel(mContext);
    }
}
