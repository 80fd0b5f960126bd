/*
 * Binds entities to 88dp square category tiles in a RecyclerView. Each tile shows the category's
 * name, English name and rounded image. setData keeps the caller's list by reference and rebinds
 * everything. onCreateViewHolder computes the tile size that onBindViewHolder reuses for image
 * requests, and getItemId keys items by category id when one exists.
 */
package com.belvono.mono.ui.mod.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.CategoryItem;
import com.belvono.mono.model.Entity;
import com.belvono.mono.ui.tabMono.view.ViewType;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ViewUtil;

import java.util.List;

/**
 * Shows each entity's category as a fixed square tile; entities without a category show an empty tile.
 */
public class CategoryModAdapter extends RecyclerView.Adapter<CategoryModAdapter.CategoryModViewHolder>{
    /**
     * Held by reference; a null list yields zero items and skips binding.
     */
    List<Entity> mEntityList;
    private int groupSize;

    public void setData(List<Entity> entityList) {
        mEntityList = entityList;
        notifyDataSetChanged();
    }

    @Override
    public CategoryModViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.view_item_nest_mod_category, null);
        // Stored in a field because onBindViewHolder passes it as the image target size; a holder
        // is always created before it is bound, so the value is set by then.
        groupSize = ViewUtil.dpToPx(88);
        view.setLayoutParams(new RecyclerView.LayoutParams(groupSize, groupSize));
        return new CategoryModViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryModViewHolder holder, int position) {
        // Holders are recycled, so all three views are cleared first; otherwise an entity with no
        // category or a missing field would show the previous item's text or image.
        holder.name.setText(null);
        holder.nameEnglish.setText(null);
        holder.imageView.setImageDrawable(null);
        if (mEntityList == null) {
            return;
        }

        Entity entity = mEntityList.get(position);
        if (entity == null) {
            return;
        }

        CategoryItem categoryItem = entity.category;
        if (categoryItem == null) {
            return;
        }

        if (!TextUtils.isEmpty(categoryItem.name)) {
            holder.name.setText(categoryItem.name);
        }

        if (!TextUtils.isEmpty(categoryItem.name_en)) {
            holder.nameEnglish.setText(categoryItem.name_en);
        }

        if (!TextUtils.isEmpty(categoryItem.img)) {
            String avatarURL = categoryItem.img;
            // The image is requested at the tile size with corner value 5, so it matches the
            // square set in onCreateViewHolder.
            ImageLoaderHelper.loadRoundRectangleImage(avatarURL, holder.imageView, groupSize, groupSize, 5);
        }

    }

    @Override
    public int getItemCount() {
        return mEntityList == null ? 0 : mEntityList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ViewType.CATEGORY_VIEW;
    }

    @Override
    public long getItemId(int position) {
        if (mEntityList != null && mEntityList.size() > position) {
            Entity entity = mEntityList.get(position);
            if (entity.category != null) {
                return entity.category.id;
            }
        }
        // Falls back to the adapter default, RecyclerView.NO_ID, when the category is null or the
        // position is out of range.
        return super.getItemId(position);
    }

    public class CategoryModViewHolder extends RecyclerView.ViewHolder{

        ImageView imageView;
        TextView name;
        TextView nameEnglish;

        public CategoryModViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.category_image);
            name = (TextView) itemView.findViewById(R.id.category_name);
            nameEnglish = (TextView) itemView.findViewById(R.id.category_en);

        }
    }

}
