/*
 * Lists search results that are collections or meow entries, building one view per entity and
 * caching it by entity id. setData adopts the first list it receives. After that it appends only
 * entities whose ids are not yet present. getView returns the cached view or builds one through
 * prepareViewForItem. Collection rows open the collection when tapped, meow rows are
 * CategoryCommonMeowView instances, and any other entity gets an empty view.
 */
package com.belvono.mono.ui.search;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.Collection;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.ui.base.BaseView;
import com.belvono.mono.ui.meow.BaseMeowView;
import com.belvono.mono.ui.meow.CategoryCommonMeowView;
import com.belvono.mono.ui.tabMono.activity.CollectionContentActivity;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ViewUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchCollectionMeowResponseAdapter extends BaseAdapter {
    /**
     * Soft references let the system reclaim cached rows under memory pressure, and getView
     * rebuilds any that are gone. clear does not touch this map.
     */
    private HashMap<String, SoftReference<View>> mViewCache;
    private List<Entity> mEntityList;
    private Context mContext;

    public SearchCollectionMeowResponseAdapter(Context context) {
        mContext = context;
        mViewCache = new HashMap<>();
    }

    public void setData(List<Entity> entityList) {
        // The first call keeps the caller's list object itself, so later appends and clear modify
        // that same list.
        if (mEntityList == null) {
            mEntityList = entityList;

        } else {
            // Ids already held are collected so that only new ones are appended. With [a, b] held
            // and [b, c] passed, only c is added. Duplicates inside the passed list are not
            // checked against each other.
            Map<String, Boolean> requestMap = new HashMap<>();
            for (Entity entity : mEntityList) {
                String entityId = entity.entityId();
                requestMap.put(entityId, true);
            }

            List<Entity> newEntities = new ArrayList<>();
            for (Entity entity : entityList) {
                String entityId = entity.entityId();
                if (!requestMap.containsKey(entityId)) {
                    newEntities.add(entity);
                }
            }
            mEntityList.addAll(newEntities);
        }

        notifyDataSetChanged();
    }

    public void clear() {
        if (mEntityList == null)
            return;

        mEntityList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mEntityList != null ? mEntityList.size() : 0;
    }

    @Override
    public Entity getItem(int i) {
        return mEntityList != null ? mEntityList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // convertView is never reused. Each entity keeps its own view, so the same view object
        // returns for an id as long as its soft reference survives.
        Entity entity = mEntityList.get(i);
        String cacheKey = entity.entityId();
        View itemView = null;

        SoftReference<View> softReference = mViewCache.get(cacheKey);
        if (softReference != null)
            itemView = softReference.get();

        if (itemView == null) {
            itemView = prepareViewForItem(viewGroup.getContext(), entity);
        }

        return itemView;
    }

    private View prepareViewForItem(Context context, Entity entity) {
        View view = null;

        if (entity.isCollection()) {
            view = View.inflate(context, R.layout.view_item_search_collection, null);
            ImageView imageView = (ImageView)view.findViewById(R.id.collection_image_view);
            TextView titleTextView = (TextView)view.findViewById(R.id.collection_title);

            Collection collection = entity.collection;
            if (!TextUtils.isEmpty(collection.title)) {
                titleTextView.setText(collection.title);
            }

            int height = ViewUtil.dpToPx(125);
            // The cover spans the screen width minus 28 dp at a fixed 125 dp height.
            int width = Resources.getSystem().getDisplayMetrics().widthPixels - ViewUtil.dpToPx(28);

            ImageSubject collectionCoverImage = collection.thumb;
            // Cover sources are tried in order: thumb, then the banner thumbnail, then the banner
            // URL. When none is set, the image view is left untouched.
            if (collectionCoverImage != null && !TextUtils.isEmpty(collectionCoverImage.raw)) {
                ImageLoaderHelper.loadRoundRectangleImage(collectionCoverImage.raw, imageView, width, height, 5);

            } else if (collection.banner_img_url_thumb != null && !TextUtils.isEmpty(collection.banner_img_url_thumb.raw)) {
                ImageLoaderHelper.loadRoundRectangleImage(collection.banner_img_url_thumb.raw, imageView, width, height, 5);

            } else if (!TextUtils.isEmpty(collection.banner_img_url)) {
                ImageLoaderHelper.loadRoundRectangleImage(collection.banner_img_url, imageView, width, height, 5);
            }

            // The tap opens the collection using the adapter's context, with -1 as the last
            // argument.
            view.setOnClickListener(v -> CollectionContentActivity.launchCollectionContentActivity(mContext, collection.id, -1));

        } else if (entity.isMeow()) {
            view = new CategoryCommonMeowView(context);
            BaseMeowView meowView = (BaseMeowView)view;
            meowView.inflateMeowView(0);
            meowView.configureMeow(entity.meow, 0);

        } else
            view = BaseView.emptyBaseView(context);

        // Every built view, including the empty one, is cached under the entity id, so a later
        // setData with the same id reuses it.
        mViewCache.put(entity.entityId(), new SoftReference<>(view));
        return view;
    }
}
