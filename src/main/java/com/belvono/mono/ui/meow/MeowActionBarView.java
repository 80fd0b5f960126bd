/*
 * Renders and drives the row of action buttons (like, favourite, share, comment, back, more) under
 * one Meow. A factory or one of the inflate methods picks the layout and sets isBlack, which picks
 * the icon variants. A configure method then binds the Meow, reads the liked and favourited id
 * lists from ACache, draws icons and counts, and attaches one gesture detector per button. A tap
 * runs an action that calls ApiClient on the io scheduler and handles the reply on the main
 * thread, updating the cached lists, icons and counts and posting EventBus events. Inflation must
 * come before configuration, because every configure step finds its views by id in the inflated
 * layout.
 */
package com.belvono.mono.ui.meow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.Audio;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.MeowFavedCache;
import com.belvono.mono.model.MeowLikedCache;
import com.belvono.mono.model.event.DeleteMeowEvent;
import com.belvono.mono.model.event.PostMeowEvent;
import com.belvono.mono.model.request.Action;
import com.belvono.mono.model.request.ReportAction;
import com.belvono.mono.model.request.RequestObject;
import com.belvono.mono.model.request.TopMeowAction;
import com.belvono.mono.persistence.ACache;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.comment.activity.MeowDetailActivity;
import com.belvono.mono.ui.music.manager.PlaylistDataHelper;
import com.belvono.mono.ui.share.ShareActivity;
import com.belvono.mono.ui.user.activity.LoginActivity;
import com.belvono.mono.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MeowActionBarView extends LinearLayout {

    /**
     * Used by the share button when `callback` is set: the tap passes in a Runnable that runs
     * shareAction, and sharing happens only when the implementer runs it.
     */
    public interface OnShareBitmapReadyCallback {
        void onReady(Runnable v);
    }

    /**
     * First source of the share image; a null result falls back to the view held in mMeowViewRef,
     * and then to a share with no image.
     */
    public interface ShareImageProvider {
        Bitmap getShareImage();
    }

    /**
     * The Meow currently bound; every tap handler reads this field at tap time, so binding a new
     * Meow redirects listeners that are already attached.
     */
    private Meow mMeow;
    /**
     * Compared only with Meow.VIEW_BAR_TYPE_GROUP in rightBtnAction, where it decides whether the
     * delete and pin items can appear.
     */
    private int mViewType;
    private ShareImageProvider provider;

    public LinearLayout mBtnFav;
    public LinearLayout mBtnLike;
    public LinearLayout mBtnShare;
    public LinearLayout mBtnComment;
    public TextView mTextLike;
    public ImageView mIconFav;
    public ImageView mIconLike;
    public ImageView mBtnBack;
    public ImageView mRightBtn;
    /**
     * Passed through to ShareActivity on every share that isn't a campaign share.
     */
    public boolean isMagazine;
    public OnShareBitmapReadyCallback callback;
    /**
     * Fallback share-image source, consulted only when no provider is set or the provider returns
     * null.
     */
    public WeakReference<BaseMeowView> mMeowViewRef;

    /**
     * Set by each inflate method; chooses between the dark and light icon drawables, so it must be
     * set before any configure call draws icons.
     */
    private boolean isBlack;
    /**
     * Set true only by configureArticleActionBarWithMeow; when true, the more-menu shows an
     * open-in-browser item.
     */
    private boolean isOpenBrowser;

    /**
     * The more-menu dialog; every menu action dismisses it before doing its own work.
     */
    private AlertDialog mDialog;

    /**
     * Mirrors whether the Meow id is in the liked cache; decides whether the next like tap sends
     * "bang" or "unbang".
     */
    private boolean liked;
    /**
     * Lists of Meow ids stored as strings under the keys "meowLikedCache" and "meowFavedCache";
     * each is reloaded from ACache on every configure call.
     */
    private MeowLikedCache mMeowLikedCache;
    private MeowFavedCache mMeowFavedCache;
    private ACache mAcache;

    private boolean faved;

    /**
     * True while a favourite request or a song-favourite status check is in flight; the favourite
     * button's touch listener drops events while it is set, so a second tap can't send a second
     * request.
     */
    private boolean isFavClick;
    private boolean isLikeClick;

    /**
     * Each detector is created once, on first configure; its null check stops repeated configure
     * calls from attaching a second listener.
     */
    private GestureDetector mFavDetector;
    private GestureDetector mLikeDetector;
    private GestureDetector mShareDetector;
    private GestureDetector mBackBtnDetector;
    private GestureDetector mRightBtnDetector;
    private GestureDetector mCommentDetector;

    public void setShareImageProvider(ShareImageProvider provider) {
        this.provider = provider;
    }

    /**
     * The constructors add no children; a bar built this way stays empty until one of the inflate
     * methods runs.
     */
    public MeowActionBarView(Context context) {
        super(context);
    }

    public MeowActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeowActionBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Lyrics bar in build order: layout settings, then inflation (which sets isBlack), then
     * binding, which needs the inflated views.
     */
    public static MeowActionBarView createMeowLrcActionBarView(Context context, Meow meow) {
        MeowActionBarView view = new MeowActionBarView(context);
        view.initializeLayouts();
        view.inflateLrcActionBar();
        view.configureLrcActionBarWithMeow(meow);
        return view;
    }

    /**
     * Returns an inflated but unbound bar; configurePlayerActionBarWithMeow must run before its
     * buttons show data or respond.
     */
    public static MeowActionBarView createMeowPlayerActionBarView(Context context) {
        MeowActionBarView view = new MeowActionBarView(context);
        view.initializeLayouts();
        view.inflatePlayerActionBar();
        return view;
    }

    /**
     * A weight sum of 1 lets child weights in the layouts act as fractions of the width; only the
     * two factories call this.
     */
    private void initializeLayouts() {
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.LEFT);
        this.setWeightSum(1.0f);
    }

    /**
     * Each inflate method attaches its layout as children of this view, so each call adds a
     * further copy; one inflate per instance is expected.
     */
    public void inflateWhiteActionBar() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_meow_action_bar_white, this, true);
        isBlack = false;
    }

    public void inflateWhiteMagazineActionBar() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_meow_magazine_action_bar_white, this, true);
        isBlack = false;
    }

    public void inflateBlackActionBar() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_meow_action_bar_black, this, true);
        isBlack = true;
    }

    /**
     * The detail layout uses the dark icon variants.
     */
    public void inflateDetailActionBarView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_meow_action_bar_detail, this, true);
        isBlack = true;
    }

    public void inflateArticleGalleryActionBarView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_article_gallery_action_bar, this, true);
        isBlack = false;
    }

    public void inflateArticleActionBarView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_link_action_bar, this, true);
        isBlack = true;
    }

    /**
     * Lyrics and player layouts are reachable only through the static factories.
     */
    private void inflateLrcActionBar() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_meow_action_bar_lrc, this, true);
        isBlack = false;
    }

    private void inflatePlayerActionBar() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_meow_action_bar_player, this, true);
        isBlack = true;
    }

    /**
     * The favourite icon is drawn before branching because both branches keep the favourite
     * button. Quoted Meows (REF_MEOW) get share, more and favourite handlers only; the like and
     * comment buttons are hidden, and no like or comment counts are set.
     */
    public void configureWithMeow(Meow meow, int viewType) {
        mMeow = meow;
        mViewType = viewType;

        configureFavIcon();

        if (meow.getMeowViewType() == Meow.REF_MEOW) {
            configureShareEvent();
            configureRightBtnEvent();
            configureFavEvent();

            mBtnLike = ((LinearLayout) findViewById(R.id.btn_like));
            if (mBtnLike != null) {
                mBtnLike.setVisibility(GONE);
            }

            mBtnComment = ((LinearLayout) findViewById(R.id.btn_comment));
            if (mBtnComment != null) {
                mBtnComment.setVisibility(GONE);
            }

        } else {
            // The divider is hidden only when the Meow really has images: a PICS_MEOW with at
            // least one entry in pics, or a REC_RICH_MEOW with at least one in link_pics. An empty
            // array keeps the divider.
            if ((meow.getMeowViewType() == Meow.PICS_MEOW
                    && meow.pics != null
                    && meow.pics.length > 0)
                    || (meow.getMeowViewType() == Meow.REC_RICH_MEOW
                    && meow.link_pics != null
                    && meow.link_pics.length > 0)) {
                View lineView = findViewById(R.id.bar_line);
                if (lineView != null) {
                    lineView.setVisibility(View.GONE);
                }
            }

            setCommentNum(meow.comment_count);
            configureLikeIcon();
            configureUXEvent();
        }
    }

    public void configureLrcActionBarWithMeow(Meow meow) {
        mMeow = meow;

        setCommentNum(meow.comment_count);
        configureLikeIcon();
        configureFavIcon();
        configureShareEvent();
        configureLikeEvent();
        configureFavEvent();
        configureCommentEvent();
    }

    /**
     * The player bar takes its favourite state from the local playlist store instead of the cached
     * id list, and wires no share or more button.
     */
    public void configurePlayerActionBarWithMeow(Meow meow) {
        mMeow = meow;

        setCommentNum(meow.comment_count);
        configureLikeIcon();
        configureFavSongIcon();
        configureLikeEvent();
        configureFavEvent();
        configureCommentEvent();
    }

    /**
     * The back handler is wired before the null check, so a bar with no Meow still has a working
     * back button; in that case the method returns before reading any Meow field.
     */
    public void configureArticleActionBarWithMeow(Meow meow) {
        mMeow = meow;

        configureBackEvent();

        if (mMeow == null) {
            showBackButtonOnly(true);
            return;
        }

        isOpenBrowser = true;

        setCommentNum(meow.comment_count);
        configureLikeIcon();
        configureFavIcon();
        configureUXEvent();
    }

    /**
     * The right button is made INVISIBLE, not GONE, so it keeps its space while the middle group
     * collapses.
     */
    private void showBackButtonOnly(boolean isBackOnly) {
        LinearLayout middle = (LinearLayout) findViewById(R.id.middle_view);
        mRightBtn = ((ImageView) findViewById(R.id.right_btn));

        middle.setVisibility(isBackOnly ? View.GONE : View.VISIBLE);
        mRightBtn.setVisibility(isBackOnly ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * The detail bar wires like, favourite and share, but no comment or more-button handlers.
     */
    public void configureDetailActionBarWithMeow(Meow meow) {
        mMeow = meow;

        setCommentNum(meow.comment_count);
        configureLikeIcon();
        configureFavIcon();
        configureShareEvent();
        configureLikeEvent();
        configureFavEvent();
    }

    /**
     * Ids are compared as strings, so Meow id 42 matches the entry "42". A missing cache is
     * replaced by an empty one held in memory; it is written back only after a successful like
     * request.
     */
    private void configureLikeIcon() {
        mAcache = ACache.get(getContext());
        mMeowLikedCache = (MeowLikedCache) mAcache
                .getAsObject("meowLikedCache");
        if (mMeowLikedCache == null) {
            mMeowLikedCache = new MeowLikedCache();
            mMeowLikedCache.likedMeows = new ArrayList<>();
        }

        liked = mMeowLikedCache.likedMeows.contains(String.valueOf(mMeow.id));
        setLikedNum(mMeow.bang_count);
        toggleLikeIcon(liked);
    }

    /**
     * Counts from 1 to 999 are shown as they are. 1000 and above show whole thousands by integer
     * division, e.g. 1999 -> "1K". Zero or negative shows a single space, which keeps the text
     * line present.
     */
    private void setLikedNum(int likeNum) {
        TextView textView = (TextView) findViewById(R.id.tv_like);
        if (likeNum > 0 && likeNum < 1000) {
            textView.setText(String.valueOf(likeNum));
        } else if (likeNum >= 1000) {
            textView.setText(String.format(Locale.CHINA, "%dK", likeNum / 1000));
        } else {
            textView.setText(" ");
        }

        textView.invalidate();
    }

    /**
     * Also refreshes the public mIconLike and mTextLike fields. A liked Meow gets a fixed
     * drawable, and an unliked one gets a selector drawable, for either theme.
     */
    private void toggleLikeIcon(boolean liked) {
        mIconLike = (ImageView) findViewById(R.id.icon_like);
        mTextLike = (TextView) findViewById(R.id.tv_like);

        if (liked) {
            if (isBlack) {
                mIconLike.setImageResource(R.drawable.icon_bar_liked);
            } else {
                mIconLike.setImageResource(R.drawable.icon_bar_liked_white);
            }
        } else {
            if (isBlack) {
                mIconLike.setImageResource(R.drawable.icon_bar_like_selector);
            } else {
                mIconLike.setImageResource(R.drawable.icon_bar_like_white_selector);
            }
        }

        mIconLike.invalidate();
        mTextLike.invalidate();
    }

    /**
     * Same thresholds as setLikedNum, built by string concatenation, e.g. 2500 -> "2K".
     */
    private void setCommentNum(int commentNum) {
        TextView textView = (TextView) findViewById(R.id.tv_comment);
        if (commentNum > 0 && commentNum < 1000) {
            textView.setText(String.valueOf(commentNum));
        } else if (commentNum >= 1000) {
            textView.setText(commentNum / 1000 + "K");
        } else {
            textView.setText(" ");
        }

        textView.invalidate();
    }

    /**
     * Each configure step is guarded by its own detector null check, so calling this again
     * attaches nothing new.
     */
    private void configureUXEvent() {
        configureShareEvent();
        configureLikeEvent();
        configureCommentEvent();
        configureRightBtnEvent();
        configureFavEvent();
    }

    /**
     * A Meow counts as favourited if its id is in the cached list or the server flag isFaved is
     * set; either alone is enough.
     */
    private void configureFavIcon() {
        mAcache = ACache.get(getContext());
        mMeowFavedCache = (MeowFavedCache) mAcache
                .getAsObject("meowFavedCache");
        if (mMeowFavedCache == null) {
            mMeowFavedCache = new MeowFavedCache();
            mMeowFavedCache.favedMeows = new ArrayList<>();
        }

        faved = mMeowFavedCache.favedMeows.contains(String.valueOf(mMeow.id))
                || mMeow.isFaved;

        toggleFavIcon(faved);
    }

    /**
     * Checks the local playlist store and the server flag first, and asks the server only when
     * both say no, so a known favourite needs no request.
     */
    private void configureFavSongIcon() {
        mAcache = ACache.get(getContext());
        mMeowFavedCache = (MeowFavedCache) mAcache
                .getAsObject("meowFavedCache");
        if (mMeowFavedCache == null) {
            mMeowFavedCache = new MeowFavedCache();
            mMeowFavedCache.favedMeows = new ArrayList<>();
        }

        faved = PlaylistDataHelper
                .getHelper()
                .isFavedSong(mMeow.id)
                || mMeow.isFaved;

        if (faved) {
            toggleFavIcon(true);
        } else {
            checkSongFavStatus();
        }
    }

    /**
     * Sets isFavClick so favourite taps are ignored until the server answers; the flag is cleared
     * on both success and error. The result only redraws the icon and doesn't touch the cache or
     * the playlist store.
     */
    private void checkSongFavStatus() {
        isFavClick = true;

        List<RequestObject> requestObjectList = new ArrayList<>();
        requestObjectList.add(new RequestObject(String.valueOf(mMeow.id), String.valueOf(3)));

        ApiClient
                .init()
                .batchCheckFav(requestObjectList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(favResults -> {
                    if (favResults != null && favResults.size() > 0) {
                        // Only the first result is read, because exactly one request object was
                        // sent; a null entry counts as not favourited.
                        faved = favResults.get(0) != null && favResults.get(0).favourite;

                        toggleFavIcon(faved);
                    }

                    isFavClick = false;
                }, new ErrorHandlerProxy(e -> isFavClick = false));
    }

    /**
     * The favourited drawable is the same in both themes. The null check lets layouts without a
     * favourite icon skip drawing it.
     */
    private void toggleFavIcon(boolean faved) {
        mIconFav = (ImageView) findViewById(R.id.icon_fav);
        if (mIconFav != null) {
            if (faved) {
                mIconFav.setImageResource(R.drawable.icon_bar_faved);
            } else {
                if (isBlack) {
                    mIconFav.setImageResource(R.drawable.icon_bar_fav_selector);
                } else {
                    mIconFav.setImageResource(R.drawable.icon_bar_fav_white_selector);
                }
            }

            mIconFav.invalidate();
        }
    }

    /**
     * The touch listener returns true for every event, so it consumes the whole gesture; favMeow
     * runs only on a completed single tap.
     */
    private void configureFavEvent() {
        if (mFavDetector == null) {
            mFavDetector = new GestureDetector(getContext(),
                    new GestureDetector.SimpleOnGestureListener() {

                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            favMeow();
                            return true;
                        }

                        @Override
                        public boolean onDown(MotionEvent e) {
                            return true;
                        }

                    });

            mBtnFav = (LinearLayout) findViewById(R.id.btn_fav);
            if (mBtnFav != null) {
                mBtnFav.setOnTouchListener((view, motionEvent) -> {
                    // ignore taps while a fav request is still pending
                    if (!isFavClick) {
                        mFavDetector.onTouchEvent(motionEvent);
                    }
                    return true;
                });
            }
        }
    }

    /**
     * The tap casts the context to Activity, so this bar's back button needs to live in an
     * Activity context.
     */
    private void configureBackEvent() {
        if (mBackBtnDetector == null) {
            mBackBtnDetector = new GestureDetector(getContext(),
                    new GestureDetector.SimpleOnGestureListener() {

                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            ((Activity) getContext()).onBackPressed();
                            return true;
                        }

                        @Override
                        public boolean onDown(MotionEvent e) {
                            return true;
                        }

                    });

            mBtnBack = (ImageView) findViewById(R.id.btn_back);
            if (mBtnBack != null) {
                mBtnBack.setOnTouchListener((view, motionEvent) -> {
                    mBackBtnDetector.onTouchEvent(motionEvent);
                    return true;
                });
            }
        }
    }

    /**
     * The more-button handler is shared by the quoted, regular and article bars.
     */
    private void configureRightBtnEvent() {
        if (mRightBtnDetector == null) {
            mRightBtnDetector = new GestureDetector(getContext(),
                    new GestureDetector.SimpleOnGestureListener() {

                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            rightBtnAction();
                            return true;
                        }

                        @Override
                        public boolean onDown(MotionEvent e) {
                            return true;
                        }

                    });

            mRightBtn = (ImageView) findViewById(R.id.right_btn);
            if (mRightBtn != null) {
                mRightBtn.setOnTouchListener((view, motionEvent) -> {
                    mRightBtnDetector.onTouchEvent(motionEvent);
                    return true;
                });
            }
        }
    }

    private void configureCommentEvent() {
        if (mCommentDetector == null) {
            mCommentDetector = new GestureDetector(getContext(),
                    new GestureDetector.SimpleOnGestureListener() {

                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            commentAction();
                            return true;
                        }

                        @Override
                        public boolean onDown(MotionEvent e) {
                            return true;
                        }

                    });

            mBtnComment = (LinearLayout) findViewById(R.id.btn_comment);
            if (mBtnComment != null) {
                mBtnComment.setOnTouchListener((view, motionEvent) -> {
                    mCommentDetector.onTouchEvent(motionEvent);
                    return true;
                });
            }
        }
    }

    /**
     * Same pattern as the favourite button: taps are dropped while isLikeClick marks a like
     * request in flight.
     */
    private void configureLikeEvent() {
        if (mLikeDetector == null) {
            mLikeDetector = new GestureDetector(getContext(),
                    new GestureDetector.SimpleOnGestureListener() {

                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            likeAction();
                            return true;
                        }

                        @Override
                        public boolean onDown(MotionEvent e) {
                            return true;
                        }

                    });

            mBtnLike = (LinearLayout) findViewById(R.id.btn_like);
            if (mBtnLike != null) {
                mBtnLike.setOnTouchListener((view, motionEvent) -> {

                    if (!isLikeClick) {
                        mLikeDetector.onTouchEvent(motionEvent);
                    }
                    return true;
                });
            }
        }
    }

    /**
     * Without a callback, shareAction runs at once on the tap.
     */
    private void configureShareEvent() {
        if (mShareDetector == null) {
            mShareDetector = new GestureDetector(getContext(),
                    new GestureDetector.SimpleOnGestureListener() {

                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            // let the host prepare the share bitmap first when it asks to
                            if (callback != null) {
                                callback.onReady(() -> shareAction());
                            } else {
                                shareAction();
                            }
                            return true;
                        }

                        @Override
                        public boolean onDown(MotionEvent e) {
                            return true;
                        }

                    });

            mBtnShare = (LinearLayout) findViewById(R.id.btn_share);
            if (mBtnShare != null) {
                mBtnShare.setOnTouchListener((view, motionEvent) -> {
                    mShareDetector.onTouchEvent(motionEvent);
                    return true;
                });
            }
        }
    }

    /**
     * Anonymous users are sent to login instead of seeing the menu. Others get a menu whose items
     * depend on ownership (user equality with the Meow's author), admin rights and mViewType.
     */
    private void rightBtnAction() {
        AppUserContext userContext = AppUserContext.sharedContext();
        if (userContext.isAnonymityUser()) {
            if (getContext() instanceof Activity) {
                LoginActivity.launchLoginActivity((Activity) getContext());
            } else {
                Intent intent = new Intent(getContext(), LoginActivity.class);
                getContext().startActivity(intent);
            }
        } else {
            boolean isOwner = userContext.user().equals(mMeow.user);
            boolean isTopMeow = mMeow.isTopMeow;
            boolean isAdmin = false;

            // Admin rights come from the Meow's group if present, otherwise from the campaign's
            // group info; with neither, the user isn't treated as an admin.
            if (mMeow.group != null) {
                isAdmin = mMeow.group.isGroupAdmin(userContext.user());
            } else if (mMeow.campaign != null && mMeow.campaign.group_info != null) {
                isAdmin = mMeow.campaign.group_info.isGroupAdmin(userContext.user());
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MeowMenuStyle);
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.view_meow_menu, null);

            LinearLayout fav = (LinearLayout) dialogView.findViewById(R.id.btn_fav);
            LinearLayout down = (LinearLayout) dialogView.findViewById(R.id.btn_down);
            LinearLayout report = (LinearLayout) dialogView.findViewById(R.id.btn_report);
            LinearLayout delete = (LinearLayout) dialogView.findViewById(R.id.btn_delete);
            LinearLayout adminDelete = (LinearLayout) dialogView.findViewById(R.id.btn_admin_delete);
            LinearLayout top = (LinearLayout) dialogView.findViewById(R.id.btn_top);
            LinearLayout open = (LinearLayout) dialogView.findViewById(R.id.btn_open_browser);
            TextView topText = (TextView) dialogView.findViewById(R.id.text_top);

            // The favourite item is always hidden, because the bar has its own favourite button.
            fav.setVisibility(GONE);

            // Only group-type bars can show delete and pin. An owner sees delete and loses the
            // not-interested item. An admin sees admin delete, and also pin when the Meow has a
            // group, not just a campaign.
            if (mViewType == Meow.VIEW_BAR_TYPE_GROUP) {
                if (isOwner) {
                    down.setVisibility(View.GONE);
                    delete.setVisibility(View.VISIBLE);
                    delete.setOnClickListener(view -> deleteMeow());
                } else {
                    delete.setVisibility(View.GONE);
                }

                if (isAdmin) {
                    if (mMeow.group != null) {
                        // The label and the cancel flag both come from isTopMeow as it stood when
                        // the menu was built.
                        topText.setText(isTopMeow ? "取消置顶" : "置顶");
                        top.setVisibility(View.VISIBLE);
                        top.setOnClickListener(view -> topMeow(isTopMeow));
                    }

                    adminDelete.setVisibility(View.VISIBLE);
                    adminDelete.setOnClickListener(view -> deleteMeow());
                } else {
                    top.setVisibility(View.GONE);
                    adminDelete.setVisibility(View.GONE);
                }
            } else {
                top.setVisibility(View.GONE);
                delete.setVisibility(View.GONE);
                adminDelete.setVisibility(View.GONE);
            }

            // The item is only ever made visible here; when the flag is false, it keeps whatever
            // visibility the layout gives it.
            if (isOpenBrowser) {
                open.setVisibility(View.VISIBLE);
                open.setOnClickListener(view -> openBrowser());
            }

            // Report and not-interested are wired for every signed-in user.
            report.setOnClickListener(view -> reportMeow());
            down.setOnClickListener(view -> downMeowAction());

            builder.setView(dialogView);
            builder.setCancelable(true);
            mDialog = builder.create();
            mDialog.show();
        }
    }

    private void openBrowser() {
        mDialog.dismiss();

        Uri uri = Uri.parse(mMeow.getMeowUrl());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        getContext().startActivity(intent);
    }

    /**
     * cancel true sends "cancel", false sends "set". It is reached only when mMeow.group is
     * non-null. On success the local flag flips and a PostMeowEvent carrying the group id and mode
     * lets listeners update.
     */
    private void topMeow(boolean cancel) {
        mDialog.dismiss();

        TopMeowAction action = new TopMeowAction(mMeow.kind, mMeow.id, cancel ? "cancel" : "set");

        ApiClient
                .init()
                .topMeow(mMeow.group.id, action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultCode -> {
                    if (resultCode.isSuccess()) {
                        mMeow.isTopMeow = !cancel;

                        PostMeowEvent event = new PostMeowEvent(mMeow.group.id, cancel ? "cancel" : "set", mMeow, mMeow.kind);
                        ToastUtil.showMessage(getContext(), cancel ? "取消成功" : "置顶成功");
                        EventBus.getDefault().post(event);
                    }
                }, new ErrorHandlerProxy(e -> Log.e("meow_action_bar", "topMeow: failure")));
    }

    /**
     * Anonymous users are sent to login; others confirm in a second dialog before the "down"
     * action is sent, and success only shows a toast.
     */
    private void downMeowAction() {
        mDialog.dismiss();

        AppUserContext userContext = AppUserContext.sharedContext();
        if (userContext.isAnonymityUser()) {
            if (getContext() instanceof Activity) {
                LoginActivity.launchLoginActivity(getContext());
            } else {
                Intent intent = new Intent(getContext(), LoginActivity.class);
                getContext().startActivity(intent);
            }
            return;
        }

        new AlertDialog.Builder(getContext())
                .setMessage("不喜欢这篇内容吗？")
                .setPositiveButton("不喜欢", (dialogInterface, i) -> {
                    dialogInterface.dismiss();

                    ApiClient
                            .init()
                            .downMeow(new Action(mMeow.id, mMeow.getObjectType(), "down"))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(resultCode -> {
                                if (resultCode.isSuccess()) {
                                    ToastUtil.showMessage(getContext(), "操作成功");
                                }
                            }, new ErrorHandlerProxy(e -> Log.e("meow_action_bar", "down meow failure")));
                })
                .setNegativeButton("再想想", (dialogInterface, i) -> dialogInterface.dismiss())
                .show();
    }

    /**
     * isFavClick is cleared on every exit: the anonymous return, success, a non-success reply and
     * the error handler. The action string is "unlike" when already favourited, else "like".
     */
    private void favMeow() {
        isFavClick = true;

        AppUserContext userContext = AppUserContext.sharedContext();
        if (userContext.isAnonymityUser()) {
            if (getContext() instanceof Activity) {
                LoginActivity.launchLoginActivity(getContext());
            } else {
                Intent intent = new Intent(getContext(), LoginActivity.class);
                getContext().startActivity(intent);
            }

            isFavClick = false;
            return;
        }

        Action action = new Action(mMeow.id, mMeow.getObjectType(), faved ? "unlike" : "like");

        ApiClient
                .init()
                .favoriteAction(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultCode -> {
                    if (resultCode.isSuccess()) {
                        String message = faved ? "取消收藏成功" : "收藏成功";
                        ToastUtil.showMessage(getContext(), message);

                        if (faved) {
                            // Unfavouriting posts a DeleteMeowEvent with id 0 and key "fav" so a
                            // favourites list can drop the Meow.
                            mMeowFavedCache.favedMeows.remove(String.valueOf(mMeow.id));
                            DeleteMeowEvent event = new DeleteMeowEvent(0, "fav", mMeow);
                            EventBus.getDefault().post(event);
                            faved = false;
                        } else {
                            // keep only the most recent 200 ids in the local cache
                            if (mMeowFavedCache.favedMeows.size() >= 200) {
                                // New ids are appended, so index 0 holds the oldest one. At 200
                                // entries, one is removed before the add, and the size stays 200.
                                mMeowFavedCache.favedMeows.remove(0);
                            }
                            mMeowFavedCache.favedMeows.add(String.valueOf(mMeow.id));
                            faved = true;
                        }

                        // Cache persistence, the music-library sync and the icon redraw happen
                        // only on a successful reply; a failed request leaves all three unchanged.
                        mAcache.put("meowFavedCache", mMeowFavedCache);
                        setFavSongToDB(mMeow, faved);
                        toggleFavIcon(faved);
                    }

                    isFavClick = false;
                }, new ErrorHandlerProxy(e -> isFavClick = false));
    }

    /**
     * Reporting takes two steps: the menu item opens a confirmation, and only the positive button
     * sends the request.
     */
    private void reportMeow() {
        mDialog.dismiss();

        new AlertDialog.Builder(getContext())
                .setMessage("确定要举报这篇内容吗？")
                .setPositiveButton("确定", (dialogInterface, i) -> report())
                .setNegativeButton("取消", null)
                .show();
    }

    private void report() {
        ApiClient
                .init()
                .report(new ReportAction(String.valueOf(mMeow.id), mMeow.getObjectType()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultCode -> {
                    if (resultCode.isSuccess()) {
                        ToastUtil.showMessage(getContext(), "举报成功");
                    }
                }, new ErrorHandlerProxy(e -> Log.e("meow_action_bar", "report: failure")));
    }

    /**
     * The object type chooses the URL prefix and the event target. A group Meow with id 17 goes to
     * "g/meow/17/" and notifies key "group" with the group id. A user Meow notifies with id 0 and
     * an empty key. Any other type leaves url empty, so no request is sent.
     */
    private void deleteMeow() {
        mDialog.dismiss();

        String url = "";
        String backKey = "";
        int backId = 0;

        // the object type picks the delete endpoint and the page that gets notified
        switch (mMeow.getObjectType()) {
            case Meow.OBJECT_TYPE_USER_MEOW:
                url = "p/meow/";
                break;
            case Meow.OBJECT_TYPE_GROUP_MEOW:
                url = "g/meow/";
                backId = mMeow.group.id;
                backKey = "group";
                break;
            case Meow.OBJECT_TYPE_CAMPAIGN_MEOW:
                url = "c/meow/";
                backId = mMeow.campaign.id;
                backKey = "campaign";
                break;
            default:
                break;
        }

        // Built before the request, but posted only after a successful reply.
        DeleteMeowEvent event = new DeleteMeowEvent(backId, backKey, mMeow);

        if (!TextUtils.isEmpty(url)) {
            ApiClient
                    .init()
                    .deleteAction(url + mMeow.id + "/")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultCode -> {
                        if (resultCode.isSuccess()) {
                            ToastUtil.showMessage(getContext(), "删除成功");
                            EventBus.getDefault().post(event);
                        }
                    }, new ErrorHandlerProxy(e -> Log.e("meow_action_bar", "delete meow failure")));
        }
    }

    private void commentAction() {
        MeowDetailActivity.launchMeowCommentActivity(getContext(), mMeow, true);
    }

    /**
     * Mirrors favMeow: isLikeClick blocks repeat taps, and it is cleared on every exit path.
     */
    private void likeAction() {
        isLikeClick = true;

        AppUserContext userContext = AppUserContext.sharedContext();
        if (userContext.isAnonymityUser()) {
            if (getContext() instanceof Activity) {
                LoginActivity.launchLoginActivity((Activity) getContext());
            } else {
                Intent intent = new Intent(getContext(), LoginActivity.class);
                getContext().startActivity(intent);
            }

            isLikeClick = false;
            return;
        }

        Action action = new Action(mMeow.id, mMeow.getObjectType(), liked ? "unbang" : "bang");

        ApiClient
                .init()
                .bang(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultCode -> {
                    if (resultCode.isSuccess()) {
                        if (liked) {
                            mMeowLikedCache.likedMeows.remove(String.valueOf(mMeow.id));
                            // The count is lowered only while positive, so it never goes below
                            // zero; at zero the label isn't redrawn.
                            if (mMeow.bang_count > 0) {
                                setLikedNum(--mMeow.bang_count);
                            }
                            liked = false;
                        } else {
                            if (mMeowLikedCache.likedMeows.size() >= 200) {
                                mMeowLikedCache.likedMeows.remove(0);
                            }
                            mMeowLikedCache.likedMeows.add(String.valueOf(mMeow.id));
                            // The count goes up before it is shown: 999 becomes 1000 and shows
                            // "1K".
                            setLikedNum(++mMeow.bang_count);
                            liked = true;
                        }

                        mAcache.put("meowLikedCache", mMeowLikedCache);
                        toggleLikeIcon(liked);
                    }

                    isLikeClick = false;
                }, new ErrorHandlerProxy(e -> isLikeClick = false));
    }

    /**
     * Quoted Meows, checked by the meow_type field, share their referenced campaign. Others share
     * an image when one of the two sources gives a bitmap, and otherwise share the Meow itself.
     */
    private void shareAction() {
        if (mMeow.meow_type == Meow.REF_MEOW) {
            ShareActivity.launchCampaign(getContext(), mMeow.ref_campaign);
        } else {
            Bitmap bitmap = null;

            if (provider != null) {
                bitmap = provider.getShareImage();
            }
            if (bitmap == null && mMeowViewRef != null) {
                bitmap = mMeowViewRef.get().getShareImage();
            }

            if (bitmap != null) {
                ShareActivity.launchBitmap(getContext(), bitmap, mMeow, isMagazine);
            } else {
                ShareActivity.launch(getContext(), mMeow, isMagazine);
            }
        }
    }

    /**
     * Only music Meows reach the playlist store. The saved Audio copies id, artist, song name and
     * types from the Meow, and uses an empty group name when the Meow has no group.
     */
    private void setFavSongToDB(Meow meow, boolean isFaved) {
        if (meow.meow_type != Meow.MUSIC_MEOW) {
            return;
        }

        Entity item = new Entity();
        item.audio = new Audio();
        item.audio.id = meow.id;
        item.audio.artist = meow.artist;
        item.audio.group_name = meow.group != null ? meow.group.name : "";
        item.audio.meow_type = meow.meow_type;
        item.audio.object_type = meow.getObjectType();
        item.audio.song_name = meow.song_name;

        if (isFaved) {
            PlaylistDataHelper
                    .getHelper()
                    .addFavedSong(item);
        } else {
            PlaylistDataHelper
                    .getHelper()
                    .removeFavedSong(item);
        }
    }
}
