/*
 * Builds and configures one feed view for an Entity. It chooses the view class by testing the
 * entity's kind predicates in a fixed order and taking the first that holds.
 * configureViewWithEntity records the entity and keeps only a weak reference to the view, which
 * getBaseView returns. getBaseView must come after configureViewWithEntity, and it can return null
 * once nothing else holds the view.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.content.Context;

import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.base.BaseView;
import com.belvono.mono.ui.group.view.SimpleGroupView;
import com.belvono.mono.ui.meow.MeowViewFactory;
import com.belvono.mono.ui.meow.Recommend.RandomMeowView;
import com.belvono.mono.ui.meow.Recommend.RecommendGroupView;
import com.belvono.mono.ui.meow.Recommend.RecommendMeowView;
import com.belvono.mono.ui.tabMono.fragment.suggest_banner.BannerView;
import com.belvono.mono.ui.tabMono.view.MonoTeaCoverView;

import java.lang.ref.WeakReference;

public class FeedViewFactory {

    /**
     * The entity from the most recent configureViewWithEntity call.
     */
    public Entity mEntity;

    /**
     * Weak, so the factory does not keep the view alive; a caller should take a strong reference
     * through getBaseView soon after configuring.
     */
    private WeakReference<BaseView> mBaseViewRef = null;

    public void configureViewWithEntity(Context ctx ,Entity entity) {
        mEntity = entity;

        BaseView baseView = null;

        if (entity.isGroup()) {

            baseView = new SimpleGroupView(ctx);
            baseView.configure(entity.group);

        } else if (entity.isMeow()) {

            // Feed meows and single meows both get the view class chosen by meow_type, but they
            // are configured with different bar types.
            baseView = MeowViewFactory.getMeowViewWithType(ctx, entity.meow.meow_type);
            baseView.configure(entity.meow, Meow.VIEW_BAR_TYPE_FEED);

        } else if (entity.isSingleMeow()) {

            baseView = MeowViewFactory.getMeowViewWithType(ctx, entity.single_meow.meow_type);
            baseView.configure(entity.single_meow, Meow.VIEW_BAR_TYPE_RECOMMEND);

        } else if (entity.isMeows()) {

            baseView = new RecommendMeowView(ctx);
            baseView.configureRecommendMod(entity.mod);

        } else if (entity.isGroups()) {

            baseView = new RecommendGroupView(ctx);
            baseView.configureRecommendMod(entity.mod);

        } else if (entity.isRandom()) {

            baseView = new RandomMeowView(ctx);
            baseView.configure(entity.random);

        } else if (entity.isTea()) {

            baseView = new MonoTeaCoverView(ctx);
            baseView.configure(entity.tea);

        } else if (entity.isLargeBanner()) {

            // Large banners and plain banners both read entity.mod.entity_list, but they render in
            // BannerView and RecommendMeowView respectively.
            baseView = new BannerView(ctx);
            baseView.configureBannerList(entity.mod.entity_list);

        } else if (entity.isBanner()) {

            baseView = new RecommendMeowView(ctx);
            baseView.configureBannerList(entity.mod.entity_list);

        } else {
            // An entity matching none of the checks gets the placeholder from
            // BaseView.emptyBaseView.
            baseView = BaseView.emptyBaseView(ctx);
        }

        mBaseViewRef = new WeakReference<BaseView>(baseView);

    }

    public BaseView getBaseView() {
        return mBaseViewRef.get();
    }


}
