/*
 * Turns feed entities into views in two ways. configureViewWithEntity picks a view class from the
 * entity's predicates, configures it at once and keeps it for getBaseView. The recycler way splits
 * that work into three calls. getViewType maps an entity to an int type, getViewByType builds an
 * unconfigured view for that type, and bindDataByType recomputes the type from the entity and
 * calls the matching configure method. Meow view types come from the meow itself and share the int
 * space with the ViewType constants, so any type that matches no constant goes to MeowViewFactory.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.content.Context;

import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.base.BaseView;
import com.belvono.mono.ui.group.view.SimpleGroupView;
import com.belvono.mono.ui.meow.MeowViewFactory;
import com.belvono.mono.ui.meow.Recommend.AdVideoView;
import com.belvono.mono.ui.meow.Recommend.RandomMeowView;
import com.belvono.mono.ui.meow.Recommend.RecommendFollowingView;
import com.belvono.mono.ui.meow.Recommend.RecommendGroupView;
import com.belvono.mono.ui.meow.Recommend.RecommendRefreshView;
import com.belvono.mono.ui.meow.Recommend.RecommendTipView;
import com.belvono.mono.ui.tabMono.fragment.feed.MagazineCommentView;
import com.belvono.mono.ui.tabMono.fragment.suggest_banner.BannerView;
import com.belvono.mono.ui.tabMono.view.ViewType;

public class RecommendListFactory {

    public Entity mEntity;
    /**
     * Holds the view from the last configureViewWithEntity call; getBaseView returns null until
     * that call has run.
     */
    private BaseView mBaseView;

    public RecommendListFactory() {
        mBaseView = null;
    }

    /**
     * Each call builds a new view and replaces the one held before. Predicates are tried in order
     * and the first that holds decides, so an entity that is both a simple group and a meow
     * becomes a SimpleGroupView. An entity matching no branch gets an empty view.
     */
    public void configureViewWithEntity(Context context, Entity entity) {
        mEntity = entity;

        BaseView baseView;

        if (mEntity.isSimpleGroup()) {
            // 兴趣小组
            baseView = new SimpleGroupView(context);
            baseView.configure(mEntity.group);
        } else if (mEntity.isMeow()) {
            // The meow chooses its own view type, and the feed bar type is applied when it is
            // configured.
            BaseView meowView = MeowViewFactory.getFeedMeowViewWithType(context, mEntity.meow.getMeowViewType());
            meowView.configureMeow(mEntity.meow, Meow.VIEW_BAR_TYPE_FEED);

            baseView = meowView;
        } else if (mEntity.isGroups()) {
            // mod 活动
            baseView = new RecommendGroupView(context);
            baseView.configureRecommendMod(mEntity.mod);
        } else if (mEntity.isRandom()) {
            // 随机猫
            baseView = new RandomMeowView(context);
            baseView.configure(mEntity.random);
        } else if (mEntity.isLargeBanner()) {
            //大banner
            baseView = new BannerView(context);
            baseView.configureBannerList(mEntity.mod.entity_list);
        } else if (mEntity.isRecommendFollowing()) {
            // 推荐用户
            baseView = new RecommendFollowingView(context);
            baseView.configureRecommendFollowing(mEntity);
        } else if (mEntity.isRecAdVideo()) {
            // 推荐视频
            baseView = new AdVideoView(context);
            baseView.configure(entity);

            // baseView is assigned in several branches, so it is not effectively final and the
            // lambda cannot capture it; this single-assignment copy is captured instead.
            BaseView adVideoView = baseView;
            baseView.setOnClickListener(view -> {
                adVideoView.onItemViewClick();
            });
        } else {
            // 无
            baseView = BaseView.emptyBaseView(context);
        }

        mBaseView = baseView;
    }

    public BaseView getBaseView() {
        return mBaseView;
    }

    /**
     * The order settles ties: a magazine comment wins over every other predicate, and meow is
     * checked only after tip, so an entity that is both a tip and a meow maps to TIP_VIEW. Every
     * value returned here must be accepted by both getViewByType and bindDataByType, so the three
     * branch lists have to change together.
     */
    public int getViewType(Entity entity) {

        int result;

        if (entity.isMagazineComment()) {
            result = ViewType.MAGAZINE_COMMENT;
        } else if (entity.isSimpleGroup()) {
            // 兴趣小组
            result = ViewType.SIMPLE_GROUP;
        } else if (entity.isGroups()) {
            // mod 活动
            result = ViewType.GROUPS;
        } else if (entity.isLargeBanner()) {
            //大banner
            result = ViewType.LARGE_BANNER;
        } else if (entity.isRecommendFollowing()) {
            // 推荐用户
            result = ViewType.RECOMMEND_FOLLOWING;
        } else if (entity.isRecAdVideo()) {
            // 推荐视频
            result = ViewType.REC_AD_VIDEO;
        } else if (entity.isTip()) {
            result = ViewType.TIP_VIEW;
        } else if (entity.isMeow()) {
            // This is the meow's own type, not a ViewType constant; getViewByType later passes it
            // on to MeowViewFactory.
            result = entity.meow.getMeowViewType();
        } else {
            result = ViewType.EMPTY;
        }

        return result;
    }

    /**
     * Only creates the view; data is set later by bindDataByType. Any type without its own branch,
     * including every meow type, is built by MeowViewFactory.
     */
    public BaseView getViewByType(Context context, int type) {
        BaseView baseView;

        if (type == ViewType.EMPTY) {
            baseView = BaseView.emptyBaseView(context);
        } else if (type == ViewType.MAGAZINE_COMMENT) {
            baseView = new MagazineCommentView(context);
        } else if (type == ViewType.SIMPLE_GROUP) {
            baseView = new SimpleGroupView(context);
        } else if (type == ViewType.GROUPS) {
            baseView = new RecommendGroupView(context);
        } else if (type == ViewType.LARGE_BANNER) {
            baseView = new BannerView(context);
        } else if (type == ViewType.RECOMMEND_FOLLOWING) {
            baseView = new RecommendFollowingView(context);
        } else if (type == ViewType.REC_AD_VIDEO) {
            baseView = new AdVideoView(context);
        } else if (type == ViewType.REFRESH_VIEW) {
            baseView = new RecommendRefreshView(context);
        } else if (type == ViewType.TIP_VIEW) {
            baseView = new RecommendTipView(context);
        } else {
            baseView = MeowViewFactory.getFeedMeowViewWithType(context, type);
        }

        return baseView;
    }

    /**
     * The view must come from getViewByType for this entity's type, because each branch calls a
     * configure method fitted to that view class. EMPTY leaves the view untouched, and every type
     * not listed, meow types included, is configured as a feed meow from entity.meow.
     */
    public void bindDataByType(BaseView viewHolder, Entity entity) {
        int itemViewType = getViewType(entity);

        if (itemViewType == ViewType.EMPTY) {
            return;
        } else if (itemViewType == ViewType.SIMPLE_GROUP) {
            viewHolder.configure(entity.group);
        } else if (itemViewType == ViewType.MAGAZINE_COMMENT) {
            viewHolder.configureComment(entity.magazine_comment);
        } else if (itemViewType == ViewType.GROUPS) {
            viewHolder.configureRecommendMod(entity.mod);
        } else if (itemViewType == ViewType.LARGE_BANNER) {
            viewHolder.configureBannerList(entity.mod.entity_list);
        } else if (itemViewType == ViewType.RECOMMEND_FOLLOWING) {
            viewHolder.configureRecommendFollowing(entity);
        } else if (itemViewType == ViewType.REC_AD_VIDEO) {
            viewHolder.configure(entity);
        } else if (itemViewType == ViewType.TIP_VIEW) {
            viewHolder.configure(entity);
        } else {
            viewHolder.configureMeow(entity.meow, Meow.VIEW_BAR_TYPE_FEED);
        }
    }
}
