/*
 * Backs a ListView feed of Entity items. Each row's view is built through RecommendListFactory and
 * kept in a per-entity soft cache, so scrolling back to an entity can reuse its view. Data arrives
 * through setData (a plain append), setUniqueData (append with de-duplication by entityId) or
 * addPushMeow (prepend with de-duplication); the de-duplicating paths swap in a new list and
 * notify. getView tries the cache first, then a matching recycled view, then builds a new view,
 * and always calls update on the view it returns.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvono.mono.model.Entity;
import com.belvono.mono.ui.base.BaseView;
import com.belvono.mono.ui.meow.BaseMeowView;
import com.belvono.mono.ui.tabMono.fragment.suggest_banner.BannerView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;

public class FeedListAdapter extends BaseAdapter {
    /**
     * Keyed by entityId. Soft references let the system reclaim views under memory pressure, after
     * which getView rebuilds them. Banner and meow views are never stored here.
     */
    protected HashMap<String, SoftReference<BaseView>> mViewCache = new HashMap<>();
    protected List<Entity> entities;

    /**
     * Appends to the current list, or adopts the given list on first use, with no duplicate check.
     */
    public void setData(List<Entity> data) {
        if (entities != null) {
            entities.addAll(data);
        } else {
            entities = data;
        }

        notifyDataSetChanged();
    }

    /**
     * When entities already exist, the merged list is deduplicated before this method returns.
     */
    public void setUniqueData(List<Entity> data) {
        // When there is no list yet, the data is taken as is, without removing duplicates.
        if (this.entities == null) {
            entities = data;
            notifyDataSetChanged();
        } else {
            // Old and new items are merged into a fresh list before duplicates are removed; for
            // example, existing [A,B] plus [B,C] becomes [A,B,C].
            List<Entity> newEntities = new ArrayList<>();
            newEntities.addAll(this.entities);
            newEntities.addAll(data);
            distinctEntity(newEntities);
        }
    }

    /**
     * distinct keeps the first occurrence of each entityId. Because earlier entries win, existing
     * items keep their position. It runs on the caller's thread, so a merge always starts from
     * the list the previous one left.
     */
    private void distinctEntity(List<Entity> entities) {
        Observable.from(entities)
                .distinct(Entity::entityId)
                .toList()
                .subscribe(results -> {
                    this.entities = results;
                    notifyDataSetChanged();
                }, err -> {
                    Log.e("FeedListAdapter", "setUniqueData: " + err.toString());
                });
    }

    public void addPushMeow(Entity entity) {
        // The pushed entity is placed first, so it beats any older copy with the same id. For
        // example, pushing a new B onto [A,B] gives [B,A].
        List<Entity> entities = new ArrayList<>();
        entities.add(entity);
        entities.addAll(this.entities);
        distinctEntity(entities);
    }

    @Override
    public int getCount() {
        return entities != null ? entities.size() : 0;
    }

    @Override
    public Entity getItem(int position) {
        return entities != null ? entities.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows are told apart only by position.
        return 0;
    }

    /**
     * Empties the list in place without calling notifyDataSetChanged.
     */
    public void clear() {
        if (entities != null) {
            entities.clear();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Entity item = getItem(position);
        String entityid = item.entityId();

        SoftReference<BaseView> baseViewReference = mViewCache.get(entityid);
        // A reference the system has already cleared yields null here, just like a cache miss.
        BaseView baseView = baseViewReference == null ? null : baseViewReference.get();

        // A recycled view is reused only when its tag, set to the entityId in prepareViewForItem,
        // equals this entity's id. This applies only to banner and meow views, which bypass the
        // cache.
        if (convertView != null && convertView.getTag() != null && convertView.getTag().equals(entityid)) {
            if (convertView instanceof BannerView || convertView instanceof BaseMeowView) {
                // banner and meow views are not cached, reuse the recycled one for the same entity
                baseView = (BaseView) convertView;
            }
        }

        // When neither the cache nor the recycled view gives a match, a fresh view is built and
        // cached where allowed.
        if (baseView == null) {
            baseView = prepareViewForItem(parent.getContext(), item);
        }

        // update runs on every call, whether the view is cached, recycled or new, so the row
        // refreshes its content each time it is shown.
        baseView.update();
        return baseView;
    }

    protected BaseView prepareViewForItem(Context context, Entity entity) {
        String entityid = entity.entityId();
        // A new factory is made for each item, and it picks the view class from the entity.
        RecommendListFactory viewFactory = new RecommendListFactory();
        viewFactory.configureViewWithEntity(context, entity);

        BaseView itemView = viewFactory.getBaseView();
        // If the factory produced no view, nothing is tagged or cached, and null is returned.
        if (itemView != null) {
            itemView.setTag(entityid);

            if (!(itemView instanceof BannerView || itemView instanceof BaseMeowView)) {
                mViewCache.put(entityid, new SoftReference<>(itemView));
            }
        }

        return itemView;
    }
}
