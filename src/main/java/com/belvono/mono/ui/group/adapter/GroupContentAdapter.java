/*
 * Supplies a list view with a group's meows, where any meow with non-empty recommend text is shown
 * as a recommended-groups block instead of a meow card. Incoming meows are appended after dropping
 * ids already listed and items that ifCanShow rejects. Single meows can also be inserted, removed,
 * or, if pinned at the top, unpinned and moved to the end. Ordinary rows are built once per meow
 * id through MeowViewFactory and kept behind soft references, so they are reused until the
 * collector clears them. Recommendation rows are RelatedGroupView instances built from the values
 * last passed to setRecommendGroup.
 */
package com.belvono.mono.ui.group.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvono.mono.model.Group;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.base.BaseView;
import com.belvono.mono.ui.group.view.RelatedGroupView;
import com.belvono.mono.ui.meow.MeowViewFactory;
import com.belvono.mono.ui.meow.SimpleMeowView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupContentAdapter extends BaseAdapter {


    /**
     * Holds the rows in display order; getItemViewType and getView index it directly by adapter
     * position.
     */
    private List<Meow> mMeowList;
    private Context mContext;

    // cache
    private HashMap<Integer, SoftReference<BaseView>> mViewCache;

    // recommend
    private List<Group> mGroupList;
    private String mGroupType;

    public GroupContentAdapter(Context context) {
        mContext = context;
        mMeowList = new ArrayList<>();
        mViewCache = new HashMap<>();
    }

    /**
     * Existing ids go into a map first so each incoming meow is checked without rescanning the
     * list. Example: the list holds ids 1 and 2 and the batch holds 2 and 3, so only 3 is
     * appended. Repeats inside the batch itself are not caught, because the map holds only ids
     * already present.
     */
    public void addGroupMeowList(List<Meow> meowList) {

        Map<Integer, Boolean> map = new HashMap<>();
        for (Meow meow : mMeowList) {
            map.put(meow.id, true);
        }

        ArrayList<Meow> list = new ArrayList<>();
        for (Meow meow : meowList) {
            if (!map.containsKey(meow.id) && meow.ifCanShow()) {
                list.add(meow);
            }
        }

        mMeowList.addAll(list);

        notifyDataSetChanged();
    }

    /**
     * List.add throws IndexOutOfBoundsException for a position past the current size. The cached
     * view for this id is dropped so the inserted meow is rendered from scratch.
     */
    public void addData(int position, Meow meow) {
        if (mMeowList == null) {
            mMeowList = new ArrayList<>();
        }

        mMeowList.add(position, meow);
        mViewCache.remove(meow.id);

        notifyDataSetChanged();
    }

    /**
     * Removal uses List.remove(Object), so it matches by equals. The cached view for the meow
     * stays in the cache.
     */
    public void deleteMeow(Meow meow) {
        if (mMeowList != null && meow != null) {
            mMeowList.remove(meow);

            notifyDataSetChanged();
        }
    }

    /**
     * Acts only when the first row is a pinned meow: it is unpinned and moved to the end. Its
     * cached view is then discarded because that view was bound while the meow was pinned.
     */
    public void deleteTopMeow() {
        if (mMeowList != null && mMeowList.size() > 0) {
            Meow firstMeow = mMeowList.get(0);
            if (firstMeow != null && firstMeow.isTopMeow) {
                mMeowList.remove(0);

                firstMeow.isTopMeow = false;
                mMeowList.add(firstMeow);

                mViewCache.remove(firstMeow.id);

                notifyDataSetChanged();
            }
        }
    }

    public void setRecommendGroup(String groupType, List<Group> groupList) {
        mGroupType = groupType;
        mGroupList = groupList;
    }

    @Override
    public int getCount() {
        return mMeowList != null ? mMeowList.size(): 0;
    }

    @Override
    public Meow getItem(int position) {
        return mMeowList != null ? mMeowList.get(position): null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Returns 0 for recommendation rows and 1 for ordinary meows. getViewTypeCount's 2 must cover
     * both values.
     */
    @Override
    public int getItemViewType(int position) {
        Meow meow = mMeowList.get(position);
        return TextUtils.isEmpty(meow.recommend) ? 1: 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Ordinary rows ignore convertView and come from the id-keyed cache. update() runs on every
     * display, whether the view was cached or newly built.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Meow meow = mMeowList.get(position);

        if (getItemViewType(position) == 0) {
            return getRecommendGroupView(convertView);
        } else {
            Integer key = meow.id;
            SoftReference<BaseView> ref = mViewCache.get(key);
            // A SoftReference can be cleared under memory pressure, so a null here just means the
            // view is rebuilt and re-cached.
            BaseView theView = ref == null ? null: ref.get();

            if (theView == null) {
                theView = prepareViewForItem(meow);
            }
            theView.update();

            return theView;
        }
    }

    /**
     * A recycled view is returned unchanged. Only a newly created RelatedGroupView is configured,
     * so later setRecommendGroup calls affect only rows created afterwards.
     */
    private View getRecommendGroupView(View convertView) {

        View view = convertView;

        if (view == null) {
            RelatedGroupView relatedGroupView = new RelatedGroupView(mContext, mGroupType);
            relatedGroupView.configure(mGroupList);
            view = relatedGroupView;
        }

        return view;
    }

    /**
     * The factory is stored as the view's tag, which keeps it reachable for as long as the view
     * is.
     */
    private BaseView prepareViewForItem(Meow meow) {
        Integer key = meow.id;
        MeowViewFactory viewFactory = new MeowViewFactory();
        viewFactory.configureViewWithMeow(mContext, meow, Meow.VIEW_BAR_TYPE_GROUP);
        SimpleMeowView theView = viewFactory.getMeowView();
        theView.setTag(viewFactory);

        mViewCache.put(key, new SoftReference<BaseView>(theView));
        return theView;
    }
}
