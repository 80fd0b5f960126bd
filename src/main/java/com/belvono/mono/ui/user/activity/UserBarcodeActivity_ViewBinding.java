/*
 * Binds UserBarcodeActivity's avatar, name, description, share layout and QR image to its fields.
 * Clicks on back, more and the two share views are forwarded to a single onClick(View). All
 * binding happens in the two-argument constructor on the UI thread, and the one-argument form
 * supplies the activity's decor view as the root. unbind() releases the fields and then the four
 * listeners, and it throws if called twice.
 */
package com.belvono.mono.ui.user.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class UserBarcodeActivity_ViewBinding implements Unbinder {
    private UserBarcodeActivity target;

    private View viewBackButton;
    private View viewBtnMore;
    private View viewShareWechat;
    private View viewShareQqOrQzone;

    @UiThread
    public UserBarcodeActivity_ViewBinding(UserBarcodeActivity target) {
        // Searching from the decor view reaches everything in the window, so this works only after
        // setContentView.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public UserBarcodeActivity_ViewBinding(final UserBarcodeActivity target, View source) {
        this.target = target;

        View view;
        target.mUserAvatar = Utils.findRequiredViewAsType(source, R.id.avatar_image, "field 'mUserAvatar'", ImageView.class);
        target.mUserName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mUserName'", TextView.class);
        target.mUserDesc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'mUserDesc'", TextView.class);
        // The type is ViewGroup, so any layout container with the id share_user_layout is
        // accepted.
        target.mUserShareLayout = Utils.findRequiredViewAsType(source, R.id.share_user_layout, "field 'mUserShareLayout'", ViewGroup.class);
        target.mQrImage = Utils.findRequiredViewAsType(source, R.id.qr_image, "field 'mQrImage'", ImageView.class);
        // The four clickable views have no activity fields, so each is saved in this binding for
        // unbind() to remove its listener.
        view = Utils.findRequiredView(source, R.id.back_button, "method 'onClick'");
        viewBackButton = view;
        // All four listeners call the same onClick, so the activity must branch on the id of p0.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_more, "method 'onClick'");
        viewBtnMore = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.share_wechat, "method 'onClick'");
        viewShareWechat = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.share_qq_or_qzone, "method 'onClick'");
        viewShareQqOrQzone = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        UserBarcodeActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mUserAvatar = null;
        target.mUserName = null;
        target.mUserDesc = null;
        target.mUserShareLayout = null;
        target.mQrImage = null;

        // The saved views are used here because target has already been nulled.
        viewBackButton.setOnClickListener(null);
        viewBackButton = null;
        viewBtnMore.setOnClickListener(null);
        viewBtnMore = null;
        viewShareWechat.setOnClickListener(null);
        viewShareWechat = null;
        viewShareQqOrQzone.setOnClickListener(null);
        viewShareQqOrQzone = null;
    }
}
