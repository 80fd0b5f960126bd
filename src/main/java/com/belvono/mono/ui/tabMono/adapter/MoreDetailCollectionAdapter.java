/*
 * Shows a paged list of collection cards, each with a cover image half as tall as the screen is
 * wide, a square logo, a title and a content count. Tapping a card opens that collection's content
 * screen. setData keeps the first list it receives and appends each later page to it, then redraws
 * every row. onBindViewHolder fills a row only for collection entities and clears every field of
 * any other entity, so a recycled row never keeps stale content.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.Collection;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.ui.tabMono.activity.CollectionContentActivity;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ViewUtil;

import java.util.List;
import java.util.Locale;

public class MoreDetailCollectionAdapter extends RecyclerView.Adapter<MoreDetailCollectionAdapter.DetailCollectionViewHolder> {
    /**
     * Null until the first setData call, and getItemCount reports 0 while it is null. After that
     * first call it is the same list object the caller passed in.
     */
    List<Entity> mEntityList;

    /**
     * The first call stores the list and later calls append to it, so pages accumulate in order.
     * notifyDataSetChanged redraws all rows rather than only the appended range.
     */
    public void setData(List<Entity> entityList) {
        if (this.mEntityList == null) {
            this.mEntityList = entityList;
        } else {
            this.mEntityList.addAll(entityList);
        }

        notifyDataSetChanged();
    }

    @Override
    public DetailCollectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent. The cover frame's layout params are replaced on
        // every bind.
        View contentView = View.inflate(parent.getContext(), R.layout.view_item_collect_recommend, null);
        return new DetailCollectionViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(DetailCollectionViewHolder holder, int position) {
        if (mEntityList == null) {
            return;
        }

        Entity entity = mEntityList.get(position);
        if (entity == null) {
            return;
        }

        // The cover size comes from the device's full screen width, not from the parent's width.
        // For example, 1080 px wide gives a 540 px tall cover, and integer division turns 1081
        // into 540 as well.
        final int coverWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        final int coverHeight = coverWidth / 2;
        holder.coverFrame.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, coverHeight));

        // Only collection entities get their text, images and click handler set. Other entity
        // types get them cleared, so a recycled holder does not keep the previous row's content.
        if (entity.isCollection()) {
            final Collection collection = entity.collection;

            // The logo is cropped to a 105 dp square.
            final int thumbSize = ViewUtil.dpToPx(105);
            ImageLoaderHelper.displayCropImageBySize(collection.logo_url, thumbSize, thumbSize, holder.logoImageView);
            holder.recommendTitleTextView.setText(collection.title);

            final int contentNum = collection.content_num;
            // A content_num of 12 produces "共12篇内容". Locale.CHINA fixes the digit formatting
            // whatever the device locale is.
            final String numberText = String.format(Locale.CHINA, "共%d篇内容", contentNum);
            holder.recommendNumTextView.setText(numberText);

            // 设置封面图
            if (collection.banner_img_url_thumb != null && !TextUtils.isEmpty(collection.banner_img_url_thumb.raw)) {
                // The cover source is chosen in priority order: banner thumb, then banner URL,
                // then the general thumb. An ImageSubject is used only when its raw URL is
                // non-empty.
                collection.banner_img_url_thumb.displayImageBySize(holder.recommendImageView, coverWidth, coverHeight);

            } else if (!TextUtils.isEmpty(collection.banner_img_url)) {
                ImageLoaderHelper.displayCropImageBySize(collection.banner_img_url, coverWidth,
                        coverHeight, holder.recommendImageView);

            } else if (collection.thumb != null && !TextUtils.isEmpty(collection.thumb.raw)) {
                collection.thumb.displayImageBySize(holder.recommendImageView, coverWidth, coverHeight);

            } else {
                // With no usable cover source the image is cleared, so a recycled row does not
                // show the previous card's cover.
                holder.recommendImageView.setImageDrawable(null);
            }

            // The click listener is reset on every bind and captures this row's collection. It
            // passes the collection id and -1 to the launcher.
            holder.itemView.setOnClickListener(
                    v -> CollectionContentActivity.launchCollectionContentActivity(v.getContext(), collection.id, -1));
        } else {
            holder.logoImageView.setImageDrawable(null);
            holder.recommendTitleTextView.setText(null);
            holder.recommendNumTextView.setText(null);
            holder.recommendImageView.setImageDrawable(null);
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return mEntityList == null ? 0 : mEntityList.size();
    }

    /**
     * Looks up the five row views once per inflated row, so binding does not search the view tree
     * again.
     */
    public class DetailCollectionViewHolder extends RecyclerView.ViewHolder {
        FrameLayout coverFrame;
        ImageView logoImageView;
        TextView recommendNumTextView;
        ImageView recommendImageView;
        TextView recommendTitleTextView;

        public DetailCollectionViewHolder(View view) {
            super(view);
            coverFrame = view.findViewById(R.id.cover_frame);
            logoImageView = view.findViewById(R.id.collection_image);
            recommendNumTextView = view.findViewById(R.id.recommend_text);
            recommendImageView = view.findViewById(R.id.recommend_image);
            recommendTitleTextView = view.findViewById(R.id.collection_title);
        }
    }
}
