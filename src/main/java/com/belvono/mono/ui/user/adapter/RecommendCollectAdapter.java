/*
 * Fills a list of recommended collections, one row per entity, with a cover banner half as tall as
 * the screen is wide, a square logo, a title and a content count. getView reuses a recycled row by
 * reading its holder back from the view tag, and creates and tags a new holder only for a freshly
 * inflated row. Only entities whose isCollection() is true get their content filled; others only
 * get the cover size set.
 */
package com.belvono.mono.ui.user.adapter;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.Collection;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ViewUtil;

import java.util.List;
import java.util.Locale;

public class RecommendCollectAdapter extends BaseAdapter {

    /**
     * Backing list handed in by the caller and never replaced here; getCount and getView read it
     * directly.
     */
    private List<Entity> entities;

    public RecommendCollectAdapter(List<Entity> entities) {
        this.entities = entities;
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list or a position past the end returns null; any exception from get is printed
        // and also ends in null.
        if (entities == null || position >= entities.size()) {
            return null;
        }

        try {
            return entities.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int id) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Entity entity = entities.get(position);

        ViewHolder holder;
        // A new row is inflated and its holder stored in the tag; a recycled row gets its holder
        // back from that tag.
        if (view == null) {
            view = View.inflate(parent.getContext(), R.layout.view_item_collect_recommend, null);
            holder = new ViewHolder(view);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The banner spans the screen width at half that height, e.g. 1080 px wide gives a 540 px
        // tall cover frame, and these sizes also go to the image loaders.
        int widthPixels = Resources.getSystem().getDisplayMetrics().widthPixels;
        int heightPixels = widthPixels / 2;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, heightPixels);
        holder.coverFrame.setLayoutParams(layoutParams);

        if (entity.isCollection()) {

            Collection collection = entity.collection;

            // The logo is cropped to a square of 105 dp converted to pixels.
            int dpWidth = ViewUtil.dpToPx(105);
            ImageLoaderHelper.displayCropImageBySize(collection.logo_url, dpWidth, dpWidth, holder.logoImageView);

            holder.recommendTitleTextView.setText(collection.title);
            // Locale.CHINA fixes how content_num is formatted in the count text.
            holder.recommendNumTextView.setText(String.format(Locale.CHINA, "共%d篇内容", collection.content_num));

            // The banner source is tried in order: the thumbnail subject, then the banner URL,
            // then the collection thumb; if none has a usable value the image view keeps whatever
            // it showed before.
            ImageSubject image = collection.banner_img_url_thumb;
            if (image != null && !TextUtils.isEmpty(image.raw)) {
                image.displayImageBySize(holder.recommendImageView, widthPixels, heightPixels);
            } else if (!TextUtils.isEmpty(collection.banner_img_url)) {
                ImageLoaderHelper.displayCropImageBySize(collection.banner_img_url, widthPixels, heightPixels, holder.recommendImageView);
            } else if (collection.thumb != null && !TextUtils.isEmpty(collection.thumb.raw)) {
                collection.thumb.displayImageBySize(holder.recommendImageView, widthPixels, heightPixels);
            }
        }

        return view;
    }

    /**
     * Holder caching the row's views so getView looks them up once per inflated row.
     */
    static class ViewHolder {

        FrameLayout coverFrame;

        TextView recommendTitleTextView;

        ImageView logoImageView;

        TextView recommendNumTextView;

        ImageView recommendImageView;

        public ViewHolder(View view) {
            coverFrame = (FrameLayout) view.findViewById(R.id.cover_frame);
            logoImageView = (ImageView) view.findViewById(R.id.collection_image);
            recommendNumTextView = (TextView) view.findViewById(R.id.recommend_text);
            recommendImageView = (ImageView) view.findViewById(R.id.recommend_image);
            recommendTitleTextView = (TextView) view.findViewById(R.id.collection_title);
        }
    }
}
