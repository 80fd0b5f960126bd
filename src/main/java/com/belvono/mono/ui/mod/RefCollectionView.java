/*
 * Shows an explore module as a titled, horizontally scrolling strip of collections with a "more"
 * entry. The base constructor calls inflateModView, which builds the list, its adapter and its
 * click handling once. bindModData later fills the title, the adapter data and the "more" link
 * from an ExploreEntity. Tapping an item opens that collection's content by the adapter's item id.
 * Tapping "more" opens the full list for the module, passing the entity's name, mod_id and start.
 */
package com.belvono.mono.ui.mod;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.ExploreEntity;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.mod.adapter.CollectionModAdapter;
import com.belvono.mono.ui.tabMono.activity.CollectionContentActivity;
import com.belvono.mono.ui.tabMono.activity.ExploreMoreCollectionActivity;
import com.belvono.mono.ui.ugc.listener.RecyclerItemClickListener;
import com.belvono.mono.util.ViewUtil;

/**
 * ref_collection mod
 */
public class RefCollectionView extends SimpleModView {

    /**
     * These are assigned in inflateModView, which runs inside the super constructor. Because the
     * fields have no initializers, the values set there survive the subclass's own field
     * initialization; adding an initializer, even = null, would wipe them.
     */
    private View mMoreCollection;
    private TextView mTitleTextView;
    private CollectionModAdapter mCollectionModAdapter;

    public RefCollectionView(Context context) {
        super(context);
    }

    public RefCollectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefCollectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void inflateModView() {
        // inflate layout
        final Context context = getContext();

        setContentView(R.layout.item_view_rectangle_category);

        mTitleTextView = (TextView) findViewById(R.id.mod_title);
        mMoreCollection = findViewById(R.id.mod_more);
        View topDivider = findViewById(R.id.top_divider_line);
        topDivider.setVisibility(View.VISIBLE);
        // show "更多"
        mMoreCollection.setVisibility(View.VISIBLE);

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // set view height
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(100));
        // The strip gets a fixed 100dp height, so its size does not depend on the adapter
        // contents, which matches setHasFixedSize below.
        recyclerView.setLayoutParams(layoutParams);
        // set layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // set recycled view pool
        if (context != null && context instanceof BaseActivity) {
            // Reuses the activity's shared pool when there is one, so item views can be recycled
            // across strips in the same activity. A context that is not a BaseActivity, or a null
            // pool, leaves the RecyclerView with its own pool.
            RecyclerView.RecycledViewPool pool = ((BaseActivity) context).mSharedRecyclerViewPool;
            if (pool != null) {
                recyclerView.setRecycledViewPool(pool);
            }
        }
        // set item divider
        final int dividerWidth = ViewUtil.dpToPx(5);
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds 5dp to the right of every item, the last one included, and no offset on the
                // other sides.
                outRect.right = dividerWidth;
            }
        };
        recyclerView.addItemDecoration(itemDecoration);

        // set adapter
        mCollectionModAdapter = new CollectionModAdapter();
        recyclerView.setAdapter(mCollectionModAdapter);
        // set item click listener
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, (childView, position) -> {
            if (mCollectionModAdapter != null) {
                // The long item id is narrowed to int. An id of -1 means there is no collection to
                // open, so the tap is ignored.
                int objectId = (int) mCollectionModAdapter.getItemId(position);
                if (objectId != -1) {
                    CollectionContentActivity.launchCollectionContentActivity(getContext(), objectId, -1);
                }
            }
        }));
    }

    @Override
    public void bindModData(ExploreEntity explore) {
        // A null entity changes nothing, so the views keep whatever an earlier bind left.
        if (explore != null) {
            // title
            if (!TextUtils.isEmpty(explore.name)) {
                // Only runs for a non-empty name; otherwise the title from the layout or from an
                // earlier bind stays.
                mTitleTextView.setText(explore.name);
            }
            // data
            if (explore.entities != null && explore.entities.size() > 0) {
                // A null or empty list leaves the adapter's earlier data in place instead of
                // clearing it.
                mCollectionModAdapter.setData(explore.entities);
            }
            // "更多"
            if (explore.has_more) {
                mMoreCollection.setVisibility(View.VISIBLE);
            } else {
                mMoreCollection.setVisibility(View.GONE);
            }
            // The listener is set whether or not has_more is true; when it is false the view is
            // GONE and cannot be tapped. The lambda captures this entity, and a later bind
            // replaces it with one for the new data.
            mMoreCollection.setOnClickListener(view ->
                    ExploreMoreCollectionActivity.launchExploreMoreCollectionActivity(
                            getContext(), explore.name, explore.mod_id, explore.start
                    )
            );
        }
    }
}
