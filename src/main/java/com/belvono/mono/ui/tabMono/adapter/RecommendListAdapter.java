/*
 * Holds a recommendation feed as a mixed list of Entity items and two string markers: REFRESH
 * separates newly fetched items from older ones, and FOOTER_VIEW marks the end of the feed.
 * setNewData prepends a fetch and places the marker, setMoreData appends a page, and both first
 * remove older items with the same entityId. Both end in removeSameBanner, which keeps a large
 * banner only at index 0 and redraws the list. getItemViewType maps strings to marker types and
 * entities to the factory's types, and onBindViewHolder binds through the same factory.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.event.GoToExploreMoreEvent;
import com.belvono.mono.ui.base.BaseView;
import com.belvono.mono.ui.tabMono.view.ViewType;
import com.belvono.mono.util.ViewUtil;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

public class RecommendListAdapter extends RecyclerListAdapter {
    /**
     * The string objects inside mRecommendLists are identified by these values, both for view
     * types and for removal.
     */
    private static final String FOOTER_VIEW = "footer_view";
    private static final String REFRESH = "refresh";
    private Context mContext;
    // 所有view数据集合
    private List<Object> mRecommendLists = new CopyOnWriteArrayList<>();
    private RecommendListFactory viewFactory;
    /**
     * The count of entities in the last setNewData call, which after prepending is the index of
     * the first older item.
     */
    private int mRefreshViewPosition;

    public RecommendListAdapter(Context context) {
        this.mContext = context;
        viewFactory = new RecommendListFactory();
    }

    /**
     * For example, 5 new entities set the position to 5, so REFRESH lands before the sixth item if
     * an older entity sits there.
     */
    public void setNewData(List<Entity> entityList) {
        if (entityList == null || entityList.isEmpty()) {
            return;
        }

        // 插入"看过/新"标识
        mRefreshViewPosition = entityList.size();

        // 清除重复数据, 在原列表数据的开头添加新刷出的数据
        removeSameData(entityList);
        // Added to the front, so the freshest items show first.
        mRecommendLists.addAll(0, entityList);

        // 重新分组添加标识
        regroupData();
    }

    public void setMoreData(List<Entity> entityList) {
        if (entityList == null || entityList.isEmpty()) {
            return;
        }

        // 清除重复数据
        removeSameData(entityList);

        // Appended to the end. Unlike setNewData, no marker is placed.
        mRecommendLists.addAll(entityList);

        // 清楚两个大图
        removeSameBanner();
    }

    /**
     * The CopyOnWriteArrayList iterator walks a snapshot, so removing from the list inside the
     * loop does not throw. Any existing entity whose entityId matches an incoming one is dropped,
     * so the incoming copy replaces it.
     */
    private void removeSameData(List<Entity> addData) {
        Iterator iterator = mRecommendLists.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (item instanceof Entity) {
                for (Entity entity : addData) {
                    if (((Entity) item).entityId().equals(entity.entityId())) {
                        mRecommendLists.remove(item);
                    }
                }
            }
        }
    }


    private void regroupData() {
        // 判断"看过/新"标识实列是否被重置指定位置, 是否存在已"看过/新"的卡片
        if (mRecommendLists.contains(REFRESH)){
            mRecommendLists.remove(REFRESH);
        }
        // The marker is added only between new and older entities. On a first load the size equals
        // the position, so no marker is placed, and if the footer follows the new items no marker
        // is placed either.
        if (mRecommendLists.size() > mRefreshViewPosition && mRefreshViewPosition > 0
                && mRecommendLists.get(mRefreshViewPosition) instanceof Entity) {
            mRecommendLists.add(mRefreshViewPosition, REFRESH);
        }

        // 清除界面上的两个大banner图, 获取后排序分组后的所有目标数据的banner只保留在第一个
        removeSameBanner();
    }

    /**
     * After a removal, i-- re-checks the item that shifted into index i. Both setNewData and
     * setMoreData rely on the notifyDataSetChanged here to redraw.
     */
    private void removeSameBanner() {
        for (int i = 0; i < mRecommendLists.size(); i++) {
            Object object = mRecommendLists.get(i);
            if (object instanceof Entity) {
                // 删除除第一个banner之外的重复banner
                if (((Entity) object).isLargeBanner() && i != 0) {
                    mRecommendLists.remove(i);
                    i--;
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Removes by equality and redraws all rows.
     */
    public void removeData(Entity entityForCard) {
        mRecommendLists.remove(entityForCard);
        notifyDataSetChanged();
    }

    /**
     * Adds the footer only once, and only to a non-empty list.
     */
    public void addFooterView() {
        if (mRecommendLists == null || mRecommendLists.size() <= 0) {
            return;
        }
        if (!mRecommendLists.contains(FOOTER_VIEW)) {
            mRecommendLists.add(FOOTER_VIEW);
            notifyDataSetChanged();
        }
    }

    @Override
    public Object getItem(int i) {
        if (mRecommendLists != null) {
            // An index out of range throws from List.get rather than returning null.
            return mRecommendLists.get(i);
        }
        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 399: 底部提示
        if (viewType == ViewType.FOOTER_VIEW) {
            // The footer is a plain TextView, not a BaseView. The click listener relies on this to
            // tell the footer from cards.
            TextView textView = new TextView(mContext);
            final RecyclerView.LayoutParams params =
                    new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            textView.setBackgroundColor(mContext.getResources().getColor(R.color.package_line_bg_color));
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(0, ViewUtil.dpToPx(3), 0, ViewUtil.dpToPx(3));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            textView.setTextColor(mContext.getResources().getColor(R.color.default_bg_select_color));
            String text = "今日推荐内容已读完，去<b>发现</b>其他内容";
            textView.setText(Html.fromHtml(text));
            return new ViewHolder(textView);
        }

        // Every other type, including the REFRESH marker's, is built by the factory.
        BaseView baseView = viewFactory.getViewByType(mContext, viewType);
        return new ViewHolder(baseView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Object entityObject = mRecommendLists.get(position);
        View itemView = holder.itemView;
        // Entities bind through the factory and the REFRESH marker configures a refresh view. The
        // footer is not a BaseView, so it is skipped.
        if (itemView instanceof BaseView) {
            if (entityObject instanceof Entity) {
                viewFactory.bindDataByType((BaseView) itemView, (Entity) entityObject);
            } else if (entityObject instanceof String) {
                ((BaseView) itemView).configureRefreshView(REFRESH);
            }
        }
        // A new listener is set on every bind. A footer tap posts GoToExploreMoreEvent on the
        // default EventBus, and a card tap is handled by the card itself.
        itemView.setOnClickListener((View view) -> {
            if (view instanceof TextView) {
                GoToExploreMoreEvent exploreMoreEvent = new GoToExploreMoreEvent();
                EventBus.getDefault().post(exploreMoreEvent);
            }
            if (view instanceof BaseView) {
                ((BaseView)view).onItemViewClick();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mRecommendLists != null ? mRecommendLists.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Any string other than FOOTER_VIEW, which in practice is only REFRESH, maps to
        // REFRESH_VIEW. An object that is neither a string nor an Entity gets EMPTY.
        Object object = mRecommendLists.get(position);
        if (object instanceof String) {
            // 399: 底部提示, 398: "看过/新"标识
            if (FOOTER_VIEW.equals(object)) {
                return ViewType.FOOTER_VIEW;
            } else {
                return ViewType.REFRESH_VIEW;
            }
        } else if (object instanceof Entity) {
            return viewFactory.getViewType((Entity) object);
        }
        return ViewType.EMPTY;
    }
}
