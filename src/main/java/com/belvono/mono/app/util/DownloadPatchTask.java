/*
 * Downloads a patch file in the background and then installs it as the only patch. doInBackground
 * takes the download URL, a patch info string and a version code, in that order. It writes the
 * response body to mono.apatch in a per-version folder on external storage and returns that file's
 * absolute path. It returns an empty string on a non-200 response, an exception or cancellation.
 * onPostExecute acts only on a non-empty path and relies on mPatchInfoString, which is set during
 * the download.
 */
package com.belvono.mono.app.util;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.euler.andfix.patch.PatchManager;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.persistence.AppMiscPreference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadPatchTask extends AsyncTask<String, Integer, String> {

    private final String TAG = "AndroidPatch";

    /**
     * Saved to preferences only after a download returns a file path.
     */
    private String mPatchInfoString;

    @Override
    protected String doInBackground(String... params) {
        // At least three params are required, and reading them happens before the try, so fewer
        // throws out of the task.
        String downLoadUrl = params[0];
        mPatchInfoString = params[1];
        String versionCode = params[2];

        Log.d(TAG, "start download:\nurl=" + downLoadUrl);
        // Stays empty unless the whole body is written, which makes onPostExecute skip the
        // install.
        String filePath = "";
        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL(downLoadUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.connect();

            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // For example, version code "12" gives the folder mono/AndFix/12 under external
                // storage.
                String dexDir = Environment.getExternalStorageDirectory().getAbsolutePath().concat("/mono/AndFix/").concat(versionCode);
                Log.w(TAG, "doInBackground: " + dexDir);
                File dexDirFile = new File(dexDir);
                if (!dexDirFile.exists()) {
                    dexDirFile.mkdirs();
                }

                File dexFile = new File(dexDirFile, "mono.apatch");
                if (dexFile.exists()) {
                    dexFile.delete();
                }

                try (InputStream is = httpURLConnection.getInputStream();
                     OutputStream os = new FileOutputStream(dexFile)) {
                    byte[] buffer = new byte[1024];
                    int count = is.read(buffer);
                    while (count != -1) {
                        // Checked once per 1024-byte chunk, and a cancelled run returns an empty
                        // path.
                        if (isCancelled()) {
                            Log.d(TAG, "download cancelled");
                            return "";
                        }
                        os.write(buffer, 0, count);
                        count = is.read(buffer);
                    }
                }
                filePath = dexFile.getAbsolutePath();
            }
        } catch (Exception e) {
            Log.d(TAG, "auto download patch failed:" + e.getMessage());
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }


        return filePath;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Log.w(TAG, "onPostExecute: download success!" + s);
        if (!TextUtils.isEmpty(s)) {
            try {
                AppMiscPreference.sharedContext().setAndroidPatchInfo(mPatchInfoString);
                // 修复
                PatchManager patchManager = MONOApplication.getPatchManager();
                // Clearing first leaves the new file as the only patch that is loaded.
                patchManager.removeAllPatch();
                patchManager.addPatch(s);
                patchManager.loadPatch();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
