/*
 * Feeds a ListView with entities that carry a meow payload, and builds a fresh
 * CategoryCommonMeowView for each row. setData works as a page appender. The first non-empty list
 * is held as given. Each later list is filtered against the entityId values already held, so
 * entities seen before are dropped. Every accepted call ends with notifyDataSetChanged so the list
 * redraws.
 */
package com.belvono.mono.ui.category.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.meow.BaseMeowView;
import com.belvono.mono.ui.meow.CategoryCommonMeowView;
import com.belvono.mono.util.ViewUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryListAdapter extends BaseAdapter{
    private Context mContext;
    private List<Entity> mEntityList;
    private HashMap<String, SoftReference<View>> mViewCache;

    public CategoryListAdapter(Context context){
        mContext = context;
        mViewCache = new HashMap<>();
    }

    public void setData(List<Entity> list){
        // Null or empty input returns before notifyDataSetChanged, so an empty page leaves the
        // shown rows unchanged.
        if(list == null || list.size() <= 0){
            return;
        }
        if(mEntityList == null){
            mEntityList = list;
        }else{
            // Only ids already held go into the map, so repeats within the incoming list itself
            // are not filtered. For example, held ids {a, b} and incoming {b, c, c} append c
            // twice.
            Map<String, Boolean> set = new HashMap<>();
            for(Entity entity : mEntityList){
                set.put(entity.entityId(), true);
            }
            List<Entity> unDuplicateItems = new ArrayList<>();
            for(Entity entity : list){
                if(!set.containsKey(entity.entityId())){
                    unDuplicateItems.add(entity);
                }
            }
            mEntityList.addAll(unDuplicateItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mEntityList != null ? mEntityList.size() : 0;
    }

    @Override
    public Entity getItem(int position) {
        return mEntityList != null ? mEntityList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so every call builds a new row. The first row gets 14dp of
        // extra top padding.
        Entity entity = getItem(position);
        if(entity != null && entity.meow != null){
            BaseMeowView meowView = new CategoryCommonMeowView(mContext);
            meowView.inflateMeowView(0);
            meowView.bindMeowData(entity.meow, 0);
            if (position == 0) {
                int topPadding = ViewUtil.dpToPx(14);
                meowView.setPadding(0, topPadding, 0, 0);
            }
            return meowView;
        }
        // Entities without a meow still need a non-null View, so an empty BaseMeowView with no-op
        // inflate and bind is returned.
        return new BaseMeowView(mContext) {
            @Override
            public void bindMeowData(Meow meow, int position) {
            }

            @Override
            public void inflateMeowView(int position) {
            }
        };
    }
}
