/*
 * Shows a dialog menu for a meow that always offers favourite, plus report for others' meows or
 * delete for the viewer's own. show() keeps one shared fragment and one shared listener in static
 * fields and passes the ownership flag as an argument. onResume reads that flag to pick which of
 * report or delete is visible and clickable. A click calls the matching listener method and
 * dismisses the dialog. onDestroyView clears the listener unless the activity is only being
 * recreated for a configuration change.
 */
package com.belvono.mono.ui.meow.menu;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.BindView;
import butterknife.Unbinder;

import com.belvono.mono.R;

/**
 * Meow Menu
 */
public class MeowMenuFragment extends DialogFragment implements View.OnClickListener {
    @BindView(R.id.btn_fav) LinearLayout mBtnFav;
    @BindView(R.id.btn_report) LinearLayout mBtnReport;
    @BindView(R.id.btn_delete) LinearLayout mBtnDelete;
    private Unbinder mUnbinder;

    private boolean isMine;
    /**
     * Static fields outlive any single dialog, so the same fragment object is reused across show()
     * calls.
     */
    private static MeowMenuFragment mMeowMenuFragment = null;
    private static MeowMenuItemClickListener mMenuItemClickListener = null;

    public static void show(FragmentManager fragmentManager, MeowMenuItemClickListener listener, boolean mine) {
        if (mMeowMenuFragment == null) {
            mMeowMenuFragment = new MeowMenuFragment();
        }

        // The listener is stored only when none is held. A later show() with a different listener
        // keeps the earlier one until onDestroyView clears it.
        if (mMenuItemClickListener == null) {
            mMenuItemClickListener = listener;
        }

        // Arguments are replaced on every call so the reused fragment sees the latest mine flag.
        Bundle bundle = new Bundle();
        bundle.putBoolean("mine", mine);
        mMeowMenuFragment.setArguments(bundle);

        mMeowMenuFragment.show(fragmentManager, "menu");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The dialog has no title bar, and touching outside it closes it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_meow_menu, container, false);
        // The Unbinder is kept so onDestroyView can release the bound button fields.
        mUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is read in onResume so the buttons follow the most recent arguments. Without
        // arguments, isMine keeps its previous value, which starts as false.
        if (getArguments() != null) {
            isMine = getArguments().getBoolean("mine");
        }

        if (isMine) {
            mBtnReport.setVisibility(View.GONE);
            mBtnDelete.setVisibility(View.VISIBLE);

            mBtnDelete.setOnClickListener(this);
        } else {
            mBtnReport.setVisibility(View.VISIBLE);
            mBtnDelete.setVisibility(View.GONE);

            mBtnReport.setOnClickListener(this);
        }

        mBtnFav.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();

        // During a configuration change the listener is kept for the recreated dialog. Otherwise
        // the static field is cleared so it stops referring to the caller.
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            mMenuItemClickListener = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_report:
                mMenuItemClickListener.reportMeowClick();
                break;
            case R.id.btn_delete:
                mMenuItemClickListener.deleteMeowClick();
                break;
            case R.id.btn_fav:
                mMenuItemClickListener.favMeowClick();
                break;
        }

        // Every click, even one matching no case, ends here. The state-loss variant lets the
        // dialog close after the activity has saved its state.
        dismissAllowingStateLoss();
    }
}
