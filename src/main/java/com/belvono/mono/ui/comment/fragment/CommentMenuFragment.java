/*
 * Shows a small dialog menu of actions (report, delete, copy, admin delete) on a comment or reply,
 * and reports the chosen action back through a listener. The static show method reuses one static
 * dialog instance, packs the caller's flags into its arguments bundle and displays it. Each
 * onResume reads those arguments back and picks which buttons are visible and clickable. A click
 * forwards the stored key to the static listener and then dismisses the dialog. The listener is
 * cleared when the view is destroyed, so it lives only as long as one showing.
 */
package com.belvono.mono.ui.comment.fragment;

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
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.ui.comment.CommentMenuItemClickListener;

public class CommentMenuFragment extends DialogFragment implements View.OnClickListener {

    @BindView(R.id.btn_report)
    LinearLayout mBtnReport;

    @BindView(R.id.btn_delete)
    LinearLayout mBtnDelete;

    @BindView(R.id.btn_copy)
    LinearLayout mBtnCopy;

    @BindView(R.id.btn_admin_delete)
    LinearLayout mBtnAdminDelete;

    @BindView(R.id.root_view)
    RelativeLayout mRootView;

    /**
     * Single dialog instance shared by every show call; it is created on the first call and reused
     * afterwards.
     */
    private static CommentMenuFragment mCommentMenuFragment = null;
    /**
     * Static listener shared across showings; it is set only while none is held and is cleared in
     * onDestroyView.
     */
    private static CommentMenuItemClickListener mMenuItemClickListener = null;

    private boolean isMine;
    private boolean isAdmin;
    /**
     * Passed back unchanged to every listener callback; "comment" and "reply" also select which
     * menu layout onResume applies.
     */
    private String mKey;
    private String mId;

    /**
     * Each call replaces the arguments of the shared instance, so the flags from the latest call
     * are what onResume reads. If a listener from an earlier showing is still held, the one passed
     * here is not stored.
     */
    public static void show(FragmentManager fm, CommentMenuItemClickListener itemClickListener,
                            boolean isMine, boolean isAdmin, String key, String id) {
        if (mCommentMenuFragment == null) {
            mCommentMenuFragment = new CommentMenuFragment();
        }
        if (mMenuItemClickListener == null) {
            mMenuItemClickListener = itemClickListener;
        }
        try {
            Bundle args = new Bundle();
            args.putBoolean("mine", isMine);
            args.putString("key", key);
            args.putString("id", id);
            args.putBoolean("isAdmin", isAdmin);
            mCommentMenuFragment.setArguments(args);
            mCommentMenuFragment.show(fm, "menu");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Removes the dialog title bar, and tapping outside the dialog cancels it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_comment_menu, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getArguments() != null) {
            isMine = getArguments().getBoolean("mine");
            mKey = getArguments().getString("key");
            mId = getArguments().getString("id");

            isAdmin = getArguments().getBoolean("isAdmin");
        }
        // For the author's own item, delete replaces report. For someone else's item, only the
        // keys "comment" and "reply" wire up listeners; any other key leaves report and copy
        // without click handling.
        if (isMine) {
            if (mKey.equals("comment")) {
                inflateMineCommentMenu();
            } else {
                inflateMineMenu();
            }
        } else {
            if (mKey.equals("comment")) {
                inflateCommentMenu();
            } else if (mKey.equals("reply")) {
                inflateReplyMenu();
            }
        }
        // The admin button is toggled independently of ownership, so an admin viewing their own
        // comment sees both delete buttons.
        if (isAdmin) {
            mBtnAdminDelete.setVisibility(View.VISIBLE);
            mBtnAdminDelete.setOnClickListener(this);
        } else {
            mBtnAdminDelete.setVisibility(View.GONE);
        }

    }

    /**
     * For someone else's content, report is shown and delete hidden. Copy is never shown or hidden
     * here, so it keeps its layout visibility.
     */
    private void inflateReplyMenu() {
        mBtnReport.setVisibility(View.VISIBLE);
        mBtnDelete.setVisibility(View.GONE);

        mBtnReport.setOnClickListener(this);
        mBtnCopy.setOnClickListener(this);

    }

    private void inflateCommentMenu() {
        mBtnReport.setVisibility(View.VISIBLE);
        mBtnDelete.setVisibility(View.GONE);

        mBtnReport.setOnClickListener(this);
        mBtnCopy.setOnClickListener(this);

    }

    /**
     * For the user's own content, delete is shown and report hidden. Copy keeps its layout
     * visibility.
     */
    private void inflateMineCommentMenu() {
        mBtnReport.setVisibility(View.GONE);
        mBtnDelete.setVisibility(View.VISIBLE);

        mBtnDelete.setOnClickListener(this);
        mBtnCopy.setOnClickListener(this);
    }

    private void inflateMineMenu() {
        mBtnReport.setVisibility(View.GONE);
        mBtnDelete.setVisibility(View.VISIBLE);

        mBtnDelete.setOnClickListener(this);
        mBtnCopy.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMenuItemClickListener = null;
    }

    @Override
    public void onClick(View view) {
        // With no listener, for example after onDestroyView has run, a click only closes the menu.
        if (mMenuItemClickListener == null) {
            dismissAllowingStateLoss();
            return;
        }
        switch (view.getId()) {
            case R.id.btn_report:
                mMenuItemClickListener.reportClick(mKey);
                break;

            case R.id.btn_delete:
            // Both delete buttons call the same callback with the same key, so the listener cannot
            // tell an admin delete from an owner delete.
            case R.id.btn_admin_delete:
                mMenuItemClickListener.deleteClick(mKey);
                break;

            case R.id.btn_copy:
                mMenuItemClickListener.copyClick(mKey);
                break;

            default:
                break;
        }

        // Dismisses through the shared static instance rather than this, which is the same object
        // whenever show created this dialog.
        if (mCommentMenuFragment != null) {
            mCommentMenuFragment.dismissAllowingStateLoss();
        }
    }
}
