/*
 * Wires BindPhoneVerifyCodeActivity's annotated fields to views found under a root view, and sends
 * clicks on four views to its onClick. Each click goes through DebouncingOnClickListener, which
 * suppresses rapid repeats. unbind nulls the fields and detaches those listeners, and may run only
 * once per binding.
 */
package com.belvono.mono.ui.user.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class BindPhoneVerifyCodeActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind, and a null value there signals that the bindings are already gone.
     */
    private BindPhoneVerifyCodeActivity target;

    /**
     * The four clickable views are kept so unbind can remove their listeners after the activity's
     * fields are cleared.
     */
    private View view2131296284;
    private View view2131296490;
    private View view2131296363;
    private View view2131296362;

    @UiThread
    public BindPhoneVerifyCodeActivity_ViewBinding(BindPhoneVerifyCodeActivity target) {
        // Uses the window's decor view as the root, so setContentView must already have run, as
        // the activity's onCreate ensures.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BindPhoneVerifyCodeActivity_ViewBinding(final BindPhoneVerifyCodeActivity target, View source) {
        this.target = target;

        View view;
        // The findRequired and castView lookups throw when the view is missing or of the wrong
        // type, naming the field or method in the message.
        target.mHeadTitle = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'mHeadTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.action_verify_code, "field 'mVerifyCodeButton' and method 'onClick'");
        target.mVerifyCodeButton = Utils.castView(view, R.id.action_verify_code, "field 'mVerifyCodeButton'", TextView.class);
        view2131296284 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mVerifyCodeEditText = Utils.findRequiredViewAsType(source, R.id.et_verify_code, "field 'mVerifyCodeEditText'", EditText.class);
        view = Utils.findRequiredView(source, R.id.clear_verify_code, "field 'mClearVerifyCodeButton' and method 'onClick'");
        target.mClearVerifyCodeButton = Utils.castView(view, R.id.clear_verify_code, "field 'mClearVerifyCodeButton'", ImageView.class);
        view2131296490 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mVerifyCodeLine = Utils.findRequiredView(source, R.id.verify_code_line, "field 'mVerifyCodeLine'");
        target.mPwdEditText = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mPwdEditText'", EditText.class);
        target.mShowPwdButton = Utils.findRequiredViewAsType(source, R.id.action_password_show, "field 'mShowPwdButton'", ImageView.class);
        target.mPasswordLine = Utils.findRequiredView(source, R.id.password_line, "field 'mPasswordLine'");
        view = Utils.findRequiredView(source, R.id.btn_bind, "field 'mBindButton' and method 'onClick'");
        target.mBindButton = Utils.castView(view, R.id.btn_bind, "field 'mBindButton'", TextView.class);
        view2131296363 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The back button is bound only for clicks and has no field in the activity.
        view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
        view2131296362 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        BindPhoneVerifyCodeActivity target = this.target;
        // A second unbind call fails here instead of silently passing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mHeadTitle = null;
        target.mVerifyCodeButton = null;
        target.mVerifyCodeEditText = null;
        target.mClearVerifyCodeButton = null;
        target.mVerifyCodeLine = null;
        target.mPwdEditText = null;
        target.mShowPwdButton = null;
        target.mPasswordLine = null;
        target.mBindButton = null;

        // Detaching each listener drops the view's reference to the anonymous listener, which
        // holds the target.
        view2131296284.setOnClickListener(null);
        view2131296284 = null;
        view2131296490.setOnClickListener(null);
        view2131296490 = null;
        view2131296363.setOnClickListener(null);
        view2131296363 = null;
        view2131296362.setOnClickListener(null);
        view2131296362 = null;
    }
}
