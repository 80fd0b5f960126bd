/*
 * Supplies a list view with one SpecialItemView per Special, merging later batches into the
 * current list by id and keeping built rows in a per-id cache of soft references. Until setData is
 * first called the count is zero. getView looks up the cache by the item's id and builds a fresh
 * row through ViewHolder only when there is no entry or the garbage collector has cleared it, so
 * the convertView handed in by the list is not used.
 */
package com.belvono.mono.ui.special.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvono.mono.model.Special;
import com.belvono.mono.ui.homeline.item_view.SpecialItemView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecialListAdapter extends BaseAdapter {
    private Context mContext;
    private List<Special> mSpecialList;
    /**
     * Keyed by Special id; soft references let the runtime reclaim rows under memory pressure,
     * after which getView rebuilds them.
     */
    private HashMap<Integer,SoftReference<View>> mViewCache;

    public SpecialListAdapter(Context context) {
        mContext = context;
        mViewCache = new HashMap<>();
    }

    /**
     * The first call adopts the given list object itself. Later calls append only entries whose id
     * is not already present, keeping the existing order: current ids 1,2 plus new ids 2,3 give
     * 1,2,3. Because idMap is built only from the old list, two entries with the same id inside
     * one later batch are both appended.
     */
    public void setData(List<Special> dataList) {
        if (mSpecialList != null) {
            Map<Integer, Boolean> idMap = new HashMap<>();
            for (Special special : mSpecialList) {
                idMap.put(special.id, true);
            }

            ArrayList<Special> waitAddList = new ArrayList<>();
            for (Special special : dataList) {
                if (!idMap.containsKey(special.id)) {
                    waitAddList.add(special);
                }
            }

            mSpecialList.addAll(waitAddList);
        } else {
            mSpecialList = dataList;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list is null until the first setData, and that state is reported as an empty list.
        return mSpecialList != null ? mSpecialList.size() : 0;
    }

    @Override
    public Special getItem(int position) {
        return mSpecialList != null ? mSpecialList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Special special = getItem(position);
        Integer itemID = special.id;

        // A cached row is reused only while its soft reference still holds the view; a missing
        // entry and a cleared reference both lead to building a new row.
        SoftReference<View> ref = mViewCache.get(itemID);

        View convert = null;
        if (ref == null) {
            convert = null;
        } else {
            convert = ref.get();
        }

        if (convert == null) {
            ViewHolder holder = new ViewHolder();
            holder.configureView(mContext, special);
            SpecialItemView itemView = holder.getItemView();
            // The holder becomes the view's tag, and configureView also passes it to setHolderTag,
            // so each side can reach the other.
            itemView.setTag(holder);
            mViewCache.put(itemID, new SoftReference<View>(itemView));
            convert = itemView;
        }

        return convert;
    }

    /**
     * The holder keeps its view.
     */
    class ViewHolder {
        private SpecialItemView mItemView = null;

        /**
         * Builds a new SpecialItemView, configures it with the item and the value 2, and links it
         * back to this holder; getItemView returns null until this has run.
         */
        public void configureView(Context context, Special item) {
            SpecialItemView itemView = new SpecialItemView(context);
            itemView.configure(item, 2);
            itemView.setHolderTag(this);
            mItemView = itemView;
        }

        public SpecialItemView getItemView() {
            return mItemView;
        }
    }
}
