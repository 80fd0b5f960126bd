/*
 * Turns a tap on an item in an explore-page horizontal list into navigation, choosing the action
 * from the list's view type and from the kind of entity tapped. Banner lists map the adapter
 * position to a real data index through `RecyclerViewPager`. Other lists use the position
 * directly. Collections, groups and meows each open their own screen, and meows are routed by
 * `onMeowClick`.
 */
package com.belvono.mono.ui.tabMono.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvono.mono.model.Collection;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.comment.activity.MeowDetailActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.meow.BaseMeowView;
import com.belvono.mono.ui.tabMono.activity.CollectionContentActivity;
import com.belvono.mono.ui.ugc.listener.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Recyclerview点击事件监听
 */

public class RecyclerViewItemClickListener implements RecyclerItemClickListener.OnItemClickListener {
    private Context mContext;
    private List<Entity> mDataList = new ArrayList<>();
    /**
     * This view type decides which branch of `onItemClick` handles a tap.
     */
    private int mExploreViewType;
    private RecyclerView mRecyclerView;  // 仅用于最新专题页面 HorizontalRecyclerView

    public RecyclerViewItemClickListener(Context context, int viewType, List<Entity> dataList) {
        mContext = context;
        mDataList = dataList;
        mExploreViewType = viewType;
    }

    public RecyclerViewItemClickListener(Context context, int viewType, List<Entity> dataList,
                                         RecyclerView recyclerView) {
        mContext = context;
        mDataList = dataList;
        mExploreViewType = viewType;
        // Only this constructor sets the RecyclerView, and the banner branch does nothing without
        // it.
        mRecyclerView = recyclerView;
    }

    @Override
    public void onItemClick(View view, int position) {
        // A negative position is ignored for every view type.
        if (position < 0) {
            return;
        }
        if (mExploreViewType == ExploreItemView.BANNER) {
            // 最新专题页面itemClick事件
            if (mRecyclerView != null) {
                // The RecyclerView must be a `RecyclerViewPager` here, which maps a paging
                // position back to a data index. -1 means there is no matching item.
                int actualPosition = ((RecyclerViewPager) mRecyclerView).getActualPosition(position);
                if (actualPosition == -1) {
                    return;
                }
                Entity entity = mDataList.get(actualPosition);
                // An entity that is not a collection, group or meow is ignored.
                if (entity.isCollection()) {
                    Collection collection = entity.collection;
                    // -1 is passed as the third argument.
                    CollectionContentActivity.launchCollectionContentActivity(mContext,
                            collection.id, -1);
                } else if (entity.isGroup()) {
                    Group group = entity.group;
                    MONORouter.startGroupActivity(mContext, group, "other");
                } else if (entity.isMeow()) {
                    onMeowClick(entity.meow);
                }
            }
        } else {
            // A null list or an out-of-range position is ignored before the entity is read.
            if (mDataList == null || position >= mDataList.size()) {
                return;
            }
            Entity entity = mDataList.get(position);
            if (entity == null) {
                return;
            }
            switch (mExploreViewType) {
                case ExploreItemView.GROUP_LANDSCAPE:  // 热门组团页面 HorizontalRecyclerView
                case ExploreItemView.GROUP_PORTRAIT:  // 最新组团页面 HorizontalRecyclerView
                    if (entity.isGroup()) {
                        // "other" is passed as the source label when the group screen is opened.
                        MONORouter.startGroupActivity(mContext, entity.group, "other");
                    }
                    break;
                case ExploreItemView.MEOW_PORTRAIT: // 首页发现冒文面best_collection_entity_list rec_recommend_entity_list
                    if (entity.isMeow() && view instanceof BaseMeowView) {
                        ((BaseMeowView)view).onItemViewClick();
                    }
                    break;
                case ExploreItemView.CAMPAIGN_PORTRAIT:  // 首页发现冒文面HorizontalRecyclerView
                    if (entity.isMeow()) {
                        onMeowClick(entity.meow);
                    }
                    // Any view type not listed in the switch does nothing.
                    break;
            }
        }
    }

    private void onMeowClick(Meow meow){
        // Daily, normal and picture meows open the detail and comment screen with false as the
        // flag. Every other meow type is dispatched to a web view.
        if (meow.meow_type == Meow.DAILY_MEOW || meow.meow_type == Meow.NORMAL_MEOW || meow.meow_type == Meow.PICS_MEOW) {
            MeowDetailActivity.launchMeowCommentActivity(mContext, meow, false);
        } else {
            MONORouter.startWebViewDispatchByMeow(mContext, meow);
        }
    }
}
