/*
 * Binds a list of IM messages to chat-bubble rows, with the newest message shown at the bottom.
 * The backing list is kept newest-first: addData inserts at index 0, appendData adds at the end
 * and setData replaces the list. Every positional lookup mirrors the index, so display position 0
 * reads the last element. getView picks an outgoing or incoming bubble layout and loads the
 * current user's avatar for sent messages or the stored partner's avatar for received ones. It
 * then fills in text or image content and a relative sent time.
 */
package com.belvono.mono.ui.comment.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.User;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.gallery.ViewPager.PhotoSlideActivity;
import com.belvono.mono.util.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

public class ConversationAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held newest-first. It may be the caller's own list, because setData and the first appendData
     * store the reference instead of copying it.
     */
    private List<Message> mMessageList;
    /**
     * Partner whose avatar is drawn on received messages. getView reads it without a null check,
     * so it must be set through the two-argument constructor before any received message is shown.
     */
    private User user;

    /**
     * Row view types returned by getItemViewType. Their values 0 and 1 must stay below
     * getViewTypeCount (2) for ListView recycling to work.
     */
    public static int SEND_MSG = 0, RECEIVE_MSG = 1;

    public ConversationAdapter(Context context) {
        mContext = context;
    }

    public ConversationAdapter(Context context, User user) {
        mContext = context;
        this.user = user;
    }

    /**
     * Adds messages to the end of the newest-first list, so they appear above the existing rows.
     * On the first call the given list itself becomes the backing list.
     */
    public void appendData(List<Message> list) {
        if (mMessageList == null) {
            mMessageList = list;
        } else {
            mMessageList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setData(List<Message> list) {
        mMessageList = list;
        notifyDataSetChanged();
    }

    /**
     * Inserts a message at index 0, which displays as the last row. A null message is ignored and
     * fires no refresh.
     */
    public void addData(Message msg) {
        if (msg != null) {
            if (mMessageList != null) {
                mMessageList.add(0, msg);
            } else {
                mMessageList = new ArrayList<>();
                mMessageList.add(0, msg);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Removal relies on Message equality as the IM library defines it. Nothing happens when the
     * list has not been created yet.
     */
    public void removeData(Message msg) {
        if (msg != null && mMessageList != null) {
            mMessageList.remove(msg);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return mMessageList != null ? mMessageList.size() : 0;
    }

    @Override
    public Message getItem(int i) {
        // Reverses the index. With 3 messages, position 0 reads element 2 (the oldest) and
        // position 2 reads element 0 (the newest).
        return mMessageList != null ? mMessageList.get(mMessageList.size() - 1 - i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Uses the backing-list index as the id, so every existing item's id shifts by one when
        // addData inserts at the front.
        return (mMessageList.size() - 1 - i);
    }

    public int getItemViewType(int i) {
        // Any direction other than RECEIVE maps to SEND_MSG.
        Message msg = mMessageList.get(mMessageList.size() - 1 - i);
        return msg.getMessageDirection().equals(Message.MessageDirection.RECEIVE) ? RECEIVE_MSG : SEND_MSG;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        final Message msg = mMessageList.get(mMessageList.size() - 1 - i);

        // ListView hands back only a view of the same type, so inflating is needed only when there
        // is no view to reuse.
        if (view == null) {
            if (msg.getMessageDirection().equals(Message.MessageDirection.SEND)) {
                view = View.inflate(mContext, R.layout.chat_item_my_bubble, null);
            } else {
                view = View.inflate(mContext, R.layout.chat_item_other_bubble, null);
            }

            viewHolder = new ViewHolder();
            viewHolder.user_avatar = (ImageView) view.findViewById(R.id.user_avatar);
            viewHolder.talking_content = (TextView) view.findViewById(R.id.talking_content);
            viewHolder.talking_image = (ImageView) view.findViewById(R.id.talking_image);
            viewHolder.time = (TextView) view.findViewById(R.id.time);
            // The holder is stored on the view so that recycled rows skip the findViewById calls.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        AppUserContext userContext = AppUserContext.sharedContext();
        if (msg.getMessageDirection().equals(Message.MessageDirection.SEND)) {
            if (userContext.user().avatar_url != null && userContext.user().avatar_url.length() > 0) {
                // If the remote avatar fails to load, the listener loads the fixed drawable URI
                // into the same ImageView. The other callbacks do nothing.
                ImageLoaderHelper.loadAvatarImage(userContext.user().avatar_url, viewHolder.user_avatar, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        ImageLoaderHelper.loadAvatarImage("drawable://2131230886", viewHolder.user_avatar);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            } else {
                ImageLoaderHelper.loadAvatarImage("drawable://2131230886", viewHolder.user_avatar);
            }
        } else {
            // Received rows use the partner in the user field, not the logged-in user.
            if (user.avatar_url != null && user.avatar_url.length() > 0) {
                ImageLoaderHelper.loadAvatarImage(user.avatar_url, viewHolder.user_avatar, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        ImageLoaderHelper.loadAvatarImage("drawable://2131230886", viewHolder.user_avatar);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            } else {
                ImageLoaderHelper.loadAvatarImage("drawable://2131230886", viewHolder.user_avatar);
            }
        }

        // For content that is neither text nor image, both views keep whatever state the recycled
        // row last gave them.
        MessageContent msgContent = msg.getContent();
        if (msgContent != null) {
            if (msgContent instanceof TextMessage) {
                TextMessage textMessage = (TextMessage) msgContent;
                // Both visibilities are set on every bind because a recycled row may have shown an
                // image before.
                viewHolder.talking_content.setVisibility(View.VISIBLE);
                viewHolder.talking_image.setVisibility(View.GONE);
                viewHolder.talking_content.setText(textMessage.getContent());
                // Long-pressing the text opens a one-item dialog. Choosing the item copies the
                // trimmed text of the pressed view to the clipboard under the label chat.
                viewHolder.talking_content.setOnLongClickListener(v -> {
                    new AlertDialog.Builder(mContext).
                        setItems(new String[]{"复制"}, (dialog, which) -> {
                            ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clipData = ClipData.newPlainText("chat", ((TextView) v).getText().toString().trim());
                            cm.setPrimaryClip(clipData);
                        }).
                        create().show();
                    return true;
                });
            } else if (msgContent instanceof ImageMessage) {
                ImageMessage imageMessage = (ImageMessage) msgContent;
                viewHolder.talking_content.setVisibility(View.GONE);
                viewHolder.talking_image.setVisibility(View.VISIBLE);
                // For the full-size image the local URI is preferred over the remote one, and for
                // the inline preview the thumbnail is preferred over both. For example, with no
                // thumbnail and no local URI, the remote URI serves both purposes.
                Uri gallery = imageMessage.getLocalUri();
                if (gallery == null) {
                    gallery = imageMessage.getRemoteUri();
                }
                Uri thumb = imageMessage.getThumUri();
                if (thumb == null) {
                    thumb = gallery;
                }
                // A URI with no scheme is not passed to the image loader, so the view keeps
                // whatever image the recycled row held.
                if (thumb != null && thumb.getScheme() != null) {
                    ImageLoader.getInstance().displayImage(thumb.toString(), viewHolder.talking_image);
                }
                // Copied into a final variable so the click lambda can capture it. A tap opens the
                // photo viewer on the full-size URI.
                Uri finalGallery = gallery;
                viewHolder.talking_image.setOnClickListener(v -> PhotoSlideActivity.launchGallery(mContext, finalGallery.toString()));
            }
        }

        // The distance is measured against the clock at bind time, so the text changes only when
        // the row is bound again.
        String distance = DateUtil.formatTwoDistance(msg.getSentTime(), System.currentTimeMillis());
        viewHolder.time.setText(distance);

        return view;
    }

    /**
     * Caches the four child views of a bubble row. Both bubble layouts must provide all four ids.
     */
    public static class ViewHolder {
        ImageView user_avatar;
        TextView talking_content;
        ImageView talking_image;
        TextView time;
    }
}
