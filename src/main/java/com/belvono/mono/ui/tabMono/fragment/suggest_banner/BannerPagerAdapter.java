/*
 * Supplies the pages of a looping banner carousel. When there are two or more entities, getCount
 * reports Integer.MAX_VALUE, and instantiateItem maps each page index back onto the list with a
 * modulo. Each page takes its image from one of three sources, in order: the entity's banner
 * thumbnail, its banner URL, or the thumbnail of the wrapped collection, group, campaign or meow.
 * Title and description text appear only with that last source. The image view carries its Entity
 * as a tag, so the one shared onClick reads the tag to pick a screen and then calls report to log
 * a click named after the visible feed fragment.
 */
package com.belvono.mono.ui.tabMono.fragment.suggest_banner;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.model.Campaign;
import com.belvono.mono.model.Collection;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.campaign.CampaignContentActivity;
import com.belvono.mono.ui.comment.activity.MeowDetailActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.magazine.activity.MagazineActivity;
import com.belvono.mono.ui.tabMono.activity.CollectionContentActivity;
import com.belvono.mono.ui.tabMono.fragment.FeedTabFragment;
import com.belvono.mono.ui.tabMono.fragment.feed.RecommendFeedFragment;
import com.belvono.mono.ui.tabMono.fragment.feed.TeaFeedFragment;
import com.belvono.mono.util.ActivityUtils;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.ImageLoaderHelper;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter implements View.OnClickListener {

    private Context mContext;
    /**
     * Stored as passed and replaced by setData; null is allowed because getCount then returns 0
     * and no page is built.
     */
    private List<Entity> mEntities;

    public BannerPagerAdapter(Context context, List<Entity> entities) {
        mContext = context;
        mEntities = entities;
    }

    public void setData(List<Entity> entities) {
        this.mEntities = entities;
        notifyDataSetChanged();
    }

    /**
     * Uses the index as given, without the modulo wrap, so a raw pager index at or past the list
     * size returns null instead of an entity.
     */
    public Entity getEntityByPosition(int position) {
        if (mEntities != null && mEntities.size() > position) {
            return mEntities.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        // A null or empty list gives no pages, so instantiateItem and getPosition never run
        // against an empty list.
        if (mEntities == null || mEntities.size() == 0) {
            return 0;
        }
        // A single entity gets exactly one page, so the pager cannot loop or swipe it.
        if (mEntities.size() == 1) {
            return 1;
        }
        // Effectively endless paging for looping banners
        return Integer.MAX_VALUE;
    }

    /**
     * Maps a pager index onto the list; with 3 entities, page 7 becomes 7 % 3 = 1, the second
     * entity.
     */
    private int getPosition(int position) {
        return position % mEntities.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The page key returned by instantiateItem is the inflated view itself, so identity
        // comparison is enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        View view = View.inflate(context, R.layout.view_item_large_banner, null);
        Entity entity = mEntities.get(getPosition(position));
        ImageView bannerImage = (ImageView) view.findViewById(R.id.banner_image);
        TextView bannerTitle = (TextView) view.findViewById(R.id.banner_title);
        TextView bannerDesc = (TextView) view.findViewById(R.id.banner_desc);
        // Both text views start hidden and become visible only in the last fallback branch, and
        // only when that branch finds an image and non-empty text.
        bannerDesc.setVisibility(View.GONE);
        bannerTitle.setVisibility(View.GONE);
        // The tag is the only link between a clicked page and its entity; onClick reads it back.
        bannerImage.setTag(entity);
        // The banner thumbnail wins when its raw value is non-empty; the plain banner URL is tried
        // next.
        ImageSubject item = entity.banner_img_url_thumb;
        if (item != null && !TextUtils.isEmpty(item.raw)) {
            item.displayImageBySize(bannerImage, 0, 0);
        } else if (!TextUtils.isEmpty(entity.banner_img_url)) {
            ImageLoaderHelper.displayCropImageBySize(entity.banner_img_url,
                    0, 0, bannerImage);
        } else {
            String title = null;
            String description = null;
            // If the collection has its own usable banner thumbnail, title and description stay
            // null and the image is shown without text; otherwise its thumb is used with title and
            // description.
            if (entity.isCollection()) {
                Collection collection = entity.collection;
                item = collection.banner_img_url_thumb;
                if (item == null || TextUtils.isEmpty(item.raw)) {
                    item = collection.thumb;
                    title = collection.title;
                    description = collection.getCollectionDesc();
                }
            } else if (entity.isGroup()) {
                Group group = entity.group;
                item = group.thumb;
                title = group.name;
                description = group.getGroupSloganDesc();
            } else if (entity.isCampaign()) {
                Campaign campaign = entity.campaign;
                item = campaign.thumb;
                title = campaign.title;
                description = !TextUtils.isEmpty(campaign.slogan) ? campaign.slogan :
                        campaign.description;
            } else if (entity.isMeow()) {
                Meow meow = entity.meow;
                item = meow.getMeowPicSubject();
                title = meow.title;
                description = meow.description;
            }
            // Without a usable image, nothing is displayed and both text views stay hidden, even
            // if a title was found.
            if (item != null && !TextUtils.isEmpty(item.raw)) {
                item.displayImageBySize(bannerImage, 0, 0);
                if (!TextUtils.isEmpty(title)) {
                    bannerTitle.setVisibility(View.VISIBLE);
                    bannerTitle.setText(title);
                }
                if (!TextUtils.isEmpty(description)) {
                    bannerDesc.setVisibility(View.VISIBLE);
                    bannerDesc.setText(description);
                }
            }
        }
        // Every page shares this adapter as its click listener.
        bannerImage.setOnClickListener(this);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added and returned as the page key.
        container.removeView((View) object);
    }

    @Override
    public void onClick(View view) {
        Object object = view.getTag();
        // Views without an Entity tag are ignored, and no event is logged for them.
        if (object != null && object instanceof Entity) {
            Entity entity = (Entity) view.getTag();
            if (entity.isCollection()) {
                // Magazines need an Activity resolved from mContext; any exception from this
                // launch is printed and swallowed, and the click is still reported.
                if (entity.collection.is_magazine) {
                    try {
                        MagazineActivity.startMagazineActivity(ActivityUtils.getActivity(mContext),
                                entity.collection.id, -1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    CollectionContentActivity.launchCollectionContentActivity(mContext, entity.collection.id, -1);
                }
            } else if (entity.isGroup()) {
                MONORouter.startGroupActivity(mContext, entity.group, "other");
            } else if (entity.isCampaign()) {
                CampaignContentActivity.launchCampaignContentActivity(mContext, entity.campaign);
            } else if (entity.isMeow()) {
                Meow meow = entity.meow;
                // Only these three meow types open the detail screen; every other type goes
                // through the web view dispatch.
                if (meow.meow_type == Meow.DAILY_MEOW ||
                        meow.meow_type == Meow.NORMAL_MEOW ||
                        meow.meow_type == Meow.PICS_MEOW) {
                    MeowDetailActivity.launchMeowCommentActivity(mContext, meow, false);
                } else {
                    MONORouter.startWebViewDispatchByMeow(mContext, meow);
                }
            }
            // Runs for any tagged entity, including one that matches none of the kinds above and
            // opens nothing.
            report();
        }
    }

    /**
     * Finds the fragment the user is looking at: for a FeedTabFragment, it is the first visible
     * child fragment; for any other bottom fragment, it is that fragment. Nothing is logged when
     * there is no application instance or the bottom fragment is not visible.
     */
    public void report() {
        MONOApplication application = MONOApplication.getInstance();
        if (application != null) {
            Fragment bottomFragment = application.getCurrentFragment();
            if (bottomFragment != null && bottomFragment.getUserVisibleHint()) {
                if (bottomFragment instanceof FeedTabFragment) {
                    FragmentManager fragmentManager = bottomFragment.getChildFragmentManager();
                    if (fragmentManager != null) {
                        List<Fragment> fragmentList = fragmentManager.getFragments();
                        if (fragmentList != null && fragmentList.size() > 0) {
                            for (Fragment fragment: fragmentList) {
                                if (fragment.getUserVisibleHint()) {
                                    reportAdData(fragment);
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    reportAdData(bottomFragment);
                }
            }
        }
    }

    /**
     * Only the two feed fragment types produce a click event; any other fragment logs nothing.
     */
    private void reportAdData(Fragment fragment) {
        if (fragment instanceof TeaFeedFragment) {
            EventLogging.onEvent(mContext, "tea_banner_click", "");
        } else if (fragment instanceof RecommendFeedFragment) {
            EventLogging.onEvent(mContext, "timeline_banner_click", "");
        }
    }
}
