/*
 * Shows the avatars of a list of users as a grid of circular images, capped at the first ten
 * users. Tapping an avatar opens that user's timeline through MONORouter. The ViewHolder is the
 * avatar's tag, and the user is rebound on each getView, so onClick always opens the user
 * currently shown in that cell.
 */
package com.belvono.mono.ui.comment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvono.mono.R;
import com.belvono.mono.model.User;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.view.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MemoryGridAdapter extends BaseAdapter implements View.OnClickListener{
    private Context mContext;

    /**
     * Public and assigned directly by appendData, so the caller's list object is the one the grid
     * reads.
     */
    public ArrayList<User> recentReadUsers;

    public MemoryGridAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces the list instead of adding to it. Passing null empties the grid.
     */
    public void appendData(ArrayList<User> users) {
        recentReadUsers = users;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int n = 0;
        if (recentReadUsers != null) {
            // Caps the cell count at ten. With 25 users only positions 0 to 9 are ever requested.
            n = recentReadUsers.size() > 10 ? 10 : recentReadUsers.size();
        }
        return n;
    }

    @Override
    public User getItem(int i) {
        return recentReadUsers != null ? recentReadUsers.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = new ViewHolder();

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.memorywall_gridview_item_layout,null);
            holder.icon = (ImageView)view.findViewById(R.id.icon);
            view.setTag(holder);
            // Attached once at inflation. The tag set on every bind keeps the listener pointed at
            // the current user.
            holder.icon.setOnClickListener(this);
        } else {
            holder = (ViewHolder)view.getTag();
        }
        holder.icon.setTag(holder);

        holder.user = getItem(i);

        if (holder.user != null) {
            String headIconUrl = holder.user.avatar_url;
            if (headIconUrl != null && headIconUrl.length() > 0) {
                Picasso.with(mContext).load(headIconUrl)
                        .transform(new CircleTransform())
                        .into(holder.icon);
            } else {
                // Cancelling a pending load for the cell's previous user before clearing keeps
                // that old avatar from appearing in the recycled cell.
                Picasso.with(mContext).cancelRequest(holder.icon);
                holder.icon.setImageDrawable(null);
            }
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        MONORouter.startUserLineActivity(mContext,holder.user);
    }

    public class ViewHolder {
        public ImageView icon;
        public User user;
    }

}
