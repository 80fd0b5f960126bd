/*
 * Builds a vertical explore-tab module from three parts: an optional 15dp divider, a looping
 * horizontal banner pager and a bar of five shortcut buttons. Only one of the divider and the bar
 * is shown at a time. configure copies a Mod's entity list into a list that the inner adapter
 * shares by reference, then refreshes the adapter and moves the pager back to a middle position.
 * The adapter reports Integer.MAX_VALUE pages and maps each pager position to an entity with a
 * modulo, so the banner can be swiped either way for a very long time. Tapping a banner or a
 * shortcut opens a screen chosen by the entity's type or the button's id, and onTouchEvent decides
 * whether the parent may take over the gesture.
 */
package com.belvono.mono.ui.tabMono.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.model.Campaign;
import com.belvono.mono.model.Collection;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.Mod;
import com.belvono.mono.ui.article.OthersLinkActivity;
import com.belvono.mono.ui.base.BaseView;
import com.belvono.mono.ui.campaign.CampaignContentActivity;
import com.belvono.mono.ui.comment.activity.MeowDetailActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.group.GroupContentActivity;
import com.belvono.mono.ui.group.GroupDiscussActivity;
import com.belvono.mono.ui.tabMono.activity.CollectionContentActivity;
import com.belvono.mono.ui.tabMono.activity.ExploreActionBarContentActivity;
import com.belvono.mono.util.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SmallBannerViewPager extends BaseView implements View.OnClickListener {
    private ViewPager mSmallBannerViewPager;
    private SmallBannerPagerAdapter mSmallBannerPagerAdapter;
    /**
     * This list is created here and handed by reference to the adapter, so configure must change
     * it in place rather than replace it. If it were replaced, the adapter would keep showing the
     * old entries.
     */
    private List<Entity> mEntityList = new ArrayList<>();
    /**
     * Coordinates of the last ACTION_DOWN; onTouchEvent measures every later move or lift against
     * them.
     */
    private float downXValue;
    private float downYValue;
    private View mDividerView;
    private View mExplorePublishBarView;

    public SmallBannerViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context);
        initView();
    }

    /**
     * The shorter constructors chain into the three-argument one, so initView runs exactly once
     * whichever constructor is used.
     */
    public SmallBannerViewPager(Context context) {
        this(context, null);
    }

    public SmallBannerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        setOrientation(VERTICAL);

        mDividerView = new View(getContext());
        mDividerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(15)));
        mDividerView.setBackgroundColor(getResources().getColor(R.color.package_line_bg_color));
        addView(mDividerView);

        // Sizes come from the screen width: the pager is 3/8 of it tall and padded by 1/8 on each
        // side. On a 1080px screen that gives a 405px height and 810px-wide pages, a 2:1 banner.
        int mWidthPixels = getResources().getDisplayMetrics().widthPixels;
        mSmallBannerViewPager = new ViewPager(getContext());
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mWidthPixels * 3 / 8);
        mSmallBannerViewPager.setLayoutParams(layoutParams);
        mSmallBannerViewPager.setPadding(mWidthPixels / 8, 0, mWidthPixels / 8, 0);
        mSmallBannerPagerAdapter = new SmallBannerPagerAdapter(mEntityList);
        mSmallBannerViewPager.setAdapter(mSmallBannerPagerAdapter);
        // Keeps up to five pages built on each side of the current one, so nearby pages stay alive
        // instead of being re-inflated on each swipe.
        mSmallBannerViewPager.setOffscreenPageLimit(5);
        // With clipping off, the neighbouring pages are drawn inside the side padding. The edges
        // of the previous and next banners therefore show beside the current one, separated by the
        // 5dp page margin.
        mSmallBannerViewPager.setClipToPadding(false);
        // 1073741823 is half of Integer.MAX_VALUE, which leaves room to swipe far in both
        // directions. The first entity shown is 1073741823 % size: for example 0 with three
        // entities, but 3 with four.
        mSmallBannerViewPager.setCurrentItem(1073741823);
        mSmallBannerViewPager.setPageMargin(ViewUtil.dpToPx(5));
        addView(mSmallBannerViewPager);

        // The publish bar is inflated without a parent and added last, so it sits below the pager.
        // All five of its buttons share this view's onClick.
        mExplorePublishBarView = View.inflate(getContext(), R.layout.view_explore_publish_bar, null);
        TextView exploreVideoButton = ButterKnife.findById(mExplorePublishBarView, R.id.explore_video);
        TextView exploreMusicButton = ButterKnife.findById(mExplorePublishBarView, R.id.explore_music);
        TextView explorePicsButton = ButterKnife.findById(mExplorePublishBarView, R.id.explore_pics);
        TextView explorePosterButton = ButterKnife.findById(mExplorePublishBarView, R.id.explore_poster);
        TextView exploreDailyButton = ButterKnife.findById(mExplorePublishBarView, R.id.explore_daily);
        exploreVideoButton.setOnClickListener(this);
        exploreMusicButton.setOnClickListener(this);
        explorePicsButton.setOnClickListener(this);
        explorePosterButton.setOnClickListener(this);
        exploreDailyButton.setOnClickListener(this);
        addView(mExplorePublishBarView);
    }

    @Override
    public void configure(Mod mod) {
        // The list is cleared first, so a Mod with a null or empty list leaves nothing behind and
        // the adapter then reports zero pages.
        mEntityList.clear();
        List<Entity> entityList = mod.entity_list;
        if (entityList != null && entityList.size() > 0)
            mEntityList.addAll(entityList);
        if (mSmallBannerPagerAdapter != null) {
            // Because getItemPosition returns POSITION_NONE, this makes the pager drop and rebuild
            // every live page instead of keeping views bound to the old entities.
            mSmallBannerPagerAdapter.notifyDataSetChanged();
        }
        if (mSmallBannerViewPager != null) {
            // Re-centred because the new list may have a different size, so the old position could
            // now map to a different entity.
            mSmallBannerViewPager.setCurrentItem(1073741823);
        }
    }

    @Override
    public void setIfNeedDivider(boolean ifNeedDivider) {
        // True shows only the divider and false shows only the publish bar; the two are never
        // visible together.
        mDividerView.setVisibility(ifNeedDivider ? VISIBLE : GONE);
        mExplorePublishBarView.setVisibility(ifNeedDivider ? GONE : VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stays false for ACTION_DOWN and for any action other than move or up, which tells the
        // parent not to intercept.
        boolean interceptTag = false;

        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            downXValue = event.getX();
            downYValue = event.getY();
        }

        if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float currentX = event.getX();
            float currentY = event.getY();

            // The 50px bias favours horizontal swipes: the parent gets the gesture back only when
            // vertical travel exceeds horizontal travel by more than 50. From a down at (100,100),
            // a move to (160,130) gives 60+50=110 > 30, so the swipe stays here. A move to
            // (110,200) gives 10+50=60 < 100, so the gesture is released to the parent.
            if (Math.abs(downXValue - currentX) + 50 > Math.abs(downYValue - currentY)) {
                interceptTag = false;
            } else {
                interceptTag = true;
            }
        }

        // This is requested on every event, including down, because ViewGroup resets the flag when
        // a new gesture starts.
        getParent().requestDisallowInterceptTouchEvent(!interceptTag);

        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        // Video, music and pictures open one explore screen with different action types; poster
        // and daily open the group discussion for two fixed group ids.
        switch (v.getId()) {
            case R.id.explore_video:
                ExploreActionBarContentActivity.launchExploreActionBarContentActivity(getContext(), ExploreActionBarContentActivity.ACTION_TYPE_VIDEO);
                break;
            case R.id.explore_music:
                ExploreActionBarContentActivity.launchExploreActionBarContentActivity(getContext(), ExploreActionBarContentActivity.ACTION_TYPE_MUSIC);
                break;
            case R.id.explore_pics:
                ExploreActionBarContentActivity.launchExploreActionBarContentActivity(getContext(), ExploreActionBarContentActivity.ACTION_TYPE_GALLERY);
                break;
            case R.id.explore_poster:
                GroupDiscussActivity.launchGroupDiscussActivity(getContext(), Group.NORMAL_MEOW_GROUP_ID);
                break;
            case R.id.explore_daily:
                GroupDiscussActivity.launchGroupDiscussActivity(getContext(), Group.DAILY_MEOW_GROUP_ID);
                break;
        }
    }

    private class SmallBannerPagerAdapter extends PagerAdapter {
        private List<Entity> mEntityList;

        public SmallBannerPagerAdapter(List<Entity> entityList) {
            mEntityList = entityList;
        }

        @Override
        public int getCount() {
            // Effectively endless paging while there is something to show
            return mEntityList.isEmpty() ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public int getRealPosition(int position) {
            // Maps the huge pager index into the list: with three entities, position 1073741824
            // gives 1. The pager creates no pages while getCount is 0, so the size here is
            // non-zero.
            return position % mEntityList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page object is its inflated view, so the object passed back is exactly the view
            // to remove, matching isViewFromObject.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Context context = container.getContext();
            // Many positions share one entity, and each call inflates a fresh view. The same
            // banner can therefore exist several times among the kept offscreen pages.
            final Entity entity = mEntityList.get(getRealPosition(position));

            View view = View.inflate(container.getContext(), R.layout.explore_banner_item, null);
            ImageView bannerImage = (ImageView) ButterKnife.findById(view, R.id.banner_image);
            // A null URL leaves the image view as it was inflated.
            if (entity.banner_img_url != null) {
                ImageLoader.getInstance().displayImage(entity.banner_img_url, bannerImage);
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entity's type picks the target screen: collections, then groups by kind,
                    // then meows by meow type. A group of any other kind does nothing.
                    if (entity.isCollection()) {
                        Collection collection = entity.collection;
                        CollectionContentActivity.launchCollectionContentActivity(context, collection.id, -1);
                    } else if (entity.isGroup()) {
                        Group group = entity.group;
                        if (group.kind == Group.GROUP_KIND_MEOW) {
                            GroupDiscussActivity.launchGroupDiscussActivity(context, group.id);
                        } else if (group.kind == Group.GROUP_KIND_CONTENT) {
                            GroupContentActivity.launchGroupContentActivity(context, group);
                        }
                    } else if (entity.isMeow()) {
                        Meow meow = entity.meow;
                        int meowType = meow.meow_type;
                        // A referencing meow opens its campaign if it has one and otherwise does
                        // nothing; the return keeps it out of the type checks below.
                        if (meowType == Meow.REF_MEOW) {
                            if (meow.ref_campaign != null) {
                                Campaign campaign = meow.ref_campaign;
                                CampaignContentActivity.launchCampaignContentActivity(context, campaign.id);
                            }
                            return;
                        }
                        if (meowType == Meow.DAILY_MEOW || meowType == Meow.NORMAL_MEOW || meowType == Meow.PICS_MEOW) {
                            MeowDetailActivity.launchMeowCommentActivity(mContext, meow, false);
                        } else if (meowType == Meow.REC_MEOW) {
                            String linkUrl = meow.rec_url;
                            if (!TextUtils.isEmpty(linkUrl)) {
                                // Non-empty links with this prefix open in the in-app web view,
                                // like the fallback cases. Any other link opens the generic link
                                // screen, using the meow's id and object type.
                                if (linkUrl.startsWith("http://app-site.example")) {
                                    MONORouter.startWebViewActivityForMeow(mContext, meow);
                                } else { // Other link
                                    OthersLinkActivity.launchOthersLinkActivity(mContext, meow.id, meow.getObjectType());
                                }
                            } else {
                                MONORouter.startWebViewActivityForMeow(mContext, meow);
                            }
                        } else {
                            MONORouter.startWebViewActivityForMeow(mContext, meow);
                        }
                    }
                }
            });
            // The pager expects instantiateItem to add the view to the container itself, and the
            // returned view becomes this page's key object.
            container.addView(view);

            return view;
        }
    }
}
