/*
 * Binds entities to 2:1 collection tiles in a RecyclerView, each showing a rounded banner image or
 * the collection title. setData replaces the list and rebinds everything. onCreateViewHolder fixes
 * the tile size and mask, and onBindViewHolder then uses that size for image requests. getItemId
 * keys items by collection id when one is present.
 */
package com.belvono.mono.ui.mod.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.Collection;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.ui.tabMono.view.ViewType;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ViewUtil;

import java.util.List;

public class CollectionModAdapter extends RecyclerView.Adapter<CollectionModAdapter.CategoryModViewHolder>{
    List<Entity> mEntityList;
    private int collectionSize;

    public void setData(List<Entity> entityList) {
        mEntityList = entityList;
        notifyDataSetChanged();
    }

    @Override
    public CategoryModViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.view_item_nest_mod_collection, null);
        // Base unit for the tile: the width is twice this and the height once, so if dpToPx(100)
        // yields 300, the tile is 600 by 300 pixels and images are requested at that size.
        collectionSize = ViewUtil.dpToPx(100);
        View bg_mask = view.findViewById(R.id.bg_mask);
        // The rounded mask is applied once per created view, not on each bind.
        bg_mask.setBackgroundResource(R.drawable.shape_round_mask_20);
        view.setLayoutParams(new RecyclerView.LayoutParams(collectionSize * 2, collectionSize));
        return new CategoryModViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryModViewHolder holder, int position) {
        if (mEntityList == null) {
            return;
        }

        Entity entity = mEntityList.get(position);
        if (entity == null) {
            return;
        }

        Collection collection = entity.collection;
        if (collection == null) {
            return;
        }

        // The title is always set, empty when missing, because the fallbacks below may make it
        // visible.
        if (!TextUtils.isEmpty(collection.title)) {
            holder.name.setText(collection.title);
        } else {
            holder.name.setText("");
        }

        // Image sources are tried in order: banner thumbnail, full banner URL, then collection
        // thumbnail. With either banner source the title is hidden; with the thumbnail, or with no
        // image at all, the title stays visible.
        if (collection.banner_img_url_thumb != null && !TextUtils.isEmpty(collection.banner_img_url_thumb.raw)) {
            holder.name.setVisibility(View.GONE);
            ImageSubject image = collection.banner_img_url_thumb;
            image.displayRoundImageBySize(holder.imageView, 2 * collectionSize, collectionSize, 5);
        } else if (!TextUtils.isEmpty(collection.banner_img_url)) {
            holder.name.setVisibility(View.GONE);
            String avatarURL = collection.banner_img_url;
            ImageLoaderHelper.loadRoundRectangleImage(avatarURL, holder.imageView, 2 * collectionSize, collectionSize, 5);
        } else if (collection.thumb != null && !TextUtils.isEmpty(collection.thumb.raw)) {
            holder.name.setVisibility(View.VISIBLE);
            ImageSubject image = collection.thumb;
            image.displayRoundImageBySize(holder.imageView, 2 * collectionSize, collectionSize, 5);
        } else {
            holder.name.setVisibility(View.VISIBLE);
            holder.imageView.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return mEntityList == null ? 0 : mEntityList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ViewType.COLLECTION_VIEW;
    }

    @Override
    public long getItemId(int position) {
        if (mEntityList != null && mEntityList.size() > position) {
            Entity entity = mEntityList.get(position);
            if (entity.collection != null) {
                return entity.collection.id;
            }
        }
        // Returns the adapter default, RecyclerView.NO_ID, when the collection is null or the
        // position is out of range.
        return super.getItemId(position);
    }

    public class CategoryModViewHolder extends RecyclerView.ViewHolder{

        TextView name;
        ImageView imageView;

        public CategoryModViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.collection_name);
            imageView = (ImageView) itemView.findViewById(R.id.collection_image);
        }
    }

}
