/*
 * Wires SpecialCollectionView's package-visible view fields to views found by id in its inflated
 * layout, and clears them again on unbind. The one-argument constructor searches the view's own
 * hierarchy, and the two-argument form searches any root it is given. Every lookup is required, so
 * a layout missing one of these ids, or holding a view of another type, fails at bind time with
 * the quoted field name in the message.
 */
package com.belvono.mono.ui.tabMono.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class SpecialCollectionView_ViewBinding implements Unbinder {
    private SpecialCollectionView target;

    public SpecialCollectionView_ViewBinding(SpecialCollectionView target) {
        // The view itself is used as the root to search.
        this(target, target);
    }

    public SpecialCollectionView_ViewBinding(SpecialCollectionView target, View source) {
        this.target = target;

        target.mSpecialCollectionImageView = Utils.findRequiredViewAsType(source, R.id.special_collection_background, "field 'mSpecialCollectionImageView'", ImageView.class);
        target.mExploreImageView = Utils.findRequiredViewAsType(source, R.id.explore_image, "field 'mExploreImageView'", ImageView.class);
        target.mExploreDescText = Utils.findRequiredViewAsType(source, R.id.explore_desc, "field 'mExploreDescText'", TextView.class);
        target.mExploreTitleText = Utils.findRequiredViewAsType(source, R.id.explore_title, "field 'mExploreTitleText'", TextView.class);
        target.mSpecialCollectionLayout = Utils.findRequiredViewAsType(source, R.id.special_collection_layout, "field 'mSpecialCollectionLayout'", FrameLayout.class);
        target.mExploreMoreSpecial = Utils.findRequiredViewAsType(source, R.id.explore_more_special, "field 'mExploreMoreSpecial'", RelativeLayout.class);
        // The divider is kept as a plain View, so no type check is made on it.
        target.mDividerLine = Utils.findRequiredView(source, R.id.divide_line, "field 'mDividerLine'");
    }

    @Override
    public void unbind() {
        SpecialCollectionView target = this.target;
        // A second unbind throws instead of quietly doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later call hit the check above.
        this.target = null;

        // Afterwards the target holds no view references, and using any of these fields throws a
        // NullPointerException.
        target.mSpecialCollectionImageView = null;
        target.mExploreImageView = null;
        target.mExploreDescText = null;
        target.mExploreTitleText = null;
        target.mSpecialCollectionLayout = null;
        target.mExploreMoreSpecial = null;
        target.mDividerLine = null;
    }
}
