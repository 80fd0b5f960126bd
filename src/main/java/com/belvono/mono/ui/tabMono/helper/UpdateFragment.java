/*
 * Shows an update prompt with scrollable text, an OK button and a cancel button; OK starts a
 * background APK download from a fixed URL. showDialog stores the current time as the latest
 * update notice, then passes the text and a force flag through the fragment arguments, which
 * initView reads back. In forced mode, the cancel button is hidden, touching outside the dialog
 * does not cancel it, the buttons do not dismiss it, and any other dismissal closes the activity.
 */
package com.belvono.mono.ui.tabMono.helper;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belvono.mono.R;
import com.belvono.mono.app.util.DownloadApkTask;
import com.belvono.mono.persistence.AppUserContext;

public class UpdateFragment extends BaseDialogFragment {

    public static final String MONO_ANDROID_DOWNLOAD_URL = "https://app-download.example/android_download";

    @BindView(R.id.update_text)
    TextView mUpdateText;
    @BindView(R.id.update_cancel)
    TextView mUpdateCancel;

    private boolean mIsForce;
    private boolean mViewTornDown;

    public static void showDialog(FragmentManager manager, String text, boolean isForce) {
        AppUserContext.sharedContext().saveUpdateNoticeTime(System.currentTimeMillis());
        UpdateFragment updateFragment = new UpdateFragment();

        Bundle args = new Bundle();
        args.putString("text", text);
        args.putBoolean("is_force", isForce);
        updateFragment.setArguments(args);

        updateFragment.show(manager, "update");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_update;
    }

    @Override
    protected void initView(View view) {
        ButterKnife.bind(this, view);

        Bundle args = getArguments();
        String text = args.getString("text", "");
        // Missing arguments fall back to empty text and a prompt that is not forced.
        mIsForce = args.getBoolean("is_force", false);

        mUpdateText.setMovementMethod(new ScrollingMovementMethod());
        mUpdateText.setText(text);

        getDialog().setCanceledOnTouchOutside(!mIsForce);

        if (mIsForce) {
            // INVISIBLE hides the button but keeps the space it takes in the layout.
            mUpdateCancel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        // The flag is set before super.onDestroyView(), so a dismissal triggered by tearing down
        // the view sees it and is ignored.
        mViewTornDown = true;
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Closing a forced prompt finishes the activity, or kills the process if the fragment is
        // no longer attached. A dismissal caused by tearing down the view is ignored.
        if (mIsForce && !mViewTornDown) {
            if (getActivity() != null) {
                getActivity().finish();
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    @OnClick({R.id.update_cancel, R.id.update_ok})
    public void onUpdateClick(View view) {
        if (view.getId() == R.id.update_ok) {
            // THREAD_POOL_EXECUTOR runs the download in parallel rather than queuing it behind
            // other AsyncTasks on the default serial executor.
            new DownloadApkTask(getContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, MONO_ANDROID_DOWNLOAD_URL);
        }

        // In forced mode, tapping OK starts the download but leaves the prompt open.
        if (!mIsForce) {
            dismiss();
        }
    }
}
