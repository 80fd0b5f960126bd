/*
 * Lists recent actions as rows, each with an avatar and one styled line. The line reads either
 * "name 说：text" when the action has text, or "name 喜欢了这篇" when it does not. appendData swaps in a
 * whole new list. Tapping an avatar opens that user's timeline, found through the ViewHolder
 * stored as the avatar's tag. Each item is expected to carry a user, since the name and avatar are
 * read from it without a check.
 */
package com.belvono.mono.ui.comment.adapter;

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
import com.belvono.mono.model.User;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.view.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MemoryListAdapter extends BaseAdapter implements View.OnClickListener{
    private Context mContext;

    /**
     * Replaced wholesale by appendData. A null list gives zero rows.
     */
    private ArrayList<CommentItem> recentActionList;

    private final int POS_TAG = 0x0d;

    public MemoryListAdapter(Context context) {
        mContext = context;
    }

    public void appendData(ArrayList<CommentItem> items) {
        recentActionList = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return recentActionList != null ? recentActionList.size() : 0;
    }

    @Override
    public CommentItem getItem(int i) {
        return recentActionList != null ? recentActionList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Used only when a row is inflated. Recycled rows reuse the holder from their tag.
        ViewHolder holder = new ViewHolder();

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.memorywall_listview_item_layout,null);
            holder.icon = (ImageView)view.findViewById(R.id.icon);
            holder.userName = (TextView)view.findViewById(R.id.user_name);
            view.setTag(holder);
            // Set once per inflated row. onClick reads the user from whichever holder is tagged at
            // tap time.
            holder.icon.setOnClickListener(this);
        } else {
            holder = (ViewHolder)view.getTag();
        }
        // Re-tagging on each bind keeps the avatar's tag pointing at this row's holder.
        holder.icon.setTag(holder);

        final CommentItem item = getItem(i);
        // The user is stored before the row is drawn, so a tap on the avatar opens this row's
        // user.
        holder.user = item.user;
        if (item != null) {
            // Non-empty text picks the "说：" line, and null or empty text picks the "喜欢了这篇" line.
            // Name and text are escaped before they go into the markup.
            if (item.text != null && item.text.length() > 0) {
                // String.valueOf makes a null name read as "null" instead of reaching htmlEncode
                // as null. A name such as "A&B" is encoded to "A&amp;B" and shows as A&B.
                holder.userName.setText(
                        Html.fromHtml(TextUtils.htmlEncode(String.valueOf(item.user.name))+"<font color=\"#666666\">"+ "<small>" + " 说："+ TextUtils.htmlEncode(item.text) +"</small>"+"</font>"));
            } else {
                holder.userName.setText(
                        Html.fromHtml(TextUtils.htmlEncode(String.valueOf(item.user.name))+"<font color=\"#666666\">"+ "<small>" + " 喜欢了这篇"+"</small>"+"</font>"));
            }
            String headIconUrl = item.user.avatar_url;
            // With no URL the icon is left unchanged.
            if (headIconUrl != null && headIconUrl.length() > 0) {
                Picasso.with(mContext).load(headIconUrl)
                        .transform(new CircleTransform())
                        .into(holder.icon);
            }
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        // The tag holds the holder of the row last bound to this view, so the user opened is the
        // one currently shown.
        ViewHolder holder = (ViewHolder) view.getTag();
        MONORouter.startUserLineActivity(mContext,holder.user);
    }

    public class ViewHolder {
        public ImageView icon;
        public TextView userName;
        public User user;
    }

}
