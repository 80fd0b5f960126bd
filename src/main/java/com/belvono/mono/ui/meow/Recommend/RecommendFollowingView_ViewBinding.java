/*
 * Assigns RecommendFollowingView's three annotated view fields from views found by id in a source
 * view, and clears them again in unbind.
 */
package com.belvono.mono.ui.meow.Recommend;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class RecommendFollowingView_ViewBinding implements Unbinder {
    private RecommendFollowingView target;

    public RecommendFollowingView_ViewBinding(RecommendFollowingView target) {
        this(target, target);
    }

    /**
     * Each lookup throws if the id is missing or the view is not of the expected type, and the
     * message names the field.
     */
    public RecommendFollowingView_ViewBinding(RecommendFollowingView target, View source) {
        this.target = target;

        target.mUpdateNum = Utils.findRequiredViewAsType(source, R.id.update_num, "field 'mUpdateNum'", TextView.class);
        target.mRecommendContainer = Utils.findRequiredViewAsType(source, R.id.recommend_following_container, "field 'mRecommendContainer'", LinearLayout.class);
        target.mBtnUserFollowing = Utils.findRequiredViewAsType(source, R.id.btn_user_following, "field 'mBtnUserFollowing'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        RecommendFollowingView target = this.target;
        // Unbinding twice throws. The target reference is dropped first, so this object stops
        // holding the view.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mUpdateNum = null;
        target.mRecommendContainer = null;
        target.mBtnUserFollowing = null;
    }
}
