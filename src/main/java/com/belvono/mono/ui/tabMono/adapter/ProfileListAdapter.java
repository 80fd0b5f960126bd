/*
 * Shows a profile's meows in a ListView, using the parent FeedListAdapter's entity list and
 * soft-reference view cache. getView looks up a cached view by the entity's uk and builds one
 * through MeowViewFactory only when no view is cached or the cached one has been collected.
 * deleteMeow removes matching entities from the list and redraws it.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.base.BaseView;
import com.belvono.mono.ui.meow.MeowViewFactory;

import java.lang.ref.SoftReference;
import java.util.Iterator;

public class ProfileListAdapter extends FeedListAdapter {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseView view;
        // convertView is ignored. Rows are reused only through mViewCache, keyed by entity.uk, and
        // a soft reference can be cleared by the garbage collector, in which case the view is
        // rebuilt.
        final Entity object = getItem(position);
        final String entityId = object.uk;
        final SoftReference<BaseView> softReference = mViewCache.get(entityId);
        if (softReference == null) {
            view = null;
        } else {
            view = softReference.get();
        }
        if (view == null) {
            final Context context = parent.getContext();
            view = prepareViewForItem(context, object);
        }
        // update runs on every call, whether the view came from the cache or was just built.
        view.update();
        return view;
    }

    @Override
    protected BaseView prepareViewForItem(Context context, Entity entity) {
        final String cacheKey = entity.uk;
        Meow meow = entity.meow;
        // Every meow shown here is marked as faved before its view is built.
        meow.isFaved = true;

        MeowViewFactory meowFactory = new MeowViewFactory();
        meowFactory.configureViewWithMeow(context, meow);
        View meowview = meowFactory.getMeowView();
        // The factory is kept as the view's tag, so code that holds the view can reach it.
        meowview.setTag(meowFactory);
        BaseView cachedView = (BaseView) meowview;

        // Storing the view under the entity's uk lets getView reuse it for the same entity later.
        mViewCache.put(cacheKey, new SoftReference<BaseView>(cachedView));
        return cachedView;
    }

    /**
     * Removes every entity whose meow equals itemMeow, not just the first one. Removing through
     * the iterator avoids a concurrent-modification error, and each removal triggers a redraw.
     */
    public void deleteMeow(Meow itemMeow) {
        if (entities == null || entities.isEmpty() || itemMeow == null) {
            return;
        }
        for (Iterator<Entity> iterator = entities.iterator(); iterator.hasNext(); ) {
            Entity entity = iterator.next();
            if (entity.meow != null) {
                if (entity.meow.equals(itemMeow)) {
                    iterator.remove();
                    notifyDataSetChanged();
                }
            }
        }
    }
}
