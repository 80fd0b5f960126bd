/*
 * Builds one explore-feed section from a Mod: a title, an optional divider and a row of cards for
 * groups or campaigns, laid out either in a horizontal scroller or a vertical container.
 * configure() stores the section's id, name and view type, copies the entity list and then calls
 * initViewWithType(), which inflates one card per entity and binds it with the bind method for
 * that type. Each bind method puts a GroupTag or CampaignTag on its card, and onClick() reads that
 * tag to open the matching screen. onTouchEvent() lets the parent scroll vertically while keeping
 * horizontal swipes inside this view.
 */
package com.belvono.mono.ui.tabMono.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;
import butterknife.OnClick;

import com.belvono.mono.R;
import com.belvono.mono.model.Campaign;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.Mod;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.ui.base.BaseView;
import com.belvono.mono.ui.campaign.CampaignContentActivity;
import com.belvono.mono.ui.common.helper.GifImageViewLoader;
import com.belvono.mono.ui.group.GroupContentActivity;
import com.belvono.mono.ui.group.GroupDiscussActivity;
import com.belvono.mono.ui.tabMono.activity.ExploreMoreDetailActivity;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.NetUtil;
import com.belvono.mono.util.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * Explore热门组队item布局
 */
public class ExploreGroupAndCampaignItemView extends BaseView implements View.OnClickListener {

    @BindView(R.id.explore_item_title) TextView mExploreItemTitle;
    @BindView(R.id.explore_divide_line) View mExploreDivideLine;
    @BindView(R.id.explore_tab_landscape_layout) HorizontalScrollView mExploreTabLandscapeLayout;
    @BindView(R.id.explore_tab_landscape_container) LinearLayout mLandscapeContainer;
    @BindView(R.id.explore_tab_portrait_container) LinearLayout mPortraitContainer;

    /**
     * Section id from Mod.id; zero means the "more" button does nothing.
     */
    private int mLookUpAllId;
    private String mName;
    /**
     * One of the ExploreItemView constants, from getItemViewType(); it picks both the container
     * and the card layout.
     */
    private int mExploreViewType;
    /**
     * Own copy of the Mod's entity list, refilled on each configure() with entities.
     */
    private List<Entity> mDataList = new ArrayList<>();

    /**
     * Touch position at ACTION_DOWN, the origin for the drag distance measured in onTouchEvent().
     */
    private float downXValue;
    private float downYValue;

    public ExploreGroupAndCampaignItemView(Context context) {
        this(context, null);
    }

    public ExploreGroupAndCampaignItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attrs and defStyle arguments are not passed on, so every constructor ends in
     * super(context) and the same inflate step.
     */
    public ExploreGroupAndCampaignItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context);

        initView();
    }

    private void initView() {
        // Inflating with this as root attaches the layout's children to this view, and the binding
        // must follow so the @BindView fields point at them.
        inflate(getContext(), R.layout.view_explore_item_tab_layout, this);
        ButterKnife.bind(this);
    }

    @Override
    public void configure(Mod mod) {
        mLookUpAllId = mod.id;
        mName = mod.name;
        // mod.type goes straight into a switch on String, so it must not be null here.
        mExploreViewType = getItemViewType(mod.type);

        List<Entity> dataList = mod.entity_list;
        // Only a non-empty list shows the section and rebuilds the cards; a null or empty list
        // hides the whole view.
        if (dataList != null && dataList.size() > 0) {
            mDataList.clear();
            mDataList.addAll(dataList);
            setVisibility(View.VISIBLE);
            initViewWithType();
        } else {
            // item里没内容，直接隐藏部分
            setVisibility(View.GONE);
        }
    }

    @Override
    public void setIfNeedDivider(boolean ifNeedDivider) {
        mExploreDivideLine.setVisibility(ifNeedDivider ? VISIBLE : GONE);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Stays false for ACTION_DOWN and any action other than MOVE or UP, so at those times the
        // parent is told not to intercept.
        boolean assignParentTouchEvent = false;
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            downXValue = event.getX();
            downYValue = event.getY();
        }
        if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {

            float currentX = event.getX();
            float currentY = event.getY();
            float deltaX = Math.abs(downXValue - currentX);
            float deltaY = Math.abs(downYValue - currentY);
            // The gesture counts as vertical only when vertical travel beats horizontal travel by
            // at least 50 px: down at (10,10) and move to (30,100) gives deltaX 20 and deltaY 90,
            // and 20 + 50 <= 90, so the parent may take over; a move to (60,80) gives 50 + 50 >
            // 70, so the view keeps the event.
            if (deltaX + 50 <= deltaY) {
                assignParentTouchEvent = true;
            } else  {
                assignParentTouchEvent = false;
            }
        }
        // 纵向滑动时才允许父容器拦截事件
        getParent().requestDisallowInterceptTouchEvent(!assignParentTouchEvent);
        return super.onTouchEvent(event);
    }

    private void initViewWithType() {
        // An empty or null name leaves the title view's current text.
        if (!TextUtils.isEmpty(mName)) {
            mExploreItemTitle.setText(mName);
        }

        // Stays null for view types other than the three card types, so nothing is built for them.
        LinearLayout mExploreTabViewContainer = null;
        if (mExploreViewType == ExploreItemView.GROUP_LANDSCAPE) {
            showLandscapeView();
            mExploreTabViewContainer = mLandscapeContainer;
        } else if (mExploreViewType == ExploreItemView.GROUP_PORTRAIT || mExploreViewType == ExploreItemView.CAMPAIGN_PORTRAIT) {
            showPortraitView();
            mExploreTabViewContainer = mPortraitContainer;
        }

        if (mExploreTabViewContainer != null) {
            // Old cards are removed first so a repeated configure() does not add a second set.
            mExploreTabViewContainer.removeAllViews();
            for (Entity entity : mDataList) {
                View view = null;
                if (mExploreViewType == ExploreItemView.GROUP_LANDSCAPE) {
                    view = View.inflate(getContext(), R.layout.view_item_daily_group, null);
                    bindGroupLandscapeData(entity, view);
                } else if (mExploreViewType == ExploreItemView.GROUP_PORTRAIT) {
                    view = View.inflate(getContext(), R.layout.view_item_hot_group, null);
                    bindGroupPortraitData(entity, view);
                } else if (mExploreViewType == ExploreItemView.CAMPAIGN_PORTRAIT) {
                    view = View.inflate(getContext(), R.layout.view_item_hot_campaign, null);
                    bindCampaignPortrait(entity, view);
                }

                if (view != null) {
                    // Each card shares this view as its click listener; onClick() tells the cards
                    // apart only by their tags.
                    view.setOnClickListener(this);
                    mExploreTabViewContainer.addView(view);
                }
            }
        }
    }

    /**
     * The two show methods switch between the horizontal scroller and the portrait container, so
     * only one layout is visible at a time.
     */
    private void showPortraitView() {
        mExploreTabLandscapeLayout.setVisibility(View.GONE);
        mPortraitContainer.setVisibility(View.VISIBLE);
    }

    private void showLandscapeView() {
        mExploreTabLandscapeLayout.setVisibility(View.VISIBLE);
        mPortraitContainer.setVisibility(View.GONE);
    }

    // 竖屏活动item
    private void bindCampaignPortrait(Entity entity, View view) {
        ImageView campaignImage = ButterKnife.findById(view, R.id.hot_campaign_image);
        TextView campaignGroup = ButterKnife.findById(view, R.id.hot_campaign_group);
        TextView campaignTitle = ButterKnife.findById(view, R.id.hot_campaign_title);
        TextView campaignMember = ButterKnife.findById(view, R.id.hot_campaign_member);
        if (entity.isMeow()) {
            Meow meow = entity.meow;
            Group group = meow.group;
            Campaign campaign = meow.ref_campaign;
            if (group != null && group.name != null) {
                campaignGroup.setText(group.name);
            } else {
                campaignGroup.setText("");
            }

            if (campaign != null) {
                // Tag the card so that onClick can open the referenced campaign.
                view.setTag(new CampaignTag(campaign.id));
                if (campaign.thumb != null && campaign.thumb.raw != null) {
                    ImageLoader.getInstance().
                            displayImage(campaign.thumb.raw, campaignImage);
                }
                if (campaign.title != null) {
                    campaignTitle.setText(campaign.title);
                } else {
                    campaignTitle.setText("");
                }
                campaignMember.setText(String.format("%d人参与", campaign.participant_num));
            }
        } else if (entity.isCampaign()) {
            Campaign campaign = entity.campaign;
            if (campaign != null) {
                view.setTag(new CampaignTag(campaign.id));
                Group group = campaign.group_info;
                if (group != null && group.name != null) {
                    campaignGroup.setText(group.name);
                } else {
                    campaignGroup.setText("");
                }
                if (campaign.thumb != null && campaign.thumb.raw != null) {
                    ImageLoader.getInstance().
                            displayImage(campaign.thumb.raw, campaignImage);
                }
                if (campaign.title != null) {
                    campaignTitle.setText(campaign.title);
                } else {
                    campaignTitle.setText("");
                }
                campaignMember.setText(String.format("%d人参与", campaign.participant_num));
            }
        }
    }

    /**
     * 竖屏组队item
     * @param entity
     * @param view
     */
    private void bindGroupPortraitData(Entity entity, View view) {
        GifImageView groupGifImage = ButterKnife.findById(view, R.id.hot_group_gif_image);
        ImageView groupImage = ButterKnife.findById(view, R.id.hot_group_image);
        ImageView groupVipImage = ButterKnife.findById(view, R.id.group_vip);
        TextView groupName = ButterKnife.findById(view, R.id.hot_group_name);
        TextView groupDesc = ButterKnife.findById(view, R.id.hot_group_desc);
        TextView groupMember = ButterKnife.findById(view, R.id.hot_group_member);

        // Entities that are not groups, or have a null group, leave the card untagged and with its
        // layout defaults.
        if (entity.isGroup()) {
            Group group = entity.group;
            if (group != null) {
                // 添加居委tag
                GroupTag groupTag = new GroupTag(group.id, group.kind);
                view.setTag(groupTag);

                if (group.name != null) {
                    groupName.setText(group.name);
                } else {
                    groupName.setText("");
                }
                if (group.description != null) {
                    groupDesc.setText(group.description);
                } else {
                    groupDesc.setText("");
                }

                // With no logo a fixed drawable URI is loaded into the static image and the GIF
                // view is GONE. Otherwise traffic-saver mode is on only when the preference is set
                // and NetUtil reports a mobile network, and a GIF logo is animated only outside
                // that mode, at a 60 dp minimum side keyed by the group id; other logos go to the
                // static image.
                if (TextUtils.isEmpty(group.logo_url)) {
                    ImageLoaderHelper.loadAvatarImage("drawable://2130838001", groupImage);
                    groupGifImage.setVisibility(View.GONE);
                    groupImage.setVisibility(View.VISIBLE);
                } else {
                    boolean isTrafficSaverMode = (AppMiscPreference.sharedContext().getTrafficSaverInfo()
                            && NetUtil.isMobile(mContext)) ? true : false;
                    if (ViewUtil.isGif(group.logo_url) && !isTrafficSaverMode) {
                        int minSide = ViewUtil.dpToPx(60);
                        GifImageViewLoader.sharedLoader(mContext).loadAvatarGifImageToView(groupGifImage, String.valueOf(group.id), group.logo_url, minSide, 0);
                        groupGifImage.setVisibility(View.VISIBLE);
                        groupImage.setVisibility(View.INVISIBLE);
                    } else {
                        ImageLoaderHelper.loadAvatarImage(group.logo_url, groupImage);
                        groupGifImage.setVisibility(View.INVISIBLE);
                        groupImage.setVisibility(View.VISIBLE);
                    }
                }

                // 显示V标
                if (group.isMonoVipGroup()) {
                    groupVipImage.setVisibility(View.VISIBLE);
                    groupVipImage.setImageResource(R.drawable.icon_v_white);
                } else if (group.isMonoDiscussGroup()) {
                    groupVipImage.setVisibility(View.VISIBLE);
                    groupVipImage.setImageResource(R.drawable.icon_discuss_group_white);
                } else {
                    groupVipImage.setVisibility(View.GONE);
                }

                // The content count adds discussion and topic counts: 3 discussions, 5 topics and
                // 20 members give "8内容·20个成员".
                int content_num = group.discuss_content_num + group.topic_content_num;
                groupMember.setText(String.format("%d内容·%d个成员",
                        content_num, group.member_num));
            }
        }
    }

    /**
     * 橫屏组队item
     * @param entity
     * @param view
     */
    private void bindGroupLandscapeData(Entity entity, View view) {
        GifImageView groupGifImageView = ButterKnife.findById(view, R.id.daily_group_gif_image);
        ImageView groupImageView = ButterKnife.findById(view, R.id.daily_group_image);
        ImageView groupVipImageView = ButterKnife.findById(view, R.id.group_vip);
        TextView groupNameTextView = ButterKnife.findById(view, R.id.daily_group_name);

        if (entity.isGroup()) {
            Group group = entity.group;
            if (group != null) {
                // 添加居委tag
                GroupTag groupTag = new GroupTag(group.id, group.kind);
                view.setTag(groupTag);

                if (TextUtils.isEmpty(group.logo_url)) {
                    ImageLoaderHelper.loadAvatarImage("drawable://2130838001", groupImageView);
                    groupGifImageView.setVisibility(View.GONE);
                    groupImageView.setVisibility(View.VISIBLE);
                } else {
                    boolean isTrafficSaverMode = (AppMiscPreference.sharedContext().getTrafficSaverInfo()
                            && NetUtil.isMobile(mContext)) ? true : false;
                    if (ViewUtil.isGif(group.logo_url) && !isTrafficSaverMode) {
                        int minSide = ViewUtil.dpToPx(90);
                        GifImageViewLoader.sharedLoader(mContext).loadAvatarGifImageToView(groupGifImageView, String.valueOf(group.id), group.logo_url, minSide, 0);
                        groupGifImageView.setVisibility(View.VISIBLE);
                        groupImageView.setVisibility(View.INVISIBLE);
                    } else {
                        ImageLoaderHelper.loadAvatarImage(group.logo_url, groupImageView);
                        groupGifImageView.setVisibility(View.INVISIBLE);
                        groupImageView.setVisibility(View.VISIBLE);
                    }
                }

                // 显示V标
                if (group.isMonoVipGroup()) {
                    groupVipImageView.setVisibility(View.VISIBLE);
                    groupVipImageView.setImageResource(R.drawable.icon_v_white);
                } else if (group.isMonoDiscussGroup()) {
                    groupVipImageView.setVisibility(View.VISIBLE);
                    groupVipImageView.setImageResource(R.drawable.icon_discuss_group_white);
                } else {
                    groupVipImageView.setVisibility(View.GONE);
                }

                if (group.name != null) {
                    groupNameTextView.setText(group.name);
                }
            }
        }
    }

    /**
     * Carries the group id and kind from a bind method to onClick() through the card's tag.
     */
    public class GroupTag {
        public int groupId;
        public int groupKind;
        public GroupTag(int id, int kind) {
            groupId = id;
            groupKind = kind;
        }
    }

    /**
     * Carries the campaign id from bindCampaignPortrait() to onClick() through the card's tag.
     */
    public class CampaignTag {
        public int campaignId;
        public CampaignTag(int id) {
            campaignId = id;
        }
    }

    @OnClick(R.id.explore_more_button)
    public void onLookUpAllClick(View view) {
        // For a landscape section the detail screen is opened with GROUP_PORTRAIT, so it always
        // gets a portrait type for group sections.
        if (mLookUpAllId != 0) {
            int viewType = mExploreViewType;
            if (mExploreViewType == ExploreItemView.GROUP_LANDSCAPE) {
                viewType = ExploreItemView.GROUP_PORTRAIT;
            }
            ExploreMoreDetailActivity.launchExploreMoreDetailActivity(getContext(), mName, mLookUpAllId, viewType);
        }
    }

    /**
     * Maps the server type string to an ExploreItemView constant; any unlisted string gives
     * UN_KNOW. BANNER and MEOW_PORTRAIT are returned too, but initViewWithType() builds cards only
     * for the landscape group, portrait group and portrait campaign types.
     */
    public int getItemViewType(String type) {
        int viewType = ExploreItemView.UN_KNOW;
        switch (type) {
            case "banner":
                viewType = ExploreItemView.BANNER;
                break;
            case "group_landscape":
                viewType = ExploreItemView.GROUP_LANDSCAPE;
                break;
            case "group_portrait":
                viewType = ExploreItemView.GROUP_PORTRAIT;
                break;
            case "meow_portrait":
                viewType = ExploreItemView.MEOW_PORTRAIT;
                break;
            case "campaign_portrait":
                viewType = ExploreItemView.CAMPAIGN_PORTRAIT;
                break;
            default:
                viewType = ExploreItemView.UN_KNOW;
                break;
        }

        return viewType;
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag != null) {
            if (tag instanceof GroupTag) {
                GroupTag groupTag = (GroupTag)tag;
                // A group tag needs both a non-zero id and kind; a meow-kind group opens the
                // discussion screen, a content-kind group opens the content screen with a Group
                // holding only id and kind, and any other kind does nothing.
                if (groupTag.groupId != 0 && groupTag.groupKind != 0) {
                    if (groupTag.groupKind == Group.GROUP_KIND_MEOW) {
                        GroupDiscussActivity.launchGroupDiscussActivity(getContext(), groupTag.groupId);
                    } else if (groupTag.groupKind == Group.GROUP_KIND_CONTENT) {
                        Group group = new Group();
                        group.id = groupTag.groupId;
                        group.kind = groupTag.groupKind;
                        GroupContentActivity.launchGroupContentActivity(getContext(), group);
                    }
                }
            } else if (tag instanceof CampaignTag) {
                CampaignTag campaignTag = (CampaignTag)tag;
                // A zero campaign id leaves the click with no effect.
                if (campaignTag.campaignId != 0) {
                    CampaignContentActivity.launchCampaignContentActivity(getContext(), campaignTag.campaignId);
                }
            }
        }
    }
}
