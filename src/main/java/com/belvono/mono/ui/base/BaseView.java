/*
 * Base LinearLayout for the app's item views, where each subclass overrides the configure hook for
 * the model it displays. Hooks for some models do nothing by default, while the rest throw
 * UnsupportedOperationException, so a subclass given one of those models must override the
 * matching method. emptyBaseView builds a bare instance with the package_line_bg_color background.
 */
package com.belvono.mono.ui.base;

import android.content.Context;
import android.widget.LinearLayout;

import com.belvono.mono.R;
import com.belvono.mono.model.Collection;
import com.belvono.mono.model.CommentItem;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.Mod;
import com.belvono.mono.model.TeaItem;

import java.util.List;

public class BaseView extends LinearLayout {

    protected Context mContext;

    public BaseView(Context context) {
        super(context);
        mContext = context;

        // ViewGroups skip onDraw by default; clearing this flag lets subclasses draw in onDraw.
        this.setWillNotDraw(false);
    }

    public static BaseView emptyBaseView(Context context) {
        BaseView view = new BaseView(context);
        view.setBackgroundColor(context.getResources().getColor(R.color.package_line_bg_color));
        return view;
    }

    /**
     * A no-op default lets a view ignore models it does not show.
     */
    public void configure(Entity entity) {
    }

    public void configure(Mod mod) {
    }

    public void configure(List<Group> groupsItem) {
    }

    /**
     * Throwing defaults fail loudly when a subclass receives a model type whose hook it never
     * overrode.
     */
    public void configure(Meow meow, int index_clicked) {
        throw new UnsupportedOperationException();
    }

    public void configureMeow(Meow meow, int index_clicked) {
        throw new UnsupportedOperationException();
    }

    public void configure(Group group) {
        throw new UnsupportedOperationException();
    }

    public void configureComment(List<CommentItem> CommentItems) {
        throw new UnsupportedOperationException();
    }

    public void setIfNeedDivider(boolean needDivider) {
    }

    public void configure(Meow[] imageContentItems) {
        throw new UnsupportedOperationException();
    }

    public void configureBannerList(List<Entity> BannersItems) {
    }

    public void configureRecommendMod(Mod mod) {
        throw new UnsupportedOperationException();
    }

    public void configureRefreshView(String text) {
    }

    public void configure(Collection collectionItem) {
        throw new UnsupportedOperationException();
    }

    public void configure(TeaItem teaItem) {
        throw new UnsupportedOperationException();
    }

    public void configureRecommendFollowing(Entity followingItem) {
        throw new UnsupportedOperationException();
    }

    public void onItemViewClick() {
    }

    public void setHolderTag(Object holderTag) {
    }

    public void update() {
    }

}
