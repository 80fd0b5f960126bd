/*
 * A vertical card view that shows one Meow item in a list or detail screen. configure stores the
 * view type, then runs inflateMeowView and bindMeowData in that order; both do nothing in this
 * class. The layout-wiring helpers then find child views by id and fill the title, content, quote,
 * action bar and info bar from the item. Image loading runs from onDraw and is cancelled in
 * onDetachedFromWindow, and both pick the image subject by the same rules so a cancel reaches the
 * load that was started. While the item is folded and not yet expanded, both skip their image
 * work.
 */
package com.belvono.mono.ui.meow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.ui.base.BaseView;
import com.belvono.mono.ui.category.CategoryActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.helper.GifImageViewLoader;
import com.belvono.mono.ui.common.view.LinkTextView;
import com.belvono.mono.ui.tabMono.activity.CollectionContentActivity;
import com.belvono.mono.ui.tabMono.view.ViewUtils;
import com.belvono.mono.util.ImageUtils;
import com.belvono.mono.util.NetUtil;
import com.belvono.mono.util.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import pl.droidsonroids.gif.GifImageView;

public class SimpleMeowView extends BaseMeowView {

    /**
     * Created lazily on the first configureCategoryUXEvent call and reused afterwards, so its
     * touch listener is attached only once.
     */
    protected GestureDetector mCategoryDetector;
    /**
     * Created lazily on the first configureGroupIconUXEvent call; its tap handler reads mRecGroup
     * when the tap happens, not when the detector was built.
     */
    protected GestureDetector mRecGroupDetector;
    /**
     * Set by configure before inflation so later binding steps can use the view type the card was
     * built for.
     */
    protected int mViewType;
    /**
     * Built once and reused across inflateMeowActionBarView calls; it stays null until that method
     * runs, and configureActionBarWithMeow does nothing while it is null.
     */
    protected MeowActionBarView mActionBar;
    /**
     * Assigned only by emptyMeowView.
     */
    private int mMeowId;
    /**
     * Replaced on every configureGroupIconUXEvent call so a reused card opens the group it
     * currently shows.
     */
    private Group mRecGroup;
    /**
     * True only for placeholders built by emptyMeowView; onAttachedToWindow reads it to keep their
     * background.
     */
    private boolean mIsEmptyView;

    public SimpleMeowView(Context context) {
        super(context);
        this.setOrientation(VERTICAL);
        this.setId(R.id.simple_meow_view);
        // ViewGroups skip onDraw by default, and onDraw is what starts cover image loading here,
        // so drawing must be enabled.
        this.setWillNotDraw(false);
    }

    /**
     * Builds a placeholder card that holds the item but inflates no layout and is never passed to
     * configure, so it shows only its background color.
     */
    public static SimpleMeowView emptyMeowView(Context context, Meow meow) {
        SimpleMeowView emptyView = new SimpleMeowView(context);
        emptyView.mMeow = meow;
        emptyView.mMeowId = meow.id;
        emptyView.mIsEmptyView = true;
        emptyView.setBackgroundColor(context.getResources().getColor(R.color.package_line_bg_color));
        return emptyView;
    }

    @Override
    public void configure(Meow meow, int viewType) {
        mViewType = viewType;
        // Inflation must come before binding because bindMeowData looks up children that
        // inflateMeowView creates.
        inflateMeowView(viewType);
        bindMeowData(meow, viewType);
    }

    public Meow getMeow() {
        return mMeow;
    }

    public void inflateMeowView(int viewType) {
    }

    public void bindMeowData(Meow meow, int viewType) {
    }

    public void setContentView(int layoutResId) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the inflated children directly to this view, so the findViewById
        // lookups below search them.
        inflater.inflate(layoutResId, this, true);
    }

    /**
     * Each text view is filled only if the current layout contains it. The content branch is
     * chosen from the stored mMeow, so mMeow must be set before this is called, while the text
     * itself comes from the meow argument.
     */
    protected void configureViewWithText(Meow meow) {
        TextView mMeowTitle = this.findViewById(R.id.meow_title);
        TextView mMeowContent = this.findViewById(R.id.meow_content_text);

        /* configure meow title */
        if (mMeowTitle != null) {
            // Reference items take their title from the referenced campaign; the title is hidden
            // when there is no campaign or its title is empty.
            if (meow.getMeowViewType() == Meow.REF_MEOW) {
                if (meow.ref_campaign == null || TextUtils.isEmpty(meow.ref_campaign.title)) {
                    mMeowTitle.setVisibility(View.GONE);
                } else {
                    mMeowTitle.setVisibility(View.VISIBLE);
                    mMeowTitle.setText(meow.ref_campaign.title);
                }
            } else {
                if (meow.title != null && meow.title.length() > 0) {
                    mMeowTitle.setVisibility(View.VISIBLE);
                    mMeowTitle.setText(meow.title);
                } else {
                    mMeowTitle.setVisibility(View.GONE);
                }
            }
        }

        /* configure meow content */
        if (mMeowContent != null) {
            // Normal and picture items show their own text. Text with links is rewritten by
            // getReplacementText and given a link movement method so the spans respond to taps.
            if (mMeow.getMeowViewType() == Meow.NORMAL_MEOW
                    || mMeow.getMeowViewType() == Meow.PICS_MEOW) {
                if (!TextUtils.isEmpty(meow.text)) {
                    mMeowContent.setVisibility(View.VISIBLE);
                    if (meow.hasLink()) {
                        mMeowContent.setText(meow.getReplacementText(getContext()));
                        mMeowContent.setLinksClickable(true);
                        mMeowContent.setMovementMethod(LinkTextView.LocalLinkMovementMethod.getInstance());

                        mMeowContent.invalidate();
                    } else {
                        mMeowContent.setText(meow.text);
                    }
                } else {
                    mMeowContent.setVisibility(View.GONE);
                }
            } else if (mMeow.getMeowViewType() == Meow.REC_RICH_MEOW) {
                // For type 599 the rich link text is shown, but only when link_text is non-empty.
                if (!TextUtils.isEmpty(meow.link_text)) {
                    mMeowContent.setVisibility(View.VISIBLE);
                    mMeowContent.setText(meow.getRichLinkText());
                } else {
                    mMeowContent.setVisibility(View.GONE);
                }
            } else {
                // Every other item type shows its description and hides the view when the
                // description is empty.
                if (!TextUtils.isEmpty(meow.description)) {
                    mMeowContent.setVisibility(View.VISIBLE);
                    mMeowContent.setText(meow.description);
                } else {
                    mMeowContent.setVisibility(View.GONE);
                }
            }
        }

        this.invalidate();
    }

    /**
     * Measures the text view with the screen width as an upper bound and no height limit, so the
     * returned height is what the text would need if it wrapped at screen width.
     */
    private int getTextViewHeight(TextView textView) {
        int width = getResources().getDisplayMetrics().widthPixels;
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        textView.measure(widthMeasureSpec, heightMeasureSpec);
        return textView.getMeasuredHeight();
    }

    /**
     * The quote container is expected in the layout because it is dereferenced without a null
     * check. An empty or null quote hides the container and leaves the text unchanged.
     */
    protected void configureMeowQuoteView(String quote) {
        ViewGroup quoteGroup = (ViewGroup) findViewById(R.id.item_quote_text_linear);
        TextView quoteText = (TextView) findViewById(R.id.item_quote_text);

        if (quote == null || quote.length() <= 0) {
            quoteGroup.setVisibility(GONE);
            return;
        }

        quoteGroup.setVisibility(VISIBLE);
        quoteText.setText("" + quote);
        (quoteText.getLayoutParams()).width = ViewUtil.pxByWidth(getContext(), 0.75f);
    }

    @Override
    public void setHolderTag(Object holderTag) {
        LinearLayout shareButton = this.findViewById(R.id.btn_share);
        if (shareButton != null) {
            shareButton.setTag(holderTag);
        }

        LinearLayout likeButton = this.findViewById(R.id.btn_like);
        if (likeButton != null) {
            likeButton.setTag(holderTag);
        }

        LinearLayout commentButton = this.findViewById(R.id.btn_comment);
        if (commentButton != null) {
            commentButton.setTag(holderTag);
        }
    }

    /**
     * The action bar is created once and then re-inflated to match the view type. Feed, group,
     * collection, profile and recommend cards share the black bar, and detail gets its own. Any
     * other type keeps whatever layout the bar already had.
     */
    public void inflateMeowActionBarView(int viewType, LinearLayout itemView) {
        if (mActionBar == null) {
            mActionBar = new MeowActionBarView(getContext());
        }

        switch (viewType) {
            case Meow.VIEW_BAR_TYPE_FEED:
            case Meow.VIEW_BAR_TYPE_GROUP:
            case Meow.VIEW_BAR_TYPE_COLLECTION:
            case Meow.VIEW_BAR_TYPE_PROFILE:
            case Meow.VIEW_BAR_TYPE_RECOMMEND: {
                mActionBar.inflateBlackActionBar();
                break;
            }
            case Meow.VIEW_BAR_TYPE_DETAIL: {
                mActionBar.inflateDetailActionBarView();
                break;
            }
            default:
                break;
        }
        // A view can have only one parent, and addView throws if it already has one, so the reused
        // bar is detached from its previous card first.
        if (mActionBar.getParent() != null) {
            ((ViewGroup) mActionBar.getParent()).removeView(mActionBar);
        }
        itemView.addView(mActionBar);
    }

    public void configureActionBarWithMeow(Meow meow, int viewType) {
        if (mActionBar == null) {
            return;
        }

        // Uses the same type grouping as inflateMeowActionBarView, so each bar layout is bound by
        // its matching configure call.
        switch (viewType) {
            case Meow.VIEW_BAR_TYPE_FEED:
            case Meow.VIEW_BAR_TYPE_GROUP:
            case Meow.VIEW_BAR_TYPE_COLLECTION:
            case Meow.VIEW_BAR_TYPE_PROFILE:
            case Meow.VIEW_BAR_TYPE_RECOMMEND: {
                mActionBar.configureWithMeow(meow, viewType);
                break;
            }
            case Meow.VIEW_BAR_TYPE_DETAIL: {
                mActionBar.configureDetailActionBarWithMeow(meow);
                break;
            }
            default:
                break;
        }
    }

    /**
     * The info bar is looked up once and cached; layouts without it make this and the bind call
     * below do nothing.
     */
    public void inflateMeowAuthorInfoBarView() {
        if (mInfoBarView == null) {
            mInfoBarView = this.findViewById(R.id.meow_info_bar_view);
        }

        if (mInfoBarView != null) {
            mInfoBarView.inflateAuthorInfoBar();
        }
    }

    public void bindMeowAuthorInfoBarData(Meow meow) {
        if (mInfoBarView == null) {
            mInfoBarView = this.findViewById(R.id.meow_info_bar_view);
        }

        if (mInfoBarView != null) {
            mInfoBarView.configureWithAuthorInfo(meow);
        }
    }

    public void configureInfoBarWithData(Meow meow, int viewType) {
        if (mInfoBarView == null) {
            mInfoBarView = this.findViewById(R.id.meow_info_bar_view);
        }

        if (mInfoBarView == null) {
            return;
        }

        // Chooses the info bar per view type. For example, in a group card, is_post_by_master == 1
        // gives the master bar and 0 gives the member bar. Profile cards always get the member
        // bar. Collection cards from non-masters get the author collection bar. An unknown view
        // type changes nothing, not even visibility.
        switch (viewType) {
            case Meow.VIEW_BAR_TYPE_FEED:
            case Meow.VIEW_BAR_TYPE_RECOMMEND: {
                configureGroupMasterMeowInfoBar(meow , viewType);
                break;
            }
            case Meow.VIEW_BAR_TYPE_GROUP: {
                if (meow.is_post_by_master == 1) {
                    configureGroupMasterMeowInfoBar(meow, viewType);
                } else {
                    configureGroupMemberMeowInfoBar(meow);
                }
                break;
            }
            case Meow.VIEW_BAR_TYPE_DETAIL: {
                if (meow.is_post_by_master == 1) {
                    configureGroupMasterMeowInfoBar(meow, viewType);
                } else {
                    configureGroupMemberMeowInfoBar(meow);
                }
                break;
            }
            case Meow.VIEW_BAR_TYPE_PROFILE: {
                configureGroupMemberMeowInfoBar(meow);
                break;
            }
            case Meow.VIEW_BAR_TYPE_COLLECTION: {
                if (meow.is_post_by_master == 1) {
                    configureGroupMasterMeowInfoBar(meow, viewType);
                } else {
                    configureAuthorCollectionInfoBar(meow);
                }
                break;
            }
        }
    }

    /**
     * Each of these helpers makes the bar visible first, because an earlier binding of a reused
     * card may have hidden it.
     */
    private void configureAuthorCollectionInfoBar(Meow meow) {
        mInfoBarView.setVisibility(VISIBLE);
        mInfoBarView.inflateAuthorCollectionInfoBar();
        mInfoBarView.configureWithAuthorCollectionInfo(meow);
    }

    private void configureGroupMemberMeowInfoBar(Meow meow) {
        mInfoBarView.setVisibility(VISIBLE);
        mInfoBarView.inflateAuthorInfoBar();
        mInfoBarView.configureWithAuthorInfo(meow);
    }

    private void configureGroupMasterMeowInfoBar(Meow meow, int viewType) {
        mInfoBarView.setVisibility(VISIBLE);
        int meowViewType = meow.getMeowViewType();
        // Content-style items get the group content bar everywhere except group cards, where the
        // bar is hidden. For example, an article in a feed card gets the content bar, while the
        // same article in a group card gets none.
        if (meowViewType == Meow.ARTICLE_MEOW
                || meowViewType == Meow.GALLERY_MEOW
                || meowViewType == Meow.VIDEO_MEOW
                || meowViewType == Meow.MUSIC_MEOW
                || meowViewType == Meow.REF_MEOW
                || meowViewType == Meow.REC_MEOW) {
            if (viewType != Meow.VIEW_BAR_TYPE_GROUP) {
                mInfoBarView.inflateGroupContentInfoBar();
                mInfoBarView.configureContentMeowInfo(meow, viewType);
            } else {
                mInfoBarView.setVisibility(GONE);
            }
        } else if (meowViewType == Meow.REC_TEXT_MEOW
                || meowViewType == Meow.REC_RICH_MEOW) {
            // 598 and 599 use the recommendation layout only in view type 2. In every other view
            // type they use the discussion layout.
            if (viewType == Meow.VIEW_BAR_TYPE_GROUP) {
                mInfoBarView.inflateGroupContentRecInfoBar();
                mInfoBarView.configureContentRecMeowInfo(meow, viewType);
            } else {
                mInfoBarView.inflateGroupMeowInfoBar();
                mInfoBarView.configureDiscussMeowInfo(meow, viewType);
            }
        } else {
            mInfoBarView.inflateGroupMeowInfoBar();
            mInfoBarView.configureDiscussMeowInfo(meow, viewType);
        }
    }

    /**
     * A folded item hides its content behind the blank view until the user taps it.
     * setOnClickListener also makes the blank view clickable, and that flag is what onDraw and
     * onDetachedFromWindow check to skip image work while the item is still folded.
     */
    public void inflateMeowDownBlankView(Meow meow) {
        if (meow.is_folded) {
            if (mBlankView == null) {
                mBlankView = this.findViewById(R.id.blank_view);
            }

            if (mMeowContentLayout == null) {
                mMeowContentLayout = (ViewGroup) this.findViewById(R.id.meow_content_layout);
            }

            if (mBlankView != null && mMeowContentLayout != null) {
                mBlankView.setVisibility(VISIBLE);
                mMeowContentLayout.setVisibility(GONE);

                mBlankView.setOnClickListener((v) -> {
                    v.setVisibility(GONE);
                    // The expand animation is posted so it runs after the content layout has been
                    // made visible and laid out. When it finishes the blank view becomes
                    // non-clickable, which lets onDraw start image loading.
                    mMeowContentLayout.post(() -> {
                        ViewUtils.expand(mMeowContentLayout, () -> {
                            mBlankView.setClickable(false);
                        });
                    });
                });
            }
        } else {
            // Unfolded items reset a reused card: the blank view is hidden and made non-clickable,
            // and the content is shown again.
            if (mBlankView != null) {
                mBlankView.setVisibility(GONE);
                mBlankView.setClickable(false);
            }
            if (mMeowContentLayout != null) {
                mMeowContentLayout.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void onItemViewClick() {
        if (mMeow == null) {
            return;
        }

        // Record event
        PackageReadProgress.reportDetailViewEvent(String.valueOf(mMeow.id),
                mMeow.getMeowShareType());

        MONORouter.startWebViewActivityForMeow(getContext(), mMeow);
    }

    protected void startImageLoading(ImageSubject imageSubject) {
        if (imageSubject == null) {
            return;
        }

        ImageView imgView = this.findViewById(R.id.meow_cover_image);
        // On a mobile connection GIFs are not loaded and the static image path is used instead.
        boolean isTrafficSaverMode = NetUtil.isMobile(getContext());

        if (ImageUtils.isGif(imageSubject) && !isTrafficSaverMode) {
            downloadCoverGifData(imageSubject);

            if (imgView != null) {
                imgView.setVisibility(GONE);
            }
        } else if (imgView != null
                && imgView.getDrawable() == null
                && imgView.getMeasuredWidth() > 0
                && imgView.getMeasuredHeight() > 0) {
            // Cover static image loading
            imageSubject.loadImageToImageView(imgView);
        }
    }

    /**
     * Skips a GIF view that already has a drawable, a subject with no raw URL, or a view not yet
     * measured. The URL actually loaded comes from gifURLBySize for the measured size.
     */
    private void downloadCoverGifData(ImageSubject imageSubject) {
        GifImageView gif = this.findViewById(R.id.meow_cover_gif_image);

        if (gif == null || gif.getDrawable() != null) {
            return;
        }

        String url = imageSubject.raw;
        if (url == null || url.length() <= 0 || gif.getMeasuredWidth() <= 0 || gif.getMeasuredHeight() <= 0) {
            return;
        }
        url = imageSubject.gifURLBySize(gif.getMeasuredWidth(), gif.getMeasuredHeight());

        // The item id is the load tag, so cancelImageLoading can cancel the same request by
        // rebuilding the tag from mMeow.
        String tag = String.valueOf(mMeow.id);
        GifImageViewLoader.sharedLoader(getContext()).loadGifImageToView(gif, tag, url);
    }

    /**
     * Always cancels any pending static display on the cover view. It cancels the GIF load only
     * when the subject is a GIF; it reads mMeow.id, so mMeow must be non-null.
     */
    protected void cancelImageLoading(ImageSubject imageSubject) {
        if (imageSubject == null) {
            return;
        }

        ImageView imgView = this.findViewById(R.id.meow_cover_image);
        if (imgView != null) {
            ImageLoader.getInstance().cancelDisplayTask(imgView);
        }

        if (ImageUtils.isGif(imageSubject)) {
            String tag = String.valueOf(mMeow.id);
            GifImageViewLoader.sharedLoader(getContext()).cancel(tag);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Loading was never started for a folded, unexpanded item or an unbound card, so there is
        // nothing to cancel.
        if ((mBlankView != null && mBlankView.isClickable()) || mMeow == null) {
            // Need to expand blank view
            return;
        }

        // Must use the same subject selection as onDraw. For example, a picture item with pics of
        // length 2 cancels pics[0], and one with an empty pics array falls through to thumb.
        if (mMeow.getMeowViewType() == Meow.REF_MEOW) {
            cancelImageLoading(mMeow.ref_campaign == null ? null : mMeow.ref_campaign.thumb);
        } else if (mMeow.getMeowViewType() == Meow.GALLERY_MEOW
                && mMeow.images.length > 0) {
            cancelImageLoading(mMeow.images[0]);
        } else if (mMeow.getMeowViewType() == Meow.PICS_MEOW
                && mMeow.pics.length > 0) {
            cancelImageLoading(mMeow.pics[0]);
        } else if (mMeow.getMeowViewType() == Meow.REC_RICH_MEOW
                && mMeow.link_pics != null && mMeow.link_pics.length > 0) {
            cancelImageLoading(mMeow.link_pics[0]);
        } else {
            cancelImageLoading(mMeow.thumb);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This replaces any background set before attaching, except the one from emptyMeowView.
        if (!mIsEmptyView) {
            this.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if ((mBlankView != null && mBlankView.isClickable()) || mMeow == null) {
            // Need to expand blank view
            return;
        }

        // Picks the cover subject: campaign thumb for references, the first gallery image or
        // picture, the first link picture for rich recommendations, and thumb otherwise. A null
        // subject makes startImageLoading return early.
        if (mMeow.getMeowViewType() == Meow.REF_MEOW) {
            startImageLoading(mMeow.ref_campaign == null ? null : mMeow.ref_campaign.thumb);
        } else if (mMeow.getMeowViewType() == Meow.GALLERY_MEOW
                && mMeow.images.length > 0) {
            startImageLoading(mMeow.images[0]);
        } else if (mMeow.getMeowViewType() == Meow.PICS_MEOW
                && mMeow.pics.length > 0) {
            startImageLoading(mMeow.pics[0]);
        } else if (mMeow.getMeowViewType() == Meow.REC_RICH_MEOW
                && mMeow.link_pics != null && mMeow.link_pics.length > 0) {
            startImageLoading(mMeow.link_pics[0]);
        } else {
            startImageLoading(mMeow.thumb);
        }
    }

    public Bitmap getShareImage() {
        // Returns no image in this class.
        return null;
    }

    /**
     * The detector and touch listener are set up only on the first call. Later calls update only
     * mRecGroup, so a different iconFrame passed later gets no listener.
     */
    public void configureGroupIconUXEvent(FrameLayout iconFrame, Group recGroup) {
        mRecGroup = recGroup;
        if (mRecGroupDetector == null) {
            mRecGroupDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true from onDown is needed so the detector keeps receiving the
                    // rest of the gesture and can report the single tap.
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    MONORouter.startGroupActivity(getContext(), mRecGroup, "meow_card_view");
                    return true;
                }
            });

            iconFrame.setOnTouchListener((v, event) -> {
                mRecGroupDetector.onTouchEvent(event);
                // The listener consumes every touch event, so the icon frame's own click handling
                // never runs.
                return true;
            });
        }
    }

    /**
     * An unbound card gets no listener. The tap handler reads mMeow when the tap happens, so a
     * reused card routes taps using its current item.
     */
    public void configureCategoryUXEvent(LinearLayout mMeowCategory) {
        if (mMeow == null) {
            return;
        }

        if (mCategoryDetector == null) {
            mCategoryDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // A program takes precedence over a category. A category with id -1 leads
                    // nowhere, so the tap is consumed without navigating.
                    if (mMeow.program != null) {
                        CollectionContentActivity.launchCollectionContentActivity(getContext(), mMeow.program.id, -1);
                    } else if (mMeow.category != null
                            && mMeow.category.id != -1) {
                        CategoryActivity.launchCategoryActivityWithId(getContext(), mMeow.category.id);
                    }
                    return true;
                }
            });

            mMeowCategory.setOnTouchListener((v, event) -> {
                mCategoryDetector.onTouchEvent(event);
                return true;
            });
        }
    }
}
