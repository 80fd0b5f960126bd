/*
 * Shows searched collections as list rows, each a title over a rounded banner image; tapping a row
 * opens that collection's content screen. setData grows one backing list across calls and skips
 * items whose id is already held, and clear empties that list; both notify the list so getView
 * runs again. getView reuses rows through a ViewHolder stored in the row tag, and it loads the
 * first image source that is set.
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
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.ui.tabMono.activity.CollectionContentActivity;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchCollectionResponseAdapter extends BaseAdapter {

    /**
     * Null until the first setData, so getCount reports 0 and getItem returns null. The first
     * setData keeps the given list object itself, so later appends and clear change that same
     * list.
     */
    private List<Collection> mCollectionLists;
    private Context mContext;

    public SearchCollectionResponseAdapter(Context context) {

        mContext = context;
    }

    /**
     * Once a list is held, new items are appended rather than replacing it. Ids are checked only
     * against items already held, so one id repeated in the same batch is added twice; holding ids
     * 1,2 and given 2,3,3 leaves 1,2,3,3.
     */
    public void setData(List<Collection> groups) {
        if (mCollectionLists == null) {
            mCollectionLists = groups;
        } else {
            Map<Integer, Boolean> map = new HashMap<>();
            for (Collection entry : mCollectionLists) {
                map.put(entry.id, true);
            }
            List<Collection> newEntrys = new ArrayList<>();
            for (Collection entry : groups) {

                if (!map.containsKey(entry.id)) {
                    newEntrys.add(entry);
                }
            }

            mCollectionLists.addAll(newEntrys);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        if (mCollectionLists == null) {
            return;
        }
        mCollectionLists.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mCollectionLists != null) {
            return mCollectionLists.size();
        }
        return 0;
    }

    @Override
    public Collection getItem(int position) {

        if (mCollectionLists != null) {
            return mCollectionLists.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Only a fresh row is inflated. A recycled row finds its holder in the tag, so the tag
        // must be set before the row is reused.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.view_item_search_collection,null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Collection collection = mCollectionLists.get(position);
        // Both branches write the title, so a recycled row never keeps the previous item's text.
        if (!TextUtils.isEmpty(collection.title)) {
            viewHolder.collectionTextView.setText(collection.title);
        } else {
            viewHolder.collectionTextView.setText("");
        }
        // The image is requested at the full screen width in pixels and 125dp tall.
        int height = ViewUtil.dpToPx(125);
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        // Sources are tried in this order: the thumbnail object's raw url, then banner_img_url,
        // then thumb.raw.
        ImageSubject image = collection.banner_img_url_thumb;
        if (image != null && !TextUtils.isEmpty(image.raw)) {
            ImageLoaderHelper.loadRoundRectangleImage(image.raw,
                    viewHolder.collectionView, width, height, 5);
        } else if (!TextUtils.isEmpty(collection.banner_img_url)) {
            ImageLoaderHelper.loadRoundRectangleImage(collection.banner_img_url,
                    viewHolder.collectionView, width, height, 5);
        } else if (collection.thumb != null && !TextUtils.isEmpty(collection.thumb.raw)) {
            ImageLoaderHelper.loadRoundRectangleImage(collection.thumb.raw,
                    viewHolder.collectionView, width, height, 5);
        } else {
            // With no source, any pending load for this reused ImageView is cancelled before the
            // image is cleared, so a late result for an earlier item cannot fill it.
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.collectionView);
            viewHolder.collectionView.setImageDrawable(null);
        }

        // The listener captures the collection from this bind and is set again on every bind, so a
        // recycled row opens its current item.
        viewHolder.view.setOnClickListener(v -> {
            CollectionContentActivity.launchCollectionContentActivity(mContext,
                    collection.id, -1);
        });

        return convertView;
    }

    /**
     * Holds the row and its two child views, found once when the row is inflated.
     */
    static class ViewHolder {
        View view;
        ImageView collectionView;
        TextView collectionTextView;

        public ViewHolder(View view) {
            this.view = view;
            collectionView = (ImageView) view.findViewById(R.id.collection_image_view);
            collectionTextView = (TextView) view.findViewById(R.id.collection_title);
        }
    }
}
