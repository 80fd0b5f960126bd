/*
 * Backs a list of special-update entries, building each row through SpecialUpdateItemViewFactory
 * and caching it under the wrapped item's id in soft references. appendData and clear change the
 * data without calling notifyDataSetChanged, so the caller must trigger a refresh itself. Rows are
 * looked up in the cache instead of taken from convertView, and a row is rebuilt whenever its
 * cached reference has been cleared.
 */
package com.belvono.mono.ui.special.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvono.mono.model.SpecialUpdateContentItem;
import com.belvono.mono.ui.homeline.item_view.SimpleItemView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpecialUpdateListAdapter extends BaseAdapter {
    private Context mContext;
    private HashMap<Integer,SoftReference<View>> mViewCache = new HashMap<>();
    private List<SpecialUpdateContentItem> mDataList = new ArrayList<>();

    public SpecialUpdateListAdapter(Context context, List<SpecialUpdateContentItem> itemList) {
        mContext = context;

        // A null or empty list keeps the fresh ArrayList, so appendData always has a list to add
        // to; a non-empty list is adopted as given, and later appends go into that same list.
        if (itemList != null && itemList.size() > 0)
            mDataList = itemList;
    }

    public void appendData(List<SpecialUpdateContentItem> dataList) {
        if (dataList != null && dataList.size() > 0) {
            mDataList.addAll(dataList);
        }
    }

    public void clear() {
        // Emptying the cache along with the data means an id seen again afterwards gets a newly
        // built row, not a view from before the clear.
        mViewCache.clear();
        mDataList.clear();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpecialUpdateContentItem updateContent = (SpecialUpdateContentItem) getItem(position);

        // The cache key is the wrapped item's id, not the position, so a second entry whose item
        // has the same id gets the row already cached for the first.
        SoftReference<View> ref = mViewCache.get(updateContent.item.id);

        View view;
        if (ref == null) {
            view = null;
        } else {
            view = ref.get();
        }

        if (view == null) {
            return prepareViewForItem(updateContent);
        } else {
            return view;
        }
    }


    private View prepareViewForItem(SpecialUpdateContentItem updateContentItem) {
        SpecialUpdateItemViewFactory itemViewHolder = new SpecialUpdateItemViewFactory();
        itemViewHolder.configureViewWithItem(mContext, updateContentItem);
        SimpleItemView itemView = itemViewHolder.getItemView();
        itemView.setTag(itemViewHolder);
        mViewCache.put(updateContentItem.item.id, new SoftReference<View>(itemView));
        return itemView;
    }
}
