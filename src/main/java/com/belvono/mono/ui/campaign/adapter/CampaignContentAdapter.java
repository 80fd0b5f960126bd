/*
 * Backs a list view with campaign Meow items that can be added in batches, prepended one at a time
 * or removed. Each change calls notifyDataSetChanged. getView ignores convertView and reuses a
 * view cached per Meow id. It builds a new view through MeowViewFactory once the garbage collector
 * has cleared the cached one.
 */
package com.belvono.mono.ui.campaign.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.meow.MeowViewFactory;
import com.belvono.mono.ui.meow.SimpleMeowView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CampaignContentAdapter extends BaseAdapter {

    private Context mContext;

    // 维护项目数据
    private List<Meow> mMeowLists;
    /**
     * Keyed by Meow id; soft references let views be reclaimed under memory pressure, after which
     * getView rebuilds them.
     */
    private HashMap<Integer, SoftReference<View>> mViewCache;

    public CampaignContentAdapter(Context context) {
        mContext = context;
        mMeowLists = new ArrayList<Meow>();
        mViewCache = new HashMap<Integer, SoftReference<View>>();
    }

    /**
     * Appends only items whose id is not already in the list and whose ifCanShow() is true; ids
     * are checked against existing items only, not against each other within the same batch.
     */
    public void addCampaignMeowList(List<Meow> meows) {
        Map<Integer, Boolean> existedMeowID = new HashMap<Integer, Boolean>();
        for (Meow meow : mMeowLists) {
            existedMeowID.put(meow.id, true);
        }
        List<Meow> shouldAddMeows = new ArrayList<Meow>();
        for (Meow meow : meows) {
            if (!existedMeowID.containsKey(meow.id) && meow.ifCanShow()) {
                shouldAddMeows.add(meow);
            }
        }
        mMeowLists.addAll(shouldAddMeows);
        notifyDataSetChanged();
    }

    public void addData(Meow meow) {
        if (mMeowLists == null) {
            mMeowLists = new ArrayList<Meow>();
        }
        // Inserted at index 0 with no id check, so the newest item is shown first.
        mMeowLists.add(0, meow);
        notifyDataSetChanged();
    }

    public void deleteMeow(Meow meow) {
        if ((mMeowLists==null) || (meow==null)) {
            return;
        }
        // Removes the first element equal to meow and does nothing if none matches.
        mMeowLists.remove(meow);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMeowLists!=null ? mMeowLists.size() : 0;
    }

    @Override
    public Meow getItem(int position) {
        return mMeowLists!=null ? mMeowLists.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Meow meow = mMeowLists.get(position);
        Integer meow_id = (Integer) meow.id;

        View view;
        SoftReference<View> meowViewRef = mViewCache.get(meow_id);
        view = meowViewRef==null ? null : meowViewRef.get();

        if (view == null) {
            view = prepareViewForItem(meow);
        }

        return view;
    }

    private View prepareViewForItem(Meow meow) {
        Integer meow_id = meow.id;
        MeowViewFactory viewFactory = new MeowViewFactory();
        viewFactory.configureViewWithMeow(mContext, meow, Meow.VIEW_BAR_TYPE_GROUP);
        SimpleMeowView meowView = viewFactory.getMeowView();
        // The factory is stored as the view's tag so code holding the view can get back the
        // factory that configured it.
        meowView.setTag(viewFactory);

        SoftReference<View> sView = new SoftReference<View>(meowView);
        mViewCache.put(meow_id, sView);

        return meowView;
    }

}
