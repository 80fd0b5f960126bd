/*
 * Supplies the feedback ListView with chat messages and draws each one as a received or a sent
 * bubble. The activity replaces the whole list for the first page, inserts older pages at the
 * front, and appends each sent message at the end, calling notifyDataSetChanged after every
 * change. getView reuses rows through a ViewHolder and fills in the time, the text with clickable
 * links, an optional tappable image, and an avatar.
 */
package com.belvono.mono.ui.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.FeedbackChat;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.common.view.LinkTextView;
import com.belvono.mono.ui.gallery.ViewPager.PhotoSlideActivity;
import com.belvono.mono.util.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FeedbackMessagesAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount works before any data arrives. updateMessages then stores the
     * caller's list itself, so later inserts change that list.
     */
    private List<FeedbackChat> messages;
    private Context              mContext;

    public FeedbackMessagesAdapter(Context context) {
        this.messages = new ArrayList<>();
        this.mContext = context;
    }

    public void updateMessages(List<FeedbackChat> messages) {
        if (messages == null) {
            return;
        }
        this.messages = messages;
        notifyDataSetChanged();
    }

    /**
     * Older messages are inserted at index 0 in the order given, ahead of those already shown.
     */
    public void appendMoreMessage(List<FeedbackChat> moreMessages) {
        if (moreMessages == null) {
            return;
        }
        this.messages.addAll(0, moreMessages);
        notifyDataSetChanged();
    }

    public void appendMessage(FeedbackChat message) {
        messages.add(message);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two row types, 0 for received and 1 for sent, so ListView only hands back a recycled
        // view from the matching layout; getView relies on this when it reuses the holder.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        FeedbackChat message = messages.get(position);
        return message.isFromServer() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup group) {
        FeedbackChat item = messages.get(position);

        ViewHolder holder = null;
        // Inflated with a null parent, so the layout params on the row's root in XML are not
        // applied.
        if (convertView == null) {
            if (item.isFromServer()) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.feedback_received_message_layout, null);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.feedback_sent_message_layout, null);
            }

            holder = new ViewHolder();
            holder.timeTextView = convertView.findViewById(R.id.timeTextView);
            holder.messageTextView = convertView.findViewById(R.id.text);
            holder.avatarImageView = convertView.findViewById(R.id.avatar);
            holder.messageImageView = convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String timeString = DateUtil
                .formatTwoDistance(item.create_time * 1000L,
                        System.currentTimeMillis());
        holder.timeTextView.setText(timeString);

        if (item.text != null && item.text.length() > 0) {
            // Text with links gets the replacement text and a link movement method, so taps on
            // links are handled; other text is set as it is.
            if (item.hasLink()) {
                holder.messageTextView.setText(item.getReplacementText(mContext));
                holder.messageTextView
                        .setLinksClickable(true);
                holder.messageTextView
                        .setMovementMethod(LinkTextView.LocalLinkMovementMethod
                                .getInstance());
                holder.messageTextView.invalidate();
            } else {
                holder.messageTextView.setText(item.text);
            }
            holder.messageTextView.setVisibility(View.VISIBLE);
        } else {
            holder.messageTextView.setVisibility(View.GONE);
        }

        // Tapping the image opens it in the photo gallery. Rows without an image hide the view, so
        // a recycled row does not show an old picture.
        if (item.img != null && item.img.length() > 0) {
            ImageLoader.getInstance().displayImage(item.img,
                    holder.messageImageView);
            holder.messageImageView.setOnClickListener(v -> PhotoSlideActivity.launchGallery(mContext, item.img));
            holder.messageImageView.setVisibility(View.VISIBLE);
        } else {
            holder.messageImageView.setVisibility(View.GONE);
        }

        // Received rows show a fixed app icon; sent rows load the signed-in user's avatar.
        if (item.isFromServer()) {
            holder.avatarImageView.setImageResource(R.drawable.icon_76);
        } else {
            ImageLoaderHelper.loadAvatarImage(AppUserContext.sharedContext()
                    .user().avatar_url, holder.avatarImageView);
        }

        convertView.invalidate();

        return convertView;
    }

    public static class ViewHolder {
        public TextView    timeTextView;
        public TextView messageTextView;
        public ImageView avatarImageView, messageImageView;
    }

}
