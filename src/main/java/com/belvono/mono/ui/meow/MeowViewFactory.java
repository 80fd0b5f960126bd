/*
 * Turns a meow's integer view type into a card view. There are two families: BaseMeowView cards
 * built by getMeowView and then inflated for a feed, group, collection or detail bar type, and
 * older SimpleMeowView cards from getMeowViewWithType. The instance methods pick one card, bind
 * the meow, tag the card with this factory and keep it so getMeowView can return it later. Every
 * lookup falls back to an empty card instead of null, so an unknown type gives a blank view.
 */
package com.belvono.mono.ui.meow;

import android.content.Context;

import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.meow.rec.RecArticleMeow;
import com.belvono.mono.ui.meow.rec.RecDailyMeow;
import com.belvono.mono.ui.meow.rec.RecGalleryMeow;
import com.belvono.mono.ui.meow.rec.RecMusicMeow;
import com.belvono.mono.ui.meow.rec.RecNormalMeow;
import com.belvono.mono.ui.meow.rec.RecPicsMeow;
import com.belvono.mono.ui.meow.rec.RecRefMeow;
import com.belvono.mono.ui.meow.rec.RecVideoMeow;

/**
 * Builds meow views from integer type codes and keeps the view it configured.
 */
public class MeowViewFactory {
    /**
     * Last meow passed to either configureViewWithMeow overload; public so holders can read the
     * bound meow back.
     */
    public Meow mMeow;

    /**
     * Holds the card from the most recent configure call, from either family; each call replaces
     * it.
     */
    private BaseMeowView mMeowView = null;

    public MeowViewFactory() {
    }

    public void configureViewWithMeow(Context context, Meow meow) {
        mMeow = meow;

        // The card is already inflated for the feed bar type here, so configureMeow binds with
        // that same type.
        BaseMeowView meowView = MeowViewFactory.getFeedMeowViewWithType(context, meow.getMeowViewType());
        meowView.configureMeow(meow, Meow.VIEW_BAR_TYPE_FEED);
        // Tags the card with this factory, linking the view back to the meow stored here.
        meowView.setHolderTag(this);

        mMeowView = meowView;
    }

    public void configureViewWithMeow(Context context, Meow meow, int viewType) {
        mMeow = meow;

        // Old cards are inflated and bound with the list's own view type.
        SimpleMeowView meowView = MeowViewFactory.getMeowViewWithType(context, meow.getMeowViewType());
        // Unlike the overload above, the bar type comes from the caller instead of being fixed to
        // feed.
        meowView.configure(meow, viewType);
        meowView.setHolderTag(this);

        mMeowView = meowView;
    }

    /**
     * The cast is unchecked, so asking for a T that does not match the stored card fails with
     * ClassCastException where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    public <T extends BaseMeowView> T getMeowView() {
        // Valid only after configureViewWithMeow; before that this returns null.
        return (T) mMeowView;
    }

    // View types: 1 feed, 2 group, 3 detail, 4 collection
    public static BaseMeowView getFeedMeowViewWithType(Context context, int viewType) {
        // Builds the bare card for the type, then inflates it with the feed bar; the group and
        // collection variants below differ only in this bar type.
        BaseMeowView meowView = getMeowView(context, viewType);
        meowView.inflateView(Meow.VIEW_BAR_TYPE_FEED);
        return meowView;
    }

    public static BaseMeowView getGroupMeowViewWithType(Context context, int viewType) {
        BaseMeowView meowView = getMeowView(context, viewType);
        meowView.inflateView(Meow.VIEW_BAR_TYPE_GROUP);
        return meowView;
    }

    public static BaseMeowView getCollectionMeowViewWithType(Context context, int viewType) {
        BaseMeowView meowView = getMeowView(context, viewType);
        meowView.inflateView(Meow.VIEW_BAR_TYPE_COLLECTION);
        return meowView;
    }

    /**
     * Maps each view type to its card class without inflating it, and callers choose the bar type.
     * Types outside the listed constants, such as POLL_MEOW, get an anonymous card whose inflate
     * and bind do nothing.
     */
    private static BaseMeowView getMeowView(Context context, int viewType) {
        BaseMeowView meowView;
        switch (viewType) {
            case Meow.DAILY_MEOW:
                meowView = new DailyMeow(context);
                break;
            case Meow.NORMAL_MEOW:
                meowView = new com.belvono.mono.ui.meow.NormalMeow(context);
                break;
            case Meow.PICS_MEOW:
                meowView = new PicsMeow(context);
                break;
            case Meow.ARTICLE_MEOW:
                meowView = new ArticleMeow(context);
                break;
            case Meow.REC_MEOW:
                meowView = new com.belvono.mono.ui.meow.RecMeow(context);
                break;
            case Meow.REF_MEOW:
                meowView = new com.belvono.mono.ui.meow.RefMeow(context);
                break;
            case Meow.VIDEO_MEOW:
                meowView = new com.belvono.mono.ui.meow.VideoMeow(context);
                break;
            case Meow.MUSIC_MEOW:
                meowView = new com.belvono.mono.ui.meow.MusicMeow(context);
                break;
            case Meow.GALLERY_MEOW:
                meowView = new GalleryMeow(context);
                break;
            case Meow.REC_DAILY_MEOW:
                meowView = new RecDailyMeow(context);
                break;
            case Meow.REC_NORMAL_MEOW:
                meowView = new RecNormalMeow(context);
                break;
            case Meow.REC_PICS_MEOW:
                meowView = new RecPicsMeow(context);
                break;
            case Meow.REC_ARTICLE_MEOW:
                meowView = new RecArticleMeow(context);
                break;
            case Meow.REC_TEXT_MEOW:
                meowView = new RecTextMeow(context);
                break;
            case Meow.REC_RICH_MEOW:
                meowView = new RecRichMeow(context);
                break;
            case Meow.REC_REF_MEOW:
                meowView = new RecRefMeow(context);
                break;
            case Meow.REC_VIDEO_MEOW:
                meowView = new RecVideoMeow(context);
                break;
            case Meow.REC_MUSIC_MEOW:
                meowView = new RecMusicMeow(context);
                break;
            case Meow.REC_GALLERY_MEOW:
                meowView = new RecGalleryMeow(context);
                break;
            default:
                meowView = new BaseMeowView(context) {
                    @Override
                    public void inflateMeowView(int type) {
                    }

                    @Override
                    public void bindMeowData(Meow meow, int type) {
                    }
                };
                break;
        }
        return meowView;
    }

    /**
     * Old cards on SimpleMeowView, for the lists that still configure them themselves. Recommended
     * links with a cover (5, 501-509) share RecMeowView; codes without an old card get a plain
     * SimpleMeowView that inflates and binds nothing, so callers never receive null.
     */
    public static SimpleMeowView getMeowViewWithType(Context context, int viewType) {
        switch (viewType) {
            case Meow.DAILY_MEOW:
                return new DailyMeowView(context);
            case Meow.NORMAL_MEOW:
                return new NormalMeowView(context);
            case Meow.PICS_MEOW:
                return new PicsMeowView(context);
            case Meow.ARTICLE_MEOW:
                return new ArticleMeowView(context);
            case Meow.REF_MEOW:
                return new RefMeowView(context);
            case Meow.VIDEO_MEOW:
                return new VideoMeowView(context);
            case Meow.MUSIC_MEOW:
                return new MusicMeowView(context);
            case Meow.GALLERY_MEOW:
                return new GalleryMeowView(context);
            case Meow.REC_TEXT_MEOW:
                return new RecTextMeowView(context);
            case Meow.REC_RICH_MEOW:
                return new RecRichMeowView(context);
            default:
                // Case labels are checked before default, so REC_TEXT_MEOW and REC_RICH_MEOW keep
                // their own views even if their codes fall in this range. For example, 505 gives
                // RecMeowView, while 510 falls through to a plain SimpleMeowView.
                if (viewType == Meow.REC_MEOW || (viewType > 500 && viewType < 510)) {
                    return new RecMeowView(context);
                }
                return new SimpleMeowView(context);
        }
    }

    /**
     * Daily, normal and pics types and their rec variants keep their own classes, while poll,
     * article, rec, ref, video, music, gallery and the remaining rec variants all share
     * DetailMeowView.
     */
    public static BaseMeowView getDetailMeowViewWithType(Context context, int viewType) {
        BaseMeowView meowView;
        switch (viewType) {
            case Meow.DAILY_MEOW:
                meowView = new DailyMeow(context);
                break;
            case Meow.NORMAL_MEOW:
                meowView = new NormalMeow(context);
                break;
            case Meow.PICS_MEOW:
                meowView = new PicsMeow(context);
                break;
            case Meow.POLL_MEOW:
            case Meow.ARTICLE_MEOW:
            case Meow.REC_MEOW:
            case Meow.REF_MEOW:
            case Meow.VIDEO_MEOW:
            case Meow.MUSIC_MEOW:
            case Meow.GALLERY_MEOW:
                meowView = new DetailMeowView(context);
                break;
            case Meow.REC_DAILY_MEOW:
                meowView = new RecDailyMeow(context);
                break;
            case Meow.REC_NORMAL_MEOW:
                meowView = new RecNormalMeow(context);
                break;
            case Meow.REC_PICS_MEOW:
                meowView = new RecPicsMeow(context);
                break;
            case Meow.REC_ARTICLE_MEOW:
            case Meow.REC_REF_MEOW:
            case Meow.REC_RICH_MEOW:
            case Meow.REC_TEXT_MEOW:
            case Meow.REC_VIDEO_MEOW:
            case Meow.REC_MUSIC_MEOW:
            case Meow.REC_GALLERY_MEOW:
                meowView = new DetailMeowView(context);
                break;
            default:
                meowView = new BaseMeowView(context) {
                    @Override
                    public void bindMeowData(Meow meow, int type) {

                    }

                    @Override
                    public void inflateMeowView(int type) {
                    }
                };
                break;
        }
        // Because inflation happens after the switch, the empty fallback card also goes through
        // inflateView with the detail bar type.
        meowView.inflateView(Meow.VIEW_BAR_TYPE_DETAIL);
        return meowView;
    }
}
