/*
 * Shows one of several guide overlays, chosen by the view_type intent extra. The choices are a
 * picker for creating a content or meow group, a notice that a new group is under review, or a
 * first-visit tip image for topic or talk groups. Each variant inflates a ViewStub, fades in its
 * tips_background over 600 ms, and wires its buttons to onClick. Closing hides the background, and
 * choosing a group kind launches CreateGroupActivity. Both of those then finish this activity with
 * a zoom-out transition.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.belvono.mono.R;
import com.belvono.mono.model.Group;
import com.belvono.mono.ui.base.BaseActivity;

/**
 * Guide dialog container
 */
public class GuideDialogActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values carried in the VIEW_TYPE extra; onCreate maps each one to a single init method.
     */
    public static final int GUIDE_CREATE_GROUP_SELECT = 1;
    public static final int GUIDE_CREATE_GROUP_TIPS = 2;
    public static final int GUIDE_FIRST_TOPIC_GROUP = 3;
    public static final int GUIDE_FIRST_TALK_GROUP = 4;

    public static final String VIEW_TYPE = "view_type";
    public static final String TIPS_TEXT = "tips_text";

    /**
     * Background of whichever variant was inflated, kept so onClick can hide it on close.
     */
    private View mBackgroundView;
    /**
     * One animation object shared by all variants. It is created in onCreate before any init
     * method starts it.
     */
    private Animation mFadeInBackgroundAnimate;

    @BindView(R.id.create_group) ViewStub mCreateGroupView;
    @BindView(R.id.create_group_tips) ViewStub mCreateGroupTipsView;

    public static void launchGuideDialogActivity(Activity context, int type, String text) {
        Intent intent = new Intent(context, GuideDialogActivity.class);
        intent.putExtra(VIEW_TYPE, type);
        // Null or empty text is left out of the intent, so the review notice falls back to an
        // empty name.
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(TIPS_TEXT, text);
        }

        context.startActivity(intent);
        // Entering uses zoom_in, matched by zoom_out in onBackPressed.
        context.overridePendingTransition(R.anim.zoom_in, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_dialog);
        ButterKnife.bind(this);

        mFadeInBackgroundAnimate = new AlphaAnimation(0.0f, 1.0f);
        mFadeInBackgroundAnimate.setDuration(600);
        mFadeInBackgroundAnimate.setInterpolator(new DecelerateInterpolator());

        // The local name shadows the constant but reads the same key. A missing extra (-1) or an
        // unknown type inflates nothing and leaves only the base layout.
        int VIEW_TYPE = getIntent().getIntExtra("view_type", -1);
        if (VIEW_TYPE != -1) {
            if (GUIDE_CREATE_GROUP_SELECT == VIEW_TYPE) {
                initCreateGroupView();
            } else if (GUIDE_CREATE_GROUP_TIPS == VIEW_TYPE) {
                initCreateGroupTipsView();
            } else if (GUIDE_FIRST_TOPIC_GROUP == VIEW_TYPE) {
                initFirstGroupTipsView(true);
            } else if (GUIDE_FIRST_TALK_GROUP == VIEW_TYPE) {
                initFirstGroupTipsView(false);
            }
        }

    }

    /**
     * Topic and talk tips share the create_group_tips stub and differ only in the image set on
     * bg_tips.
     */
    private void initFirstGroupTipsView(boolean isTopicGroup) {
        // A ViewStub can be inflated only once, and onCreate calls exactly one init method.
        View view = mCreateGroupTipsView.inflate();

        ImageView bgTipsView = (ImageView) ButterKnife.findById(view, R.id.bg_tips);

        mBackgroundView = view.findViewById(R.id.tips_background);
        mBackgroundView.startAnimation(mFadeInBackgroundAnimate);
        mBackgroundView.setVisibility(View.VISIBLE);

        ImageView btnClose = (ImageView) ButterKnife.findById(view, R.id.btn_close);

        if (isTopicGroup) {
            bgTipsView.setImageResource(R.drawable.bg_guide_first_topic_group);
        } else {
            bgTipsView.setImageResource(R.drawable.bg_guide_first_talk_group);
        }

        btnClose.setOnClickListener(this);
    }

    private void initCreateGroupView() {
        View view = mCreateGroupView.inflate();

        mBackgroundView = ButterKnife.findById(view, R.id.tips_background);
        mBackgroundView.startAnimation(mFadeInBackgroundAnimate);
        mBackgroundView.setVisibility(View.VISIBLE);

        // Both layouts send clicks to onClick, which picks the group kind from the view id.
        RelativeLayout mCreateContentLayout = (RelativeLayout) ButterKnife.findById(view, R.id.create_content_layout);

        RelativeLayout mCreateMeowLayout = (RelativeLayout) ButterKnife.findById(view, R.id.create_meow_layout);

        ImageView btnClose = (ImageView) ButterKnife.findById(view, R.id.btn_close);

        mCreateContentLayout.setOnClickListener(this);
        mCreateMeowLayout.setOnClickListener(this);

        btnClose.setOnClickListener(this);
    }

    private void initCreateGroupTipsView() {
        View view = mCreateGroupTipsView.inflate();

        TextView tipsTextView = (TextView) view.findViewById(R.id.tips_text);

        mBackgroundView = view.findViewById(R.id.tips_background);
        mBackgroundView.startAnimation(mFadeInBackgroundAnimate);
        mBackgroundView.setVisibility(View.VISIBLE);

        // A name longer than 10 characters is cut to its first 10 plus "...", and the result fills
        // the %s of the review notice. For example, a 12-character name shows 10 characters and
        // the ellipsis.
        String text = getIntent().getStringExtra(TIPS_TEXT);
        if (!TextUtils.isEmpty(text)) {
            if (text.length() > 10) {
                // 文字太长
                text = text.substring(0, 10) + "...";  // 取前10位
            }
        } else {
            text = "";
        }

        tipsTextView.setText(String.format("你创建的%s站已经提交审核，我们审核神速。" +
                "审核通过后我们会尽快提醒你。", text));

        ImageView btnClose = (ImageView) ButterKnife.findById(view, R.id.btn_close);
        btnClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                // mBackgroundView stays null when no variant was inflated.
                if (mBackgroundView != null) {
                    mBackgroundView.setVisibility(View.GONE);
                }
                break;
            case R.id.create_content_layout:
                // 创建主题站
                CreateGroupActivity.launchCreateGroupActivity(this, Group.GROUP_KIND_CONTENT);
                break;
            case R.id.create_meow_layout:
                // 创建交流站
                CreateGroupActivity.launchCreateGroupActivity(this, Group.GROUP_KIND_MEOW);
                break;
            // Returning here skips onBackPressed, so clicks on other views leave the activity
            // open.
            default:
                return;
        }

        onBackPressed();
    }

    /**
     * Back finishes with zoom_out as the exit animation.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, R.anim.zoom_out);
    }
}
