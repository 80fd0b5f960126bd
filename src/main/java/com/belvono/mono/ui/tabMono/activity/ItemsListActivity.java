/*
 * Shows a pull-to-refresh, endlessly scrolling list of items fetched for one id from the
 * "/cp/<id>/list/" endpoint, topped by a header describing the content provider when one is passed
 * in the launch intent. The static launchers pack the id and model into an Intent. onCreate binds
 * views, and initView then reads the extras, builds the header and adapter and starts the first
 * fetch. fetchPackageData reloads page one, at most once per 30 s, and loadMore requests later
 * pages for the scroll listener. Both hand the JSON text to onReceivePackageResponse, which either
 * replaces or extends the adapter contents.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belvono.mono.R;
import com.belvono.mono.model.ContentProvider;
import com.belvono.mono.model.Item;
import com.belvono.mono.model.ItemsResponse;
import com.belvono.mono.model.Program;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.listener.EndlessScrollListener;
import com.belvono.mono.ui.common.view.CircleTransform;
import com.belvono.mono.ui.homeline.item_view.SimpleItemView;
import com.belvono.mono.ui.tabMono.adapater.CategoryLineListAdapter;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.ViewUtil;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Date;

public class ItemsListActivity extends BaseActivity {

    /**
     * Bound by ButterKnife.bind in onCreate, so it is null until then; fetchPackageData
     * dereferences it, which is why binding must come before initView.
     */
    @BindView(R.id.swipe_container) SwipeRefreshLayout mSwipeRefreshLayout;

    private CategoryLineListAdapter mListAdapter;
    private ListView mListView;
    private EndlessScrollListener mScrollListener;

    /**
     * Last successfully parsed response; loadMore reads its items after each page to decide
     * whether paging stops. A JsonSyntaxException leaves the previous value in place.
     */
    private ItemsResponse mCurrentPackage;
    /**
     * Time of the last page-one request actually sent; null until the first fetch, and compared
     * against for the 30 s refresh throttle.
     */
    private Date mLastUpdateDate;

    /**
     * Id read from the intent extra, -1 when the extra is absent; it forms the request path for
     * every page.
     */
    private long id;
    /**
     * Non-null only when the intent carries a "contentProvider" extra, as launchProviderItemsList
     * sets; it decides whether the list gets a header.
     */
    private ContentProvider contentProvider;

    private ImageView back;
    private ImageView icon;
    private TextView title;
    private TextView desc;

    /**
     * Passes both the id and the serializable provider so initView can build the header. ctx is
     * cast to Activity, so it must be one or the cast throws.
     */
    public static void launchProviderItemsList(Context ctx, ContentProvider contentProvider) {
        Intent i = new Intent(ctx, ItemsListActivity.class);
        i.putExtra("id", contentProvider.id);
        i.putExtra("contentProvider", contentProvider);
        ctx.startActivity(i);
        BaseActivity.pushInActivity((Activity) ctx);
    }

    /**
     * The id extra comes from program.id and no contentProvider extra is set, so initView adds no
     * header and pages are requested with that id alone; ctx must again be an Activity.
     */
    public static void launchProgramItemsList(Context ctx, Program program) {
        Intent i = new Intent(ctx, ItemsListActivity.class);
        i.putExtra("id", program.id);
        i.putExtra("key", "program");
        i.putExtra("program", program);
        ctx.startActivity(i);
        BaseActivity.pushInActivity((Activity) ctx);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_line);
        // Binding has to precede initView, because initView ends by calling fetchPackageData,
        // which uses mSwipeRefreshLayout.
        ButterKnife.bind(this);

        initView();

        // A pull gesture re-runs the page-one fetch, which the 30 s throttle may turn into a short
        // spinner with no request.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchPackageData();
            }
        });

        // EndlessScrollListener calls onLoadMore with the next page number; from page 21 on the
        // override clears canLoadMore and requests nothing, so paging ends after page 20.
        if (mScrollListener == null) {
            mScrollListener = new EndlessScrollListener() {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (page > 20) {
                        canLoadMore = false;
                        return;
                    }
                    loadMore(page);
                }
            };

            mListView.setOnScrollListener(mScrollListener);
        }


        // Set after initView has created the adapter; the adapter applies this 15 dp top padding
        // to the first row only.
        mListAdapter.mFirstViewPaddingTopInDP = 15;

        // Row clicks are forwarded to the row's own SimpleItemView handler; the header and any
        // other view class are ignored.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (view instanceof SimpleItemView) {
                    ((SimpleItemView) view).onItemViewClick();
                }
            }
        });

        ViewUtil.setMONOBackButtonForMeizu(this);
    }

    /**
     * onCreate relies on this to create mListAdapter and mListView before it configures them.
     */
    public void initView(){
        mListAdapter = new CategoryLineListAdapter(this, new ArrayList<Item>(), "");
        mListView = (ListView) findViewById(R.id.category_list_view);

        if (getIntent() != null) {
            id = getIntent().getLongExtra("id", -1);
            contentProvider = (ContentProvider) getIntent().getSerializableExtra("contentProvider");
        }

        LayoutInflater lif = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (contentProvider != null) {
            View headerView = lif.inflate(R.layout.view_category_pull_header_layout, null);
            icon = (ImageView) headerView.findViewById(R.id.icon);
            title = (TextView) headerView.findViewById(R.id.title);
            desc = (TextView) headerView.findViewById(R.id.desc);

            // Prefers the small avatar and falls back to avatar_large; with neither set, no image
            // is loaded into the icon.
            if (contentProvider.avatar != null && contentProvider.avatar.length() > 0) {
                Picasso.with(this)
                        .load(contentProvider.avatar)
                        .transform(new CircleTransform())
                        .into(icon);
            } else if (contentProvider.avatar_large != null && contentProvider.avatar_large.length() > 0) {
                Picasso.with(this)
                        .load(contentProvider.avatar_large)
                        .transform(new CircleTransform())
                        .into(icon);
            }

            headerView.setBackgroundColor(Color.parseColor("#333843"));
            title.setText(contentProvider.screen_name);
            desc.setText(contentProvider.description);

            // Tapping the header opens the provider's info screen with the same provider object.
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MONORouter.startCpInfoActivity(ItemsListActivity.this, contentProvider);
                }
            });

            // Added before setAdapter because ListView on older platform versions rejects headers
            // added once an adapter is set.
            mListView.addHeaderView(headerView);
        }

        mListView.setAdapter(mListAdapter);
        fetchPackageData();
    }

    /**
     * Example: a fetch at 0 s stores the time; a pull at 10 s finds 10 000 ms < 30 000 ms, sends
     * nothing and hides the spinner after 3 s; a pull at 31 s fetches again.
     */
    private void fetchPackageData() {
        // Also shows the spinner for the initial fetch from initView, where no pull gesture has
        // set it.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }

        Date now = new Date();
        if (mLastUpdateDate != null && (now.getTime() - mLastUpdateDate.getTime() < 30000)) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 3000);
            return;
        }
        // Stored before the request is sent, so a failed request also starts the 30 s window.
        mLastUpdateDate = now;

        getClient().get("/cp/" + id + "/list/", null, new TextHttpResponseHandler(){
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Log.e("fetchPackageData", "failed");
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // isRefresh true makes the response replace the current rows instead of appending.
                onReceivePackageResponse(s, true);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Requests one further page with a "page" query parameter and appends it. Any failure, or a
     * page that parses to null or has no items, clears canLoadMore so the scroll listener stops
     * asking.
     */
    private void loadMore(int page) {
        RequestParams params = new RequestParams("page", page);

        getClient().get("/cp/" + id + "/list/", params, new TextHttpResponseHandler(){
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Log.e("fetchPackageData", "failed");
                mScrollListener.canLoadMore = false;
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                onReceivePackageResponse(s, false);

                if (mCurrentPackage == null || mCurrentPackage.items.isEmpty()) {
                    mScrollListener.canLoadMore = false;
                }
            }
        });
    }

    /**
     * A null parse result changes nothing, a refresh clears the adapter before adding, and a
     * syntax error is only reported through EventLogging, leaving the rows as they were.
     */
    private void onReceivePackageResponse(String response, boolean isRefresh) {
        try {
            mCurrentPackage = new Gson().fromJson(response, ItemsResponse.class);
            if (mCurrentPackage == null) {
                return;
            }

            if (isRefresh) {
                mListAdapter.clear();
            }
            mListAdapter.addAll(mCurrentPackage.items);
            mListView.deferNotifyDataSetChanged();
        } catch (JsonSyntaxException e) {
            EventLogging.reportJsonFailed(this);
        }
    }

}
