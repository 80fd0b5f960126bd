/*
 * Asks a user who has just followed a group to turn on push notifications for it. showPushDialog
 * ignores a null group or manager; otherwise it shows the dialog and stores the group. initView
 * words the prompt by group type, and onClick either requests push through JoinGroupUtil or simply
 * closes. An OpenPushEvent with the group id is posted on EventBus when the button is tapped and
 * again on success, after which the dialog dismisses; on failure it stays open with a toast so the
 * user can retry.
 */
package com.belvono.mono.ui.group.fragment;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.event.OpenPushEvent;
import com.belvono.mono.ui.tabMono.helper.BaseDialogFragment;
import com.belvono.mono.util.JoinGroupUtil;
import com.belvono.mono.util.ToastUtil;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class GroupPushDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_dialog_group_push;
    }

    @BindView(R.id.group_type_text)
    TextView mGroupTypeText;
    @BindView(R.id.open_push)
    LinearLayout mOpenPush;
    @BindView(R.id.not_now)
    LinearLayout mNotNow;

    private Group mGroup;

    public void showPushDialog(FragmentManager fragmentManager, Group group) {
        if (group == null || fragmentManager == null) {
            return;
        }
        super.show(fragmentManager);
        mGroup = group;
    }

    @Override
    protected void initView(View rootView) {
        ButterKnife.bind(this, rootView);

        // Chooses one of two labels by isMonoVipGroup and inserts it into the prompt.
        String groupType = mGroup.isMonoVipGroup() ? "造物主" : "主题站";
        mGroupTypeText.setText(String.format(Locale.CHINA,
                "你已关注此%s，开启推送可以第一时间看到它的更新", groupType));

        mOpenPush.setOnClickListener(this);
        mNotNow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open_push:
                EventBus.getDefault().post(new OpenPushEvent(mGroup.id));
                JoinGroupUtil.openPush(mGroup.id, true, new JoinGroupUtil.OpenPushListener() {
                    @Override
                    public void onSuccess() {
                        EventBus.getDefault().post(new OpenPushEvent(mGroup.id));
                        dismiss();
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.showMessage(getContext(), "开启失败，请稍候重试");
                    }
                });
                break;
            case R.id.not_now:
                // "Not now" closes the dialog without posting any event.
                dismiss();
                break;
        }
    }

}
