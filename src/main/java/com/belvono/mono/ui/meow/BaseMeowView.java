/*
 * Shared base for the meow card views: a subclass's inflateMeowView builds its layout,
 * bindMeowData fills it, and the helpers here set the title and text, the quote, the info and
 * action bars, the magazine tag and the cover thumbnail. The bound Meow is kept in mMeow and read
 * later by the click handler, the GIF loader and cancelRedundantRequest, so those need
 * bindMeowData to have run. Child views are looked up lazily by id, and many of the helpers do
 * nothing when the layout lacks them. Thumbnails are tagged with their ImageSubject so a pending
 * load is cancelled only while it still belongs to this view.
 */
package com.belvono.mono.ui.meow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.ui.base.BaseView;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.helper.GifImageViewLoader;
import com.belvono.mono.ui.common.view.LinkTextView;
import com.belvono.mono.ui.magazine.activity.MagazineActivity;
import com.belvono.mono.ui.tabMono.view.ViewUtils;
import com.belvono.mono.util.ActivityUtils;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ImageUtils;
import com.belvono.mono.util.NetUtil;
import com.belvono.mono.util.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;

import pl.droidsonroids.gif.GifImageView;

public abstract class BaseMeowView extends BaseView {

    /**
     * Cover image view, assigned by the subclass while inflating; configureMeowThumb and
     * cancelImageLoading both use it.
     */
    protected ImageView mImageView;
    protected MeowInfoBarView mInfoBarView;
    protected MeowActionBarView mActionBarView;
    /**
     * Separate action bar created by inflateMeowDetailActionBar and added to a caller-supplied
     * container rather than found in this layout.
     */
    protected MeowActionBarView mDetailActionBarView;
    /**
     * Placeholder shown in place of folded content; its clickable state tells
     * cancelRedundantRequest whether the fold is still unopened.
     */
    protected DownBlankView mBlankView;
    protected ViewGroup mMeowContentLayout;
    protected MeowMagazineTagView mMeowMagazineView;
    /**
     * Meow most recently bound; null until bindMeowData runs.
     */
    protected Meow mMeow;
    protected Meow mRecMeow;

    /**
     * Bar type recorded by inflateView before the subclass layout is built.
     */
    protected int mBarType;

    public BaseMeowView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setId(R.id.simple_meow_view);
        // Lets onDraw run for this view group, which otherwise skips drawing by default.
        setWillNotDraw(false);
    }

    public abstract void bindMeowData(Meow meow, int barType);

    public abstract void inflateMeowView(int barType);

    /**
     * Entry point for building the card: it stores the bar type, then delegates to the subclass
     * layout.
     */
    public void inflateView(int barType) {
        this.mBarType = barType;
        inflateMeowView(barType);
    }

    @Override
    public void configureMeow(Meow meow, int barType) {
        bindMeowData(meow, barType);
        configureMagazineTagView(meow);
    }

    public void setContentView(int layoutResId) {
        // Inflates with attachToRoot set to true, so the layout's root is added as a child of this
        // view.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutResId, this, true);
    }

    /**
     * Picks the title and body by view type. Campaign (REF) meows use the campaign title and
     * description. NORMAL and PICS use text, with clickable link spans when hasLink is true.
     * REC_RICH uses the rich link text, and other types use description. For REF meows with no
     * campaign text, the views keep whatever visibility they had.
     */
    protected void configureViewWithText(Meow meow) {
        TextView meowTitleTextView = findViewById(R.id.meow_title);
        TextView meowTextView = findViewById(R.id.meow_content_text);

        if (meowTitleTextView != null) {
            // The custom typeface is applied only when the app is not set to use the system font.
            if (!MONOApplication.getInstance().isUseSystemFont) {
                meowTitleTextView.setTypeface(MONOApplication.getInstance().mYouH_508);
            }
            // 活动专用判断
            if (meow.getMeowViewType() == Meow.REF_MEOW) {
                if (meow.ref_campaign != null
                        && !TextUtils.isEmpty(meow.ref_campaign.title)) {
                    meowTitleTextView.setVisibility(View.VISIBLE);
                    meowTitleTextView.setText(meow.ref_campaign.title);
                }
            } else if (meow.title != null && meow.title.length() > 0) {
                meowTitleTextView.setVisibility(View.VISIBLE);
                meowTitleTextView.setText(meow.title);
            } else {
                meowTitleTextView.setVisibility(View.GONE);
            }
        }

        if (meowTextView != null) {
            if (meow.getMeowViewType() == Meow.NORMAL_MEOW
                    || meow.getMeowViewType() == Meow.PICS_MEOW) {
                if (!TextUtils.isEmpty(meow.text)) {
                    meowTextView.setVisibility(View.VISIBLE);
                    // Link text needs the link movement method; without it the spans would show
                    // but not respond to taps.
                    if (meow.hasLink()) {
                        meowTextView.setText(meow.getReplacementText(getContext()));
                        meowTextView.setLinksClickable(true);
                        meowTextView.setMovementMethod(
                                LinkTextView.LocalLinkMovementMethod.getInstance());
                        meowTextView.invalidate();
                    } else {
                        meowTextView.setText(meow.text);
                    }
                } else {
                    meowTextView.setVisibility(View.GONE);
                }
            } else if (meow.getMeowViewType() == Meow.REC_RICH_MEOW) {
                //链接文章
                if (!TextUtils.isEmpty(meow.link_text)) {
                    meowTextView.setVisibility(View.VISIBLE);
                    meowTextView.setText(meow.getRichLinkText());
                } else {
                    meowTextView.setVisibility(View.GONE);
                }
            } else if (meow.getMeowViewType() == Meow.REF_MEOW) {
                // 活动专用判断
                if (meow.ref_campaign != null &&
                        !TextUtils.isEmpty(meow.ref_campaign.description)) {
                    meowTextView.setVisibility(View.VISIBLE);
                    meowTextView.setText(meow.ref_campaign.description);
                }
            } else {
                if (!TextUtils.isEmpty(meow.description)) {
                    meowTextView.setVisibility(View.VISIBLE);
                    meowTextView.setText(meow.description);
                } else {
                    meowTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the quote block only for a non-empty string; both null and empty content hide it.
     */
    protected void configureMeowQuoteView(String content) {
        final ViewGroup item_quote_text_linear = findViewById(R.id.item_quote_text_linear);
        final TextView item_quote_text = findViewById(R.id.item_quote_text);

        if (content != null && content.length() > 0) {
            item_quote_text_linear.setVisibility(View.VISIBLE);
            item_quote_text.setText(String.format("%s", content));

            // Caps the quote width using ViewUtil.pxByWidth with a 0.75 fraction.
            item_quote_text.getLayoutParams().width =
                    ViewUtil.pxByWidth(getContext(), 0.75F);
        } else {
            item_quote_text_linear.setVisibility(View.GONE);
        }
    }

    /**
     * Only folded meows change here; for an unfolded meow the blank view and the content keep
     * their current visibility.
     */
    public void configureMeowDownBlankView(Meow meow) {
        if (meow.is_folded) {
            if (mBlankView == null) {
                mBlankView = findViewById(R.id.blank_view);
            }
            if (mMeowContentLayout == null) {
                mMeowContentLayout = findViewById(R.id.meow_content_layout);
            }

            if (mBlankView == null || mMeowContentLayout == null) {
                return;
            }
            mBlankView.setVisibility(View.VISIBLE);
            mMeowContentLayout.setVisibility(View.GONE);
            // Tapping the placeholder hides it and posts the expansion to run on the content
            // layout's message queue. When the expansion finishes, the placeholder stops being
            // clickable and showContentView runs.
            mBlankView.setOnClickListener(v -> {
                v.setVisibility(View.GONE);
                mMeowContentLayout.post(() -> ViewUtils.expand(mMeowContentLayout, () -> {
                    mBlankView.setClickable(false);
                    showContentView(meow);
                }));
            });
        }
    }

    /**
     * Hook called after a folded meow expands; the base does nothing.
     */
    protected void showContentView(Meow meow) {
    }

    /**
     * The three info-bar inflaters share one lazily found bar and do nothing if the layout has
     * none; each asks the bar for a different style.
     */
    public void inflateTopicMeowInfoBar() {
        if (mInfoBarView == null) {
            mInfoBarView = findViewById(R.id.meow_info_bar_view);
        }
        if (mInfoBarView != null) {
            mInfoBarView.inflateTopicMeowInfoBar();
        }
    }

    public void inflateDiscussMeowInfoBar() {
        if (mInfoBarView == null) {
            mInfoBarView = findViewById(R.id.meow_info_bar_view);
        }
        if (mInfoBarView != null) {
            mInfoBarView.inflateDiscussMeowInfoBar();
        }
    }

    public void inflateMeowRecInfoBar() {
        if (mInfoBarView == null) {
            mInfoBarView = findViewById(R.id.meow_info_bar_view);
        }
        if (mInfoBarView != null) {
            mInfoBarView.inflateGroupContentRecInfoBar();
        }
    }

    /**
     * The black and white action bar inflaters share one lazily found bar and do nothing if the
     * layout has none.
     */
    public void inflateMeowBlackActionBar() {
        if (mActionBarView == null) {
            mActionBarView = findViewById(R.id.meow_action_bar_view);
        }
        if (mActionBarView != null) {
            mActionBarView.inflateBlackActionBar();
        }
    }

    public void inflateMeowWhiteActionBar() {
        if (mActionBarView == null) {
            mActionBarView = findViewById(R.id.meow_action_bar_view);
        }
        if (mActionBarView != null) {
            mActionBarView.inflateWhiteActionBar();
        }
    }

    /**
     * Hides any action bar in the layout and adds a detail action bar to root instead; the detail
     * bar is created and inflated only on the first call, then reused.
     */
    public void inflateMeowDetailActionBar(LinearLayout root) {
        if (mActionBarView == null) {
            mActionBarView = findViewById(R.id.meow_action_bar_view);
        }
        if (mActionBarView != null) {
            mActionBarView.setVisibility(GONE);
        }

        if (mDetailActionBarView == null) {
            mDetailActionBarView = new MeowActionBarView(getContext());
            mDetailActionBarView.inflateDetailActionBarView();
        }

        root.addView(mDetailActionBarView);
    }

    /**
     * Gives both action bars a weak reference to the view whose share image they should use, so
     * the bars do not keep that view alive.
     */
    public void refShareImageView(BaseMeowView meowView) {
        if (mActionBarView != null) {
            mActionBarView.mMeowViewRef = new WeakReference<BaseMeowView>(meowView);
        }
        if (mDetailActionBarView != null) {
            mDetailActionBarView.mMeowViewRef = new WeakReference<BaseMeowView>(meowView);
        }
    }

    /**
     * The base view has no share image and returns null.
     */
    public Bitmap getShareImage() {
        return null;
    }

    /**
     * Passes false as the second argument to configMeowMagazine, and does nothing if the layout
     * has no tag view.
     */
    public void configureMagazineTagView(Meow meow) {
        if (mMeowMagazineView == null) {
            mMeowMagazineView = findViewById(R.id.meow_tag_magazine);
        }

        if (mMeowMagazineView != null) {
            mMeowMagazineView.configMeowMagazine(meow, false);
        }
    }

    // ----------- 信息栏封装

    public void configureInfoBar(Meow meow, int barType) {
        if (mInfoBarView == null) {
            mInfoBarView = (MeowInfoBarView) findViewById(R.id.meow_info_bar_view);
        }

        // Uses the raw meow_type field, not getMeowViewType. Article, gallery, video, music, REF
        // and REC types get the topic info bar, and all other types get the discuss info bar.
        if (meow.meow_type == Meow.ARTICLE_MEOW
                || meow.meow_type == Meow.GALLERY_MEOW
                || meow.meow_type == Meow.VIDEO_MEOW
                || meow.meow_type == Meow.MUSIC_MEOW
                || meow.meow_type == Meow.REF_MEOW
                || meow.meow_type == Meow.REC_MEOW) {
            mInfoBarView.configureTopicMeowInfo(meow, barType);
        } else {
            mInfoBarView.configureDiscussMeowInfo(meow, barType);
        }
    }

    // ----------- Action 栏封装

    public void configureActionBar(Meow meow, int barType) {
        // A layout with no action bar has nothing to configure.
        if (mActionBarView == null) {
            return;
        }

        // The detail bar type uses the detail configuration; other types pass the bar type
        // through.
        if (barType == Meow.VIEW_BAR_TYPE_DETAIL) {
            mActionBarView.configureDetailActionBarWithMeow(meow);
        } else {
            mActionBarView.configureWithMeow(meow, barType);
        }
    }

    public void configureDetailActionBar(Meow meow) {
        if (mDetailActionBarView == null){
            return;
        }

        mDetailActionBarView.configureDetailActionBarWithMeow(meow);
    }

    // -----------触发 item view 点击事件

    @Override
    public void onItemViewClick() {
        // A click before any data is bound is ignored.
        if (mMeow == null) {
            return;
        }

        // Magazine-linked cards open the magazine instead, and in that case the detail view event
        // below is not reported.
        if (shouldInterceptGotoMagazine(true)) {
            return;
        }

        PackageReadProgress.reportDetailViewEvent(String.valueOf(mMeow.id),
                mMeow.getMeowShareType());

        MONORouter.startWebViewActivityForMeow(getContext(), mMeow);
    }

    // --------- 内部方法

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The background is reset to white each time the view is attached.
        final int white = Color.WHITE;
        this.setBackgroundColor(white);
    }

    /**
     * Returns true when the meow references a magazine, the context resolves to an Activity, and
     * this is a video, music, gallery or article card. It opens the magazine only when gotoMag is
     * true, so passing false only tests.
     */
    protected boolean shouldInterceptGotoMagazine(boolean gotoMag) {
        if (mMeow == null || mMeow.ref_magazine == null) {
            return false;
        }

        Activity activity = ActivityUtils.getActivity(getContext());
        if (activity == null) {
            return false;
        }

        boolean matchViewType = (this instanceof VideoMeow)
                || (this instanceof MusicMeow)
                || (this instanceof GalleryMeow)
                || (this instanceof ArticleMeow);
        if (matchViewType) {
            if (gotoMag) {
                MagazineActivity.startMagazineActivity(activity, mMeow.ref_magazine.id, mMeow.id);
            }

            return true;
        }

        return false;
    }

    // ------- Meow Thumb封装

    protected void configureMeowThumb(ImageView imageView, ImageSubject image,
                                      int width, int height) {
        if (imageView == null) {
            return;
        }

        if (image == null) {
            imageView.setImageResource(R.drawable.meow_default_image);
            return;
        }

        // Non-positive sizes fall back to the measured width and height, which are 0 before the
        // first measure pass.
        if (width <= 0) {
            width = imageView.getMeasuredWidth();
        }
        if (height <= 0) {
            height = imageView.getMeasuredHeight();
        }

        // The GIF loader is used only when the image is a GIF, the network is not mobile and the
        // view is a GifImageView; every other case loads a still image sized to width and height.
        final boolean isMobile = NetUtil.isMobile(getContext());
        if (!ImageUtils.isGif(image) || isMobile || !(imageView instanceof GifImageView)) {
            // 不是GIF 或者 是GIF但是在移动网络的时候, 按静态图片加载
            imageView.setTag(image);
            // The tag set just above lets cancelImageLoading tell whether this view is still
            // waiting for this image.
            image.displayImageBySize(imageView, width, height);
            return;
        }

        loadMeowGifThumb((GifImageView)imageView, image, width, height);
    }

    /**
     * Same as configureMeowThumb, but it always loads a still image, even for GIFs.
     */
    protected void configureMeowImageThumb(ImageView imageView, ImageSubject image,
                                           int width, int height) {
        if (imageView == null) {
            return;
        }

        if (image == null) {
            imageView.setImageResource(R.drawable.meow_default_image);
            return;
        }

        if (width <= 0) {
            width = imageView.getMeasuredWidth();
        }
        if (height <= 0) {
            height = imageView.getMeasuredHeight();
        }

        imageView.setTag(image);
        image.displayImageBySize(imageView, width, height);
    }

    /**
     * Loads nothing when raw is null or empty. The load is keyed by the meow id, the same key
     * cancelImageLoading uses to cancel it, so mMeow must be set.
     */
    private void loadMeowGifThumb(GifImageView imageView, ImageSubject image, int width, int height) {
        if (image.raw != null && image.raw.length() > 0) {
            GifImageViewLoader loader = GifImageViewLoader.sharedLoader(getContext());
            loader.loadGifImageToView(imageView, String.valueOf(mMeow.id),
                    image.gifURLBySize(width, height));
        }
    }

    /**
     * Picks the cover by view type: the campaign thumb for REF, the first gallery image or first
     * pic when those arrays are non-empty, the first link picture for REC_RICH, and the meow thumb
     * otherwise. Reads mMeow, so bindMeowData must have stored it first.
     */
    protected void configureCategoryMeowThumb(ImageView imageView, int width, int height) {
        ImageSubject meowImage;
        if (mMeow.getMeowViewType() == Meow.REF_MEOW) {
            meowImage = mMeow.ref_campaign.thumb;
        } else if (mMeow.getMeowViewType() == Meow.GALLERY_MEOW && mMeow.images.length > 0) {
            meowImage = mMeow.images[0];
        } else if (mMeow.getMeowViewType() == Meow.PICS_MEOW && mMeow.pics.length > 0) {
            meowImage = mMeow.pics[0];
        } else if (mMeow.getMeowViewType() == Meow.REC_RICH_MEOW && mMeow.link_pics != null && mMeow.link_pics.length > 0) {
            meowImage = mMeow.link_pics[0];
        } else {
            meowImage = mMeow.thumb;
        }

        // With no image, it falls back to the user's avatar cropped to the requested size, then to
        // the default drawable.
        if (meowImage == null) {
            if (imageView == null) {
                return;
            }
            if (mMeow.user != null && !TextUtils.isEmpty(mMeow.user.avatar_url)) {
                ImageLoaderHelper.displayCropImageBySize(mMeow.user.avatar_url,
                        width, height, imageView);
            } else {
                imageView.setImageResource(R.drawable.meow_default_image);
            }
            return;
        }

        configureMeowThumb(imageView, meowImage, width, height);
    }

    protected void downloadForImageView(ImageView imageView, ImageSubject image,
                                        GridLayout.LayoutParams layoutParams) {
        // A view that already has a drawable is left as it is.
        if (imageView == null
                || imageView.getDrawable() != null) {
            // Did we already download the image????
            // if yes, imageView will have the image
            // so do NOT re-download
            return;
        }

        int width;
        int height;

        // Without grid layout params the size is 0 by 0, and those zeros go to the image helpers.
        if (layoutParams != null) {
            width = layoutParams.width;
            height = layoutParams.height;
        } else {
            width = height = 0;
        }

        boolean isMobile = NetUtil.isMobile(getContext());

        // This choice depends only on the view class and the network, not on whether the image is
        // a GIF.
        if (imageView instanceof GifImageView && !isMobile) {
            GifImageView gifImageView = (GifImageView) imageView;
            String gifURL = image.gifURLBySize(width, height);
            GifImageViewLoader gifImageLoader = GifImageViewLoader.sharedLoader(getContext());
            gifImageLoader.loadGifImageToView(gifImageView, String.valueOf(mMeow.id), gifURL);
        } else {
            image.displayImageBySize(imageView, width, height);
        }
    }

    /**
     * Cancels the pending cover load for the same image that configureCategoryMeowThumb would
     * pick.
     */
    public void cancelRedundantRequest() {
        // While the fold placeholder is still clickable, meaning folded and not yet expanded,
        // nothing is cancelled.
        if (mBlankView != null && mBlankView.isClickable()) {
            return;
        }
        // Exceptions raised while picking the image are printed and not rethrown.
        try {
            if (mMeow != null) {
                if (mMeow.getMeowViewType() == Meow.REF_MEOW) {
                    cancelImageLoading(mMeow.ref_campaign.thumb);
                } else if (mMeow.getMeowViewType() == Meow.GALLERY_MEOW && mMeow.images.length > 0) {
                    cancelImageLoading(mMeow.images[0]);
                } else if (mMeow.getMeowViewType() == Meow.PICS_MEOW && mMeow.pics.length > 0) {
                    cancelImageLoading(mMeow.pics[0]);
                } else if (mMeow.getMeowViewType() == Meow.REC_RICH_MEOW && mMeow.link_pics != null && mMeow.link_pics.length > 0) {
                    cancelImageLoading(mMeow.link_pics[0]);
                } else {
                    cancelImageLoading(mMeow.thumb);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void cancelImageLoading(ImageSubject image) {
        if (image == null) {
            return;
        }

        // The display task is cancelled only if the cover view is still tagged with this image, so
        // a view rebound to another image keeps its load.
        if (mImageView != null && image.equals(mImageView.getTag())) {
            ImageLoader.getInstance().cancelDisplayTask(mImageView);
        }
        // GIF loads are cancelled by meow id whatever the tag holds.
        if (ImageUtils.isGif(image)) {
            GifImageViewLoader.sharedLoader(getContext()).cancel(String.valueOf(mMeow.id));
        }
    }

}
