/*
 * Shows a titled, horizontally scrolling row of categories; tapping one opens the classification
 * screen for that category. inflateModView builds the RecyclerView with a horizontal layout
 * manager, a right-hand gap after each item, and a CategoryModAdapter. When the host is a
 * BaseActivity, it also attaches that activity's shared view pool. bindModData later gives the
 * entities to that adapter. The touch listener maps the tapped position back to a category id
 * through the same adapter.
 */
package com.belvono.mono.ui.mod;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.ExploreEntity;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.mod.adapter.CategoryModAdapter;
import com.belvono.mono.ui.tabMono.activity.ClassifyTabActivity;
import com.belvono.mono.ui.ugc.listener.RecyclerItemClickListener;
import com.belvono.mono.util.ViewUtil;

import java.util.List;

public class RectangleCategoryView extends SimpleModView {

    private CategoryModAdapter mCategoryModAdapter;
    private TextView mTitleTextView;

    public RectangleCategoryView(Context context) {
        super(context);
    }

    public RectangleCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectangleCategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void inflateModView() {
        final Context context = getContext();

        setContentView(R.layout.item_view_rectangle_category);

        mTitleTextView = (TextView) findViewById(R.id.mod_title);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Using the activity's shared RecycledViewPool lets several rows reuse item views. This
        // applies only when the host is a BaseActivity whose pool is non-null.
        if (context != null && context instanceof BaseActivity){
            RecyclerView.RecycledViewPool recycledViewPool = ((BaseActivity)context).mSharedRecyclerViewPool;
            if (recycledViewPool != null){
                recyclerView.setRecycledViewPool(recycledViewPool);
            }
        }

        // Each item, including the last one, gets a 5dp offset on its right edge.
        final int dividerWidth = ViewUtil.dpToPx(5);
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.right = dividerWidth;
            }
        };
        recyclerView.addItemDecoration(itemDecoration);

        mCategoryModAdapter = new CategoryModAdapter();
        recyclerView.setAdapter(mCategoryModAdapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, (view, position) -> {
            if (mCategoryModAdapter != null){
                // getItemId returns a long that is narrowed to int here. A value of -1 opens
                // nothing.
                int categoryId = (int) mCategoryModAdapter.getItemId(position);
                if (categoryId != -1) {
                    ClassifyTabActivity.launchClassifyTabActivity(context, ClassifyTabActivity.CLASSIFY_TYPE_GROUP, categoryId);
                }
            }
        }));
    }

    @Override
    public void bindModData(ExploreEntity exploreEntity) {
        if (exploreEntity != null){
            if (!TextUtils.isEmpty(exploreEntity.name)) {
                mTitleTextView.setText(exploreEntity.name);
            }

            List<Entity> entities = exploreEntity.entities;
            // A null or empty list leaves the adapter's earlier data in place.
            if (entities != null && entities.size() > 0){
                mCategoryModAdapter.setData(entities);
            }
        }

    }
}
