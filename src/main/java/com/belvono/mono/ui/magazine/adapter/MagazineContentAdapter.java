/*
 * Shows one magazine as a list of pages: a cover, an author page with the price and a buy button,
 * and one content page per meow. getItemViewType picks the page type from whichever of cover,
 * author or meow an item carries. onCreateViewHolder inflates the matching layout and, for
 * content, the ViewStub for that meow type. onBindViewHolder then passes that part of the item to
 * the holder. Pay state comes from the MagazineDataManager of the hosting MagazineActivity through
 * getManager. In an unpaid collection, paid content opens the buy page or a try-read pay view
 * instead of the content.
 */
package com.belvono.mono.ui.magazine.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.belvono.mono.R;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.Collection;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.model.Magazine;
import com.belvono.mono.model.MagazineProps;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.model.event.OrderPayEvent;
import com.belvono.mono.model.span.MgzPayImageSpan;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.gallery.ViewPager.PhotoSlideActivity;
import com.belvono.mono.ui.magazine.activity.MagazineActivity;
import com.belvono.mono.ui.magazine.helper.PicsMeowHelper;
import com.belvono.mono.ui.magazine.helper.TryReadPayView;
import com.belvono.mono.ui.magazine.manager.MagazineDataManager;
import com.belvono.mono.ui.magazine.model.MagazineAuthor;
import com.belvono.mono.ui.magazine.model.MagazineContentItem;
import com.belvono.mono.ui.magazine.model.MagazineCover;
import com.belvono.mono.ui.meow.MeowActionBarView;
import com.belvono.mono.ui.meow.MusicPlayerView;
import com.belvono.mono.ui.meow.util.MeowSnapShotHelper;
import com.belvono.mono.ui.music.manager.MusicChangedManager;
import com.belvono.mono.ui.tabMono.view.PIPVideoView;
import com.belvono.mono.util.ActivityUtils;
import com.belvono.mono.util.DialogUtil;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ImageUtils;
import com.belvono.mono.util.NetUtil;
import com.belvono.mono.util.ToastUtil;
import com.belvono.mono.util.ViewUtil;
import com.belvono.mono.util.share.DrawLongPictureUtil;
import com.belvono.mono.util.share.PhoneUtil;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.greenrobot.eventbus.Subscribe;

public class MagazineContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Fixed view type for the cover page. Content pages use whatever getMeowViewType returns, so
     * onCreateViewHolder treats every value other than these two as a content type.
     */
    public static final int TYPE_COVER = -1;

    public static final int TYPE_AUTHOR = -2;

    /**
     * Starts empty, so getItemCount is 0 until updateList is called. updateList stores the
     * caller's list itself rather than a copy.
     */
    private List<MagazineContentItem> dataList = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view;
        // All three layouts pass through adjustForFullscreen, so any of them may declare a
        // placeholder view.
        if (viewType == TYPE_COVER) {
            view = LayoutInflater.from(context).inflate(R.layout.view_item_mgz_content_cover, parent, false);
            adjustForFullscreen(view);
            return new CoverViewHolder(view);
        } else if (viewType == TYPE_AUTHOR) {
            view = LayoutInflater.from(context).inflate(R.layout.view_item_mgz_content_author, parent, false);
            adjustForFullscreen(view);
            return new AuthorViewHolder(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.view_item_mgz_content, parent, false);
            adjustForFullscreen(view);
            // The view type goes to the constructor so it can inflate the stub for that meow type.
            // A RecyclerView reuses a holder only for items of the same view type, so the inflated
            // stub always matches later binds.
            return new ContentViewHolder(view, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Out-of-range positions bind nothing, which leaves the holder with whatever it showed
        // before.
        if (position < 0 || position >= dataList.size()) {
            return;
        }

        MagazineContentItem item = dataList.get(position);
        // The holder class was chosen from getItemViewType, so it decides which part of the item
        // is used. A content holder with a null meow is left unbound.
        if (holder instanceof CoverViewHolder) {
            ((CoverViewHolder) holder).bindData(item.cover);
        } else if (holder instanceof AuthorViewHolder) {
            ((AuthorViewHolder) holder).bindData(item.author);
        } else if (holder instanceof ContentViewHolder && item.meow != null) {
            ((ContentViewHolder) holder).bindData(item.meow);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position < 0 || position >= dataList.size()) {
            // With no usable item the adapter's default type (0) is returned, and
            // onCreateViewHolder treats that as a content type.
            return super.getItemViewType(position);
        }

        MagazineContentItem item = dataList.get(position);
        // The order of checks sets priority: cover over author over meow. For example, an item
        // with both cover and meow set becomes TYPE_COVER and its meow is ignored.
        if (item.cover != null) {
            return TYPE_COVER;
        } else if (item.author != null) {
            return TYPE_AUTHOR;
        } else if (item.meow != null) {
            return item.meow.getMeowViewType();
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Returns null instead of throwing when the position is outside the list, for example -1 or
     * getItemCount().
     */
    public MagazineContentItem getItem(int position) {
        if (position < 0 || position >= dataList.size()) {
            return null;
        }
        return dataList.get(position);
    }

    /**
     * Replaces the list reference and rebinds every visible row. No item-level change animations
     * run.
     */
    public void updateList(List<MagazineContentItem> list) {
        this.dataList = list;
        this.notifyDataSetChanged();
    }

    /**
     * From API 19 on, the layout's placeholder view is made visible. Below that, or when the
     * layout has no placeholder, nothing changes and the layout's own visibility stays.
     */
    private void adjustForFullscreen(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        View placeholderView = view.findViewById(R.id.placeholder);
        if (placeholderView == null) {
            return;
        }
        placeholderView.setVisibility(View.VISIBLE);
    }

    /**
     * Cover page holder. Its views are filled in by the view binding in the constructor.
     */
    static class CoverViewHolder extends RecyclerView.ViewHolder {
        TextView authorText;

        TextView serialText;

        TextView nameText;

        TextView categoryText;

        TextView descText;

        ImageView background;

        public CoverViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * A null cover, or a null magazine_props after the title, returns early. A recycled holder
         * then keeps the serial, category, author, description and image from its previous bind.
         */
        public void bindData(MagazineCover cover) {
            if (cover == null) {
                return;
            }

            // basic info
            nameText.setText(cover.title);
            MagazineProps props = cover.magazine_props;
            if (props == null) {
                return;
            }

            String serial = props.serial;
            // An empty or null serial hides the view. A later bind with a serial makes it visible
            // again, so recycled rows stay consistent.
            if (TextUtils.isEmpty(serial)) {
                serialText.setVisibility(View.GONE);
            } else {
                serialText.setText(serial);
                serialText.setVisibility(View.VISIBLE);
            }

            // The category is followed by a fixed suffix. A null category appears as the text null
            // before the suffix.
            categoryText.setText(String.format("%s杂志", props.category));
            authorText.setText(props.group_name);
            descText.setText(props.description);
            // Lets a long description scroll inside its own TextView. A new movement method is set
            // on every bind.
            descText.setMovementMethod(new ScrollingMovementMethod());

            // background
            ImageLoaderHelper.loadNormalImageByGlide(props.cover_url, background);
        }

        public void onClick(View view) {
        }
    }

    /**
     * Author page holder. It shows the price, the editor's name and note, a blurred cover, and a
     * buy button whose text reflects pay state.
     */
    static class AuthorViewHolder extends RecyclerView.ViewHolder {
        TextView priceText;

        View priceHintText;

        TextView authorText;

        TextView authorSayText;

        TextView buyButtonText;

        ImageView authorBackground;

        public AuthorViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * author itself is not null-checked, unlike cover in CoverViewHolder. Null magazine_props
         * returns before any view is touched.
         */
        public void bindData(MagazineAuthor author) {
            MagazineProps props = author.magazine_props;
            if (props == null) {
                return;
            }

            // price
            float priceAmount = props.price_amount;
            // A price of exactly 0 counts as free. The price views are hidden and the button is
            // set to its disabled free state without consulting the manager.
            if (priceAmount == 0.0) {
                priceText.setVisibility(View.GONE);
                priceHintText.setVisibility(View.GONE);
                checkPayState(true);
            } else {
                // price_amount is divided by 100 and shown with two decimals. For example, 1250
                // becomes "12.50".
                priceText.setText(String.format("%.2f", priceAmount / 100.0));
                priceText.setVisibility(View.VISIBLE);
                priceHintText.setVisibility(View.VISIBLE);
                checkPayState(false);
            }

            // author
            authorText.setText(String.format("编者 %s", props.group_name));

            float phoneWidth = PhoneUtil.getPhoneWid(itemView.getContext());
            float phoneHeight = PhoneUtil.getPhoneHei(itemView.getContext());
            double phoneScale = phoneHeight / phoneWidth;
            // The note's line count depends on the screen's height-to-width ratio. For example,
            // 1080×2160 gives 2.0, so 12 lines; 1080×1920 gives about 1.78, so 9 lines.
            int lines = phoneScale >= 1.8 ? 12 : 9;
            authorSayText.setLines(lines);
            // setLines fixed both the minimum and maximum. Lowering only the minimum to 3 lets a
            // short note shrink while the maximum stays 9 or 12.
            authorSayText.setMinLines(3);
            authorSayText.setText(props.editor_say);
            authorSayText.setMovementMethod(new ScrollingMovementMethod());

            // background
            Glide.with(itemView).load(Uri.parse(props.cover_url))
                    .transforms(new CenterCrop(), new BlurTransformation(25, 3))
                    .into(authorBackground);
        }

        /**
         * Called through the view binding's debounced listener on btn_buy. The purchase needs a
         * MagazineActivity with a data manager, otherwise nothing happens.
         */
        public void onClick(@NonNull View view) {
            buyMagazine(view.getContext());
        }

        // event
        @Subscribe
        public void onEvent(OrderPayEvent event) {
            // Failed payments leave the button as it is. On success the button is re-checked as a
            // priced magazine, so it shows the bought state once the manager's collection reports
            // paid.
            if (!event.success) {
                return;
            }
            checkPayState(false);
        }

        /**
         * Free magazines get a disabled "免费" button with no manager lookup. Otherwise the button
         * reads "已购买" and is disabled only when the manager's collection is paid. With no manager,
         * no collection or unpaid, it stays an enabled "购买" button.
         */
        private void checkPayState(boolean isFree) {
            if (isFree) {
                buyButtonText.setText("免费");
                buyButtonText.setEnabled(false);
                return;
            }
            MagazineDataManager manager = getManager(itemView.getContext());
            if (manager != null && manager.getCollection() != null && manager.getCollection().paid) {
                MagazineProps magazineProps = manager.getCollection().magazine_props;
                buyButtonText.setText("已购买");
                buyButtonText.setEnabled(false);
            } else {
                buyButtonText.setText("购买");
                buyButtonText.setEnabled(true);
            }
        }
    }

    /**
     * Content page holder. It shares the base views from the view binding and adds type-specific
     * views from one inflated ViewStub. Those extra views are fetched with findViewById and may be
     * null for types whose stub lacks them.
     */
    static class ContentViewHolder extends RecyclerView.ViewHolder {

        ImageView blurBackground;

        View maskBackground;

        TextView titleText;

        View quoteLayout;

        TextView contentText;

        MeowActionBarView actionBarView;

        View moreView;

        View headerLayout;

        /**
         * picsCountText and picsTipLayout live in the pics stub. They are looked up again on every
         * bind and are null for other types.
         */
        TextView picsCountText;

        View picsTipLayout;

        /**
         * Created on the first pics bind and reused on later binds of this holder.
         */
        PicsMeowHelper picsMeowHelper;

        /**
         * Remembers the current music attach listener so that a rebind can remove it and
         * unregister its music-changed listener.
         */
        View.OnAttachStateChangeListener musicAttachListener;

        public ContentViewHolder(View view, int type) {
            super(view);
            ButterKnife.bind(this, view);
            // Must follow ButterKnife.bind. Stub views are not part of the binding, and the bound
            // base views are used right after.
            inflateStubViewByType(type);
            actionBarView.inflateWhiteMagazineActionBar();
        }

        /**
         * In an unpaid collection, paid content that is not try-read opens the buy page and stops
         * here. Otherwise only article and gallery types, including recommended ones, open in the
         * web view, and other types do nothing.
         */
        void onContentClick(boolean paidContent, Meow meow, int meowViewType, Context context, View clickView) {
            if (shouldInterceptMeowClick(paidContent, meow.isTryRead)) {
                return;
            }
            if (meowViewType == Meow.ARTICLE_MEOW || meowViewType == Meow.REC_ARTICLE_MEOW
                    || meowViewType == Meow.GALLERY_MEOW
                    || meowViewType == Meow.REC_GALLERY_MEOW) {
                goToWebMeow(context, meow);
            }
        }

        public void bindData(@NonNull Meow meow) {
            // common
            picsCountText = (TextView) itemView.findViewById(R.id.pic_count);
            // The tip is hidden on every bind. bindPics shows it again only when there are more
            // than nine pictures, so a recycled row never keeps a stale count.
            picsTipLayout = itemView.findViewById(R.id.tip_layout);
            if (picsTipLayout != null) {
                picsTipLayout.setVisibility(View.GONE);
            }

            actionBarView.isMagazine = true;
            actionBarView.configureWithMeow(meow, meow.getMeowViewType());

            float phoneWidth = PhoneUtil.getPhoneWid(itemView.getContext());
            float phoneHeight = PhoneUtil.getPhoneHei(itemView.getContext());
            LinearLayout.LayoutParams interactionLayoutParam =
                    (LinearLayout.LayoutParams) actionBarView.getLayoutParams();
            // The top margin is reset to 0 first and raised to 38dp only on screens at least 1.8
            // times taller than wide. For example, 1080×2160 gives 2.0, so 38dp; 1080×1920 gives
            // 1.78, so 0.
            interactionLayoutParam.setMargins(interactionLayoutParam.leftMargin,
                    0, interactionLayoutParam.rightMargin, interactionLayoutParam.bottomMargin);
            double phoneScale = phoneHeight / phoneWidth;
            if (phoneScale >= 1.8) {
                interactionLayoutParam.setMargins(interactionLayoutParam.leftMargin,
                        PhoneUtil.dp2px(itemView.getContext(), 38), interactionLayoutParam.rightMargin,
                        interactionLayoutParam.bottomMargin);
            }
            actionBarView.setLayoutParams(interactionLayoutParam);

            // view
            final Context context = itemView.getContext();
            boolean paidContent = meow.paid_content;
            final int meowViewType = meow.getMeowViewType();
            // Default item click. Normal and daily meows replace it later in this method through
            // bindNormalOrDailyClick.
            itemView.setOnClickListener(new ContentViewHolderClickListener(this, paidContent, meow, meowViewType, context));

            // pic background
            String picUrl = meow.getMeowPicUrl();
            // Text and daily meows show no title, quote or mask. The blur image view gets a plain
            // gray background color instead.
            if (meowViewType == Meow.DAILY_MEOW || meowViewType == Meow.NORMAL_MEOW
                    || meowViewType == Meow.REC_DAILY_MEOW
                    || meowViewType == Meow.REC_NORMAL_MEOW) {
                quoteLayout.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
                maskBackground.setVisibility(View.GONE);
                blurBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_mgz_gray));
            } else {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                String title = meow.getMeowText();

                // The title is shown plain unless three things hold: the collection is not paid,
                // the content is paid, and the meow is try-read. Only then does it get a leading
                // try-read icon.
                if (getPaidState() || !paidContent || !meow.isTryRead) {
                    spannableStringBuilder.append(title);
                } else {
                    // try read meow
                    MgzPayImageSpan imageSpan = new MgzPayImageSpan(itemView.getContext(),
                            R.drawable.icon_mgz_try_read);
                    // Two spaces are put before the title, and the image span covers index 0 to 1,
                    // so the icon replaces the first space and the second one separates it from
                    // the text. For example, "Title" becomes icon, space, "Title".
                    spannableStringBuilder.append("  ").append(title)
                            .setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                titleText.setText(spannableStringBuilder);
                titleText.setVisibility(View.VISIBLE);
                maskBackground.setVisibility(View.VISIBLE);

                String description = meow.description;
                // The quote block shows only for a non-empty description. The text is set either
                // way, so a later check of contentText sees the current description.
                if (TextUtils.isEmpty(description)) {
                    quoteLayout.setVisibility(View.GONE);
                } else {
                    quoteLayout.setVisibility(View.VISIBLE);
                }
                contentText.setText(description);

                // The meow picture is loaded blurred into the background behind the title.
                Glide.with(itemView).load(Uri.parse(picUrl))
                        .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3)))
                        .into(blurBackground);
            }


            // Only layouts with an img_background view get the unblurred picture.
            ImageView backgroundImage = (ImageView) itemView.findViewById(R.id.img_background);
            if (backgroundImage != null) {
                Glide.with(itemView).load(Uri.parse(picUrl)).into(backgroundImage);
            }

            // view
            Meow meowToDraw = meow.rec_from_meow != null ? meow.rec_from_meow : meow;
            // The more link appears only for article and recommended-article meows. Recommended
            // meows draw the meow they came from (rec_from_meow), while clicks, title and view
            // type still use the outer meow.
            if (meowViewType == Meow.ARTICLE_MEOW || meowViewType == Meow.REC_ARTICLE_MEOW) {
                moreView.setVisibility(View.VISIBLE);
            } else {
                moreView.setVisibility(View.GONE);
            }

            if (meowViewType == Meow.PICS_MEOW || meowViewType == Meow.REC_PICS_MEOW) {
                // Pics meows count their pics array, while galleries pass image_count. A gallery's
                // tip can therefore show a total larger than the pictures that were passed.
                bindPics(meowToDraw, meowToDraw.pics, meowToDraw.pics.length, false);
            } else if (meowViewType == Meow.NORMAL_MEOW || meowViewType == Meow.REC_NORMAL_MEOW) {
                // Normal meows show their text block and use the non-daily snapshot. Daily meows
                // hide the text and use the daily snapshot.
                bindNormal(meowToDraw, true);
                bindNormalOrDailyClick(meowToDraw, false);
            } else if (meowViewType == Meow.DAILY_MEOW || meowViewType == Meow.REC_DAILY_MEOW) {
                bindNormal(meowToDraw, false);
                bindNormalOrDailyClick(meowToDraw, true);
            } else if (meowViewType == Meow.GALLERY_MEOW || meowViewType == Meow.REC_GALLERY_MEOW) {
                bindPics(meowToDraw, meowToDraw.images, meowToDraw.image_count, true);
            } else if (meowViewType == Meow.VIDEO_MEOW || meowViewType == Meow.REC_VIDEO_MEOW) {
                bindVideo(meowToDraw);
            } else if (meowViewType == Meow.MUSIC_MEOW || meowViewType == Meow.REC_MUSIC_MEOW) {
                bindMusic(meowToDraw);
            }

            // Only non-recommended gallery and pics meows reach this check. Their quote and
            // content show only on screens with a ratio of 1.8 or more and a non-empty
            // description. For example, a 1080×1920 screen always hides them.
            if (meowViewType == Meow.GALLERY_MEOW || meowViewType == Meow.PICS_MEOW) {
                if (phoneScale >= 1.8 && !TextUtils.isEmpty(contentText.getText())) {
                    quoteLayout.setVisibility(View.VISIBLE);
                    contentText.setVisibility(View.VISIBLE);
                } else {
                    quoteLayout.setVisibility(View.GONE);
                    contentText.setVisibility(View.GONE);
                }
            }

            // The magazine is captured now, so the share callback checks the magazine of the meow
            // that is drawn.
            final Magazine ref_magazine = meowToDraw.ref_magazine;
            // The share callback draws a long picture of the meow. On success it points the share
            // provider at the saved file, runs the given runnable and drops the listener. On
            // failure it drops the listener and shows a "share failed, please retry" toast.
            actionBarView.callback = (final Runnable runnable) -> {
                // prepare
                final DrawLongPictureUtil util = new DrawLongPictureUtil(itemView.getContext());
                // The header is captured before drawing starts, so the picture shows the header as
                // it looks when share is pressed.
                Bitmap shareSnapShot = MeowSnapShotHelper.getSnapShot(headerLayout, true);
                util.setListener(new DrawLongPictureUtil.Listener() {
                    @Override
                    public void onSuccess(String path) {
                        actionBarView.setShareImageProvider(() -> BitmapFactory.decodeFile(path));
                        runnable.run();
                        util.removeListener();
                    }

                    @Override
                    public void onFail() {
                        util.removeListener();
                        ToastUtil.showMessage(itemView.getContext(), "分享失败，请重试");
                    }
                });
                MagazineDataManager manager = getManager(itemView.getContext());
                // Without a manager, a collection or its entity list, the magazine id and index
                // both stay 0. Otherwise the index is the number of entities in the collection.
                int magazineId = 0;
                int index = 0;
                if (manager != null && manager.collection != null && manager.collection.entity_list != null) {
                    index = manager.collection.entity_list.size();
                    if (ref_magazine != null) {
                        magazineId = ref_magazine.id;
                        MagazineProps props = ref_magazine.magazine_props;
                        // A referenced magazine whose status is anything but "P", including null,
                        // stops the share with a "magazine not listed" toast. The listener is
                        // dropped first, because startDraw is never reached.
                        if (props != null && !"P".equals(props.status)) {
                            ToastUtil.showMessage(itemView.getContext(), "分享失败，杂志未上架");
                            util.removeListener();
                            return;
                        }
                    }
                }
                // start to draw
                util.startDraw(meow, magazineId, shareSnapShot, index);
            };
        }

        /**
         * Opens the meow in the web view and reports a detail view for its id and share type.
         */
        private void goToWebMeow(Context context, Meow meow) {
            MONORouter.startWebViewDispatchByMeow(context, meow);
            PackageReadProgress.reportDetailViewEvent(String.valueOf(meow.id), meow.getMeowShareType());
        }

        /**
         * Only layouts with frame_snap_shot are wired. Others keep the default item click set in
         * bindData.
         */
        private void bindNormalOrDailyClick(Meow meow, boolean isDaily) {
            final View frameSnapShot = itemView.findViewById(R.id.frame_snap_shot);
            if (frameSnapShot == null) {
                return;
            }

            final boolean paidContent = meow.paid_content;

            // The share image is captured when it is requested, not at bind time, so it reflects
            // the frame as shown then.
            actionBarView.setShareImageProvider(() -> MeowSnapShotHelper.getSnapShot(frameSnapShot, isDaily));
            itemView.setOnClickListener((clickableView) -> {
                // Paid content in an unpaid collection opens the buy page here and skips the
                // gallery.
                if (shouldInterceptMeowClick(paidContent, meow.isTryRead)) {
                    return;
                }
                Bitmap snap = MeowSnapShotHelper.getSnapShot(frameSnapShot, isDaily);
                // The fresh snapshot and the meow's raw thumbnail are passed to the photo slide
                // screen, then a detail view is reported.
                PhotoSlideActivity.launchGallery(clickableView.getContext(), snap, meow.thumb.raw);
                PackageReadProgress.reportDetailViewEvent(String.valueOf(meow.id), meow.getMeowShareType());
            });
        }

        /**
         * Fills the nine-cell grid from pics and shows a count tip when picsNum exceeds nine.
         * Layouts without pics_grid_layout are skipped.
         */
        private void bindPics(Meow meow, ImageSubject[] pics, final int picsNum, boolean needGotoDetail) {
            GridLayout gridLayout = (GridLayout) itemView.findViewById(R.id.pics_grid_layout);
            if (gridLayout == null) {
                return;
            }
            if (picsMeowHelper == null) {
                picsMeowHelper = new PicsMeowHelper();
            }
            // The lambda returns true when the tap was handled here. That happens when
            // shouldInterceptMeowClick gated it, or, for galleries, when it was forwarded to the
            // item's click listener, which is onContentClick's web view path.
            picsMeowHelper.configureNinePicsGridView(gridLayout, meow, pics, () -> {
                boolean shouldIntercept = shouldInterceptMeowClick(meow.paid_content, meow.isTryRead);
                if (!shouldIntercept && needGotoDetail) {
                    itemView.callOnClick();
                    shouldIntercept = true;
                }
                return shouldIntercept;
            });

            // The tip is sized to the ninth cell (child index 8) plus a 1dp stroke and shows the
            // total. For example, 12 pictures gives "12 张图". If the grid has fewer than nine
            // children or the tip views are missing, the exception is caught and the tip stays
            // hidden.
            if (picsNum > 9) {  // tip over the ninth picture
                try {
                    final int layoutStrokeWidth = ViewUtil.dpToPx(1);
                    ViewGroup.LayoutParams tipLayoutParam = gridLayout.getChildAt(8).getLayoutParams();
                    ViewGroup.LayoutParams picsTipLayoutParam = picsTipLayout.getLayoutParams();
                    picsTipLayoutParam.width = tipLayoutParam.width + layoutStrokeWidth;
                    picsTipLayoutParam.height = tipLayoutParam.height + layoutStrokeWidth;
                    picsCountText.setText(String.format("%d 张图", picsNum));
                    picsTipLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Writes image_count into text_album_count when the layout has that view, and does nothing
         * otherwise.
         */
        private void bindAlbum(@NonNull Meow meow) {
            TextView countText = (TextView) itemView.findViewById(R.id.text_album_count);
            if (countText == null) {
                return;
            }
            countText.setText(String.valueOf(meow.image_count));
        }

        private void bindVideo(Meow meow) {
            final Context context = itemView.getContext();

            TextView durationText = (TextView) itemView.findViewById(R.id.text_video_duration);
            if (durationText == null) {
                return;
            }
            // video_duration is multiplied by 1000 before formatting. For example, 95 becomes
            // 95000.
            String durationString = DateUtil.getFormatDurationTime(meow.video_duration * 1000);
            durationText.setText(durationString);

            itemView.findViewById(R.id.btn_play).setOnClickListener((View clickView) -> {
                // Taps do nothing while the meow has no mono URL.
                if (TextUtils.isEmpty(meow.getMonoMeowUrl())) {
                    return;
                }
                // On a mobile connection, playback waits for the user to confirm the data-use
                // dialog. Dismissing it does nothing.
                if (NetUtil.isMobile(context)) {
                    DialogInterface.OnClickListener confirmListener = (DialogInterface dialog, int id) -> {
                        playVideo(context, meow);
                    };
                    DialogInterface.OnClickListener dismissListener = (DialogInterface dialog, int id) -> { };
                    DialogUtil.showGPRSFlowTips(context, confirmListener, dismissListener);
                } else {
                    playVideo(context, meow);
                }
            });
        }

        /**
         * Plays the video in the shared picture-in-picture player. For an unpaid, priced
         * collection it enforces the try-play limit or shows the pay view.
         */
        private void playVideo(Context context, @NonNull Meow meow) {
            FrameLayout controlFrame = (FrameLayout) itemView.findViewById(R.id.video_overlay);
            TryReadPayView reachMaxPlayView = (TryReadPayView) itemView.findViewById(R.id.layout_try_play);
            PIPVideoView pipVideoView = PIPVideoView.getInstance(context);
            // The reach check is stopped first, so a limit from a previous video cannot fire while
            // this one is being set up.
            pipVideoView.stopCheckReach();

            MagazineDataManager manager = getManager(itemView.getContext());
            if (manager != null) {
                Collection collection = manager.collection;

                // The price is truncated to int before comparing with 0. For example, 0.5 counts
                // as free. A missing collection counts as neither paid nor free.
                boolean isPaid = collection != null ? collection.paid : false;
                boolean isFree = collection != null && collection.magazine_props != null
                        ? ((int) collection.magazine_props.price_amount == 0) : false;

                // For unpaid, priced content, try-read meows play with a limit callback. Any other
                // meow shows the pay view at once and returns without playing.
                if (!isPaid && !isFree) {
                    MagazineProps magazineProps = collection != null ? collection.magazine_props : null;
                    if (magazineProps != null) {
                        // The pay view's action asks the MagazineActivity, when that is the host,
                        // to start try-reading, then hides the pay view.
                        reachMaxPlayView.bindData(magazineProps.price_amount, meow.meow_type, (View containerView) -> {
                            Activity activity = ActivityUtils.getActivity(containerView.getContext());
                            if (activity instanceof MagazineActivity) {
                                ((MagazineActivity) activity).tryReadContent();
                            }
                            reachMaxPlayView.hide();
                        });
                    }

                    PIPVideoView.OnReachMaxCallback playCallback = () -> {
                        reachMaxPlayView.show();
                        pipVideoView.pause();
                        pipVideoView.removeVideoView();
                    };

                    if (meow.isTryRead) {
                        pipVideoView.setCallback(playCallback);
                    } else {
                        playCallback.onReach();
                        return;
                    }
                }
            }
            // When there is no manager, or the collection is paid or free, playback starts without
            // a limit. The shared player is destroyed and rebound to this meow and this row's
            // overlay frame.
            pipVideoView.setClickable(true);
            pipVideoView.destroy();
            pipVideoView.setMeow(meow);
            pipVideoView.addVideoView(controlFrame, meow.getVideoMeowUrl());
            PackageReadProgress.reportDetailViewEvent(String.valueOf(meow.id), meow.getMeowShareType());
        }

        /**
         * Fills the music row, registers a play-limit listener for unpaid collections, and keeps
         * the control view in sync with the shared player while the row is on screen.
         */
        private void bindMusic(@NonNull Meow meow) {
            TextView durationText = (TextView) itemView.findViewById(R.id.info_music_time);
            if (durationText == null) {
                return;
            }
            TryReadPayView reachMaxPlayView = (TryReadPayView) itemView.findViewById(R.id.layout_try_play);
            ImageView cover = (ImageView) itemView.findViewById(R.id.music_image_fixed);
            TextView name = (TextView) itemView.findViewById(R.id.info_music_title);
            ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.info_music_progress);
            FrameLayout controlFrame = (FrameLayout) itemView.findViewById(R.id.meow_view_cover_frame);
            View playBtn = itemView.findViewById(R.id.info_music_play);

            // music_duration is multiplied by 1000 before formatting, as for video.
            String durationString = DateUtil.getFormatDurationTime(meow.music_duration * 1000);
            durationText.setText(durationString);
            // Progress starts at 0 on every bind, so a recycled row does not show an old track's
            // position.
            progressBar.setProgress(0);

            name.setText(meow.song_name + " - " + meow.artist);

            // The album cover loads only when it has a raw URL, sized to 105dp square. Without
            // one, the previous image stays.
            if (meow.album_cover != null && !TextUtils.isEmpty(meow.album_cover.raw)) {
                String imageURL = imageURLCroppedByViewSize(meow.album_cover,
                        ViewUtil.dpToPx(105), ViewUtil.dpToPx(105));
                ImageLoaderHelper.loadAvatarImage(imageURL, cover);
            }
            final MusicPlayerView musicPlayerView = MusicPlayerView.getInstance(itemView.getContext());
            // check paid
            MagazineDataManager manager = getManager(itemView.getContext());
            // Stays null when there is no manager or the collection is paid, which means the play
            // button never shows the pay view.
            MusicPlayerView.OnReachMaxListener playCallback = null;
            if (manager != null) {
                Collection collection = manager.collection;

                boolean isPaid = collection != null ? collection.paid : false;
                // Only the paid flag is read here, not the price, so a free collection that is not
                // marked paid also registers the limit listener.
                if (!isPaid) {
                    MagazineProps magazineProps = collection != null ? collection.magazine_props : null;
                    if (magazineProps != null) {
                        reachMaxPlayView.bindData(magazineProps.price_amount, meow.meow_type, (View containerView) -> {
                            Activity activity = ActivityUtils.getActivity(containerView.getContext());
                            if (activity instanceof MagazineActivity) {
                                ((MagazineActivity) activity).tryReadContent();
                            }
                            reachMaxPlayView.hide();
                        });
                    }
                    playCallback = () -> {
                        musicPlayerView.stopPlayback();
                        reachMaxPlayView.show();
                    };

                    // Ties the limit callback to this meow on the shared player, which stops
                    // playback and shows the pay view.
                    musicPlayerView.addListener(meow, playCallback);
                }
            }

            final MusicPlayerView.OnReachMaxListener finalPlayCallback = playCallback;
            playBtn.setOnClickListener((View clickView) -> {
                // Meows whose provider reports isXiamiMusic open in the web view instead of the
                // in-row player.
                if (meow.music_provider != null && meow.music_provider.isXiamiMusic()) {
                    goToWebMeow(clickView.getContext(), meow);
                } else {
                    // Pay state is read at tap time, so a purchase made after binding is picked
                    // up.
                    meow.isPaied = getPaidState();
                    // Plays when the collection is paid, the meow is try-read, or no limit
                    // callback exists. Otherwise the pay view appears without playing.
                    if (meow.isPaied || meow.isTryRead || finalPlayCallback == null) {
                        musicPlayerView.configureMusicControlView(controlFrame, meow, false, true);
                    } else {
                        finalPlayCallback.onReach();
                    }
                }
            });

            // The previous listener is removed and its detach is run by hand. That unregisters its
            // music-changed listener before the new one is added.
            if (musicAttachListener != null) {
                itemView.removeOnAttachStateChangeListener(musicAttachListener);
                musicAttachListener.onViewDetachedFromWindow(itemView);
            }
            musicAttachListener = new View.OnAttachStateChangeListener() {
                // Each attach listener owns one music-changed listener. It updates this row's
                // control frame when the playing track changes.
                private MusicChangedManager.MusicChangedListener listener = () -> {
                    if (musicPlayerView != null) {
                        musicPlayerView.controlViewChange(controlFrame, meow);
                    }
                };

                @Override
                public void onViewAttachedToWindow(View view) {
                    if (musicPlayerView != null) {
                        // Attaching refreshes the control frame to the player's current state
                        // before listening for changes.
                        musicPlayerView.controlViewRefresh(controlFrame, meow, false, true);
                    }
                    MusicChangedManager.instance().addListener(listener);
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    MusicChangedManager.instance().removeListener(listener);
                }
            };
            itemView.addOnAttachStateChangeListener(musicAttachListener);
            // A holder rebound while on screen gets no new attach call, so it listens from here.
            if (ViewCompat.isAttachedToWindow(itemView)) {
                musicAttachListener.onViewAttachedToWindow(itemView);
            }
        }

        private String imageURLCroppedByViewSize(ImageSubject image, int width, int height) {
            // GIF images use the GIF sizing URL, and all other images use the static one.
            if (ImageUtils.isGif(image)) {
                return image.gifURLBySize(width, height);
            } else {
                return image.imageURLBySize(width, height);
            }
        }

        /**
         * Returns the collection's paid flag, or false when there is no MagazineActivity manager
         * or no collection.
         */
        private boolean getPaidState() {
            MagazineDataManager manager = getManager(itemView.getContext());
            Collection collection = manager != null ? manager.collection : null;

            if (collection != null) {
                return collection.paid;
            }
            return false;
        }

        /**
         * Shows or hides the text layer of a normal or daily meow and styles the text and author
         * when isText is true.
         */
        private void bindNormal(@NonNull Meow meow, boolean isText) {
            final View maskView = itemView.findViewById(R.id.mask_view);
            View textLayout = itemView.findViewById(R.id.text_layout);
            if (maskView == null || textLayout == null) {
                return;
            }

            // For daily meows (isText false), both the mask and the text layout are hidden and
            // nothing else is set.
            maskView.setVisibility(isText ? View.VISIBLE : View.GONE);
            textLayout.setVisibility(isText ? View.VISIBLE : View.GONE);
            if (!isText) {
                return;
            }
            TextView meowText = (TextView) itemView.findViewById(R.id.meow_text);
            final TextView meowAuthorText = (TextView) itemView.findViewById(R.id.meow_text_author);
            if (meowText == null || meowAuthorText == null) {
                return;
            }

            String fontName = meow.font_ename;
            boolean has_author = !TextUtils.isEmpty(meow.author);
            boolean useSystemFont = AppMiscPreference.sharedContext().getSettingUseSystemFont();
            meowText.setText(meow.text);
            // "songti" always uses the mXiuKai typeface. "heiti" uses mYouH unless the system-font
            // setting is on. Any other font name, or heiti with the system font on, leaves the
            // view's current typeface, which may come from an earlier bind.
            if ("songti".equals(fontName)) {
                meowText.setTypeface(MONOApplication.getInstance().mXiuKai);
            } else if ("heiti".equals(fontName)) {
                if (!useSystemFont) {
                    meowText.setTypeface(MONOApplication.getInstance().mYouH);
                }
            }

            // Only "L" aligns text to the start and centers it vertically. Every other value,
            // including null, centers it.
            if ("L".equals(meow.text_align)) {
                meowText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            } else {
                meowText.setGravity(Gravity.CENTER);
            }

            if (has_author) {
                // The author is shown after a "--- " prefix, with the same font rule as the text.
                meowAuthorText.setText(String.format("--- %s", meow.author));
                meowAuthorText.setVisibility(View.VISIBLE);
                if ("songti".equals(fontName)) {
                    meowAuthorText.setTypeface(MONOApplication.getInstance().mXiuKai);
                } else if ("heiti".equals(fontName)) {
                    if (!useSystemFont) {
                        meowAuthorText.setTypeface(MONOApplication.getInstance().mYouH);
                    }
                }
            } else {
                meowAuthorText.setVisibility(View.GONE);
            }
        }

        /**
         * Returns true only for paid content that is not try-read when a manager exists and its
         * collection is not paid or missing. In that case it also opens the buy page. Free
         * content, try-read content or no manager all return false.
         */
        private boolean shouldInterceptMeowClick(boolean paidContent, boolean isTryRead) {
            if (!paidContent || isTryRead) {
                return false;
            }
            MagazineDataManager manager = getManager(itemView.getContext());
            if (manager == null) {
                return false;
            }
            Collection collection = manager.collection;
            boolean paid = collection != null ? collection.paid : false;
            if (!paid) {
                manager.showBuyPage();
            }
            return !paid;
        }

        /**
         * Runs once per holder from the constructor. Pics and gallery share stub_pics, and every
         * unlisted type falls through to the article stub. The chosen stub must exist in the
         * content layout, or the cast and inflate fail.
         */
        private void inflateStubViewByType(int meowType) {
            if (meowType == Meow.PICS_MEOW || meowType == Meow.REC_PICS_MEOW) {
                ((ViewStub) itemView.findViewById(R.id.stub_pics)).inflate();
            } else if (meowType == Meow.DAILY_MEOW || meowType == Meow.NORMAL_MEOW
                    || meowType == Meow.REC_DAILY_MEOW || meowType == Meow.REC_NORMAL_MEOW) {
                ((ViewStub) itemView.findViewById(R.id.stub_daily)).inflate();
            } else if (meowType == Meow.GALLERY_MEOW || meowType == Meow.REC_GALLERY_MEOW) {
                ((ViewStub) itemView.findViewById(R.id.stub_pics)).inflate();
            } else if (meowType == Meow.VIDEO_MEOW || meowType == Meow.REC_VIDEO_MEOW) {
                ((ViewStub) itemView.findViewById(R.id.stub_video)).inflate();
            } else if (meowType == Meow.MUSIC_MEOW || meowType == Meow.REC_MUSIC_MEOW) {
                ((ViewStub) itemView.findViewById(R.id.stub_music)).inflate();
            } else {
                ((ViewStub) itemView.findViewById(R.id.stub_article)).inflate();
            }
        }
    }

    /**
     * Starts an order through the manager only when the context leads to a MagazineActivity with a
     * manager and to an Activity. Otherwise it returns silently.
     */
    private static void buyMagazine(Context context) {
        MagazineDataManager manager = getManager(context);
        if (manager == null) {
            return;
        }
        Activity activity = ActivityUtils.getActivity(context);
        if (activity == null) {
            return;
        }
        manager.createOrder(activity);
    }

    /**
     * Returns null unless the context's activity is a MagazineActivity. Every pay check in this
     * adapter then treats content as not gated.
     */
    private static MagazineDataManager getManager(Context context) {
        Activity activity = ActivityUtils.getActivity(context);
        if (!(activity instanceof MagazineActivity)) {
            return null;
        }
        return ((MagazineActivity) activity).getDataManager();
    }
}
