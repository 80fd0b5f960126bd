/*
 * Adapts a list of ReadHistoryItem records to rows that show a 50dp thumbnail and a title. setData
 * swaps in the list and refreshes the view; until then the adapter reports zero rows. Each row
 * reuses its views through a ViewHolder kept in the row's tag. Images load through ImageLoader,
 * and clicks go through MONORouter to open the item's web view.
 */
package com.belvono.mono.ui.user;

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

    private List<ReadHistoryItem> mReadHistoryItems;
    private Context mContext;

    public ReadHistoryAdapter(Context ctx) {
        mContext = ctx;
    }

    /**
     * Replaces the current list and tells the attached list view to redraw with it.
     */
    public void setData(List<ReadHistoryItem> readHistoryItems) {
        mReadHistoryItems = readHistoryItems;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (mReadHistoryItems != null) ? mReadHistoryItems.size() : 0;
    }

    @Override
    public ReadHistoryItem getItem(int position) {
        return (mReadHistoryItems != null) ? mReadHistoryItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, whatever its position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();

        // A new row inflates the layout and caches its views in the tag. A recycled row takes the
        // holder back from its tag, so findViewById runs only once per row view.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.view_read_history_item_layout, null);

            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.title);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ReadHistoryItem readHistoryItem = mReadHistoryItems.get(position);
        if (readHistoryItem != null) {
            // A null or empty image_url cancels any load still pending for this recycled ImageView
            // and clears it, so the row does not show an earlier item's picture.
            if (readHistoryItem.image_url != null && readHistoryItem.image_url.length() > 0) {
                // Requests the image at the pixel size of the 50dp by 50dp slot.
                String url = readHistoryItem.imageURLBySize(
                        ViewUtil.dpToPx(50),
                        ViewUtil.dpToPx(50)
                );
                ImageLoader.getInstance().displayImage(url, holder.icon);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(holder.icon);
                holder.icon.setImageDrawable(null);
            }

            holder.title.setText(readHistoryItem.title);

            // The numeric id is turned into a String by concatenation, because the router takes
            // the id as text along with meow_source.
            final String itemId = "" + readHistoryItem.itemId;
            // The listener is set on every bind, replacing the one left from the row's previous
            // item.
            convertView.setOnClickListener(view ->
                    MONORouter.startWebViewActivityForMeowID(
                            mContext, readHistoryItem.meow_source, itemId
                    )
            );
        }
        return convertView;
    }

    public class ViewHolder {
        ImageView icon;
        TextView title;
    }

}
