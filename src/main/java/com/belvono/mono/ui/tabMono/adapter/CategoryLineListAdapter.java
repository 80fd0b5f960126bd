/*
 * Supplies list rows for Meow items, one view per item, built through MeowViewFactory and
 * remembered in a soft-reference map keyed by item id. getView looks up the cached view first. It
 * builds a new one only when the entry is missing, has been collected, or is already attached to a
 * parent. prepareViewForItem both builds the view and re-caches it, and the cache key changes with
 * traffic-saver state.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.belvono.mono.R;
import com.belvono.mono.model.Meow;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.ui.meow.MeowViewFactory;
import com.belvono.mono.ui.meow.SimpleMeowView;
import com.belvono.mono.util.NetUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class CategoryLineListAdapter extends ArrayAdapter<Meow> {
    private Context mContext;
    public Meow mFirstItem;
    /**
     * Soft references let the system reclaim cached rows under memory pressure; a cleared entry
     * just means the row is rebuilt on its next request.
     */
    private HashMap<String, SoftReference<View>> mViewCache;
    public static String TAG = CategoryLineListAdapter.class.getName();
    private String key;
    public int mFirstViewPaddingTopInDP = 0;

    public CategoryLineListAdapter(Context context, ArrayList<Meow> objects,String key) {
        super(context, R.layout.activity_home_line, objects);
        this.mContext = context;
        this.key = key;
        mViewCache = new HashMap<String, SoftReference<View>>();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        Log.d("convertView", String.format("convertView %s", view));

        Meow meow = getItem(position);

        Meow preMeow = null;
        if (position > 0) {
            preMeow = getItem(position - 1);
        }

        String cacheID = getViewCacheID(meow.id);

        SoftReference<View> viewRef = mViewCache.get(cacheID);
        // A missing key and a cleared reference both give null here, and both lead to a rebuild.
        View meowView = null == viewRef ? null : viewRef.get();
        if (null == meowView) {
            meowView = prepareViewForItem(meow, preMeow);
        }

        // a cached view that is still attached elsewhere cannot be reused
        if (meowView.getParent() != null) {
            // Rebuilding also overwrites the cache entry with the new, unattached view.
            meowView = prepareViewForItem(meow, preMeow);
        }

        return meowView;
    }

    @Override
    public long getItemId(int position) {
        Meow meow = getItem(position);
        return meow.id;
    }

    @Override
    public int getItemViewType(int position) {
        // Together with getViewTypeCount returning 1, this puts every row in a single recycling
        // pool.
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    public View prepareViewForItem(Meow meow, Meow preMeow) {
        String cacheID = getViewCacheID(meow.id);

        MeowViewFactory viewFactory = new MeowViewFactory();

        viewFactory.configureViewWithMeow(getContext(), meow, 5);

        SimpleMeowView meowView = viewFactory.getMeowView();
        // The factory is kept as the view's tag, so it stays reachable from the view it
        // configured.
        meowView.setTag(viewFactory);
        mViewCache.put(cacheID, new SoftReference<View>(meowView));
        return meowView;
    }
    /**
     * Appends a suffix when the saver preference is on and the network is mobile, so id 42 gives
     * "42_saver" in saver mode and "42" otherwise; switching modes never returns a view built
     * under the other mode.
     */
    private String getViewCacheID(int id) {
        String cacheID;
        if (AppMiscPreference.sharedContext().getTrafficSaverInfo() && NetUtil.isMobile(getContext())) {
            cacheID = id + "_saver";
        } else {
            cacheID = String.valueOf(id);
        }
        return cacheID;
    }
}
