/*
 * Supplies list rows for Meow items, keeping one view per meow id in a soft-reference cache
 * instead of reusing convertView. setData merges each new page by skipping ids already present.
 * getView takes the cached view for the item, or builds, configures and caches a new one through
 * prepareViewForItem, then calls update on it before returning it.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.base.BaseView;
import com.belvono.mono.ui.meow.MeowViewFactory;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeowListAdapter extends BaseAdapter {
    protected List<Meow> meows;
    /**
     * Values are soft references, so the garbage collector may drop cached views under memory
     * pressure; getView then builds them again.
     */
    protected HashMap<Integer, SoftReference<BaseView>> mViewCache = new HashMap<>();

    /**
     * The first call keeps the given list itself; later calls copy in only meows whose id is not
     * yet present, and data must then be non-null. Example: existing ids 1 and 2 with incoming 2
     * and 3 add only 3; repeats within one incoming batch are all added.
     */
    public void setData(List<Meow> data) {
        if (this.meows != null) {
            Map<Integer, Boolean> existMeowIds = new HashMap<>();
            for (Meow meow : meows) {
                existMeowIds.put(meow.id, true);
            }
            List<Meow> targetMeows = new ArrayList<>();
            for (Meow meow : data) {
                if (!existMeowIds.containsKey(meow.id)) {
                    targetMeows.add(meow);
                }
            }
            this.meows.addAll(targetMeows);
        } else {
            this.meows = data;
        }
        this.notifyDataSetChanged();
    }

    /**
     * Empties the list without notifying observers, so the view is not redrawn until the next
     * change notification.
     */
    public void clear() {
        if (meows != null) {
            meows.clear();
        }
    }

    @Override
    public int getCount() {
        return meows != null ? meows.size() : 0;
    }

    @Override
    public Meow getItem(int position) {
        // Null only when no data has been set; otherwise a bad position throws from List.get.
        return meows != null ? meows.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Meow meow = getItem(position);
        // The cache is keyed by meow id rather than position, so an item that moves keeps its
        // view.
        SoftReference<BaseView> viewRef = mViewCache.get(meow.id);
        BaseView cellView = (viewRef == null) ? null
                : viewRef.get();
        if (cellView == null) {
            cellView = prepareViewForItem(parent.getContext(), meow);
        }

        cellView.update();


        return cellView;
    }


    protected BaseView prepareViewForItem(Context context, Meow meow) {
        int meowViewType = meow.getMeowViewType();
        BaseView baseView = MeowViewFactory.getCollectionMeowViewWithType(context, meowViewType);
        // Configured only when the view is built; later getView calls just call update on the
        // cached view.
        baseView.configureMeow(meow, Meow.VIEW_BAR_TYPE_COLLECTION);
        this.mViewCache.put(meow.id, new SoftReference<BaseView>(baseView));
        return baseView;
    }

}
