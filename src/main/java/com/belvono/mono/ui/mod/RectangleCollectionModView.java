/*
 * Renders a collection as a card with a banner half as tall as the screen is wide, a logo, a title
 * and a content count. Tapping the card opens the collection's content screen. inflateModView
 * fixes the root height from the display width and saves that width in mWidth, which bindModData
 * reuses to size the banner. inflateModView must therefore run first. The banner comes from the
 * first of three image sources that is present.
 */
package com.belvono.mono.ui.mod;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.Collection;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.ui.tabMono.activity.CollectionContentActivity;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ViewUtil;

import java.util.Locale;

public class RectangleCollectionModView extends SimpleModView implements View.OnClickListener {
    private ImageView logoImageView;
    private TextView recommendTitleTextView;
    private TextView recommendNumTextView;
    private ImageView recommendImageView;

    public RectangleCollectionModView(Context context) {
        super(context);
    }

    public RectangleCollectionModView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectangleCollectionModView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void inflateModView() {
        setContentView(R.layout.view_item_collect_explore);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.root_frameLayout);
        mWidth = getResources().getDisplayMetrics().widthPixels;
        // The root height is half the screen width plus 55dp. On a 1080px-wide screen that is
        // 540px plus 55dp.
        int height = mWidth / 2 + ViewUtil.dpToPx(55);
        ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
        if (params != null){
            params.height = height;
            linearLayout.setLayoutParams(params);
        }

        recommendImageView = (ImageView) findViewById(R.id.recommend_image);
        logoImageView = (ImageView) findViewById(R.id.collection_image);
        recommendNumTextView = (TextView) findViewById(R.id.recommend_text);
        recommendTitleTextView = (TextView) findViewById(R.id.collection_title);
    }

    @Override
    public void bindModData(Collection collection) {
        mCollection = collection;
        if (mCollection != null) {
            setOnClickListener(this);
            if (!TextUtils.isEmpty(mCollection.logo_url)) {
                // The logo is cropped to a 105dp square. With no logo URL the image is cleared, so
                // an earlier logo does not stay on screen.
                int dimen = ViewUtil.dpToPx(105);
                ImageLoaderHelper.displayCropImageBySize(mCollection.logo_url, dimen, dimen, logoImageView);
            }else {
                logoImageView.setImageDrawable(null);
            }
            recommendTitleTextView.setText(mCollection.title);
            // The Chinese template reads as "N pieces of content in total", and Locale.CHINA fixes
            // how the number is formatted.
            recommendNumTextView.setText(String.format(Locale.CHINA, "共%d篇内容", mCollection.content_num));
            // Banner sources are tried in this order: banner_img_url_thumb with a raw value, then
            // banner_img_url, then thumb with a raw value, otherwise the image is cleared. Each is
            // shown at mWidth by mWidth/2, for example 1080 by 540.
            ImageSubject bannerImageSubject = mCollection.banner_img_url_thumb;
            if (bannerImageSubject != null && !TextUtils.isEmpty(bannerImageSubject.raw)){
                bannerImageSubject.displayImageBySize(recommendImageView, mWidth, mWidth/2);
            }else if (!TextUtils.isEmpty(mCollection.banner_img_url)){
                ImageLoaderHelper.displayCropImageBySize(mCollection.banner_img_url, mWidth, mWidth / 2, recommendImageView);
            }else if (mCollection.thumb != null && !TextUtils.isEmpty(mCollection.thumb.raw)){
                mCollection.thumb.displayImageBySize(recommendImageView, mWidth, mWidth / 2);
            }else {
                recommendImageView.setImageDrawable(null);
            }
        }
    }

    /**
     * This holds the screen width in pixels, set in inflateModView; it is 0 until then.
     */
    private int mWidth;

    @Override
    public void onClick(View v) {
        // The listener is registered only after a non-null collection is bound. The collection's
        // id is passed together with the fixed value -1.
        CollectionContentActivity.launchCollectionContentActivity(getContext(), mCollection.id, -1);
    }
}
