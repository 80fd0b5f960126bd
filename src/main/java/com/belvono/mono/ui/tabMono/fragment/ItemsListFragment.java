/*
 * Shows a pull-to-refresh list of items for one category key, loaded as JSON from "/category/"
 * plus the key. onResume calls fetchPackageData when the adapter is empty, and a swipe calls it
 * again; that response replaces the list. loadMore is driven by the endless scroll listener and
 * appends further pages to the same adapter. Both requests hand their text to
 * onReceivePackageResponse, which keeps the last parsed response in mCurrentPackage so loadMore
 * can tell when a page came back empty. The key also changes behaviour: "random" gets no paging,
 * and "all" gets extra top padding and a floating date header.
 */
package com.belvono.mono.ui.tabMono.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belvono.mono.R;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.ItemsResponse;
import com.belvono.mono.model.Item;
import com.belvono.mono.ui.base.BaseFragment;
import com.belvono.mono.ui.common.listener.EndlessScrollListener;
import com.belvono.mono.ui.tabMono.adapater.CategoryLineListAdapter;

import java.util.ArrayList;
import java.util.Date;

import cz.msebera.android.httpclient.Header;

public class ItemsListFragment extends BaseFragment {

    private ListView mListView;
    private View mRootView;
    private CategoryLineListAdapter mListAdapter;
    private EndlessScrollListener mScrollListener;
    private String key;
    /**
     * Last parsed response from either request; loadMore reads it right after parsing to decide
     * whether paging should stop.
     */
    private ItemsResponse mCurrentPackage;

    /**
     * Time of the last full fetch that got past the throttle, used to skip refreshes less than 30
     * seconds apart.
     */
    private Date mLastUpdateDate;

    @BindView(R.id.swipe_container) SwipeRefreshLayout mSwipeRefreshLayout;

    FrameLayout mRootFrameLayout;

    /**
     * The key is passed through the arguments bundle under "key", which onCreate reads back; the
     * fragment needs this bundle.
     */
    public static ItemsListFragment newInstance(String key) {

        ItemsListFragment fragment = new ItemsListFragment();
        Bundle args = new Bundle();
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        key = args.getString("key");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The adapter and root view are built once and reused. If the view is created again, the
        // cached root is returned with its list, listener and binding already set up.
        if (mListAdapter == null) {
            mListAdapter = new CategoryLineListAdapter(getActivity(), new ArrayList<Item>(), key);
        }

        if (mRootView != null) {
            return mRootView;
        }

        mRootView = inflater.inflate(R.layout.activity_category_line, container, false);
        ButterKnife.bind(this, mRootView);

        mRootFrameLayout = (FrameLayout) mRootView.findViewById(R.id.home_main_frameLayout);
        mListView = (ListView) mRootView.findViewById(R.id.category_list_view);
        mListView.setAdapter(mListAdapter);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchPackageData(key);
            }
        });

        // check if key is random, if so, disable endless scroll
        if (mScrollListener == null && !key.equals("random")) {
            mScrollListener = new EndlessScrollListener() {
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    updateFloatHeader(firstVisibleItem);
                }

                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // Paging is capped: once the listener asks for page 21, it is told to stop
                    // loading instead of sending another request.
                    if (page > 20)
                        canLoadMore = false;
                    else
                        loadMore(page);
                }
            };
            mListView.setOnScrollListener(mScrollListener);
        }

        // The adapter's first-row top padding is larger for "all", in dp: 40 versus 15.
        if (key.equals("all")) {
            mListAdapter.mFirstViewPaddingTopInDP = 40;
        } else {
            mListAdapter.mFirstViewPaddingTopInDP = 15;
        }

        return mRootView;
    }

    /**
     * Only the "all" list has a floating date header. It shows the date of the first visible item,
     * looked up by the "now_date" tag inside the root frame layout.
     */
    private void updateFloatHeader(int firstVisibleItem) {
        if ("all".equals(key)) {
            // Guards against a scroll callback reporting a position past the adapter's end, for
            // example when the list is still empty.
            if (mListAdapter.getCount() <= firstVisibleItem) {
                return;
            }

            Item item = mListAdapter.getItem(firstVisibleItem);
            TextView nowDate = (TextView) mRootFrameLayout.findViewWithTag("now_date");
            // package_date is in seconds and the date helpers take milliseconds, so 2 becomes
            // 2000; the long multiplier keeps the product from overflowing int arithmetic.
            final long createdDateInMilSec = item.package_date * 1000L;
            nowDate.setText(Html.fromHtml("<big><strong>" + DateUtil.getFormatDate(createdDateInMilSec) + "</strong>&nbsp;&nbsp;</big> " + DateUtil.getWeek(createdDateInMilSec)));
            nowDate.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only an empty list triggers a fetch on resume, so returning to a filled list does not
        // reload it.
        if (mListAdapter.getCount() <= 0) {
            fetchPackageData(key);
        }

    }

    private void fetchPackageData(String key) {
        if (key == null) {
            return;
        }

        // The spinner is turned on here for both swipe and resume fetches, including the throttled
        // case below.
        if (!mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(true);

        Date now = new Date();
        // Throttle: if the last fetch began under 30000 ms ago, no request is sent. For example, a
        // fetch 10 s ago gives 10000 < 30000, so the spinner just runs for 3 seconds and is then
        // hidden.
        if ((mLastUpdateDate != null) && ((now.getTime() - mLastUpdateDate.getTime()) < 1000 * 30)) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 3000);
            return;
        }

        // The time is recorded before the request, so a failed fetch still blocks another fetch
        // for 30 seconds.
        mLastUpdateDate = now;

        showMONOLoadingView(mRootFrameLayout, getResources().getColor(R.color.default_text_gray_color3));
        final String url = "/category/" + key;
        getClient().get(url, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Log.e("fetchPackageData", "failed");
                mSwipeRefreshLayout.setRefreshing(false);
                stopMONOLoadingView(mRootFrameLayout);
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "加载失败，请检查网络是否正常", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                onReceivePackageResponse(s, true);
                mSwipeRefreshLayout.setRefreshing(false);
                stopMONOLoadingView(mRootFrameLayout);
            }
        });

    }

    private void loadMore(int page) {
        if (key == null) {
            return;
        }

        // Same endpoint as the refresh, with the listener's page number sent as the "page" query
        // parameter.
        RequestParams param = new RequestParams("page", page);
        final String url = "/category/" + key;
        getClient().get(url, param, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Log.e("fetchPackageData", "failed");
                // Any failed page stops further load-more requests for the life of this listener.
                mScrollListener.canLoadMore = false;
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                onReceivePackageResponse(s, false);
                // An empty or unparsed page means the server has no more items, so paging is
                // switched off.
                if (mCurrentPackage == null || mCurrentPackage.items.isEmpty()) {
                    mScrollListener.canLoadMore = false;
                }
            }
        });

    }

    /**
     * Parses the JSON into mCurrentPackage. A refresh clears the adapter first so it replaces the
     * list, while load-more appends to it.
     */
    private void onReceivePackageResponse(String data, boolean isRefresh) {
        Gson gson = new Gson();
        mCurrentPackage = gson.fromJson(data, ItemsResponse.class);
        if (isRefresh) {
            mListAdapter.clear();
        }
        mListAdapter.addAll(mCurrentPackage.items);
        mListView.deferNotifyDataSetChanged();
    }


}
