/*
 * Shows a section title and, when the entity has more items, a "more" control that opens the
 * explore-more-group screen for that module with its name, mod_id and start values.
 */
package com.belvono.mono.ui.mod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.ExploreEntity;
import com.belvono.mono.ui.tabMono.activity.ExploreMoreGroupActivity;

public class RectangleTitleView extends SimpleModView {

    private TextView mTitleTextView;
    private View mMoreModView;

    public RectangleTitleView(Context context) {
        super(context);
    }

    public RectangleTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectangleTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void inflateModView() {
        setContentView(R.layout.item_view_rectangle_title);
        mMoreModView = findViewById(R.id.mod_more);
        mTitleTextView = (TextView) findViewById(R.id.mod_title);
    }

    @Override
    public void bindModData(final ExploreEntity exploreEntity) {
        // exploreEntity is dereferenced without a null check, so callers must pass a non-null
        // entity.
        if (mTitleTextView != null){
            mTitleTextView.setText(exploreEntity.name);
        }

        if (mMoreModView != null){
            boolean hasMore = exploreEntity.has_more;
            // The listener is attached only when the control is visible. When has_more is false
            // the control is hidden, even if an earlier bind left a listener on it.
            mMoreModView.setVisibility(hasMore ? VISIBLE : GONE);
            if (hasMore){
                // The lambda captures this bind's entity, so a tap launches with the name, mod_id
                // and start that were current when it was bound.
                mMoreModView.setOnClickListener(v -> ExploreMoreGroupActivity.launchExploreMoreGroupActivity(getContext(),
                        exploreEntity.name, exploreEntity.mod_id, exploreEntity.start));
            }
        }
    }
}
