/*
 * Shows the avatars of an item's recent readers in a grid, capped at ten. Tapping an avatar opens
 * that user's timeline through UserLineActivity. appendData replaces the data wholesale. The
 * adapter is the click listener for every icon and finds the user through the ViewHolder stored as
 * the icon's tag.
 */
package com.belvono.mono.ui.comment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvono.mono.R;
import com.belvono.mono.model.User;
import com.belvono.mono.ui.common.view.CircleTransform;
import com.belvono.mono.ui.tabMono.activity.UserLineActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MemoryGridAdapter extends BaseAdapter
    implements View.OnClickListener {

    private Context mContext;
    public ArrayList<User> recentReadUsers;
    public MemoryGridAdapter(Context context){
        mContext = context;
    }
    /**
     * Replaces rather than appends, keeping the caller's list reference.
     */
    public void appendData(ArrayList<User> user_list){
        recentReadUsers = user_list;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        if (recentReadUsers != null){
            // With 25 readers, 10 cells are shown; with 4, all 4 are shown.
            return recentReadUsers.size() > 10 ? 10 : recentReadUsers.size();
        }else{
            return 0;
        }
    }

    @Override
    public User getItem(int i) {
        if (recentReadUsers != null){
            return recentReadUsers.get(i);
        }else{
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public class ViewHolder {
        public ImageView icon;
        public String userID;
        public User user;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh holder is built each time, but for a recycled view it is swapped for the one
        // stored in the view's tag.
        ViewHolder holder = new ViewHolder();
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.memorywall_gridview_item_layout,null);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);

            // The listener is attached once per inflated view, and recycled views keep it.
            holder.icon.setOnClickListener(this);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The tag is set on each bind so a click resolves to the holder, whose user field is
        // overwritten with the latest bound user.
        holder.icon.setTag(holder);

        User user = getItem(position);
        holder.userID = user.user_id;
        holder.user = user;
        if (user != null){
            String headIconUrl = user.avatar_url;
            if (headIconUrl != null && headIconUrl.length() > 0){
                Picasso.with(mContext).load(headIconUrl).transform(new CircleTransform()).into(holder.icon);
            } else {
                // Cancelling any pending load stops a recycled icon from receiving an earlier
                // user's image before the icon is cleared.
                Picasso.with(mContext).cancelRequest(holder.icon);
                holder.icon.setImageDrawable(null);
            }
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // holder.user is whichever user was last bound to this cell.
        UserLineActivity.launchUserLine(mContext, holder.user);
    }
}
