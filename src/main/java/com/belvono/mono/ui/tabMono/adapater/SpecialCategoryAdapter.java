/*
 * Supplies one SpecialCategoryView per SpecialCategory, built on first display and then cached by
 * category_id through soft references. setData swaps the list and empties the cache, so every view
 * is rebuilt from the new data. getView ignores the recycled view and returns either the cached
 * one or a newly built one.
 */
package com.belvono.mono.ui.tabMono.adapater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvono.mono.model.SpecialCategory;
import com.belvono.mono.ui.homeline.item_view.SpecialCategoryView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class SpecialCategoryAdapter extends BaseAdapter {

    private Context mContext;
    private List<SpecialCategory> mCategoryList;

    /**
     * Built views by category id; an entry whose referent was reclaimed counts as missing and the
     * view is rebuilt.
     */
    private HashMap<Integer, SoftReference<View>> mViewCache;

    public SpecialCategoryAdapter(Context context) {
        mContext = context;
        mViewCache = new HashMap<Integer, SoftReference<View>>();
    }

    public void setData(List<SpecialCategory> categoryList) {
        mCategoryList = categoryList;
        // Clearing stops views configured from the old list from being returned for the new one.
        mViewCache.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCategoryList != null ? mCategoryList.size() : 0;
    }

    @Override
    public SpecialCategory getItem(int i) {
        return mCategoryList != null ? mCategoryList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Reads mCategoryList directly, so it needs setData to have supplied a non-null list;
        // getCount returns 0 otherwise, so no row is requested.
        SpecialCategory specialCategory = mCategoryList.get(i);
        Integer categoryID = specialCategory.category_id;

        SoftReference<View> categoryViewRef = mViewCache.get(categoryID);
        View itemView = categoryViewRef == null ? null : categoryViewRef.get();
        if (itemView == null) {
            ViewHolder itemViewHolder = new ViewHolder();
            itemViewHolder.configureView(mContext, specialCategory);
            SpecialCategoryView categoryView = itemViewHolder.getCategoryView();
            // The tag keeps the holder reachable for as long as the view is.
            categoryView.setTag(itemViewHolder);
            mViewCache.put(categoryID, new SoftReference<View>(categoryView));
            itemView = categoryView;
        }

        return itemView;
    }

    /**
     * Holds its view. The view keeps the holder alive through its tag.
     */
    public class ViewHolder {
        private SpecialCategoryView mCategoryView = null;

        /**
         * Creates and configures a new view on each call, replacing any view the holder held
         * before.
         */
        public void configureView(Context context, SpecialCategory specialCategory) {
            SpecialCategoryView categoryView = new SpecialCategoryView(context);
            categoryView.configure(specialCategory);
            mCategoryView = categoryView;
        }

        public SpecialCategoryView getCategoryView() {
            return mCategoryView;
        }
    }
}
