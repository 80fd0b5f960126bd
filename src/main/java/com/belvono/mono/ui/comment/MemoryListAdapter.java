/*
 * Lists the recent actions on an item. Each row shows the actor's avatar and one HTML-formatted
 * line: the name followed by "说：" and the comment text when text exists, otherwise the name
 * followed by "喜欢了这篇". Names and texts are HTML-escaped before being wrapped in grey small markup,
 * so characters such as < appear literally instead of being read as tags. Tapping an avatar opens
 * that user's timeline through UserLineActivity, using the ViewHolder stored as the icon's tag.
 */
package com.belvono.mono.ui.comment;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.CommentItem;
import com.belvono.mono.ui.common.view.CircleTransform;
import com.belvono.mono.model.User;
import com.belvono.mono.ui.tabMono.activity.UserLineActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MemoryListAdapter extends BaseAdapter
        implements View.OnClickListener {
    private final int POS_TAG = 13;
    private Context mContext;
    private ArrayList<CommentItem> recentActionList;

    public MemoryListAdapter(Context context) {
        mContext = context;
    }
    /**
     * Replaces the whole list rather than appending, then asks the view to redraw.
     */
    public void appendData(ArrayList<CommentItem> action_list) {
        recentActionList = action_list;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        if (recentActionList != null) {
            return recentActionList.size();
        } else {
            return 0;
        }
    }

    @Override
    public CommentItem getItem(int i) {
        if (recentActionList != null){
            return recentActionList.get(i);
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
        public TextView userName;
        public String userID;
        public User user;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The fresh holder is used only for a newly inflated view; a recycled view brings back its
        // own holder from the tag.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.memorywall_listview_item_layout, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.userName = (TextView) convertView.findViewById(R.id.user_name);
            convertView.setTag(holder);
            holder.icon.setOnClickListener(this);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Re-tagging on every bind makes a click resolve to the user bound most recently to this
        // row.
        holder.icon.setTag(holder);

        CommentItem item = getItem(position);
        // Each row needs a non-null item with a non-null user, because user fields are read here
        // and in the text below.
        holder.userID = item.user.user_id;
        holder.user = item.user;
        if (item != null) {
            if (item.text != null && item.text.length()>0){
                // String.valueOf turns a null name into the text "null". A name a<b with text hi
                // becomes a&lt;b followed by a grey small " 说：hi".
                holder.userName.setText(Html.fromHtml(TextUtils.htmlEncode(String.valueOf(item.user.name))
                        + "<font color=\"#666666\"><small> 说："+TextUtils.htmlEncode(item.text)
                        + "</small></font>"));
            }else{
                // A row without text is rendered as a like of the item.
                holder.userName.setText(Html.fromHtml(TextUtils.htmlEncode(String.valueOf(item.user.name))
                        + "<font color=\"#666666\"><small> 喜欢了这篇"
                        + "</small></font>"));
            }
            String headIconUrl = item.user.avatar_url;
            if (headIconUrl != null && headIconUrl.length() > 0) {
                // The avatar is cropped to a circle and loaded only for a non-empty URL.
                Picasso.with(mContext).load(headIconUrl).transform(new CircleTransform()).into(holder.icon);
            }
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        UserLineActivity.launchUserLine(mContext, holder.user);
    }
}
