/*
 * Base row view for the home line: a vertical LinearLayout that holds an Item or a Special, whose
 * subclasses override configure to inflate and fill their own layouts. It provides shared helpers
 * for quote, title and description text, for special-topic fields chosen by view type, and for
 * cover image loading. Loading is tied to the view lifecycle: onDraw starts loading the cover of
 * whichever of mItem or mSpecial is set once the cover has been measured, and onDetachedFromWindow
 * cancels it. Placeholder rows from emptyItemView keep their own background colour, while other
 * rows turn white when attached.
 */
package com.belvono.mono.ui.homeline.item_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.model.Item;
import com.belvono.mono.model.Special;
import com.belvono.mono.model.SpecialUpdateContentItem;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.helper.GifImageViewLoader;
import com.belvono.mono.util.NetUtil;
import com.belvono.mono.util.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import pl.droidsonroids.gif.GifImageView;

public class SimpleItemView extends LinearLayout {
    private static final String TAG = SimpleItemView.class.getName();

    protected Context mContext;
    protected Item mItem;
    protected Special mSpecial;

    private String mItemTitle = "";
    /**
     * Its string form is the tag used both to start and to cancel GIF loads.
     */
    private int mItemId;
    /**
     * Set only by emptyItemView; it stops onAttachedToWindow from painting the background white.
     */
    private boolean mIsEmptyItem = false;

    public SimpleItemView(Context context) {
        super(context);

        mContext = context;

        this.setOrientation(LinearLayout.VERTICAL);
        this.setId(R.id.simple_list_item_view);
        // A ViewGroup skips onDraw by default, so drawing must be enabled for the onDraw override
        // below, which triggers image loading, to run.
        this.setWillNotDraw(false);
    }

    /**
     * Builds a placeholder row that inflates no layout and keeps only the id, title and a
     * package-line background colour.
     */
    public static SimpleItemView emptyItemView(Context context, Item item) {
        SimpleItemView view = new SimpleItemView(context);
        view.mItem = item;
        view.mIsEmptyItem = true;
        view.mItemId = item.id;
        view.mItemTitle = item.title;
        view.setBackgroundColor(context.getResources().getColor(R.color.package_line_bg_color));
        return view;
    }

    public static SimpleItemView emptyItemView(Context context, Special special) {
        SimpleItemView view = new SimpleItemView(context);
        view.mSpecial = special;
        view.mIsEmptyItem = true;
        view.mItemId = special.id;
        view.mItemTitle = special.title;
        view.setBackgroundColor(context.getResources().getColor(R.color.package_line_bg_color));
        return view;
    }

    public void configure(Special special, int item_type) {
        // The base view supports neither configure overload; subclasses that show specials or
        // items override them.
        throw new UnsupportedOperationException();
    }

    public Special getSpecialItem() {
        return mSpecial;
    }

    public void configureWithUpdateInfo(SpecialUpdateContentItem update) {}

    public void configure(Item item) {
        throw new UnsupportedOperationException();
    }

    public Item getItem() {
        return mItem;
    }

    public Bitmap getShareImage() {
        return null;
    }

    public void bindUXEvent() {
    }

    /**
     * Puts the same tag on the share, like and comment buttons, skipping any that the inflated
     * layout lacks.
     */
    public void setHolderTag(Object tag) {
        ImageView shareBtn = (ImageView) this.findViewById(R.id.share_btn);
        if (shareBtn != null) {
            shareBtn.setTag(tag);
        }

        ImageView likeBtn = (ImageView) this.findViewById(R.id.like_btn);
        if (likeBtn != null ) {
            likeBtn.setTag(tag);
        }

        ImageView commentBtn = (ImageView) this.findViewById(R.id.action_comment);
        if (commentBtn != null) {
            commentBtn.setTag(tag);
        }
    }

    protected void configureItemQuoteView(Item item) {
        ViewGroup quoteTextLinear = (ViewGroup) this.findViewById(R.id.item_quote_text_linear);
        TextView quoteTextView = (TextView) this.findViewById(R.id.item_quote_text);

        // The quote block shows only for a non-empty intro; its text width is set through
        // ViewUtil.pxByWidth with a factor of 0.75.
        if (item.intro != null && item.intro.length() > 0) {
            quoteTextLinear.setVisibility(VISIBLE);
            quoteTextView.setText("" + item.intro);

            quoteTextView.getLayoutParams().width = ViewUtil.pxByWidth(getContext(), 0.75f);
        } else {
            quoteTextLinear.setVisibility(GONE);
        }
    }

    protected void configureViewWithText(Item item) {
        configureViewWithText(item, "");
    }

    protected void configureViewWithText(Item item, String tag) {
        TextView titleTextView = (TextView) this.findViewById(R.id.item_title_text);
        // An empty tag, which the one-argument overload passes, centers the title and description;
        // any other tag keeps the layout's gravity.
        if (tag.isEmpty()) {
            titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        if (item.title != null && item.title.length() > 0) {
            // With the banner tag, advertisement items have their title and description hidden.
            if (tag.equals("banner") && item.type == Item.AD) {
                titleTextView.setVisibility(GONE);
            } else {
                titleTextView.setText(item.title);
            }
        } else {
            titleTextView.setText("");
            titleTextView.setVisibility(GONE);
        }

        TextView descTextView = (TextView) this.findViewById(R.id.item_content_text);
        if (tag.isEmpty()) {
            descTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        if (item.content.desc != null && item.content.desc.length() > 0) {
            if (tag.equals("banner") && item.type == Item.AD) {
                descTextView.setVisibility(GONE);
            } else {
                descTextView.setText(item.content.desc);
            }
        } else {
            descTextView.setVisibility(GONE);
        }
    }


    protected void configureViewWithText(Special special, int item_type) {
        TextView titleTextView = (TextView) this.findViewById(R.id.special_item_title);
        if (special.title != null && special.title.length() > 0) {
            titleTextView.setTypeface(MONOApplication.getInstance().mXiuKai);
            titleTextView.setText(special.title);
        } else {
            titleTextView.setText(null);
            titleTextView.setVisibility(GONE);
        }

        // description is shown only for view types 0 and 3
        if (item_type == 0 || item_type == 3) {
            TextView descTextView = (TextView) this.findViewById(R.id.special_item_des);
            descTextView.setText(mSpecial.content.desc);
        }

        // Type 2 shows an update counter only when it is positive, capped as text: 42 shows 42,
        // and 150 shows 99+.
        if (item_type == 2) {
            TextView updateNumView = (TextView) this.findViewById(R.id.special_update_num);
            if (special.update_content_num > 0) {
                updateNumView.setVisibility(View.VISIBLE);
                if (special.update_content_num > 99) {
                    updateNumView.setText("99+");
                } else {
                    updateNumView.setText(String.valueOf(special.update_content_num));
                }
            }
        }

        // Every type except 1 shows the logo, which is hidden when logo_url is null or its raw URL
        // is empty.
        if (item_type != 1) {
            ImageView logoImageView = (ImageView) this.findViewById(R.id.special_item_logo);
            if (special.logo_url != null && !special.logo_url.raw.isEmpty()) {
                special.logo_url.loadRawToImageView(logoImageView);
                logoImageView.setVisibility(VISIBLE);
            } else {
                logoImageView.setVisibility(GONE);
            }
        }

        // Every type except 3 shows the content and subscriber counts, read from mSpecial.
        if (item_type != 3) {
            TextView contentTextView = (TextView) this.findViewById(R.id.special_item_num);
            contentTextView.setText(String.valueOf(mSpecial.content_num));
            TextView subNumTextView = (TextView) this.findViewById(R.id.special_item_sub_count);
            subNumTextView.setText(String.valueOf(mSpecial.subscriber_num));
        }
    }

    protected void startImageLoading(ImageSubject subject) {
        if (subject != null) {
            ImageView imageCoverView = (ImageView) this.findViewById(R.id.item_cover_image);

            // Traffic saver mode needs both the saved preference and a mobile network as reported
            // by NetUtil.
            boolean isTrafficSaverMode = AppMiscPreference.sharedContext().getTrafficSaverInfo() && NetUtil.isMobile(getContext());

            // GIF covers go to the GIF view and the static cover is hidden; with traffic saver
            // mode on, a GIF takes the static path instead.
            if ((ViewUtil.isGif(subject.raw)) && (isTrafficSaverMode == false)) {
                Log.d("startImageLoading", "GIF");
                downloadCoverGifData(subject);

                if (imageCoverView != null) {
                    imageCoverView.setVisibility(GONE);
                }
            } else {
                Log.d("will startImageLoading", mItemTitle);

                // load only once the view has been measured and has no image yet
                if ((imageCoverView != null) && (imageCoverView.getDrawable() == null) &&
                        (imageCoverView.getMeasuredWidth() > 0 && imageCoverView.getMeasuredHeight() > 0)) {
                    Log.d("did startImageLoading", mItemTitle);
                    subject.loadImageToImageView(imageCoverView);
                }
            }
        }
    }

    protected void cancelImageLoading(ImageSubject subject) {
        Log.i("cancelImageLoading", mItemTitle);

        if (subject != null) {
            ImageView imageCoverView = (ImageView) this.findViewById(R.id.item_cover_image);
            if (imageCoverView != null) {
                // Cancels any pending ImageLoader display on the cover view; GIF loads are
                // cancelled separately using the item id tag.
                ImageLoader.getInstance().cancelDisplayTask(imageCoverView);
            }

            if (ViewUtil.isGif(subject.raw)) {
                String tag = String.valueOf(mItemId);
                GifImageViewLoader.sharedLoader(getContext()).cancel(tag);
            }
        }
    }

    protected void downloadCoverGifData(ImageSubject subject) {
        GifImageView gifImageView = (GifImageView) this.findViewById(R.id.item_cover_gif_image);
        // Skipped when there is no GIF view or it already has an image, so repeated draws do not
        // reload it.
        if (gifImageView == null || gifImageView.getDrawable() != null) return;

        String raw = subject.raw;
        if (raw == null || raw.length() <= 0)   return;
        // The GIF URL is chosen for the view's measured size, so nothing loads until layout gives
        // it a nonzero size; a later onDraw tries again.
        if (gifImageView.getMeasuredWidth() > 0 && gifImageView.getMeasuredHeight() > 0) {
            if (ViewUtil.isGif(raw)) {
                raw = subject.gifURLBySize(gifImageView.getMeasuredWidth(), gifImageView.getMeasuredHeight());
                String tag = String.valueOf(mItemId);
                GifImageViewLoader.sharedLoader(getContext()).loadGifImageToView(gifImageView, tag, raw);
            }
        }
    }

    public void onItemViewClick() {
        MONORouter.startWebViewActivityForItem(getContext(), mItem);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d("onDetachedFromWindow", String.format("%s", this.mItemTitle));

        // Cancels only when exactly one of mItem and mSpecial is set; with both or neither,
        // nothing is cancelled.
        if (mItem != null && mSpecial == null) {
            cancelImageLoading(mItem.thumb);
        } else if (mSpecial != null && mItem == null) {
            cancelImageLoading(mSpecial.thumb);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d("onAttachedToWindow", String.format("%s", this.mItemTitle));
        if (!mIsEmptyItem) {
            this.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d("onDraw", String.format("%s", this.mItemTitle));

        // By the time onDraw runs the views have been measured, so the size checks in
        // startImageLoading can pass; it may run on every redraw, and the drawable checks prevent
        // reloading.
        if (mItem != null && mSpecial == null) {
            startImageLoading(mItem.thumb);
        } else if (mSpecial != null && mItem == null) {
            startImageLoading(mSpecial.thumb);
        }
    }

}
