package com.belvono.mono.ui.share;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.belvono.mono.R;

/**
 * Modal loading indicator. At most one is shown at a time: show replaces the one shown before,
 * and dismissLoading closes the current one from anywhere.
 */
public class LoadingFragment extends DialogFragment {

    private static final String TAG = "loading";

    private static LoadingFragment sLoadingFragment;

    private OnCancelListener mCancelListener;

    /**
     * Shown without a cancel listener, the indicator cannot be cancelled by the user; it stays
     * until dismissLoading.
     */
    public static void show(FragmentManager fragmentManager) {
        show(fragmentManager, (OnCancelListener) null);
    }

    /**
     * With a listener the user may cancel the indicator with back, and the listener is told.
     */
    public static void show(FragmentManager fragmentManager, OnCancelListener listener) {
        dismissLoading();

        LoadingFragment fragment = new LoadingFragment();
        fragment.mCancelListener = listener;
        fragment.setCancelable(listener != null);
        // Added at once, so a dismissLoading that follows right away finds it attached.
        fragmentManager.beginTransaction()
                .add(fragment, TAG)
                .commitNowAllowingStateLoss();
        sLoadingFragment = fragment;
    }

    public static void dismissLoading() {
        if (sLoadingFragment != null) {
            LoadingFragment fragment = sLoadingFragment;
            sLoadingFragment = null;
            if (fragment.getFragmentManager() != null) {
                fragment.dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            sLoadingFragment = this;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loading, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the indicator shows; the dialog frame stays transparent.
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (sLoadingFragment == this) {
            sLoadingFragment = null;
        }
        if (mCancelListener != null) {
            mCancelListener.onCancel();
        }
    }

    public interface OnCancelListener {
        void onCancel();
    }
}
