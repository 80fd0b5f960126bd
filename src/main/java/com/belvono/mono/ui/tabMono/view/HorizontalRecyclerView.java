/*
 * Shows a horizontally scrolling strip of entities with a "more" button that opens the hot group
 * campaign screen. Setup in `initView` builds the horizontal list, its item spacing and an adapter
 * sized for 75dp items. `bindEntityListData` then sets the list height, hides the top divider and
 * hands the entities to that adapter. The view itself is the click listener for the "more" button.
 */
package com.belvono.mono.ui.tabMono.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.model.Entity;
import com.belvono.mono.ui.tabMono.activity.HotGroupCampaignActivity;
import com.belvono.mono.ui.tabMono.adapter.NestHorizontalRecyclerAdapter;
import com.belvono.mono.util.ViewUtil;

import java.util.List;

public class HorizontalRecyclerView extends FrameLayout implements View.OnClickListener{

    View mTopDividerLine;

    RecyclerView mHorizontalRecyclerView;

    private NestHorizontalRecyclerAdapter mNestHorizontalRecyclerAdapter;
    private int mItemViewHeight;

    public HorizontalRecyclerView(Context context) {
        this(context, null);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The child views are found by id here, not through field binding.
     */
    private void initView() {
        inflate(getContext(), R.layout.view_item_horizontal_recycler_view, this);
        mTopDividerLine = ButterKnife.findById(this, R.id.top_divider_line);
        mHorizontalRecyclerView = ButterKnife.findById(this,R.id.recycler_view);
        ButterKnife.findById(this, R.id.btn_more).setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mHorizontalRecyclerView.setLayoutManager(layoutManager);
        // Fixed size tells the RecyclerView that adapter changes do not alter its own size. The
        // height is set explicitly in `bindEntityListData`.
        mHorizontalRecyclerView.setHasFixedSize(true);

        final int dividerWidth = ViewUtil.dpToPx(5);
        mHorizontalRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each item, including the last one, gets 5dp of empty space on its right. No
                // other side gets any offset.
                outRect.right = dividerWidth;
            }
        });
        mItemViewHeight = ViewUtil.dpToPx(75);
        // The adapter receives the 75dp item height in pixels, and the same value is used below to
        // size the list.
        mNestHorizontalRecyclerAdapter = new NestHorizontalRecyclerAdapter(mItemViewHeight);
        mHorizontalRecyclerView.setAdapter(mNestHorizontalRecyclerAdapter);
    }

    public void bindEntityListData(List<Entity> entityList) {
        ViewGroup.LayoutParams layoutParams = mHorizontalRecyclerView.getLayoutParams();
        // The list is made 15dp taller than one item, so 75dp + 15dp gives a 90dp strip.
        layoutParams.height = mItemViewHeight + ViewUtil.dpToPx(15);
        mHorizontalRecyclerView.setLayoutParams(layoutParams);
        mTopDividerLine.setVisibility(GONE);
        // A null list leaves the adapter's current data as it is. The height and divider changes
        // above still apply.
        if (entityList != null) {
            mNestHorizontalRecyclerAdapter.setDataWithOutMore(entityList);
        }
    }

    @Override
    public void onClick(View v) {
        // `btn_more` is the only view this listener is registered on in `initView`.
        if (v.getId() == R.id.btn_more) {
            HotGroupCampaignActivity.launchHotGroupCampaignActivity(getContext());
        }
    }
}
