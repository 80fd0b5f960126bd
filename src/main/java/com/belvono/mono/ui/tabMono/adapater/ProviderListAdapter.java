/*
 * Lists content providers as rows with a circular avatar, name and description, and opens the
 * provider's item list when a row is tapped. Data arrives through appendData, which grows the list
 * and notifies the view; getView recycles rows, keeping a view holder in each row's tag.
 */
package com.belvono.mono.ui.tabMono.adapater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.ContentProvider;
import com.belvono.mono.ui.common.view.CircleTransform;
import com.belvono.mono.ui.tabMono.activity.ItemsListActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProviderListAdapter extends BaseAdapter {

    private ArrayList<ContentProvider> providers;
    private Context mContext;
    public ProviderListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Null input is ignored. The first non-null list is kept by reference, so later calls add into
     * that same list object, which the caller also holds.
     */
    public void appendData(ArrayList<ContentProvider> providers) {
        if (providers != null) {
            if (this.providers != null) {
                this.providers.addAll(providers);
            } else {
                this.providers = providers;
            }

            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return providers != null ? providers.size() : 0;
    }

    @Override
    public ContentProvider getItem(int i) {
        return providers != null ? providers.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = new ViewHolder();

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mono_listview_item_layout, null);
            holder.mThumbView = (ImageView)convertView.findViewById(R.id.icon);
            holder.mDescView = (TextView)convertView.findViewById(R.id.desc);
            holder.mTitleView = (TextView)convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        final ContentProvider p = getItem(i);
        // The avatar falls back to avatar_large; with neither, the pending Picasso request for
        // this recycled image view is cancelled and the image cleared, so no earlier provider's
        // avatar shows.
        if (p.avatar != null && p.avatar.length() > 0) {
            Picasso.with(viewGroup.getContext())
                    .load(p.avatar)
                    .transform(new CircleTransform())
                    .into(holder.mThumbView);
        } else if (p.avatar_large != null && p.avatar_large.length() > 0) {
            Picasso.with(viewGroup.getContext())
                    .load(p.avatar_large)
                    .transform(new CircleTransform())
                    .into(holder.mThumbView);
        } else {
            Picasso.with(viewGroup.getContext()).cancelRequest(holder.mThumbView);
            holder.mThumbView.setImageDrawable(null);
        }
        holder.mDescView.setText(p.description);
        holder.mTitleView.setText(p.screen_name);

        // The listener is reset on every bind, so a recycled row opens the provider it now shows;
        // mContext must be an Activity because the launcher casts it.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ItemsListActivity.launchProviderItemsList(mContext, p);
            }
        });

        return convertView;
    }

    public class ViewHolder {
        ImageView mThumbView;
        TextView mDescView;
        TextView mTitleView;

    }
}
