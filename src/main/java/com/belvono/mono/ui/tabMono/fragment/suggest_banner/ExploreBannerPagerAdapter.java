/*
 * Supplies a fixed banner pager with one page per entity and no looping, so page indexes map
 * straight onto the list. setData only swaps the list reference, so the pager sees new data only
 * after notifyDataSetChanged. Each page uses the same three-step image fallback as the looping
 * adapter, except that a collection's title and description are set whichever of its images is
 * used. The image view is tagged with its Entity, and the shared onClick logs an explore click for
 * any tagged entity before opening a screen for its kind.
 */
package com.belvono.mono.ui.tabMono.fragment.suggest_banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.Campaign;
import com.belvono.mono.model.Collection;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.campaign.CampaignContentActivity;
import com.belvono.mono.ui.comment.activity.MeowDetailActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.tabMono.activity.CollectionContentActivity;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.ImageLoaderHelper;

import java.util.List;

public class ExploreBannerPagerAdapter extends PagerAdapter implements View.OnClickListener {

    private Context mContext;
    private List<Entity> mEntities;

    /**
     * No list is set here, so getCount returns 0 until setData supplies one.
     */
    public ExploreBannerPagerAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<Entity> entities) {
        // PagerAdapter needs notifyDataSetChanged after its data changes, and this method does not
        // call it.
        this.mEntities = entities;
    }

    @Override
    public int getCount() {
        if (mEntities == null || mEntities.size() == 0) {
            return 0;
        }
        return mEntities.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * Returns the held list reference, or null before setData.
     */
    public List<Entity> getData() {
        return mEntities;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        View view = View.inflate(context, R.layout.view_item_large_banner, null);
        // The index is used directly, because getCount is the list size.
        Entity entity = mEntities.get(position);
        ImageView bannerImage = (ImageView) view.findViewById(R.id.banner_image);
        TextView bannerTitle = (TextView) view.findViewById(R.id.banner_title);
        TextView bannerDesc = (TextView) view.findViewById(R.id.banner_desc);
        bannerDesc.setVisibility(View.GONE);
        bannerTitle.setVisibility(View.GONE);
        bannerImage.setTag(entity);
        ImageSubject item = entity.banner_img_url_thumb;
        if (item != null && !TextUtils.isEmpty(item.raw)) {
            item.displayImageBySize(bannerImage, 0, 0);
        } else if (!TextUtils.isEmpty(entity.banner_img_url)) {
            ImageLoaderHelper.displayCropImageBySize(entity.banner_img_url,
                    0, 0, bannerImage);
        } else {
            String title = null;
            String description = null;
            if (entity.isCollection()) {
                Collection collection = entity.collection;
                // The collection's banner thumbnail comes first and its thumb is the fallback.
                item = collection.banner_img_url_thumb;
                if (item == null || TextUtils.isEmpty(item.raw)) {
                    item = collection.thumb;
                }
                // Unlike the looping adapter, the title and description are kept even when the
                // collection's banner thumbnail supplies the image.
                title = collection.title;
                description = collection.getCollectionDesc();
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
            // Without a usable image, the page stays blank and both text views stay hidden.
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
        bannerImage.setOnClickListener(this);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onClick(View view) {
        Object object = view.getTag();
        // Views without an Entity tag are ignored and nothing is logged.
        if (object != null && object instanceof Entity) {
            Entity entity = (Entity) view.getTag();
            // Logged before navigation for any tagged entity, even one that matches no kind below.
            EventLogging.onEvent(mContext, "explore_banner_click", "");
            if (entity.isCollection()) {
                Collection collection = entity.collection;
                // Collections here always open the content screen; magazine collections get no
                // separate route.
                CollectionContentActivity.launchCollectionContentActivity(mContext, collection.id, -1);
            } else if (entity.isGroup()) {
                Group group = entity.group;
                // "explore" is passed as the source argument, where the looping adapter passes
                // "other".
                MONORouter.startGroupActivity(mContext, group, "explore");
            } else if (entity.isCampaign()) {
                CampaignContentActivity.launchCampaignContentActivity(mContext, entity.campaign);
            } else if (entity.isMeow()) {
                Meow meow = entity.meow;
                // Only these three meow types open the detail screen; all others go through the
                // web view dispatch.
                if (meow.meow_type == Meow.DAILY_MEOW ||
                        meow.meow_type == Meow.NORMAL_MEOW ||
                        meow.meow_type == Meow.PICS_MEOW) {
                    MeowDetailActivity.launchMeowCommentActivity(mContext, meow, false);
                } else {
                    MONORouter.startWebViewDispatchByMeow(mContext, meow);
                }
            }
        }
    }
}
