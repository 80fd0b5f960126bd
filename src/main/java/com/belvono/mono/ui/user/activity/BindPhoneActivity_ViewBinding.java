/*
 * Connects BindPhoneActivity's title, phone field, clear button, phone underline and next button
 * to its fields. Clicks on the clear, next, back and agreement views all go to one onClick(View),
 * which tells them apart by the view it is passed. The one-argument constructor binds against the
 * activity's decor view, and the two-argument one does the lookups on the UI thread. unbind()
 * clears the fields first, then detaches the four listeners, and throws if it is called a second
 * time.
 */
package com.belvono.mono.ui.user.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class BindPhoneActivity_ViewBinding implements Unbinder {
    private BindPhoneActivity target;

    private View viewBtnBack;
    private View viewBtnNext;
    private View viewClearPhone;
    private View viewAgreementTextLayout;

    /**
     * The decor view holds the whole window, so every id inflated by setContentView is found from
     * it. Binding before that fails on the first lookup.
     */
    @UiThread
    public BindPhoneActivity_ViewBinding(BindPhoneActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BindPhoneActivity_ViewBinding(final BindPhoneActivity target, View source) {
        this.target = target;

        View view;
        target.mHeadTitle = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'mHeadTitle'", TextView.class);
        target.mPhoneEditText = Utils.findRequiredViewAsType(source, R.id.phone_edit_text, "field 'mPhoneEditText'", EditText.class);
        // The clear button is both a field and a click target, so it is found once and cast
        // afterwards. The description covers both uses for the error message.
        view = Utils.findRequiredView(source, R.id.clear_phone, "field 'mClearPhoneButton' and method 'onClick'");
        target.mClearPhoneButton = Utils.castView(view, R.id.clear_phone, "field 'mClearPhoneButton'", ImageView.class);
        viewClearPhone = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mPhoneLine = Utils.findRequiredView(source, R.id.phone_line, "field 'mPhoneLine'");
        view = Utils.findRequiredView(source, R.id.btn_next, "field 'mNextButton' and method 'onClick'");
        target.mNextButton = Utils.castView(view, R.id.btn_next, "field 'mNextButton'", TextView.class);
        viewBtnNext = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Back and the agreement area get listeners but no fields, so they are kept in this
        // binding's own view fields for unbind.
        view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
        viewBtnBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.agreement_text_layout, "method 'onClick'");
        viewAgreementTextLayout = view;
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
        BindPhoneActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mHeadTitle = null;
        target.mPhoneEditText = null;
        target.mClearPhoneButton = null;
        target.mPhoneLine = null;
        target.mNextButton = null;

        viewBtnBack.setOnClickListener(null);
        viewBtnBack = null;
        viewBtnNext.setOnClickListener(null);
        viewBtnNext = null;
        viewClearPhone.setOnClickListener(null);
        viewClearPhone = null;
        viewAgreementTextLayout.setOnClickListener(null);
        viewAgreementTextLayout = null;
    }
}
