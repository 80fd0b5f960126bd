/*
 * Shows one of several guide overlays in a dialog, chosen by the int stored under VIEW_TYPE.
 * newInstance packs the type and optional tip text into the arguments and shows the dialog.
 * initView then dispatches on the type to a method that inflates one of two ViewStubs, records its
 * background view and wires the buttons to onClick. onClick either launches group creation or
 * hides the background, then dismisses. onDismiss finishes the host activity only for the two
 * submitted-for-review tip types.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.model.Group;
import com.belvono.mono.ui.tabMono.helper.BaseDialogFragment;

public class GuideDialogFragment extends BaseDialogFragment implements View.OnClickListener{

    public static final String VIEW_TYPE = "view_type";
    /**
     * These are the values stored under VIEW_TYPE; an absent value reads as -1, and none of these
     * use that value.
     */
    public static final int GUIDE_CREATE_GROUP_SELECT = 1;
    public static final int GUIDE_CREATE_GROUP_TIPS = 2;
    public static final int GUIDE_FIRST_TOPIC_GROUP = 3;
    public static final int GUIDE_FIRST_TALK_GROUP = 4;
    public static final int GUIDE_APPLY_CAMPAIGN_TIPS = 5;
    public static final String TIPS_TEXT = "tips_text";

    ViewStub mCreateGroupView;
    ViewStub mCreateGroupTipsView;

    /**
     * Kept so that onDismiss can tell which overlay was shown.
     */
    private int mGuideType;
    /**
     * Set by whichever init method ran. It stays null when no overlay was inflated, which the
     * close branch guards against.
     */
    private View mBackgroundView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_guide_dialog;
    }

    @Override
    protected void initView(View rootView) {
        ButterKnife.bind(this, rootView);
        if (getArguments() != null) {
            // A missing type yields -1, and an unknown value such as 6 matches no branch, so the
            // dialog shows nothing extra.
            int type = getArguments().getInt(VIEW_TYPE, -1);
            mGuideType = type;
            if (type != -1) {
                if (GUIDE_CREATE_GROUP_SELECT == type) {
                    initCreateGroupView();
                } else if (GUIDE_CREATE_GROUP_TIPS == type) {
                    initCreateGroupTipsView();
                } else if (GUIDE_FIRST_TOPIC_GROUP == type) {
                    initFirstGroupTipsView(true);
                } else if (GUIDE_FIRST_TALK_GROUP == type) {
                    initFirstGroupTipsView(false);
                } else if (GUIDE_APPLY_CAMPAIGN_TIPS == type) {
                    initApplyCampaignTipsView();
                }
            }
        }
    }

    private void initFirstGroupTipsView(boolean isTopicGroup) {
        // The tips stub is shared by three overlays. A ViewStub can be inflated only once, so each
        // instance uses exactly one of them.
        final View view = mCreateGroupTipsView.inflate();
        final ImageView mTipsBg = (ImageView) ButterKnife.findById(view, R.id.bg_tips);
        mBackgroundView = view.findViewById(R.id.tips_background);
        final ImageView mCloseButton = (ImageView) ButterKnife.findById(view, R.id.btn_close);
        if (isTopicGroup) {
            mTipsBg.setImageResource(R.drawable.bg_guide_first_topic_group);
        } else {
            mTipsBg.setImageResource(R.drawable.bg_guide_first_talk_group);
        }

        mCloseButton.setOnClickListener(this);

    }

    private void initCreateGroupView() {
        final View view = mCreateGroupView.inflate();
        final View mBackground = ButterKnife.findById(view, R.id.tips_background);
        mBackgroundView = mBackground;
        final RelativeLayout mCreateContentGroupLayout = (RelativeLayout) ButterKnife.findById(view, R.id.create_content_layout);
        final RelativeLayout mCreateMeowGroupLayout = (RelativeLayout) ButterKnife.findById(view, R.id.create_meow_layout);
        final ImageView mCloseButton = (ImageView) ButterKnife.findById(view, R.id.btn_close);

        mCreateContentGroupLayout.setOnClickListener(this);
        mCreateMeowGroupLayout.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);
    }

    private void initCreateGroupTipsView() {
        final View view = mCreateGroupTipsView.inflate();
        final TextView mTipsText = (TextView) view.findViewById(R.id.tips_text);
        mBackgroundView = view.findViewById(R.id.tips_background);
        if (getArguments() != null) {
            String text = getArguments().getString(TIPS_TEXT, "");
            // Titles longer than 10 chars are cut. A 12-char title becomes its first 10 chars plus
            // "...", while one of 10 chars or fewer is left as is. Lengths count UTF-16 units.
            if (!TextUtils.isEmpty(text) && text.length() > 10) {
                text = text.substring(0, 10) + "...";
            }
            // When no tip text was passed, the "" default fills the %s slot, so the sentence shows
            // with an empty name.
            mTipsText.setText(String.format("你创建的%s已经提交审核，我们审核神速。审核通过后我们会尽快提醒你。", text));
        }
        final ImageView mCloseButton = (ImageView) ButterKnife.findById(view, R.id.btn_close);
        mCloseButton.setOnClickListener(this);
    }

    private void initApplyCampaignTipsView() {
        final View view = mCreateGroupTipsView.inflate();
        final TextView mTipsText = (TextView) view.findViewById(R.id.tips_text);
        mBackgroundView = view.findViewById(R.id.tips_background);
        if (getArguments() != null) {
            String text = getArguments().getString(TIPS_TEXT, "");
            if (!TextUtils.isEmpty(text) && text.length() > 10) {
                text = text.substring(0, 10) + "...";
            }
            // Uses the same 10-char cut as the create-group tip, but the text wraps the name in
            // quotes for a campaign application.
            mTipsText.setText(String.format("你申请的\"%s\"活动已经提交审核，审核通过后我们会尽快提醒你。", text));
        }
        final ImageView mCloseButton = (ImageView) ButterKnife.findById(view, R.id.btn_close);
        mCloseButton.setOnClickListener(this);
    }

    /**
     * Returns nothing; it builds the fragment and shows it at once. A null or empty tipsText is
     * not stored, so readers fall back to "".
     */
    public static void newInstance(FragmentManager fm, int viewType, String tipsText) {
        GuideDialogFragment guideDialogFragment = new GuideDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(VIEW_TYPE, viewType);
        if (!TextUtils.isEmpty(tipsText)) {
            bundle.putString(TIPS_TEXT, tipsText);
        }
        guideDialogFragment.setArguments(bundle);
        guideDialogFragment.show(fm);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_content_layout:
                CreateGroupActivity.launchCreateGroupActivity(getContext(), Group.GROUP_KIND_CONTENT);
                break;
            case R.id.create_meow_layout:
                CreateGroupActivity.launchCreateGroupActivity(getContext(), Group.GROUP_KIND_MEOW);
                break;
            case R.id.btn_close:
                // The background is hidden before dismissing, so the overlay disappears even while
                // the dialog closes.
                if (mBackgroundView != null) {
                    mBackgroundView.setVisibility(View.GONE);
                }
                break;
            default:
                // clicks on other views keep the dialog open
                return;
        }
        // Reached only for the three handled ids, because the default case returns early.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        final FragmentActivity activity = getActivity();
        // getActivity is null once the fragment has detached, and then nothing is finished.
        if (null != activity) {
            // After a review tip is closed, the host screen finishes too and slides out to the
            // right. The other guide types leave it open.
            if (mGuideType == GUIDE_CREATE_GROUP_TIPS || mGuideType == GUIDE_APPLY_CAMPAIGN_TIPS) {
                activity.finish();
                activity.overridePendingTransition(0, R.anim.slide_out_right);
            }
        }
    }
}
