/*
 * Asks the server for the latest build and offers to download it. checkIfFirHasNewVersion fetches
 * on the io scheduler and handles the reply on the main thread. It compares the reply's version
 * with this package's versionCode and opens the dialog only for a strictly greater number. The
 * dialog's update button starts a DownloadApkTask with the reply's direct install URL, built on
 * whichever Context newInstance last stored.
 */
package com.belvono.mono.app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import com.belvono.mono.api.ApiClient;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Process-wide singleton: each newInstance call replaces the kept Context with the one passed in.
 * The update dialog is built on the latest Context.
 */
public class FirUpdateHelper {

	private static FirUpdateHelper mFirUpdateHelper;

    private Context mContext;

	public static FirUpdateHelper newInstance(Context context) {
		if (mFirUpdateHelper == null)
			mFirUpdateHelper = new FirUpdateHelper(context);
		else
			mFirUpdateHelper.mContext = context;
		return mFirUpdateHelper;
	}

	private FirUpdateHelper(Context context) {
        mContext = context;
	}

	public void checkIfFirHasNewVersion() {

		ApiClient.init().firUpdate()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(firUpdateResponse -> {
                try {
                    String version = firUpdateResponse.version;
                    String directInstallUrl = firUpdateResponse.direct_install_url;
                    PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                    if (packageInfo != null) {
                        int currentVersion = packageInfo.versionCode;
                        // The version string must parse as an integer. Example: "120" against
                        // versionCode 118 shows the dialog, while "118" does not.
                        int networkVersion = Integer.valueOf(version);

                        if (networkVersion > currentVersion) {
                            showUpdateDialog(directInstallUrl);
                        }
                    }
                } catch(PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }, Throwable::printStackTrace);
	}

	private void showUpdateDialog(final String downloadUrl) {
		new AlertDialog.Builder(mContext)
        		.setMessage("发现新的MONO，是否更新")
        		.setPositiveButton("更新", (dialog, which) -> new DownloadApkTask(mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadUrl))
            .setNegativeButton("稍后", null)
            .show();
	}

}
