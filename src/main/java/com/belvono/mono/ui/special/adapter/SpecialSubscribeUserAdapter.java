/*
 * Backs a ListView with a growing list of User rows. appendData grows the shared list and calls
 * notifyDataSetChanged, which makes the list ask getCount and getView again. getView reuses
 * recycled rows through a ViewHolder kept in the view's tag, then rebinds the avatar, name,
 * description and click target for the user at that position.
 */
package com.belvono.mono.ui.special.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.User;
import com.belvono.mono.ui.common.view.CircleTransform;
import com.belvono.mono.ui.tabMono.activity.UserLineActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Recent subscribers of a special, one row each with round avatar, name and self description.
 * Tapping a row opens that user's line.
 */
public class SpecialSubscribeUserAdapter extends BaseAdapter {

    /**
     * Null until the first non-null append. The first list passed in is stored as the same object,
     * and later appends add into it, so the caller's list grows too.
     */
    private ArrayList<User> users;
    private Activity mActivity;

    public SpecialSubscribeUserAdapter(Activity activity) {
        mActivity = activity;
    }

    /**
     * A null list is ignored; otherwise the users are added after the ones already shown.
     */
    public void appendData(ArrayList<User> users) {
        if (users != null) {
            if (this.users != null) {
                this.users.addAll(users);
            } else {
                this.users = users;
            }

            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // With no data yet the list reports zero rows.
        return users != null ? users.size() : 0;
    }

    @Override
    public User getItem(int i) {
        return users != null ? users.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        if (convertView == null) {
            // Only a freshly inflated row looks up its child views. A reused row gets them from
            // the holder in its tag, which spares the findViewById calls.
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.mono_listview_item_layout, null);
            holder = new ViewHolder();
            holder.mAvatarView = (ImageView) convertView.findViewById(R.id.icon);
            holder.mDescView = (TextView) convertView.findViewById(R.id.desc);
            holder.mNameView = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final User user = getItem(i);
        // A recycled row may still have a pending avatar load for an earlier user. When this user
        // has no URL, that request is cancelled and the image cleared, so the old avatar does not
        // appear on this row.
        if (user.avatar_url != null && user.avatar_url.length() > 0) {
            Picasso.with(mActivity)
                    .load(user.avatar_url)
                    .transform(new CircleTransform())
                    .into(holder.mAvatarView);
        } else {
            Picasso.with(mActivity).cancelRequest(holder.mAvatarView);
            holder.mAvatarView.setImageDrawable(null);
        }
        holder.mNameView.setText(user.name);
        holder.mDescView.setText(user.self_description);

        // A new listener is set on every bind so that a recycled row opens the user it shows now,
        // not the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserLineActivity.launchUserLine(mActivity, user);
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        ImageView mAvatarView;
        TextView mDescView;
        TextView mNameView;
    }
}
