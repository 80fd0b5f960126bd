/*
 * Shows the header bar above an article: the group name, a group-type label and a read-mode
 * switch, with black or white colours chosen from the item's view type. After inflation,
 * ButterKnife fills the subview fields through GroupReadBarView_ViewBinding. configure then fills
 * the texts, applies the read-mode level and installs three click handlers. The switch ignores
 * direct taps, so taps on the read-mode row flip it and restyle its label, taps on the group row
 * open that group, and taps that reach the bar itself post a scroll-to-top event with the item's
 * id.
 */
package com.belvono.mono.ui.article.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.event.ScrollWebViewTopEvent;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.view.ToggleButton;
import com.belvono.mono.util.MonoUrlDispatchUtils;

import org.greenrobot.eventbus.EventBus;

public class GroupReadBarView extends FrameLayout {

    @BindView(R.id.group_info)
    TextView mGroupInfo;

    @BindView(R.id.group_type)
    TextView mGroupType;

    @BindView(R.id.switch_text)
    TextView mSwitchStateText;

    @BindView(R.id.switch_toggle_button)
    ToggleButton mSwitchToggleButton;

    @BindView(R.id.read_layout)
    LinearLayout mReadModeLayout;

    @BindView(R.id.group_layout)
    RelativeLayout mGroupLayout;

    public GroupReadBarView(Context context) {
        this(context, null);
    }

    public GroupReadBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupReadBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The layout is inflated before binding because ButterKnife looks the annotated ids up among
     * the children that inflate has just added; binding first would find none and throw.
     */
    private void initView() {

    
        inflate(getContext(), R.layout.view_group_read_bar, this);
        ButterKnife.bind(this);

    }

    /**
     * With a null group only the visibility and colours change, and the texts, read-mode state and
     * click handlers stay as they were.
     */
    public void configure(Meow meow) {
    
        setVisibility(VISIBLE);

        // 视图类型 9 和 509 使用黑底白字
        if (meow.getMeowViewType() == Meow.GALLERY_MEOW ||
                meow.getMeowViewType() == Meow.REC_GALLERY_MEOW) {
            mGroupInfo.setTextColor(Color.WHITE);
            setBackgroundColor(Color.BLACK);
        }
        else {
            mGroupInfo.setTextColor(Color.BLACK);
            setBackgroundColor(Color.WHITE);
        }

        // displayGroup may be replaced by rec_from_group below, but the type label is built from
        // the item's own group name. For example, with group "A", rec_from_group "B" and a rec_url
        // on the app's own host, the type reads "A 转发" while the info line reads "B".
        Group displayGroup = meow.group;
        if (displayGroup != null) {
            //阅读导航模式
            setReadModeLevel(meow.link_read_mode_level);

            String groupName = meow.group.name;
            if (MonoUrlDispatchUtils.isMonoHost(meow.rec_url)) {
                if (meow.rec_from_group != null) {
                    displayGroup = meow.rec_from_group;
                }
                mGroupType.setText(String.format("%s 转发", groupName));
            } else {
                mGroupType.setText("推荐链接");
            }
            mGroupInfo.setText(displayGroup.name);
            // Direct taps on the switch are disabled; the read-mode row's listener toggles it
            // instead, so the state, label text and colour change in one place.
            mSwitchToggleButton.setClickable(false);

            // A final copy is needed because the lambda must capture an effectively final value
            // and displayGroup is reassigned above.
            Group finalDisplayGroup = displayGroup;
            mReadModeLayout.setOnClickListener(v -> {
                mSwitchToggleButton.toggle();
                boolean toggleStatus = mSwitchToggleButton.getToggleState();
                mSwitchStateText.setText(toggleStatus ? "开启" : "关闭");
                mSwitchStateText.setTextColor(getResources().getColor(toggleStatus ? R.color.default_text_color_blue : R.color.default_desc_color));
            });

            mGroupLayout.setOnClickListener(v -> {
                MONORouter.startGroupActivity(getContext(), finalDisplayGroup, "meow_view_header");
            });

            setOnClickListener(v -> {
                EventBus.getDefault().post(new ScrollWebViewTopEvent(meow.id));
            });
        }
    }

    /**
     * The hidden levels still set the switch, off or on, so its state has meaning while the row is
     * GONE. A level that matches no case leaves everything unchanged.
     */
    private void setReadModeLevel(int level) {

        switch (level) {
            //禁用阅读导航
            case Meow.LINK_READ_MODE_LEVEL_NO:
                mReadModeLayout.setVisibility(GONE);
                mReadModeLayout.setClickable(false);
                mSwitchToggleButton.setToggleOff();
                break;
            //默认开启阅读导航
            case Meow.LINK_READ_MODE_LEVEL_FIRST:
                mSwitchStateText.setText("开启");
                mSwitchStateText.setTextColor(getResources().getColor(R.color.default_text_color_blue));
                mReadModeLayout.setClickable(true);
                mReadModeLayout.setVisibility(VISIBLE);
                mSwitchToggleButton.setToggleOn();
                break;
            //默认关闭阅读导航
            case Meow.LINK_READ_MODE_LEVEL_LAST:
                mSwitchStateText.setText("关闭");
                mSwitchStateText.setTextColor(getResources().getColor(R.color.default_desc_color));
                mReadModeLayout.setClickable(true);
                mReadModeLayout.setVisibility(VISIBLE);
                mSwitchToggleButton.setToggleOff();
                break;
            //隐藏阅读导航，开关置为开启
            case Meow.LINK_READ_MODE_LEVEL_ONLY:
                mReadModeLayout.setVisibility(GONE);
                mReadModeLayout.setClickable(false);
                mSwitchToggleButton.setToggleOn();
                break;
        }
    }

    public void setOnReadModeChangeListener(ToggleButton.OnToggleChanged listener) {
        mSwitchToggleButton.setOnToggleChanged(listener);
    }
}
