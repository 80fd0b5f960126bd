/*
 * Renders each ReadHistoryItem as a row with a 50dp thumbnail and a title, and opens the item
 * through MONORouter when the row is tapped. The activity supplies the list through setData, which
 * stores it and triggers a redraw. getCount and getItem treat a null list as empty.
 */
package com.belvono.mono.ui.user.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.ReadHistoryItem;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.util.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ReadHistoryAdapter extends BaseAdapter {
    private Context mContext;
    private List<ReadHistoryItem> mReadHistoryItems;

    public ReadHistoryAdapter(Context context) {
        super();
        this.mContext = context;
    }

    public void setData(List<ReadHistoryItem> readHistoryItems) {
        // Keeps the caller's list reference rather than a copy, so later changes to that list
        // appear at the next redraw.
        this.mReadHistoryItems = readHistoryItems;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mReadHistoryItems != null ? mReadHistoryItems.size() : 0;
    }

    @Override
    public ReadHistoryItem getItem(int i) {
        return mReadHistoryItems != null ? mReadHistoryItems.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = new ViewHolder();
        // A row is inflated only when no recycled view is offered. Its child views are then cached
        // in the tag, and recycled rows take the cached holder back instead of looking the views
        // up again.
        if (view == null) {
            view = View.inflate(mContext, R.layout.view_read_history_item_layout, null);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.title = (TextView) view.findViewById(R.id.title);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final ReadHistoryItem item = mReadHistoryItems.get(i);
        // A null entry leaves a recycled row with the image, title and click listener of whatever
        // item it showed before.
        if (item != null) {
            // Only a non-empty image_url is loaded, requested at 50dp by 50dp converted to pixels.
            // Otherwise the launcher icon is shown.
            if (item.image_url != null && item.image_url.length() > 0) {
                String url = item.imageURLBySize(ViewUtil.dpToPx(50), ViewUtil.dpToPx(50));
                ImageLoader.getInstance().displayImage(url, holder.icon);
            } else {
                holder.icon.setImageResource(R.drawable.ic_launcher);
            }

            holder.title.setText(item.title);
            // The router takes the id as a String, so itemId is turned into its String form here.
            final String itemId = "" + item.itemId;
            view.setOnClickListener(v -> MONORouter.startWebViewActivityForMeowID(mContext, item.meow_source, itemId));
        }

        return view;
    }

    public class ViewHolder {
        ImageView icon;
        TextView title;
    }
}
