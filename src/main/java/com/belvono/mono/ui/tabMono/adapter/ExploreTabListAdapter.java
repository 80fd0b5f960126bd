/*
 * Adapts a list of Mod entries to ListView rows, choosing each row's view class from the entry's
 * type string. getView reuses the recycled view when its tag matches the entry's type and only
 * reconfigures it. Otherwise it creates the view for that type, binds it with one of the bind
 * helpers, and tags it with the type. The type constants are also read by
 * ExploreTabRecyclerAdapter, which maps them to RecyclerView view types.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvono.mono.model.Mod;
import com.belvono.mono.ui.base.BaseView;
import com.belvono.mono.ui.meow.Recommend.RandomMeowView;
import com.belvono.mono.ui.tabMono.view.ExploreGroupAndCampaignItemView;
import com.belvono.mono.ui.tabMono.view.SmallBannerViewPager;
import com.belvono.mono.ui.tabMono.view.SpecialCollectionView;

import java.util.List;

/**
 * Explore Tab 列表 Adapter
 */
public class ExploreTabListAdapter extends BaseAdapter {

    /**
     * These strings are compared against Mod.type, so changing a value changes which entries match
     * in both adapters.
     */
    public static final String BANNER = "banner";
    public static final String COLLECTION = "collection";
    public static final String GROUP_PORTRAIT = "group_portrait";
    public static final String GROUP_LANDSCAPE = "group_landscape";
    public static final String CAMPAIGN_PORTRAIT = "campaign_portrait";
    public static final String MEOW_TWO_COLUMN = "meow_two_column";

    private List<Mod> mModList;

    public ExploreTabListAdapter(List<Mod> modList) {
        mModList = modList;
    }

    @Override
    public int getCount() {
        return null == mModList ? 0 : mModList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Returns 0 when no list is set; otherwise it returns the id of the Mod at that position.
        return null == mModList ? 0 : mModList.get(i).id;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        Context context = viewGroup.getContext();
        Mod mod = mModList.get(position);
        // A null entry gets no view of its own: the view passed in, possibly null, is returned
        // unchanged.
        if (null == mod) {
            return view;
        }

        String modType = mod.type;
        // Because getViewTypeCount is not overridden, the ListView may hand back a recycled row of
        // any type. The tag set at creation is compared with the entry's type, so only a view
        // built for the same type is reused.
        boolean shouldCreateNewView = null == view || !view.getTag().equals(modType);

        if (!shouldCreateNewView) {

            BaseView oldView = (BaseView) view;
            oldView.configure(mod);
            // The first row (position 0) gets no divider; every later row gets one.
            oldView.setIfNeedDivider(position != 0);

        } else {

            switch (modType) {
                case BANNER:
                    view = new SmallBannerViewPager(context);
                    bindSmallBannerData(position, mod, (SmallBannerViewPager) view);
                    break;
                case COLLECTION:
                    view = new SpecialCollectionView(context);
                    bindSpecialData(position, mod, (SpecialCollectionView) view);
                    break;
                case GROUP_PORTRAIT:
                case GROUP_LANDSCAPE:
                case CAMPAIGN_PORTRAIT:
                    view = new ExploreGroupAndCampaignItemView(context);
                    bindExploreGroupAndCampaignData(position, mod, (ExploreGroupAndCampaignItemView) view);
                    break;
                case MEOW_TWO_COLUMN:
                    view = new RandomMeowView(context);
                    bindRandomData(position, mod, (RandomMeowView) view);
                    break;
                default:
                    // Unknown types get a plain BaseView that is not bound to the mod when
                    // created, though a reused one is configured like any other.
                    view = new BaseView(context);
                    break;
            }

            // Records the type string for the reuse check above.
            view.setTag(modType);

        }

        return view;
    }

    /**
     * Each bind helper configures the view with the mod and sets the divider by position, the same
     * two steps as the reuse branch.
     */
    private void bindSmallBannerData(int position, Mod mod, SmallBannerViewPager view) {
        view.configure(mod);
        view.setIfNeedDivider(position != 0);
    }

    private void bindExploreGroupAndCampaignData(int position, Mod mod, ExploreGroupAndCampaignItemView view) {
        view.configure(mod);
        view.setIfNeedDivider(position != 0);
    }

    private void bindRandomData(int position, Mod mod, RandomMeowView view) {
        view.configure(mod);
        view.setIfNeedDivider(position != 0);
    }

    private void bindSpecialData(int position, Mod mod, SpecialCollectionView view) {
        view.configure(mod);
        view.setIfNeedDivider(position != 0);
    }
}
