/*
 * Shows a plain list of category tags and returns the tapped tag to the caller as an activity
 * result. Tags come from the cached user context when it holds a non-empty list; otherwise they
 * are requested from the server, and the list is refreshed when they arrive. The anonymous adapter
 * reads mCategoryItemList directly, so whichever path fills that field decides what the list
 * shows. A tap puts the tag's name and id into the result intent and closes the screen.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.CategoryInfo;
import com.belvono.mono.model.CategoryItem;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SelectCategoryTagActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @BindView(R.id.category_tag_list_view)
    ListView mCategoryTagListView;

    /**
     * Null until tags are found; the adapter reports zero rows while it is null.
     */
    private List<CategoryItem> mCategoryItemList;

    private int mTopBottomPadding;
    private int mLeftRightPadding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_category_tag);
        // show status bar color
        ViewUtil.showStatusBarColor(this, R.color.main_bar_color);
        ButterKnife.bind(this);

        mLeftRightPadding = ViewUtil.dpToPx(20);
        // Vertical padding is half the horizontal padding. If 20 dp converts to 60 px, rows get 60
        // px left and right and 30 px top and bottom.
        mTopBottomPadding = mLeftRightPadding / 2;

        // Runs before the adapter is attached. A server response is delivered later on the main
        // thread, and by then the adapter set below is in place for notifyDataSetChanged.
        getCategoryTagList();
        mCategoryTagListView.setOnItemClickListener(this);
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mCategoryItemList == null ? 0 : mCategoryItemList.size();
            }

            @Override
            public CategoryItem getItem(int i) {
                return mCategoryItemList.get(i);
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // A fresh TextView is built for each row and the recycled view is ignored, so
                // every row gets the same padding and black text.
                TextView textView = new TextView(SelectCategoryTagActivity.this);
                textView.setPadding(mLeftRightPadding, mTopBottomPadding, mLeftRightPadding, mTopBottomPadding);
                textView.setTextColor(Color.BLACK);
                CategoryItem item = getItem(i);
                if (item != null) {
                    textView.setText(item.name);
                }
                return textView;
            }
        };
        mCategoryTagListView.setAdapter(adapter);
    }

    private void getCategoryTagList() {
        AppUserContext userContext = AppUserContext.sharedContext();
        if (userContext != null) {
            CategoryInfo categoryInfo = userContext.categoryInfo();
            if (categoryInfo != null) {
                ArrayList<CategoryItem> categoryList = categoryInfo.category_list;
                if (categoryList != null && categoryList.size() > 0) {
                    mCategoryItemList = categoryList;
                    return;
                }
            }
        }
        // Reached when there is no user context, no category info, or an empty or null tag list.
        getCategoryTagListFromServer();
    }

    private void getCategoryTagListFromServer() {
        ApiClient.init().categoryInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(categoryInfo -> {
                    if (categoryInfo != null) {
                        if (categoryInfo.category_list != null && categoryInfo.category_list.size() > 0) {
                            mCategoryItemList = categoryInfo.category_list;
                            ((BaseAdapter) mCategoryTagListView.getAdapter()).notifyDataSetChanged();
                        }
                    }
                }, new ErrorHandlerProxy(t -> {
                    mCategoryItemList = null;
                }));
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mCategoryItemList != null && mCategoryItemList.get(position) != null) {
            CategoryItem item = mCategoryItemList.get(position);
            Intent intent = new Intent();
            intent.putExtra("select_tag", item.name);
            intent.putExtra("select_tag_id", item.id);
            // RESULT_OK is set before closing so the caller receives the intent. Leaving through
            // the back button sets no result.
            setResult(RESULT_OK, intent);
            onBackPressed();
        }
    }
}
