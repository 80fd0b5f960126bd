/*
 * Fills a list of phone contacts split into two sticky-header sections: contacts linked to an app
 * user show name, avatar and a follow toggle, and the rest show an initial and an invite button.
 * setContactBeans stores the full list, searchByKeyWords filters it on a background thread into
 * the shown list, and resetData restores the full list. Tags on the row and on the button carry
 * the User or ContactBean that onClick acts on, opening the user's page or an SMS invite.
 * getHeaderId assigns each row section 0 or 1, and onBindHeaderViewHolder turns that id into the
 * header text.
 */
package com.belvono.mono.ui.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.ContactBean;
import com.belvono.mono.model.User;
import com.belvono.mono.model.request.FollowUserIds;
import com.belvono.mono.ui.tabMono.activity.UserLineActivity;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.TextUtil;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MonoFriendAdapter extends RecyclerView.Adapter<MonoFriendAdapter.ViewHolder> implements StickyRecyclerHeadersAdapter<MonoFriendAdapter.ViewHeaderHolder>, View.OnClickListener {

    /**
     * Rows currently shown; either the same list as mAllContactBeans or the latest search result.
     */
    private List<ContactBean> mContactBeans;

    /**
     * Unfiltered list that every search runs over.
     */
    private List<ContactBean> mAllContactBeans;

    /**
     * Pending search, kept so a newer search or resetData can cancel it.
     */
    private Subscription mSearchSubscription;

    public void setContactBeans(List<ContactBean> contactBeans) {
        // Both fields point to the same list, so the shown rows start unfiltered.
        this.mContactBeans = contactBeans;
        this.mAllContactBeans = contactBeans;

        notifyDataSetChanged();
    }

    public void searchByKeyWords(String keyWords) {
        // Cancelling the earlier search stops its result from replacing a newer one if it finishes
        // later.
        if (mSearchSubscription != null) {
            mSearchSubscription.unsubscribe();
        }
        if (mAllContactBeans != null) {
            // Lowercasing the keyword and each field makes the match case-insensitive; an empty
            // keyword matches every non-null contact.
            final String lowerKeyWords = keyWords.toLowerCase();
            mSearchSubscription = Observable.from(mAllContactBeans)
                    .subscribeOn(Schedulers.computation())
                    .filter(contactBean -> {
                        // A contact matches when its name or its number contains the keyword, so
                        // typing digits also finds contacts by number.
                        return contactBean != null &&
                                (contactBean.contactName.toLowerCase().contains(lowerKeyWords) ||
                                        contactBean.contactNumber.toLowerCase().contains(lowerKeyWords));
                    })
                    .toList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(contactBeans -> {
                        // Results arrive on the main thread, so the list swap and
                        // notifyDataSetChanged happen there.
                        mContactBeans = contactBeans;

                        notifyDataSetChanged();
                    }, throwable -> {
                    });
        }
    }

    public void resetData() {
        // Cancelling first keeps a search still in flight from replacing the restored full list.
        if (mSearchSubscription != null) {
            mSearchSubscription.unsubscribe();
        }
        mContactBeans = mAllContactBeans;

        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.view_item_mono_friend, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ContactBean contactBean = mContactBeans.get(position);
        if (contactBean == null) {
            return;
        }

        User user = contactBean.user;
        String contactName = contactBean.contactName;

        // Rows are reused, so each branch sets the visibility, text, image, tag and listener of
        // every view it touches to undo what the other branch left behind.
        if (user != null) {
            // The row tag makes onClick open this user's page; the button tag is cleared because
            // the button gets its own listener below.
            holder.itemView.setTag(user);
            holder.followUserButton.setTag(null);

            holder.itemView.setOnClickListener(this);

            // reset status
            holder.noNameText.setVisibility(View.GONE);
            holder.inviteName.setVisibility(View.GONE);
            holder.contactName.setVisibility(View.VISIBLE);
            holder.friendMonoName.setVisibility(View.VISIBLE);

            // set data
            holder.contactName.setText(contactName);
            holder.friendMonoName.setText(user.name);
            ImageLoaderHelper.loadAvatarImage(user.avatar_url, holder.friendAvatar);
            // is_followed == 1 shows the unfollow icon, any other value the follow icon.
            holder.followUserButton.setImageResource(
                    user.is_followed == 1 ? R.drawable.icon_friend_unfollow : R.drawable.icon_friend_follow);

            // Click Listener
            holder.followUserButton.setOnClickListener(view -> {
                FollowUserIds followUserIds = new FollowUserIds();

                List<String> ids = new ArrayList<>();
                ids.add(user.user_id);

                followUserIds.target_ids = ids;

                // The endpoint is picked from the state at tap time, so a followed user is
                // unfollowed and an unfollowed one followed.
                String urlPath = user.is_followed == 1 ? "people/unfollow/" : "people/follow/";

                ApiClient.init().followUser(urlPath, followUserIds)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(code -> {
                            if (code.isSuccess()) {
                                // The flag flips only on success: Math.abs(1 - 1) = 0 and
                                // Math.abs(0 - 1) = 1, then the icon is redrawn from the new
                                // value; on failure the state is left as it was and only logged.
                                user.is_followed = Math.abs(user.is_followed - 1);
                                holder.followUserButton.setImageResource(
                                        user.is_followed == 1 ? R.drawable.icon_friend_unfollow : R.drawable.icon_friend_follow);

                            }
                        }, new ErrorHandlerProxy(throwable -> Log.e("user_line", "followUser: failure")));
            });
        } else {
            holder.inviteName.setVisibility(View.VISIBLE);
            holder.noNameText.setVisibility(View.VISIBLE);
            holder.contactName.setVisibility(View.GONE);
            holder.friendMonoName.setVisibility(View.GONE);

            holder.inviteName.setText(contactName);
            // The bubble shows the first character of the name, replaced by '#' when
            // TextUtil.isNumeric accepts it; an empty or null name gives an empty bubble.
            if (!TextUtils.isEmpty(contactName)) {
                String firstWord = contactName.substring(0, 1);
                if (TextUtil.isNumeric(firstWord)) {
                    firstWord = "#";
                }
                holder.noNameText.setText(firstWord);
            } else {
                holder.noNameText.setText("");
            }
            holder.friendAvatar.setImageResource(R.drawable.shape_gray_circle);
            holder.followUserButton.setImageResource(R.drawable.icon_friend_invite);
            // A null row tag makes onClick ignore taps on the row even if a listener from an
            // earlier user bind is still attached; the button carries the contact for the SMS
            // invite instead.
            holder.itemView.setTag(null);
            holder.followUserButton.setTag(contactBean);
            holder.followUserButton.setOnClickListener(this);
        }
    }

    @Override
    public int getItemCount() {
        // A null list, as before setContactBeans, counts as zero rows.
        return mContactBeans == null ? 0 : mContactBeans.size();
    }

    @Override
    public void onClick(View view) {
        // Tags set in onBindViewHolder decide the action: a ContactBean from the invite button
        // opens an SMS draft to its number, a User from the row opens that user's page, and null
        // does nothing.
        Object tag = view.getTag();
        if (tag == null) {
            return;
        }

        Context context = view.getContext();
        if (tag instanceof ContactBean) {
            ContactBean contactBean = (ContactBean) tag;

            // The smsto: URI sets the contact's number as recipient, and the sms_body extra
            // pre-fills the message text.
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + contactBean.contactNumber));
            sendIntent.putExtra("sms_body", "分享一个很好玩的应用给你，应用名字叫MONO，用有趣的方式看世界，每天都有不同的好玩话题，加入MONO跟我一起来玩吧。https://app.example/app_download");
            context.startActivity(sendIntent);

        } else if (tag instanceof User) {
            User user = (User) tag;

            UserLineActivity.launchUserLine(context, user);
        }
    }

    @Override
    public long getHeaderId(int position) {
        // Joined contacts get header id 0 and the others 1, and adjacent rows with equal ids share
        // one sticky header; -1 stands for an empty list or a null entry.
        if (mContactBeans != null && mContactBeans.size() > 0) {
            ContactBean contactBean = mContactBeans.get(position);
            if (contactBean != null) {
                return contactBean.hasJoinedMONO ? 0 : 1;
            }
        }

        return -1;
    }

    @Override
    public ViewHeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = View.inflate(parent.getContext(), R.layout.view_item_sticky_header, null);
        return new ViewHeaderHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(ViewHeaderHolder holder, int position) {
        long headerId = getHeaderId(position);
        // The -1 case hides the header and clears its text so no stale title shows on a reused
        // header view.
        if (headerId == -1) {
            holder.headerTitle.setText("");

            holder.itemView.setVisibility(View.GONE);
            return;
        }

        // The header is stretched to the full screen width while its height follows its content.
        LinearLayoutCompat.LayoutParams linearParams = new LinearLayoutCompat.LayoutParams(Resources.getSystem().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.itemView.setLayoutParams(linearParams);
        holder.itemView.setVisibility(View.VISIBLE);

        // Id 0 gets the joined-section title, id 1 the invite-section title.
        if (headerId == 0) {
            holder.headerTitle.setText("已加入MONO");
        } else if (headerId == 1) {
            holder.headerTitle.setText("邀请来MONO");
        }
    }

    /**
     * Header holder whose single title view is looked up directly by id.
     */
    class ViewHeaderHolder extends RecyclerView.ViewHolder {

        TextView headerTitle;

        ViewHeaderHolder(View itemView) {
            super(itemView);

            headerTitle = (TextView) itemView.findViewById(R.id.header_title);
        }
    }

    /**
     * ButterKnife.bind in the constructor fills these annotated fields through
     * MonoFriendAdapter$ViewHolder_ViewBinding.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.friend_avatar)
        GifImageView friendAvatar;

        @BindView(R.id.friend_mono_name)
        TextView friendMonoName;

        @BindView(R.id.contact_name)
        TextView contactName;

        @BindView(R.id.btn_follow_user)
        ImageView followUserButton;

        @BindView(R.id.no_name_text)
        TextView noNameText;

        @BindView(R.id.invite_name)
        TextView inviteName;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
