package com.belvono.mono.ui.tabMono.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.ui.tabMono.view.ScrollToGoneListView;

public class ColumnsContentActivity$$ViewBinder<T extends ColumnsContentActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is missing, and castView fails when the type is
        // wrong; both name the field in the message.
        view = (View) finder.findRequiredView(source, R.id.collection_content_list, "field \'mColumnsListView\'");
        target.mColumnsListView = finder.<ScrollToGoneListView>castView(view, R.id.collection_content_list, "field \'mColumnsListView\'");
        view = (View) finder.findRequiredView(source, R.id.root_view, "field \'mRootView\'");
        target.mRootView = finder.<FrameLayout>castView(view, R.id.root_view, "field \'mRootView\'");
        view = (View) finder.findRequiredView(source, R.id.back_button, "field \'mBackButton\'");
        target.mBackButton = finder.<ImageView>castView(view, R.id.back_button, "field \'mBackButton\'");
        view = (View) finder.findRequiredView(source, R.id.btn_share, "field \'mShareButton\'");
        target.mShareButton = finder.<ImageView>castView(view, R.id.btn_share, "field \'mShareButton\'");
    }

    @Override public void unbind(T target) {
        // Clearing the fields stops the activity from keeping the views after unbind.
        target.mColumnsListView = null;
        target.mRootView = null;
        target.mBackButton = null;
        target.mShareButton = null;
    }
}
