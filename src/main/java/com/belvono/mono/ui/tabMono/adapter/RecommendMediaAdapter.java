/*
 * Backs a list view with entities and builds collection-style meow views for them. setData merges
 * new entities into the current list, drops those whose entityId is already held, and notifies the
 * list. getView ignores convertView. It reuses meow views from a cache keyed by meow id, held
 * through soft references so the garbage collector may reclaim them, and prepareViewForItem
 * rebuilds any entry that is missing or cleared.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.base.BaseView;
import com.belvono.mono.ui.meow.MeowViewFactory;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendMediaAdapter extends BaseAdapter {
    protected List<Entity> entities;
    protected Context mContext;

    protected HashMap<Integer, SoftReference<BaseView>> mViewCache;

    public RecommendMediaAdapter(Context context) {
        mContext = context;
        mViewCache = new HashMap<>();
    }

    /**
     * The first call adopts entityList itself, and later calls add into that same list. Example:
     * current ids a, b with incoming b, c give a, b, c, or c, a, b when isTop is true. Only ids
     * already held are filtered, so duplicates inside one incoming list all stay.
     */
    public void setData(boolean isTop, List<Entity> entityList) {
        if (entities != null) {
            Map<String, Boolean> entityMap = new HashMap<>();
            for (Entity entity : entities) {
                entityMap.put(entity.entityId(), true);
            }
            List<Entity> filteredEntityList = new ArrayList<>();
            for (Entity entity : entityList) {
                if (entityMap.containsKey(entity.entityId()))
                    continue;

                filteredEntityList.add(entity);
            }
            if (isTop) {
                entities.addAll(0, filteredEntityList);
            } else {
                entities.addAll(filteredEntityList);
            }

        } else {
            entities = entityList;
        }

        this.notifyDataSetChanged();
    }

    public void setData(List<Entity> entities) {
        setData(false, entities);
    }

    public void clear() {
        if (entities != null) {
            entities.clear();
        }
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Entity entity = getItem(position);

        BaseView baseView;

        if (entity.isMeow()) {
            SoftReference<BaseView> baseViewSoftReference = mViewCache.get(entity.meow.id);
            if (baseViewSoftReference == null) {
                baseView = null;
            } else {
                baseView = baseViewSoftReference.get();
            }

            if (baseView == null) {
                baseView = prepareViewForItem(entity.meow);
            }
        } else {
            // Non-meow entities get a new empty view on every call and are never cached.
            baseView = BaseView.emptyBaseView(mContext);
        }

        // refresh data
        baseView.update();

        return baseView;
    }

    /**
     * Builds a collection view for the meow's own type and configures it with the collection bar
     * type. It then caches the view under meow.id, replacing any earlier entry.
     */
    protected BaseView prepareViewForItem(Meow meow) {
        BaseView baseView = MeowViewFactory.getCollectionMeowViewWithType(mContext, meow.getMeowViewType());
        baseView.configureMeow(meow, Meow.VIEW_BAR_TYPE_COLLECTION);
        mViewCache.put(meow.id, new SoftReference<>(baseView));

        return baseView;
    }
}
