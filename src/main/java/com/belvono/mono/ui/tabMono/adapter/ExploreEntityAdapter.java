/*
 * Renders a list of ExploreEntity items in a RecyclerView, where each item's numeric type picks
 * both the view class and the data handed to it. getItemViewType returns the item's type, or 0 for
 * a null entry. onCreateViewHolder builds the matching SimpleModView subclass for that code, and
 * onBindViewHolder reads the same type again to decide what to bind. The adapter stores only a
 * reference to the caller's list, so the caller's later edits to that list become visible after a
 * notify call.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belvono.mono.model.Entity;
import com.belvono.mono.model.ExploreEntity;
import com.belvono.mono.ui.mod.BannerModView;
import com.belvono.mono.ui.mod.LoadingModView;
import com.belvono.mono.ui.mod.RankFeedBackModView;
import com.belvono.mono.ui.mod.RectangleCampaignModView;
import com.belvono.mono.ui.mod.RectangleCategoryView;
import com.belvono.mono.ui.mod.RectangleCollectionModView;
import com.belvono.mono.ui.mod.RectangleGroupModView;
import com.belvono.mono.ui.mod.RectangleTitleView;
import com.belvono.mono.ui.mod.RefCollectionView;
import com.belvono.mono.ui.mod.SimpleModView;

import java.util.List;

public class ExploreEntityAdapter extends RecyclerView.Adapter<ExploreEntityAdapter.ViewHolder> {

    /**
     * Holds the list passed to the constructor, shared with the caller. getItemCount treats null
     * as an empty list.
     */
    private List<ExploreEntity> mExploreEntityList;

    /**
     * These type codes are stored in ExploreEntity.type. Codes 4 and 7 are not defined here, so
     * such an item gets the default SimpleModView and onBindViewHolder binds nothing to it.
     */
    public static final int TYPE_RECTANGLE_CAMPAIGN = 1;
    public static final int TYPE_RECTANGLE_COLLECTION = 2;
    public static final int TYPE_REF_COLLECTION = 3;
    public static final int TYPE_RECTANGLE_GROUP = 5;
    public static final int TYPE_TOP_BANNER = 6;
    public static final int TYPE_RANK_FEEDBACK = 8;
    public static final int TYPE_BANNER = 9;
    public static final int TYPE_RECTANGLE_TITLE = 10;
    public static final int TYPE_RECTANGLE_CATEGORY = 11;
    // for loading
    public static final int TYPE_RECTANGLE_LOADING = 12;

    public ExploreEntityAdapter(List<ExploreEntity> exploreEntityList) {
        mExploreEntityList = exploreEntityList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        Context context = parent.getContext();
        SimpleModView view;
        switch (type) {
            case TYPE_RECTANGLE_CAMPAIGN:
                view = new RectangleCampaignModView(context);
                break;
            case TYPE_RECTANGLE_GROUP:
                view = new RectangleGroupModView(context);
                break;
            case TYPE_RECTANGLE_COLLECTION:
                view = new RectangleCollectionModView(context);
                break;
            case TYPE_TOP_BANNER:
            case TYPE_BANNER:
                view = new BannerModView(context);
                break;
            case TYPE_REF_COLLECTION:
                view = new RefCollectionView(context);
                break;
            case TYPE_RECTANGLE_TITLE:
                view = new RectangleTitleView(context);
                break;
            case TYPE_RANK_FEEDBACK:
                view = new RankFeedBackModView(context);
                break;
            case TYPE_RECTANGLE_CATEGORY:
                view = new RectangleCategoryView(context);
                break;
            case TYPE_RECTANGLE_LOADING:
                view = new LoadingModView(context);
                break;
            default:
                view = new SimpleModView(context);
                break;
        }

        // The mod view itself becomes the holder's itemView, which onBindViewHolder casts back to
        // SimpleModView.
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Null entries are passed over and nothing is bound to their view.
        ExploreEntity exploreEntity = mExploreEntityList.get(position);
        if (exploreEntity != null) {
            Entity entity = exploreEntity.entity;
            SimpleModView modView = ((SimpleModView) viewHolder.itemView);

            int type = exploreEntity.type;
            // This switch must agree with the one in onCreateViewHolder, because bindModData is
            // called on the view created for the same code. Campaign, collection and group types
            // pass one field of the entity, while the remaining types pass the whole
            // ExploreEntity.
            switch (type) {
                case TYPE_RECTANGLE_CAMPAIGN:
                    // A campaign card can be filled from a direct campaign or from a meow that
                    // references one. If neither check holds, nothing is bound.
                    if (entity.isCampaign()) {
                        modView.bindModData(entity.campaign);
                    } else if (entity.isRefCampaign()) {
                        modView.bindModData(entity.meow.ref_campaign);
                    }
                    break;
                case TYPE_RECTANGLE_COLLECTION:
                    modView.bindModData(entity.collection);
                    break;
                case TYPE_REF_COLLECTION:
                case TYPE_TOP_BANNER:
                case TYPE_BANNER:
                case TYPE_RECTANGLE_TITLE:
                case TYPE_RANK_FEEDBACK:
                case TYPE_RECTANGLE_CATEGORY:
                case TYPE_RECTANGLE_LOADING:
                    // These views take the wrapper itself; for example, a loading item with type
                    // 12 hands its whole ExploreEntity to LoadingModView.
                    modView.bindModData(exploreEntity);
                    break;
                case TYPE_RECTANGLE_GROUP:
                    modView.bindModData(entity.group);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mExploreEntityList != null ? mExploreEntityList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The value returned here drives onCreateViewHolder. A null entry maps to 0, which no
        // constant uses, so it gets the default view.
        ExploreEntity exploreEntity = mExploreEntityList.get(position);
        if (exploreEntity != null) {
            return exploreEntity.type;
        } else {
            return 0;
        }
    }

    /**
     * The holder adds nothing beyond its item view; all bound data lives in the mod view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
