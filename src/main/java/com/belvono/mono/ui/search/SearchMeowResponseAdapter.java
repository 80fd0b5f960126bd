/*
 * Serves as a ListView adapter for meow search results. It appends each new page while skipping
 * meows whose id is already listed. Each row is a new CategoryCommonMeowView configured for its
 * meow and cached per meow id behind a soft reference. The row is reused while that reference
 * holds and rebuilt once it is cleared; convertView is never used.
 */
package com.belvono.mono.ui.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.meow.CategoryCommonMeowView;
import com.belvono.mono.ui.meow.BaseMeowView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchMeowResponseAdapter extends BaseAdapter {

    private Context mContext;
    private List<Meow> mMeowLists;

    /**
     * Keyed by meow id rather than position, so a cached row stays with its meow when rows shift.
     */
    private HashMap<Integer, SoftReference<View>> mViewCache;

    public SearchMeowResponseAdapter(Context context) {
        this.mContext = context;
        mViewCache = new HashMap<>();
    }

    public void setData(List<Meow> meowList) {
        // The first list is adopted as is, so later appends and clear() change the caller's list;
        // it must be mutable.
        if (mMeowLists == null) {
            mMeowLists = meowList;
        } else {
            // For example, existing ids {1, 2} and a new page with ids {2, 3} add only 3. Repeats
            // within the new page itself are not filtered, since id_map is not updated while
            // adding.
            Map<Integer, Boolean> id_map = new HashMap<>();
            for (Meow meow : mMeowLists) {
                id_map.put(meow.id, true);
            }

            ArrayList<Meow> helpedResponsesList = new ArrayList<>();
            for (Meow meow : meowList) {
                if (!id_map.containsKey(meow.id)) {
                    helpedResponsesList.add(meow);
                }
            }
            mMeowLists.addAll(helpedResponsesList);
        }

        notifyDataSetChanged();
    }

    public void clear() {
        mMeowLists.clear();

        notifyDataSetChanged();
    }

    public int getCount() {
        return mMeowLists != null ? mMeowLists.size() : 0;
    }

    public Meow getItem(int position) {
        return mMeowLists != null ? mMeowLists.get(position) : null;
    }

    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Meow meow = mMeowLists.get(position);
        Integer itemID = meow.id;
        SoftReference<View> softRef = mViewCache.get(itemID);

        View view = null;
        // A row is rebuilt both when no entry exists and when the referenced view has been
        // collected.
        if (softRef == null) {
            view = null;
        } else {
            view = softRef.get();
        }

        if (view == null) {
            ViewHolder holder = new ViewHolder();
            holder.configureView(mContext, meow);
            BaseMeowView meowView = holder.getItemView();
            // The tag links the row view back to the holder that built it.
            meowView.setTag(holder);

            mViewCache.put(itemID, new SoftReference<View>(meowView));

            view = meowView;
        }

        return view;
    }

    /**
     * Holds its row view. The row view in turn holds this holder through its tag.
     */
    public class ViewHolder {
        private BaseMeowView mItemView = null;

        public void configureView(Context context, Meow meow) {
            BaseMeowView itemView = new CategoryCommonMeowView(context);
            itemView.inflateView(0);
            itemView.configureMeow(meow, 0);
            mItemView = itemView;
        }

        public BaseMeowView getItemView() {
            return mItemView;
        }
    }
}
