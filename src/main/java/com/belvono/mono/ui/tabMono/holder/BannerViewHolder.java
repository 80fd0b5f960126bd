/*
 * Shows one banner image in a RecyclerView row, looking up its image view once at construction so
 * bindData can reuse it on every rebind.
 */
package com.belvono.mono.ui.tabMono.holder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.util.ImageLoaderHelper;

public class BannerViewHolder extends RecyclerView.ViewHolder {

    private ImageView bannerImageView;

    public BannerViewHolder(View view) {
        super(view);
        bannerImageView = ButterKnife.findById(view, R.id.banner_image);
    }

    /**
     * Prefers the thumbnail subject when its raw value is non-empty, else the full banner URL,
     * passing zero width and height either way; if neither is present the view keeps whatever
     * image it last showed.
     */
    public void bindData(Entity banner) {
        ImageSubject logoImage = banner.banner_img_url_thumb;
        if (logoImage != null && !TextUtils.isEmpty(logoImage.raw)) {
            logoImage.displayImageBySize(bannerImageView,0, 0);
        } else if (!TextUtils.isEmpty(banner.banner_img_url)) {
            ImageLoaderHelper.displayCropImageBySize(banner.banner_img_url, 0 , 0 , bannerImageView);
        }
    }
}
