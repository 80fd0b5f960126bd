/*
 * Shows a horizontal strip of magazine categories above a two-column grid of magazine items, in
 * which comment and footer rows take the full width. MagazineExploreDataManager does the loading.
 * bindData registers DataCallback and requests the first data, a category tap calls loadData, and
 * scrolling near the end calls loadMoreData. DataCallback pushes categories and items into the two
 * adapters and adds or removes the footer. The root view is cached, so setup and the first request
 * happen once per fragment instance.
 */
package com.belvono.mono.ui.tabMono.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.model.MagazineCommentItem;
import com.belvono.mono.model.MagazineExploreItem;
import com.belvono.mono.ui.base.BaseFragment;
import com.belvono.mono.ui.category.CategoryActivity;
import com.belvono.mono.ui.common.listener.RecyclerEndlessScrollListener;
import com.belvono.mono.ui.tabMono.adapter.MagazineAdapter;
import com.belvono.mono.ui.tabMono.adapter.MagazineTypeAdapter;
import com.belvono.mono.ui.tabMono.helper.SafeGridLayoutManager;
import com.belvono.mono.ui.tabMono.manager.MagazineExploreDataManager;
import com.belvono.mono.ui.ugc.listener.RecyclerItemClickListener;
import com.belvono.mono.util.ToastUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.List;

public class MagazineTabFragment extends BaseFragment {
    RecyclerView mTypeRecyclerView;

    RecyclerView mRecyclerView;

    private View mRootView;

    private MagazineTypeAdapter mTypeAdapter;

    private MagazineAdapter mMagazineAdapter;

    /**
     * Created with the fragment, so its state outlives view recreation along with the cached root
     * view.
     */
    private MagazineExploreDataManager mDataManager = new MagazineExploreDataManager();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(
                    R.layout.fragment_magazine_tab_layout,
                    container,
                    false
            );
            ButterKnife.bind(this, mRootView);

            // initView runs first because DataCallback writes to the adapters it creates.
            initView();
            bindData();
        }
        return mRootView;
    }

    private void bindData() {
        mDataManager.setDataCallback(new DataCallback());
        mDataManager.loadMoreData();
    }

    private void initView() {
        // init category list of top
        LinearLayoutManager manager = new LinearLayoutManager(
                getContext(),
                LinearLayoutManager.HORIZONTAL,
                false
        );
        mTypeRecyclerView.setLayoutManager(manager);
        mTypeRecyclerView.addItemDecoration(createTypeItemDecoration());
        // Marks the tapped category and loads its items; a null category starts no load.
        mTypeRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), (view, position) -> {
            mTypeAdapter.setSelectPosition(position);
            String category = mTypeAdapter.getItem(position);
            if (category != null) {
                mDataManager.loadData(category);
            }
        }));
        mTypeAdapter = new MagazineTypeAdapter();
        mTypeRecyclerView.setAdapter(mTypeAdapter);

        // init magazine list
        GridLayoutManager mLayoutManager = new SafeGridLayoutManager(getContext(), 2);
        mLayoutManager.setSpanSizeLookup(createSpanSizeLookup());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(createMagazineItemDecoration());

        mMagazineAdapter = new MagazineAdapter();
        mRecyclerView.setAdapter(mMagazineAdapter);

        // add load more listener
        mRecyclerView.addOnScrollListener(new RecyclerEndlessScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                mDataManager.loadMoreData();
            }
        });
    }

    /**
     * Reached through the debounced listeners set up in MagazineTabFragment_ViewBinding; the
     * search button opens the category screen.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_search:
                CategoryActivity.launchCategoryActivity(getContext());
                break;
            case R.id.btn_creator_request:
                ToastUtil.showMessage(getContext(), "网页待接入");
                break;
        }
    }

    /**
     * Pads the category strip with 25 dp before the first chip, 25 dp after the last and 5 dp
     * between chips. Example with 4 items: count is 3, positions 0 to 2 get right 5 dp and
     * position 3 gets right 25 dp. With a single item the first branch wins, so it gets left 25 dp
     * and right 5 dp.
     */
    private RecyclerView.ItemDecoration createTypeItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                int count = parent.getLayoutManager().getItemCount() - 1;

                if (position == 0) {
                    outRect.left = ViewUtil.dpToPx(25);
                    outRect.right = ViewUtil.dpToPx(5);

                } else if (position == count) {
                    outRect.right = ViewUtil.dpToPx(25);
                } else {
                    outRect.right = ViewUtil.dpToPx(5);
                }

            }
        };
    }

    /**
     * Spaces grid rows by the item's content, not by its adapter position.
     */
    private RecyclerView.ItemDecoration createMagazineItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (!(layoutManager instanceof GridLayoutManager)) {
                    return;
                }
                if (view == null) {
                    return;
                }

                int position = parent.getChildAdapterPosition(view);
                MagazineExploreItem item = mMagazineAdapter.getItem(position);

                if (item == null) {
                    return;
                }
                if (item.magazine != null) {
                    // Even indexes get 12 dp on the right and odd ones 12 dp on the left; the side
                    // follows item.index, not the adapter position.
                    if ((item.index % 2) == 0) {
                        outRect.right = ViewUtil.dpToPx(12);
                    } else {
                        outRect.left = ViewUtil.dpToPx(12);
                    }
                    outRect.bottom = ViewUtil.dpToPx(25);
                } else if (item.comment != null) {
                    // Comment rows get bottom space only in footer or full state; in any other
                    // state they sit flush with the next row.
                    if (item.comment.state == MagazineCommentItem.State.STATE_FOOTER ||
                            item.comment.state == MagazineCommentItem.State.STATE_FULL) {
                        outRect.bottom = ViewUtil.dpToPx(25);
                    }
                }
            }
        };
    }

    private GridLayoutManager.SpanSizeLookup createSpanSizeLookup() {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Spans must fit the grid's 2: a full-width row returns 2, and every other type
                // takes 1, so two of them share a row.
                int suggestType = mMagazineAdapter.getItemViewType(position);
                // view types 1 and 3 take the full row
                if (suggestType == MagazineAdapter.TYPE_COMMENT || suggestType == MagazineAdapter.TYPE_FOOTER) {
                    return 2;
                }
                return 1;
            }
        };
    }

    /**
     * Forwards each manager event to the adapters, or to a toast on error.
     */
    private class DataCallback implements MagazineExploreDataManager.MagazineDataCallback {

        @Override
        public void onCategoryDataReceive(List<String> categories) {
            mTypeAdapter.updateDataList(categories);
        }

        @Override
        public void onMagazineDataReceive(List<MagazineExploreItem> items) {
            mMagazineAdapter.updateDataList(items);
        }

        @Override
        public void onDataClear() {
            mMagazineAdapter.clear();
        }

        @Override
        public void onDataLoading(boolean firstLoad, boolean complete) {
            if (firstLoad) {
                mMagazineAdapter.addFooter(false);
            } else {
                if (complete) {
                    mMagazineAdapter.addFooter(true);
                } else {
                    mMagazineAdapter.removeFooter();
                }
            }
        }

        @Override
        public void onDataError(Throwable throwable) {
            // An error only shows a toast; the list and footer are left as they were.
            ToastUtil.showMessage(getContext(), "加载失败，请检查网络是否正常");
        }
    }
}
