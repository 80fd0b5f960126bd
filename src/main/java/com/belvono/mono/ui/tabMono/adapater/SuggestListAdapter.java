/*
 * Groups entities by calendar day and flattens them into one row list for a ListView: each day's
 * date string comes first as a header row, followed by that day's entities. Days are ordered
 * newest first, and today's group has no header. getItemViewType tells header rows (String) from
 * content rows (Entity), and header rows are disabled. A header's text gets the weekday of the
 * entity below it. Content views are built by SuggestItemViewFactory and kept in a soft-reference
 * cache keyed by the item's unique ID. Every regroup empties that cache.
 */
package com.belvono.mono.ui.tabMono.adapater;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Item;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.ui.homeline.item_view.SimpleItemView;
import com.belvono.mono.util.NetUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SuggestListAdapter extends BaseAdapter {
    public static String TAG = SuggestListAdapter.class.getName();
    public static final int SUGGEST_TYPE_CONTENT = 0;
    public static final int SUGGEST_TYPE_HEADER = 1;

    /**
     * Flattened rows, with String date headers interleaved with Entity rows, rebuilt by
     * regroupData; every position given to getItem indexes into this list.
     */
    private List<Object> mGroupedDataList = new ArrayList<>();
    /**
     * Source entities in arrival order with no repeats; regroupData rebuilds the grouped rows from
     * this list alone.
     */
    private List<Entity> mOriginalDataList = new ArrayList<>();
    /**
     * Built item views keyed by getViewCacheID; being soft references, entries may be cleared by
     * the garbage collector, and getContentView then builds the view again.
     */
    private HashMap<String, SoftReference<View>> mViewCache = new HashMap<>();

    public Item mItem;

    private Context mContext;

    private class HeaderViewHolder{
        TextView titleView;
    }

    public SuggestListAdapter(Context context, List<Entity> dataList){
        mContext = context;
        addAll(dataList);
    }

    @Override
    public boolean isEnabled(int position) {
        int type = getItemViewType(position);
        if (type == SUGGEST_TYPE_HEADER) {
            return false;
        }
        return true;
    }

    /**
     * Empties both row lists but neither the view cache nor the ListView; the cache is emptied by
     * the next regroupData, and the caller has to call notifyDataSetChanged.
     */
    public void clear(){
        mGroupedDataList.clear();
        mOriginalDataList.clear();
    }

    /**
     * Null or empty input changes nothing and skips regrouping.
     */
    public void addAll(List<Entity> dataList){
        if (dataList != null && dataList.size() > 0) {
            // Entities with neither special nor item are removed from the caller's own list; i--
            // makes the loop check the element that shifted into the freed slot, e.g. after
            // removing index 2 of [a, b, x, c], c is now at index 2 and is checked next.
            for(int i=0;i<dataList.size();i++)
                if (dataList.get(i).special == null && dataList.get(i).item == null) {
                    dataList.remove(i);
                    i--;
                }
            for (Entity item: dataList) {
                // An entity already held, by equals, is not added a second time.
                if (!mOriginalDataList.contains(item)) {
                    mOriginalDataList.add(item);
                }
            }
            // Regroups all entities, not only the ones just added.
            regroupData();
        }
    }

    private void regroupData(){
        mGroupedDataList.clear();
        // Cached views were configured with their previous neighbour, which can change after
        // regrouping.
        mViewCache.clear();
        Map<String, List<Entity>> entitiesByDate = new HashMap<>();
        Iterator iterator = mOriginalDataList.iterator();
        while (iterator.hasNext()){
            Entity item = (Entity) iterator.next();
            // current_date is in seconds and DateUtil takes milliseconds, e.g. 1700000000 becomes
            // 1700000000000.
            long time = item.current_date * 1000L;
            String dateString = DateUtil.getFormatDate(time);
            List<Entity> itemList;
            if (!entitiesByDate.containsKey(dateString)){
                itemList = new ArrayList<>();
                entitiesByDate.put(dateString, itemList);
            }else{
                itemList = entitiesByDate.get(dateString);
            }
            if (!itemList.contains(item)) {
                itemList.add(item);
            }
        }
        // HashMap key order is unspecified, so the keys are copied into a list that can be sorted.
        List<String> keys = new ArrayList<>();
        iterator = entitiesByDate.keySet().iterator();
        while (iterator.hasNext()){
            String key = (String) iterator.next();
            if (!keys.contains(key)) {
                keys.add(key);
            }
        }

        // 日期倒序
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // Compares the first entity of each group, with rhs before lhs, so larger
                // timestamps sort first; no group is empty, because each is created together with
                // its first entity.
                return Long.compare(entitiesByDate.get(rhs).get(0).current_date, entitiesByDate.get(lhs).get(0).current_date);
            }
        });

        // 今天的分组不加日期标题
        iterator = keys.iterator();
        while (iterator.hasNext()){
            String key = (String) iterator.next();
            // Formatted with the same DateUtil call, so it equals a key exactly when that group is
            // today.
            String now = DateUtil.getFormatDate(System.currentTimeMillis());
            if (!TextUtils.equals(key, now)) {
                mGroupedDataList.add(key);
            }
            List<Entity> itemList = entitiesByDate.get(key);
            mGroupedDataList.addAll(itemList);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == SUGGEST_TYPE_HEADER) {
            return getHeaderView(position, convertView, viewGroup);
        }
        return getContentView(position, convertView, viewGroup);
    }

    /**
     * The ListView reuses a convertView only for the same view type, so a recycled view always
     * carries a HeaderViewHolder tag.
     */
    private View getHeaderView(int position, View convertView, ViewGroup viewGroup) {
        HeaderViewHolder viewHolder = null;
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_suggest_list_section_header, null);
            viewHolder = new HeaderViewHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.title_view);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (HeaderViewHolder) convertView.getTag();
        }
        String string = (String) getItem(position);
        // regroupData puts at least one entity after every header, so the next row is an Entity;
        // the check only guards the last row.
        if (position + 1 != getCount()) {
            Entity nextItem = (Entity) getItem(position + 1);
            long time = nextItem.current_date * 1000L;
            string += " " + DateUtil.getWeek(time);
        }
        viewHolder.titleView.setText(string);
        return convertView;
    }

    /**
     * convertView is ignored, because views come from mViewCache or are newly built.
     */
    private View getContentView(int position, View convertView, ViewGroup viewGroup) {
        Entity entity = (Entity) getItem(position);
        Entity preEntity = null;
        // 前一项是内容时一并传给视图
        if (position > 0) {
            int preType = getItemViewType(position -1);
            if (preType == SUGGEST_TYPE_CONTENT) {
                preEntity = (Entity) getItem(position -1);
            }
        }

        configureItemProps(entity);
        String itemID = getViewCacheID(entity.itemUniqueID());

        SoftReference<View> itemViewRef = mViewCache.get(itemID);
        View view = null;
        if (itemViewRef == null) {
            view = null;
        }else {
            view = itemViewRef.get();
        }

        if ( view == null )
        {
            view = prepareViewForItem(entity, preEntity);
        }

        // A view still attached to a parent cannot be returned for another row, so a new one is
        // built, and it replaces the cache entry.
        if (view.getParent() != null)
        {
            view = prepareViewForItem(entity, preEntity);
        }

        return view;
    }

    @Override
    public int getCount() {
        return mGroupedDataList.size();
    }

    @Override
    public Object getItem(int position) {
        Object res = null;
        // Out-of-range positions return null.
        if (mGroupedDataList.size() <= position) {
            assert(false);
        }else {
            res = mGroupedDataList.get(position);
        }
        return res;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public int getItemViewType(int position) {
        Object object = getItem(position);
        if (object instanceof String) {
            return SUGGEST_TYPE_HEADER;
        }else {
            return  SUGGEST_TYPE_CONTENT;
        }
    }

    /**
     * Two types, so the ListView keeps header and content views in separate recycle pools.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * On success the factory is stored as the view's tag and the view is cached. If any Throwable
     * occurs, an empty view is built from special or item and is not cached, so the next getView
     * for that item tries again.
     */
    public View prepareViewForItem(Entity entity, Entity preEntity) {
        SimpleItemView itemView = null;
        String itemID = getViewCacheID(entity.itemUniqueID());
        SuggestItemViewFactory itemViewHolder = new SuggestItemViewFactory();
        try
        {
            itemViewHolder.configureViewWithItem(mContext,entity, preEntity);
            itemView = itemViewHolder.getItemView();
            itemView.setTag(itemViewHolder);
            mViewCache.put(itemID, new SoftReference<View>(itemView));

        } catch (Throwable throwable)
        {
            if (entity.isSpecial())
            {
                itemView = SimpleItemView.emptyItemView(mContext,entity.special);
            }else
            {
                itemView = SimpleItemView.emptyItemView(mContext,entity.item);
            }
            Log.e(TAG, throwable.toString());
        }
        return itemView;
    }

    private void configureItemProps(Entity item){

    }

    /**
     * 视图缓存ID：省流量模式且使用移动网络时加“_saver”后缀
     */
    private String getViewCacheID(int id)
    {
        String res = "";
        // The setting and network type are read on each call, so switching between mobile and
        // other networks gives a different key and a cache miss.
        if (AppMiscPreference.sharedContext().getTrafficSaverInfo() && NetUtil.isMobile(mContext)) {
            res = String.valueOf(id) + "_saver";
        }else {
            res = String.valueOf(id);
        }
        return res;
    }

}
