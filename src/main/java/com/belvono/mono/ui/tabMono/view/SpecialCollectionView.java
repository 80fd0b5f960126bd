/*
 * Renders a feed module that features one collection: the module name as heading, plus the first
 * entity's collection title, logo and cover image. It also sets up two tap targets, one opening
 * that collection and one opening the module's full list of special collections. configure reads
 * only the first entry of the module's entity list. setIfNeedDivider toggles the bottom rule. The
 * view fields are filled by ButterKnife.bind while the view is being built, so they are set before
 * configure can run.
 */
package com.belvono.mono.ui.tabMono.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.model.Collection;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Mod;
import com.belvono.mono.ui.base.BaseView;
import com.belvono.mono.ui.tabMono.activity.CollectionContentActivity;
import com.belvono.mono.ui.tabMono.activity.SpecialCollectionsActivity;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ViewUtil;

public class SpecialCollectionView extends BaseView {

    /**
     * Bound by SpecialCollectionView_ViewBinding when initView calls ButterKnife.bind; the fields
     * below are filled the same way and are set to null again by unbind.
     */
    ImageView mSpecialCollectionImageView;

    ImageView mExploreImageView;

    TextView mExploreDescText;

    TextView mExploreTitleText;

    FrameLayout mSpecialCollectionLayout;

    RelativeLayout mExploreMoreSpecial;

    View mDividerLine;

    public SpecialCollectionView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Attaches the layout's views as children of this view, so the binding step below can find
        // them by id.
        inflate(getContext(), R.layout.view_special_collection_layout, this);
        ButterKnife.bind(this);
    }

    @Override
    public void configure(final Mod mod) {
        // A null module or an empty entity list leaves every view untouched, including the heading
        // and both click listeners.
        if (mod == null || mod.entity_list == null || mod.entity_list.size() <= 0) {
            return;
        }

        // The heading is set before the entity check, so a null first entity still shows the
        // module name but leaves both tap targets unwired.
        mExploreTitleText.setText(mod.name);

        Entity entity = mod.entity_list.get(0);
        if (entity == null) {
            return;
        }

        // For any entity that is not a collection, only the heading and the explore-more tap are
        // set; the images, description and cover click keep whatever they held before.
        if (entity.isCollection()) {

            final Collection collection = entity.collection;
            mExploreDescText.setText(collection.title);

            if (!TextUtils.isEmpty(collection.logo_url)) {
                // The logo is requested as a 105 dp square crop.
                int logoPx = ViewUtil.dpToPx(105);
                ImageLoaderHelper.displayCropImageBySize(collection.logo_url, logoPx, logoPx, mExploreImageView);
            }

            // One height serves both the cover image request and the cover container below, so
            // image and frame match; the width comes from the system display metrics as the full
            // screen width in pixels.
            int imageHeight = ViewUtil.pxByWidthFromDimension(getContext(), R.dimen.article_cover_height_proportion);
            if (collection.thumb != null && !TextUtils.isEmpty(collection.thumb.raw)) {
                collection.thumb.displayImageBySize(mSpecialCollectionImageView, Resources.getSystem().getDisplayMetrics().widthPixels, imageHeight);
            }

            // Replaces the container's layout params outright, so it fills the parent's width and
            // takes exactly imageHeight.
            mSpecialCollectionLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageHeight));

            mSpecialCollectionLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes -1 as the second argument, alongside the collection id.
                    CollectionContentActivity.launchCollectionContentActivity(getContext(), collection.id, -1);
                }
            });
        }

        // Reached for every non-null first entity, collection or not; the tap opens the special
        // collections list for this module's id.
        mExploreMoreSpecial.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SpecialCollectionsActivity.launchSpecialCollectionsActivity(getContext(), mod.id);
            }
        });
    }

    @Override
    public void setIfNeedDivider(boolean need) {
        // GONE also drops the divider's space from the layout, not just its drawing.
        mDividerLine.setVisibility(need ? VISIBLE : GONE);
    }
}
