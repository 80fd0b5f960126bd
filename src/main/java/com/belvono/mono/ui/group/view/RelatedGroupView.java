/*
 * A horizontal strip of related groups under a title. The type-taking constructor inflates and
 * binds the layout, sizes it to the screen width, and sets up a horizontal RecyclerView with
 * spacing, an optional shared view pool and a RelatedGroupAdapter. configure then hands the group
 * list to that adapter.
 */
package com.belvono.mono.ui.group.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.model.Group;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.base.BaseView;
import com.belvono.mono.ui.group.adapter.RelatedGroupAdapter;
import com.belvono.mono.util.ViewUtil;

import java.util.List;
import java.util.Locale;

public class RelatedGroupView extends BaseView {
    LinearLayout mRootView;
    TextView mTitle;
    RecyclerView mRelatedRecyclerView;

    private RelatedGroupAdapter mRelatedGroupAdapter;

    public RelatedGroupView(Context context) {
        // This constructor neither inflates nor binds, so the fields and the adapter stay null.
        // The two-argument constructor is the one that builds the view.
        super(context);
    }

    public RelatedGroupView(Context context, String type) {
        super(context);
        inflate(context, R.layout.view_related_group_layout, this);
        ButterKnife.bind(this);

        String typeStr = "站";
        // type must be non-null. "discuss" picks the second word for the title, and any other
        // value keeps the first.
        if (type.equals("discuss")) {
            typeStr = "小组";
        }
        mTitle.setText(String.format(Locale.CHINA, "这个%s的成员也喜欢", typeStr));

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The width is set to the full display width in pixels instead of following the parent.
        mRootView.setLayoutParams(new LinearLayout.LayoutParams(metrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));

        mRelatedRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRelatedRecyclerView.setHasFixedSize(true);

        /*
         * Add item offset decoration
         */
        final int dividerWidth = ViewUtil.dpToPx(5);
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only the right edge is offset, so every item, the last included, is followed by
                // a 5 dp gap, and nothing comes before the first.
                outRect.right = dividerWidth;
            }
        };
        mRelatedRecyclerView.addItemDecoration(itemDecoration);

        // Set shared recycler view pool
        if (context != null && context instanceof BaseActivity) {
            RecyclerView.RecycledViewPool recycledViewPool = ((BaseActivity) context).mSharedRecyclerViewPool;
            if (recycledViewPool != null) {
                mRelatedRecyclerView.setRecycledViewPool(recycledViewPool);
            }
        }

        mRelatedGroupAdapter = new RelatedGroupAdapter();
        mRelatedRecyclerView.setAdapter(mRelatedGroupAdapter);
    }

    @Override
    public void configure(List<Group> groups) {
        // A null list is ignored and the current items stay in place.
        if (groups == null) {
            return;
        }

        mRelatedGroupAdapter.setData(groups);
    }
}
