/*
 * Shows a paged list of collection entries for one explore module, whose id, start offset and
 * title arrive in the launch intent. The launch helper packs those three extras, and onCreate
 * binds the views before initView reads the extras back and sends the first request. Every request
 * goes through fetchMoreCollectionData. It lets only one request run at a time through mIsLoading,
 * and it stores the server's next start offset and last-page flag for the next scroll-triggered
 * call. Only entities with a non-null collection reach the adapter.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.common.listener.RecyclerEndlessScrollListener;
import com.belvono.mono.ui.tabMono.adapter.MoreDetailCollectionAdapter;
import com.belvono.mono.util.ViewUtil;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ExploreMoreCollectionActivity extends BaseActivity {

    RecyclerView mRecyclerView;
    TextView feedListTitle;
    View mDividerView;

    /**
     * Module id from the intent. A value of 0 means the extra was absent, and the screen closes.
     */
    private int mModId;
    /**
     * Offset sent with the next request. Each response replaces it with its own start value, which
     * is how the pages advance.
     */
    private int mStart;

    private MoreDetailCollectionAdapter mDetailCollectionAdapter;

    /**
     * Set before a request and cleared in both the success and the error callback. A scroll event
     * during a request is ignored instead of sending a duplicate.
     */
    private boolean mIsLoading;
    /**
     * Copied from the latest response. Once it is true, the scroll listener stops asking for
     * pages.
     */
    private boolean mIsLastPage;

    public static void launchExploreMoreCollectionActivity(Context context, String name, int id, int start) {
        Intent intent = new Intent(context, ExploreMoreCollectionActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("start", start);
        intent.putExtra("name", name);
        context.startActivity(intent);
        // pushInActivity needs an Activity, so it is skipped when the caller passes an application
        // or service context.
        if (context instanceof Activity) {
            pushInActivity((Activity) context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_more_detail);
        ViewUtil.showStatusBarColor(this, R.color.main_bar_color);
        // Binding must come after setContentView so the views exist. It must come before initView,
        // which uses the bound fields at once.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        mModId = getIntent().getIntExtra("id", 0);
        // 0 is the default given to getIntExtra, so a missing id leaves the screen and returns
        // before any view setup or network call.
        if (mModId == 0) {
            onBackPressed();
            return;
        }
        mStart = getIntent().getIntExtra("start", 0);

        String name = getIntent().getStringExtra("name");
        // When no name is passed, the title text from the layout stays.
        if (!TextUtils.isEmpty(name)) {
            feedListTitle.setText(name);
        }

        mDividerView.setVisibility(View.GONE);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        mDetailCollectionAdapter = new MoreDetailCollectionAdapter();
        mRecyclerView.setAdapter(mDetailCollectionAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerEndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // The last-page check here and the mIsLoading check in the fetch together stop
                // repeated or useless requests while the user keeps scrolling near the end.
                if (!mIsLastPage) {
                    fetchMoreCollectionData();
                }
            }
        });

        // The first page loads right away. Later pages come only from the scroll listener.
        fetchMoreCollectionData();
    }

    private void fetchMoreCollectionData() {
        if (mIsLoading) return;
        mIsLoading = true;

        // The flatMap runs on the io thread, so mStart and mIsLastPage are written there before
        // results reach the main thread. For example, if a page has three entities and two carry a
        // collection, toList emits a two-item list to setData.
        ApiClient.init().exploreMoreMod(mModId, mStart)
                .subscribeOn(Schedulers.io())
                .flatMap(data -> {
                    // The offset and end flag come from the whole response before filtering, so a
                    // page with no matching entities still advances mStart.
                    mStart = data.start;
                    mIsLastPage = data.is_last_page;
                    return Observable.from(data.entity_list);
                })
                .filter(entity -> entity.collection != null)
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    mDetailCollectionAdapter.setData(data);
                    mIsLoading = false;
                }, new ErrorHandlerProxy(e -> {
                    // Clearing the flag on failure lets the next scroll retry. mStart did not
                    // change, so the same page is requested again.
                    mIsLoading = false;
                    showTips("加载失败，请检查网络是否正常");
                }));
    }

    public void onClick(View v) {
        onBackPressed();
    }
}
