/*
 * Shows a mixed RecyclerView list of magazine cards, comment rows and a trailing loading or
 * finished footer. Each MagazineExploreItem gets its row type from whichever of footer, comment or
 * magazine is set, checked in that order. onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder dispatches on the holder class to one bind method. dataList only grows by
 * appending pages and footers, or is emptied all at once, and each change is reported with a
 * matching notify call so RecyclerView positions stay in step with the list. Clicks on cards and
 * comments open MagazineActivity.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.belvono.mono.R;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.model.CommentItem;
import com.belvono.mono.model.Magazine;
import com.belvono.mono.model.MagazineCommentItem;
import com.belvono.mono.model.MagazineExploreItem;
import com.belvono.mono.model.MagazineProps;
import com.belvono.mono.model.User;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.magazine.activity.MagazineActivity;
import com.belvono.mono.util.ActivityUtils;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class MagazineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids. An item with none of footer, comment or magazine set falls back to the base
     * class's type, which gets an empty placeholder view.
     */
    public static final int TYPE_MAGAZINE = 2;
    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_FOOTER = 3;
    private List<MagazineExploreItem> dataList = new ArrayList<>();
    /**
     * When true, magazine cards are given a fixed width of 130dp as they are created.
     */
    private boolean isMine;

    public MagazineAdapter(){}
    public MagazineAdapter(boolean mine){
        isMine = mine;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_MAGAZINE) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_magazine_item, parent, false);
            // The width is changed on the inflated layout params before the holder is built; the
            // null check skips this when the view has no params.
            if(isMine){
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if(params!=null){
                    params.width= ViewUtil.dpToPx(130);
                }
            }
            holder = new MagazineViewHolder(view);
        } else if (viewType == TYPE_COMMENT) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_magazine_comment_item, parent, false);
            holder = new CommentViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_magazine_footer_item, parent, false);
            holder = new FooterViewHolder(view);
        } else {
            View emptyView = new View(context);
            holder = new RecyclerView.ViewHolder(emptyView) {
            };
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Out-of-range positions are skipped rather than letting dataList.get throw.
        if (position < 0 || position >= dataList.size()) {
            return;
        }
        MagazineExploreItem item = dataList.get(position);
        // The holder class, fixed at creation from getItemViewType, decides which field of the
        // item is read, so an item must keep the same non-null field it had when its type was
        // computed.
        if (holder instanceof MagazineViewHolder) {
            bindMagazineHolder((MagazineViewHolder)holder, item.magazine);
        } else if (holder instanceof CommentViewHolder) {
            bindCommentHolder((CommentViewHolder)holder, item.comment);
        } else if (holder instanceof FooterViewHolder) {
            bindFooterHolder((FooterViewHolder)holder, item.footer);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= 0 && position < dataList.size()) {
            MagazineExploreItem item = dataList.get(position);
            // Footer wins over comment and comment over magazine, so an item with several fields
            // set is drawn by the first match.
            if (item.footer != null) {
                return TYPE_FOOTER;
            }
            if (item.comment != null) {
                return TYPE_COMMENT;
            }
            if (item.magazine != null) {
                return TYPE_MAGAZINE;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Appends one footer at the end: true shows the spinner, false the finished marker. No
     * existing footer is checked for, so two calls in a row add two footers.
     */
    public void addFooter(boolean isLoading) {
        int position = dataList.size();
        MagazineExploreItem.Footer flag = isLoading ? MagazineExploreItem.Footer.TYPE_LOADING : MagazineExploreItem.Footer.TYPE_FINISH;
        MagazineExploreItem item = new MagazineExploreItem(flag);
        dataList.add(item);
        notifyItemRangeInserted(position, 1);
    }

    /**
     * Removes the last item only when it is a footer; an empty list or a last item that is not a
     * footer leaves everything unchanged.
     */
    public void removeFooter() {
        int size = dataList.size();
        if (size <= 0) {
            return;
        }
        int position = size - 1;
        MagazineExploreItem item = dataList.get(position);
        if (item.footer == null) {
            return;
        }
        dataList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Appends a page after the current items, and a null or empty page does nothing. Items are not
     * deduplicated, and if a footer is still last the new items land after it, so the footer must
     * be removed first for it to stay at the end.
     */
    public void updateDataList(List<MagazineExploreItem> itemList) {
        if (itemList == null || itemList.isEmpty()) {
            return;
        }
        int position = dataList.size();
        dataList.addAll(itemList);
        // Example: with 10 items and a page of 5, the insert is reported for positions 10 through
        // 14.
        notifyItemRangeInserted(position, itemList.size());
    }

    /**
     * Returns null instead of throwing for positions outside the list.
     */
    public MagazineExploreItem getItem(int position) {
        if (position >= 0 && position < dataList.size()) {
            return dataList.get(position);
        }
        return null;
    }

    /**
     * An already empty list is left alone, skipping a needless full redraw.
     */
    public void clear() {
        if (dataList.size() <= 0) {
            return;
        }
        dataList.clear();
        notifyDataSetChanged();
    }

    /**
     * When magazine_props is null the title and the click listener are set, and the other texts
     * and the cover are cleared.
     */
    private void bindMagazineHolder(MagazineViewHolder holder, Magazine magazine) {
        // The title is set in both branches below; magazine itself must be non-null, which holds
        // for rows typed TYPE_MAGAZINE since that type requires item.magazine.
        holder.descText.setText(magazine.title);
        MagazineProps magazine_props = magazine.magazine_props;
        if (magazine_props != null) {
            if(TextUtils.isEmpty(magazine_props.label)){
                holder.labelText.setVisibility(View.GONE);
            }else {
                holder.labelText.setText(magazine_props.label);
                holder.labelText.setVisibility(View.VISIBLE);
            }
            holder.serialText.setText(magazine_props.serial);
            holder.nameText.setText(magazine_props.group_name);
            if (TextUtils.isEmpty(magazine_props.cover_url)) {
                // Resource id 0 removes the image so a recycled card does not keep an older cover.
                holder.background.setImageResource(0);
            } else {
                // The cover is center-cropped first and then rounded with 5dp corners, so the
                // rounding follows the cropped frame.
                Glide.with(holder.background).load(Uri.parse(magazine_props.cover_url)).transforms(new CenterCrop(), new RoundedCorners(ViewUtil.dpToPx(5))).into(holder.background);
            }
            // The custom typeface is applied only while the system-font setting is off.
            if (!AppMiscPreference.sharedContext().getSettingUseSystemFont()) {
                holder.labelText.setTypeface(MONOApplication.getInstance().mYouH_508);
                holder.serialText.setTypeface(MONOApplication.getInstance().mYouH_508);
                holder.nameText.setTypeface(MONOApplication.getInstance().mYouH_508);
                holder.descText.setTypeface(MONOApplication.getInstance().mYouH_508);
            }
            // Example: content_num 12 and category "X" give "共12篇内容 / X"; with content_num 0 only
            // the category is shown.
            StringBuilder summary = new StringBuilder();
            int contentNum = magazine.content_num;
            if (contentNum > 0) {
                summary.append("共").append(contentNum).append("篇内容").append(" / ");
            }
            summary.append(magazine_props.category);
            holder.summaryText.setText(summary);
        } else {
            // Resets the texts and cover so a recycled card does not show the previous magazine's
            // details; descText was already set above.
            holder.labelText.setVisibility(View.GONE);
            holder.serialText.setText(null);
            holder.nameText.setText(null);
            holder.summaryText.setText(null);
            // Glide's clear cancels any pending load into this view and releases the image it
            // shows.
            Glide.with(holder.background).clear(holder.background);
        }

        // The listener captures this magazine's id, so it is replaced on every bind of a recycled
        // holder.
        holder.itemView.setOnClickListener(v -> MagazineActivity.startMagazineActivity(this.getActivity(v), magazine.id));
    }

    private void bindCommentHolder(CommentViewHolder holder, MagazineCommentItem item) {
        // Each of the four states sets all three separators and the background, so a recycled row
        // never keeps another state's look. Header and full show the header group, header and
        // content keep the content divider, and footer hides all three. A null state throws
        // NullPointerException in the switch.
        switch (item.state) {
            case STATE_HEADER: {
                holder.headerGroup.setVisibility(View.VISIBLE);
                holder.headerDivider.setVisibility(View.VISIBLE);
                holder.contentDivider.setVisibility(View.VISIBLE);
                holder.itemView.setBackgroundResource(R.drawable.shape_white_mgz_header);
                break;
            }
            case STATE_FOOTER: {
                holder.headerGroup.setVisibility(View.GONE);
                holder.headerDivider.setVisibility(View.GONE);
                holder.contentDivider.setVisibility(View.GONE);
                holder.itemView.setBackgroundResource(R.drawable.shape_white_mgz_footer);
                break;
            }
            case STATE_CONTENT: {
                holder.headerGroup.setVisibility(View.GONE);
                holder.headerDivider.setVisibility(View.GONE);
                holder.contentDivider.setVisibility(View.VISIBLE);
                holder.itemView.setBackgroundResource(R.color.white);
                break;
            }
            case STATE_FULL: {
                holder.headerGroup.setVisibility(View.VISIBLE);
                holder.headerDivider.setVisibility(View.VISIBLE);
                holder.contentDivider.setVisibility(View.GONE);
                holder.itemView.setBackgroundResource(R.drawable.shape_white_round_rectangle);
                break;
            }
        }
        CommentItem commentItem = item.comment;
        // Without a comment, only the state styling above is applied.
        if (commentItem == null) {
            return;
        }
        holder.avatarView.setOnClickListener(v -> MONORouter.startUserLineActivity(v.getContext(), commentItem.user));
        holder.itemView.setOnClickListener(v -> MagazineActivity.startMagazineActivity(ActivityUtils.getActivity(v.getContext()), commentItem.magazine_id));

        User user = commentItem.user;
        // The avatar is loaded with a corner value of 3 when a URL exists; otherwise the image is
        // cleared so a recycled row drops the old avatar.
        if (user != null && !TextUtils.isEmpty(user.avatar_url)) {
            ImageLoaderHelper.loadRoundRectangleImageWithUrl(user.avatar_url, holder.avatarView, 3);
        } else {
            holder.avatarView.setImageResource(0);
        }
        holder.commentContentText.setText(commentItem.text);

        // Builds the title as name, space, "评论 『magazine』", with the name coloured #16A5AF and the
        // rest black. Example: name "ab" and magazine "M" give "ab 评论 『M』", with the first two
        // characters coloured; with no name the whole text is black.
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (user != null && !TextUtils.isEmpty(user.name)) {
            sb.append(user.name);
            ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#16A5AF"));
            sb.setSpan(fcs, 0, sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            sb.append(" ");
        }
        // start marks where the black span begins: right after the name and its trailing space, or
        // 0 when there is no name.
        int start = sb.length();
        String magazineName = commentItem.magazine_name;
        if (!TextUtils.isEmpty(magazineName)) {
            sb.append("评论 ").append("『").append(magazineName).append("』");
            ForegroundColorSpan fcs = new ForegroundColorSpan(Color.BLACK);
            sb.setSpan(fcs, start, sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        holder.commentTitleText.setText(sb);
    }

    /**
     * A flag other than the two handled here leaves the footer as it was.
     */
    private void bindFooterHolder(FooterViewHolder holder, MagazineExploreItem.Footer flag) {
        if (flag == MagazineExploreItem.Footer.TYPE_LOADING) {
            holder.loadingDoneView.setVisibility(View.GONE);
            holder.loadingView.setVisibility(View.VISIBLE);
            // The background is set on every loading bind and then started, since an
            // AnimationDrawable does not play until start is called.
            holder.loadingView.setBackgroundResource(R.drawable.mono_refresh_loading_black);
            Drawable backgroundDrawable = holder.loadingView.getBackground();
            if (backgroundDrawable instanceof AnimationDrawable) {
                ((AnimationDrawable) backgroundDrawable).start();
            }
        } else if (flag == MagazineExploreItem.Footer.TYPE_FINISH) {
            holder.loadingDoneView.setVisibility(View.VISIBLE);
            holder.loadingView.setVisibility(View.GONE);
            // On finish the animation is stopped and the background removed, so a holder later
            // reused for a loading footer sets it up again.
            Drawable backgroundDrawable = holder.loadingView.getBackground();
            if (backgroundDrawable instanceof AnimationDrawable) {
                ((AnimationDrawable) backgroundDrawable).stop();
                holder.loadingView.setBackgroundResource(0);
            }
        }
    }

    /**
     * Fields are filled by ButterKnife.bind through the binding class. The constructor reads
     * isUseSystemFont from the application object, while bindMagazineHolder reads the preference.
     */
    static class MagazineViewHolder extends RecyclerView.ViewHolder {
        ImageView background;
        TextView labelText;
        TextView serialText;
        TextView nameText;
        TextView descText;
        TextView summaryText;

        public MagazineViewHolder(View itemView) {
            super(itemView);
            // bind must run before any field is used, because it is what fills them from the row
            // view.
            ButterKnife.bind(this, itemView);
            if (!MONOApplication.getInstance().isUseSystemFont) {
                labelText.setTypeface(MONOApplication.getInstance().mYouH_508);
            }
        }
    }

    static class CommentViewHolder extends RecyclerView.ViewHolder {
        View headerGroup;
        View headerDivider;
        View contentDivider;
        ImageView avatarView;
        TextView commentTitleText;
        TextView commentContentText;

        public CommentViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        ImageView loadingView;
        View loadingDoneView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    // Walks up the context wrappers to find the hosting activity.
    private Activity getActivity(View view) {
        Context context = view.getContext();
        // Returns the first Activity found while unwrapping, or null once the chain reaches a
        // context that is not a ContextWrapper; that null is then passed on to
        // startMagazineActivity.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

}
