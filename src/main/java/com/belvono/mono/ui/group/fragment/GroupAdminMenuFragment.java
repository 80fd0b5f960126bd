/*
 * Shows a small title-less dialog with two actions on a group member: removing the member and
 * toggling their admin role. The static show() builds a fresh instance, sets the caller's listener
 * on it directly and passes the admin flag through the arguments bundle. onResume reads the flag
 * back and labels the second action, and onClick routes the tapped view to the matching listener
 * callback, then dismisses. The listener is not kept in the arguments, so an instance the system
 * recreates has none, and onClick then only dismisses.
 */
package com.belvono.mono.ui.group.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;

/**
 * 管理员操作菜单
 */
public class GroupAdminMenuFragment extends DialogFragment implements View.OnClickListener{

    @BindView(R.id.quit_group)
    TextView mExpelUser;
    @BindView(R.id.move_group)
    TextView mPromoteUser;

    /**
     * Set only by show() and cleared in onDestroy, so the dialog lets go of the caller once it is
     * gone.
     */
    private GroupAdminMenuItemClickListener mMenuItemClickListener;

    /**
     * The instance from the latest show() call. Each call creates a new one with its own
     * listener and arguments.
     */
    private static GroupAdminMenuFragment mAdminMenuFragment;

    /**
     * Copied from the "is_admin" argument in onResume; it picks both the second label and which
     * callback that action fires.
     */
    private boolean isAdmin;

    public static void show(FragmentManager fragmentManager,
                            GroupAdminMenuItemClickListener listener,
                            boolean isAdmin) {
        mAdminMenuFragment = new GroupAdminMenuFragment();
        mAdminMenuFragment.mMenuItemClickListener = listener;

        Bundle bundle = new Bundle();
        bundle.putBoolean("is_admin", isAdmin);
        mAdminMenuFragment.setArguments(bundle);
        mAdminMenuFragment.show(fragmentManager, "menu");
    }

    public GroupAdminMenuFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check keeps a newer show() call's instance in the static field when an
        // older instance is destroyed after it.
        if (mAdminMenuFragment == this) {
            mAdminMenuFragment = null;
        }
        mMenuItemClickListener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // requestWindowFeature must run before the window's content is set, so it belongs here and
        // not after the view is attached.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_group_menu, container, false);
        ButterKnife.bind(this, rootView);

        mExpelUser.setOnClickListener(this);
        mPromoteUser.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading the argument here rather than in onCreate refreshes the label on each resume; if
        // there are no arguments, the previous value stays, which is false on a new instance.
        if (getArguments() != null) {
            isAdmin = getArguments().getBoolean("is_admin", false);
        }
        mExpelUser.setText("踢出");
        if (isAdmin) {
            mPromoteUser.setText("撤销管理员");
        } else {
            mPromoteUser.setText("设为管理员");
        }
    }

    @Override
    public void onClick(View v) {
        // A recreated instance has no listener, so a tap just closes it without acting.
        if (mMenuItemClickListener == null) {
            dismissAllowingStateLoss();
            return;
        }
        switch (v.getId()) {
            case R.id.quit_group:
                mMenuItemClickListener.onExpelUser();
                break;
            case R.id.move_group:
                // True means the member is already an admin, so the action demotes; false
                // promotes. For example, show(fm, l, true) labels the row "撤销管理员" (revoke admin),
                // and a tap calls onDemoteUser.
                if (isAdmin)
                    mMenuItemClickListener.onDemoteUser();
                else
                    mMenuItemClickListener.onPromoteUser();
                break;
        }

        // Every click closes this instance, even one with an id not handled above.
        // State-loss tolerant dismissal lets this run after the host has saved state.
        dismissAllowingStateLoss();
    }

}
