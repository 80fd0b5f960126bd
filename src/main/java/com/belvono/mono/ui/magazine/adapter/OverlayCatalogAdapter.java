/*
 * Renders overlay catalog rows: a one-based number, an avatar loaded by Glide with center crop and
 * 5dp rounded corners, a title optionally led by a small try-read icon, and a description. One
 * selected index turns its title yellow, and updateSelectIndex refreshes only the previous and new
 * rows. updateDataList appends items and redraws the whole list.
 */
package com.belvono.mono.ui.magazine.adapter;

import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.belvono.mono.model.span.MgzPayImageSpan;
import com.belvono.mono.ui.magazine.model.OverlayCatalogItem;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class OverlayCatalogAdapter extends RecyclerView.Adapter<OverlayCatalogAdapter.ViewHolder> {

    private List<OverlayCatalogItem> dataList = new ArrayList<>();
    /**
     * -1 means no row is highlighted.
     */
    private int selectIndex = -1;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_magazine_overly_item, parent, false);
        return new OverlayCatalogAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The number comes from the position, not the item: position 0 shows 1.
        holder.indexText.setText(String.valueOf(position + 1));

        final OverlayCatalogItem currentCatalogItem = dataList.get(position);
        // Calling into on the holder's ImageView replaces whatever Glide request a recycled view
        // still had, so an old avatar can't arrive late.
        Glide.with(holder.avatarImage)
                .load(Uri.parse(currentCatalogItem.avatar))
                .transforms(new CenterCrop(), new RoundedCorners(ViewUtil.dpToPx(5)))
                .into(holder.avatarImage);
        if (currentCatalogItem.showTryRead) {
            MgzPayImageSpan tryReadImageSpan =
                    new MgzPayImageSpan(holder.itemView.getContext(), R.drawable.icon_mgz_try_read_small);
            SpannableStringBuilder tryReadSpannableString = new SpannableStringBuilder();
            // Two spaces lead the title: the span below draws the icon over the first, and the
            // second leaves a gap before the text.
            tryReadSpannableString.append("  ").append(currentCatalogItem.title);
            // Exclusive on both ends, so text inserted at the span's edges does not take on the
            // icon.
            tryReadSpannableString.setSpan(tryReadImageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.titleText.setText(tryReadSpannableString);
        } else {
            // Setting plain text also removes the icon span a recycled view may carry from a
            // try-read item.
            holder.titleText.setText(currentCatalogItem.title);
        }
        holder.descText.setText(currentCatalogItem.desc);
        // Color is set in both branches so recycled views don't keep the yellow highlight.
        if (selectIndex == position) {
            int color = ContextCompat.getColor(holder.titleText.getContext(), R.color.explore_yellow);
            holder.titleText.setTextColor(color);
        } else {
            holder.titleText.setTextColor(Color.WHITE);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void updateDataList(List<OverlayCatalogItem> list) {
        // Items are appended, never replaced, and every row is redrawn rather than only the new
        // range.
        this.dataList.addAll(list);
        notifyDataSetChanged();
    }

    public void updateSelectIndex(int index) {
        int lastIndex = selectIndex;
        selectIndex = index;
        notifyItemChanged(lastIndex);
        notifyItemChanged(selectIndex);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView indexText;

        ImageView avatarImage;

        TextView titleText;

        TextView descText;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
