/*
 * Shows moment entities as MomentListItemView rows. setData appends to a list that it creates on
 * the first call, and findAndRemoveMoment drops one entity by its moment id. clear empties the
 * list without redrawing, so callers usually follow it with setData.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvono.mono.model.Entity;
import com.belvono.mono.ui.moment.view.MomentListItemView;

import java.util.ArrayList;
import java.util.List;

public class UserTabListAdapter extends BaseAdapter {

    private Context mContext;

    private List<Entity> mEntityList;
    private String selfId;
    private boolean isSelf = false;

    public UserTabListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Appends to the existing entries rather than replacing them, so new pages add to earlier
     * ones.
     */
    public void setData(List<Entity> list) {
        if (mEntityList == null) {
            mEntityList = new ArrayList<>();
        }
        mEntityList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the list on screen stays stale until the next data
     * change.
     */
    public void clear() {
        if (mEntityList != null) {
            mEntityList.clear();
        }
    }

    public void setSelfId(String selfId) {
        this.selfId = selfId;
    }

    public void findAndRemoveMoment(String momentId) {
        Entity entity = findMoment(momentId);
        removeMoment(entity);
    }
    /**
     * Scans the whole list without stopping early. If several entities share the id, the last one
     * wins. Returns null when none match.
     */
    private Entity findMoment(String momentId){
        Entity targetEntity = null;
        if (mEntityList != null && mEntityList.size() > 0) {
            for (Entity entity : mEntityList) {
                if (entity.moment_id.equals(momentId)) {
                    targetEntity = entity;
                }
            }
        }
        return targetEntity;
    }
    /**
     * Redraws even when nothing was removed, for example after a null entity.
     */
    private void removeMoment(Entity entity) {
        if (mEntityList != null && entity != null) {
            mEntityList.remove(entity);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mEntityList == null ? 0 : mEntityList.size();
    }

    @Override
    public Entity getItem(int i) {
        return mEntityList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Only new rows are built and inflated. Recycled rows are just rebound with the entity at
        // this position.
        if (view == null) {
            view = new MomentListItemView(mContext);
            ((MomentListItemView) view).inflateMomentView();
        }
        Entity entity = getItem(i);
        if (entity != null) {
            ((MomentListItemView)view).bindMomentData(entity);
        }
        return view;
    }
}
