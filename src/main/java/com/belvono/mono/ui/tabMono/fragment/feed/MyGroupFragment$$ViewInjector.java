package com.belvono.mono.ui.tabMono.fragment.feed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;

public class MyGroupFragment$$ViewInjector<T extends MyGroupFragment> implements ButterKnife.Injector<T> {
    /**
     * Binds each annotated field from the inflated view. findRequiredView throws, naming the
     * field, if an id is missing from the layout, and castView casts the view to the field's
     * declared type.
     */
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.sort_group, "field 'mBtnSortGroup'");
        target.mBtnSortGroup = finder.castView(view, R.id.sort_group, "field 'mBtnSortGroup'");
        view = finder.findRequiredView(source, R.id.fav_group, "field 'mFavGroup'");
        target.mFavGroup = finder.castView(view, R.id.fav_group, "field 'mFavGroup'");
        view = finder.findRequiredView(source, R.id.fav_group_empty, "field 'mFavGroupEmptyView'");
        target.mFavGroupEmptyView = finder.castView(view, R.id.fav_group_empty, "field 'mFavGroupEmptyView'");
        view = finder.findRequiredView(source, R.id.other_group, "field 'mOtherGroup'");
        target.mOtherGroup = finder.castView(view, R.id.other_group, "field 'mOtherGroup'");
        view = finder.findRequiredView(source, R.id.fragment_frame, "field 'mRootFrameLayout'");
        target.mRootFrameLayout = finder.castView(view, R.id.fragment_frame, "field 'mRootFrameLayout'");
        view = finder.findRequiredView(source, R.id.my_groups_layout, "field 'mReviewLayout'");
        target.mReviewLayout = finder.castView(view, R.id.my_groups_layout, "field 'mReviewLayout'");
        view = finder.findRequiredView(source, R.id.my_group, "field 'mReviewingGroup'");
        target.mReviewingGroup = finder.castView(view, R.id.my_group, "field 'mReviewingGroup'");
    }

    /**
     * Reached through ButterKnife.reset in onDestroy. It drops every view reference so the
     * fragment no longer holds the view tree.
     */
    @Override public void reset(T target) {
        target.mBtnSortGroup = null;
        target.mFavGroup = null;
        target.mFavGroupEmptyView = null;
        target.mOtherGroup = null;
        target.mRootFrameLayout = null;
        target.mReviewLayout = null;
        target.mReviewingGroup = null;
    }
}
