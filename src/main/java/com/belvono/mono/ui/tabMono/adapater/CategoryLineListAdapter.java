/*
 * Adapts a list of Item objects to rows built by CategoryListItemViewFactory, caching each row
 * view under its item id through a SoftReference so scrolling back reuses it instead of
 * rebuilding. getView looks in the cache and rebuilds when the cached view was reclaimed or still
 * has a parent. It then gives extra top padding to the first row only and restores the padding of
 * any view that had it before.
 */
package com.belvono.mono.ui.tabMono.adapater;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.belvono.mono.R;
import com.belvono.mono.model.Item;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.ui.homeline.item_view.SimpleItemView;
import com.belvono.mono.ui.tabMono.CategoryListItemViewFactory;
import com.belvono.mono.util.NetUtil;
import com.belvono.mono.util.ViewUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class CategoryLineListAdapter extends ArrayAdapter<Item> {

    public static String TAG = CategoryLineListAdapter.class.getName();
    private Context mContext;
    /**
     * Extra top padding, in dp, for the row at position 0; values 0 and 1 disable it.
     */
    public int mFirstViewPaddingTopInDP = 0;
    public Item mFirstItem;

    private String key;

    /**
     * Row views keyed by getViewCacheID; soft references let the system reclaim them, after which
     * the row is rebuilt on its next display.
     */
    private HashMap<String, SoftReference<View>> mViewCache;

    /**
     * The one view currently carrying the first-row padding, plus its original top padding so it
     * can be put back when that view leaves position 0.
     */
    private View mPaddedView;
    private int mPaddedViewTop;

    public CategoryLineListAdapter(Context context, ArrayList<Item> objects, String key) {
        super(context, R.layout.activity_home_line, objects);
        mContext = context;
        this.key = key;

        mViewCache = new HashMap<String, SoftReference<View>>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d("convertView", String.format("convertView %s", convertView));
        Item item = getItem(position);

        Item preItem = null;
        if (position > 0) {
            preItem = getItem(position - 1);
        }

        // A missing entry and a reclaimed referent both leave view null and fall through to
        // building a new row.
        String itemID = getViewCacheID(item.id);
        SoftReference<View> itemViewRef = mViewCache.get(itemID);
        View view = itemViewRef == null ? null : itemViewRef.get();
        if (view == null) {
            view = prepareViewForItem(item, preItem);
        }

        // A cached view that still has a parent is already in use in the list, so a fresh view is
        // built rather than moved.
        if (view.getParent() != null) {
            view = prepareViewForItem(item, preItem);
        }

        // extra top padding for the first row, except for item types 6 and 5
        boolean padFirst = position == 0 && mFirstViewPaddingTopInDP > 1 && item.type != Item.PHOTO_PIECES &&  item.type != Item.MONO_POEM;
        // Restores the old padded view when it is this view but this row gets no padding, or when
        // padding moves to another view; e.g. a view padded at position 0 then shown at position 5
        // gets mPaddedViewTop back.
        if (mPaddedView != null && (mPaddedView == view) != padFirst) {
            mPaddedView.setPadding(mPaddedView.getPaddingLeft(), mPaddedViewTop, mPaddedView.getPaddingRight(), mPaddedView.getPaddingBottom());
            mPaddedView = null;
        }
        if (padFirst) {
            if (mPaddedView == null) {
                mPaddedView = view;
                mPaddedViewTop = view.getPaddingTop();
            }
            view.setPadding(view.getPaddingLeft(), ViewUtil.dpToPx(mFirstViewPaddingTopInDP), view.getPaddingRight(), view.getPaddingBottom());
        }

        return view;

    }


    @Override
    public long getItemId(int position) {
        Item item = getItem(position);
        return (long)item.id;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Tags the view with its factory and stores it in the cache, replacing any earlier entry for
     * the same id.
     */
    public View prepareViewForItem(Item item, Item preItem) {
        String itemID = getViewCacheID(item.id);
        CategoryListItemViewFactory itemViewHolder = new CategoryListItemViewFactory();
        itemViewHolder.configureViewWithItem(getContext(), key, item, preItem);
        SimpleItemView itemView = itemViewHolder.getItemView();
        itemView.setTag(itemViewHolder);
        mViewCache.put(itemID, new SoftReference<View>(itemView));
        return itemView;
    }

    /**
     * Traffic saver on a mobile network yields keys such as "42_saver" instead of "42", so views
     * built for one mode are never reused in the other.
     */
    private String getViewCacheID(int itemId) {
        boolean isTrafficSave = AppMiscPreference.sharedContext().getTrafficSaverInfo() && NetUtil.isMobile(getContext());
        if (isTrafficSave) {
            return String.valueOf(itemId) + "_saver";
        } else {
            return String.valueOf(itemId);
        }
    }

}
