/*
 * Renders a meow card made of text and a set of pictures. In list modes the pictures are laid into
 * a grid of at most nine image views, and their size comes from MeowManager layout parameters. In
 * the detail bar type the grid is hidden and a non-scrolling RecyclerView is built from a ViewStub
 * to list every picture full width. Touches on grid images go through onTouch, which records the
 * touched index before the shared GestureDetector turns a single tap into opening the gallery at
 * that index. mShownPics ties delayed downloads to the current bind, and cancelImageLoading stops
 * pending loads for the bound meow.
 */
package com.belvono.mono.ui.meow;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.ui.comment.activity.MeowDetailActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.helper.GifImageViewLoader;
import com.belvono.mono.ui.common.view.LinkTextView;
import com.belvono.mono.ui.gallery.ViewPager.PhotoSlideActivity;
import com.belvono.mono.ui.meow.util.MeowManager;
import com.belvono.mono.ui.ugc.listener.RecyclerItemClickListener;
import com.belvono.mono.util.ImageUtils;
import com.belvono.mono.util.NetUtil;
import com.belvono.mono.util.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class PicsMeow extends BaseMeowView implements View.OnTouchListener {

    protected GridLayout mGridLayout;
    /**
     * The array last given to the grid. Delayed downloads compare against it by identity, so a
     * load queued for an earlier bind is dropped.
     */
    private ImageSubject[] mShownPics;
    /**
     * Built once by configureDetector and shared by every grid image.
     */
    private GestureDetector mImageViewDetector;
    private int screenWidth;
    /**
     * Tag of the image view that received the latest touch, stored by onTouch and read by the
     * detector's tap callback; it is expected to hold the grid index.
     */
    private Object mImageTag;
    /**
     * Taken from NetUtil.isMobile when the detail list is built; when true, GIFs are shown through
     * the still-image path.
     */
    private boolean isTrafficSaverMode;
    /**
     * Kept so that a rebind can remove the previous listener before adding a new one; without
     * that, each bind would add another gallery launch per tap.
     */
    private RecyclerItemClickListener mPicsItemClickListener;

    public PicsMeow(Context context) {
        super(context);
    }

    @Override
    public void inflateMeowView(int barType) {

        setContentView(R.layout.view_meow_layout_pics);

        mGridLayout = (GridLayout) findViewById(R.id.pics_grid_layout);

        mMeowContentLayout = (ViewGroup) findViewById(R.id.meow_content_layout);

        TextView textView = (TextView) findViewById(R.id.meow_content_text);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Grid width is the display width minus 28 dp, for example 1080 - 84 = 996 px at density
        // 3.
        screenWidth = dm.widthPixels - ViewUtil.dpToPx(28);

        LinearLayout layout = this;
        // The action bar goes into the content layout when that is a LinearLayout, otherwise into
        // this view itself.
        if (mMeowContentLayout instanceof LinearLayout) {
            layout = (LinearLayout) mMeowContentLayout;
        }
        // bar type 3: detail page action bar
        if (barType == Meow.VIEW_BAR_TYPE_DETAIL) {
            inflateMeowDetailActionBar(layout);
        } else {
            // List cards cut the text at five lines; the detail card shows all of it.
            textView.setMaxLines(5);
            inflateMeowBlackActionBar();
        }
        inflateDiscussMeowInfoBar();

        LinkTextView linkTextView = (LinkTextView) textView;
        // Taps on the text are routed to onItemViewClick, so plain text taps open the detail page
        // like the rest of the card.
        linkTextView.setListener(() -> onItemViewClick());
    }

    @Override
    public void bindMeowData(Meow meow, int barType) {

        this.mMeow = meow;

        configureInfoBar(meow, barType);

        configureViewWithText(meow);

        if (barType == Meow.VIEW_BAR_TYPE_DETAIL) {
            configureDetailActionBar(meow);
        } else {
            configureActionBar(meow, barType);
            configureMeowDownBlankView(meow);
        }

        // With no pictures the grid is hidden; in the detail bar type the recycler list replaces
        // the grid.
        ImageSubject[] pics = meow.pics;

        if (pics != null && pics.length > 0) {

            //特殊处理图集的详情页
            if (barType == Meow.VIEW_BAR_TYPE_DETAIL) {
                mGridLayout.setVisibility(View.GONE);
                configMeowDetailPics(pics);
            } else {
                // While the blank view is clickable, each grid image is cleared and nothing is
                // downloaded.
                if (mBlankView != null && mBlankView.isClickable()) {
                    if (mGridLayout != null) {
                        for (int i = 0; i < mGridLayout.getChildCount(); i++) {
                            GifImageView imageView = (GifImageView) mGridLayout.getChildAt(i);
                            imageView.setImageDrawable(null);
                        }
                    }
                } else {
                    showContentView(meow);
                }
            }
        } else {
            mGridLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showContentView(Meow meow) {
        mGridLayout.setVisibility(View.VISIBLE);
        configureNinePicsGridView(meow.pics);
    }

    /**
     * 配置9图GridView
     *
     * @param pics
     */
    private void configureNinePicsGridView(ImageSubject[] pics) {

        // Lays out and loads the grid. A single picture with a known size gets layout parameters
        // from its shape, any other count gets per-count parameters, and getLayoutParams is the
        // fallback when either returns null. Every child beyond picsCount is hidden and cleared.
        mShownPics = pics;
        int picsCount = pics.length;

        MeowManager meowManager = MeowManager.getInstance();

        List<GridLayout.LayoutParams> layoutParams = null;

        if (picsCount == 1 && (pics[0] != null && pics[0].width > 0 && pics[0].height > 0)) {
            layoutParams = meowManager.getLayoutParamsForOneImage(pics[0]);
        } else {
            layoutParams = meowManager.getPicsMeowLayoutParam(picsCount);
        }

        if (layoutParams == null) {
            layoutParams = meowManager.getLayoutParams(picsCount);
        }

        int childCount = mGridLayout.getChildCount();

        if (layoutParams != null) {
            // The loop stops at index 8, so at most nine children are used even if the layout
            // holds more; pictures beyond the ninth are not shown.
            for (int i = 0; i < childCount && i <= 8; i++) {
                final GifImageView imageView = (GifImageView) mGridLayout.getChildAt(i);
                GridLayout.LayoutParams layoutParam = null;
                if (i < picsCount) {
                    imageView.setImageDrawable(null);
                    imageView.setVisibility(View.VISIBLE);
                    // This index tag is what onTouch reads, so the gallery opens at the matching
                    // picture.
                    imageView.setTag(R.id.tag_pic_meow, i);
                    if (layoutParams.size() > i) {
                        layoutParam = layoutParams.get(i);
                        imageView.setLayoutParams(layoutParam);
                        // The touch listener is attached only when a layout parameter exists for
                        // this index.
                        imageView.setOnTouchListener(this);
                    }

                    final ImageSubject picSubject = pics[i];
                    if (picSubject != null && !TextUtils.isEmpty(picSubject.raw)) {
                        final GridLayout.LayoutParams imageViewParams = layoutParam;
                        // With four or more images, downloads are staggered by 120 ms each; index
                        // 3 starts at 360 ms and index 8 at 960 ms. A load runs only while this
                        // view still shows the same pictures.
                        if (picsCount >= 4) {//大于等于4张图的时候，错开延迟加载
                            postDelayed(() -> {
                                if (mShownPics == pics) downloadForImageView(imageView, picSubject, imageViewParams);
                            }, i * 120);
                        } else {//直接执行图片下载
                            downloadForImageView(imageView, picSubject, imageViewParams);
                        }
                    } else {
                        // Pictures with no raw address show the default image instead of loading.
                        imageView.setImageResource(R.drawable.meow_default_image);
                    }
                } else {
                    // Children past the picture count are hidden and cleared so images from an
                    // earlier bind do not remain.
                    imageView.setVisibility(View.GONE);
                    imageView.setImageDrawable(null);
                }
            }
        }
        // The detector has to exist before any touch reaches onTouch, which calls it without a
        // null check.
        configureDetector();

        if (picsCount == 1) {
            int height = 0;
            if (layoutParams != null && layoutParams.size() > 0) {
                GridLayout.LayoutParams params = layoutParams.get(0);
                height = params.height;
            }
            // The first layout parameter's height is passed on; 0 lets configureOneLayout work the
            // height out itself.
            configureOneLayout(pics[0], height);
        } else {
            configureLayout(picsCount);
        }
    }

    private void configureDetector() {

        if (mImageViewDetector == null) {
            mImageViewDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent event) {

                    if (mImageTag instanceof Integer) {
                        int index = (Integer) mImageTag;
                        String id = String.valueOf(mMeow.id);
                        PackageReadProgress.reportDetailViewEvent(id, mMeow.getMeowShareType());
                        MONORouter.startGalleryActivity(getContext(), mMeow.pics, index);
                    }

                    return true;
                }
            });
        }
    }

    /**
     * 内容只有1张图的时候
     *
     * @param layoutHeight
     */
    private void configureOneLayout(ImageSubject subject, int layoutHeight) {

        // The width is always screenWidth. A given height is kept as it is; a height of 0 is
        // derived from the picture.
        int width = screenWidth;
        int height = layoutHeight;
        if (height == 0) {
            if (subject.width > 0 && subject.height > 0) {
                // A portrait picture gets a square area. A landscape one keeps its ratio: 1000 x
                // 600 at screenWidth 996 gives 0.6 and height 597.
                if (subject.height > subject.width) {//h>w
                    height = width;
                } else {//h<=w
                    float th = subject.height * 1.0f / subject.width;
                    if (th > 1.2) {
                        th = 1.2f;
                    }
                    height = (int) (screenWidth * th);
                }
            } else {//无宽高信息,默认矩形
                // With no size data the area is 3:2, for example 996 * 2 / 3 = 664.
                height = screenWidth * 2 / 3;
            }
        }

        // The grid's existing layout params are updated in place so their concrete type stays as
        // the parent set it.
        ViewGroup.LayoutParams params = mGridLayout.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        }

        params.width = width;
        params.height = height;
        mGridLayout.setLayoutParams(params);
    }

    /**
     * 配置内容高度
     *
     * @param count 内容数量
     */
    private void configureLayout(int count) {

        int width = screenWidth;

        int height;

        // Up to six pictures use a 3:2 area, for example 664 px for a 996-px width; seven to nine
        // use a square.
        if (count <= 6) {
            height = screenWidth * 2 / 3;
        } else {
            height = width;
        }

        ViewGroup.LayoutParams params = mGridLayout.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        }

        params.width = width;
        params.height = height;
        mGridLayout.setLayoutParams(params);
    }

    /**
     * Builds the detail list. The ViewStub is inflated only on the first call, because after
     * inflation findViewById no longer finds it. Later calls reuse the inflated RecyclerView and
     * replace its layout manager, click listener and adapter. Vertical scrolling is turned off and
     * auto-measure is on, so the list takes its full height inside the outer scrolling page.
     */
    protected void configMeowDetailPics(final ImageSubject[] pics) {

        isTrafficSaverMode = NetUtil.isMobile(getContext());

        ViewStub picViewStub = (ViewStub) findViewById(R.id.item_album_detail_stub);
        if (picViewStub != null) {
            picViewStub.inflate();
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.album_pics_recycler_view);
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {

                //禁止垂直滚动
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };

            layoutManager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(layoutManager);
            if (mPicsItemClickListener != null) {
                recyclerView.removeOnItemTouchListener(mPicsItemClickListener);
            }
            mPicsItemClickListener = new RecyclerItemClickListener(getContext(),
                    (view, position) -> PhotoSlideActivity.launchGallery(getContext(), pics, position));
            recyclerView.addOnItemTouchListener(mPicsItemClickListener);

            recyclerView.setAdapter(new RecyclerView.Adapter() {

                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

                    // Each row starts as a GifImageView showing a mask image until binding sets
                    // its size and content.
                    GifImageView gifImageView = new GifImageView(mContext);

                    int mImageSize = getResources().getDisplayMetrics().widthPixels - ViewUtil.dpToPx(28);

                    gifImageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mImageSize));
                    gifImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    gifImageView.setImageResource(R.drawable.mask_article);

                    RecyclerView.ViewHolder viewHolder = new RecyclerView.ViewHolder(gifImageView) {
                    };

                    return viewHolder;
                }

                public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

                    ImageSubject imageSubject = pics[position];
                    View view = viewHolder.itemView;
                    if (imageSubject != null) {
                        // GIFs are animated only off mobile data. Their row height comes from a
                        // dimension ratio of the width, and a 200 ms fade runs once the GIF loads.
                        if (ImageUtils.isGif(imageSubject) && !isTrafficSaverMode) {
                            GifImageView gifImageView = (GifImageView) view;

                            int gifHeight = ViewUtil.pxByWidthFromDimension(getContext(), R.dimen.article_cover_height_proportion);

                            RecyclerView.LayoutParams gifParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gifHeight);
                            gifImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            gifParams.setMargins(0, 0, 0, ViewUtil.dpToPx(10));
                            gifImageView.setLayoutParams(gifParams);

                            GifImageViewLoader.sharedLoader(mContext).loadGifImageToView(gifImageView, imageSubject.raw, imageSubject.raw, false, image -> {
                                Animation animation = new AlphaAnimation(0, 1);
                                animation.setInterpolator(new AccelerateInterpolator());
                                animation.setDuration(200);
                                gifImageView.startAnimation(animation);
                            });
                        } else {
                            int imageSize = getResources().getDisplayMetrics().widthPixels - ViewUtil.dpToPx(28);

                            ImageView imageView = (ImageView) view;

                            // The height-to-width ratio is limited to between 1 and 4/3. At a
                            // 996-px width, a 600 x 1200 image gives ratio 2, capped to 1.333 and
                            // 1328 px; a 1200 x 600 image gives 0.5, raised to 1 and 996 px.
                            if (imageSubject.width > 0 && imageSubject.height > 0) {
                                // 最大高：最小高＝4:3
                                double h = 1.0 * imageSubject.height / imageSubject.width * 1.00;
                                if (h > 1.3333333333333333) {   //高：宽＝4:3
                                    h = 1.3333333333333333;
                                }
                                if (h < 1) {
                                    h = 1;
                                }
                                imageSize = (int) (h * imageSize);
                            }

                            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageSize);
                            layoutParams.setMargins(0, 0, 0, ViewUtil.dpToPx(10));
                            imageView.setLayoutParams(layoutParams);

                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                            // The same pixel value is passed as both requested sizes, so a
                            // portrait image is requested square while its row may be taller.
                            imageSubject.displayImageBySize(imageView, imageSize, imageSize);
                        }
                    }
                }

                @Override
                public int getItemCount() {

                    return pics.length;
                }
            });
        }
    }

    @Override
    public void onItemViewClick() {
        //详情页不响应Item Click 事件
        if (mBarType == Meow.VIEW_BAR_TYPE_DETAIL) {
            return;
        }
        // Taps are ignored in the detail bar type and while the blank view is clickable; otherwise
        // the comment-detail page opens without being asked to jump to comments.
        if (mBlankView != null && mBlankView.isClickable()) {
            return;
        }
        MeowDetailActivity.launchMeowCommentActivity(getContext(), mMeow, false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // The index is stored before the detector runs, because onSingleTapUp reads it and not the
        // view.
        mImageTag = v.getTag(R.id.tag_pic_meow);
        mImageViewDetector.onTouchEvent(ev);
        // Every touch is consumed so the card's own click handling does not also fire on an image
        // tap; onDown returning true keeps the detector receiving the gesture.
        return true;
    }

    @Override
    protected void cancelImageLoading(ImageSubject subject) {
        // Nothing is cancelled while the blank view is clickable, since no load was started in
        // that state.
        if (mBlankView != null && mBlankView.isClickable()) {
            return;
        }
        try {
            if (mMeow != null) {
                // GIF loads are cancelled by the meow id, and each grid child up to the picture
                // count has its ImageLoader display task cancelled. Any exception is logged and
                // ignored.
                GifImageViewLoader.sharedLoader(getContext()).cancel(String.valueOf(mMeow.id));
                if (mGridLayout != null) {
                    if (mMeow.pics != null && mMeow.pics.length > 0) {
                        for (int i = 0; i < mMeow.pics.length; i++) {
                            View v = mGridLayout.getChildAt(i);
                            if (v != null) {
                                ImageLoader.getInstance().cancelDisplayTask((ImageView) v);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
