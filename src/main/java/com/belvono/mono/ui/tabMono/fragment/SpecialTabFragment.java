/*
 * A fragment that shows a pull-to-refresh list of special categories under a header holding a
 * subscription status bar and a grid of top items. onCreateView builds the views once and starts
 * fetchSpecialCategoryData, whose GET response is parsed into a SpecialTabResponse that fills both
 * the header grid and the list adapter. Subscription counts arrive separately through
 * onSpecialUpdated, but only while the fragment is resumed, because the listener is added in
 * onResume and removed in onPause. The isRefresh flag links the pull gesture to the success
 * handler, so the success banner appears only after a pull-triggered load.
 */
package com.belvono.mono.ui.tabMono.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belvono.mono.R;
import com.belvono.mono.model.Special;
import com.belvono.mono.model.SpecialTabResponse;
import com.belvono.mono.model.SpecialUpdate;
import com.belvono.mono.persistence.AppContentPreference;
import com.belvono.mono.ui.base.BaseFragment;
import com.belvono.mono.ui.homeline.item_view.SpecialItemView;
import com.belvono.mono.ui.manager.SpecialUpdateManager;
import com.belvono.mono.ui.search.SearchActivity;
import com.belvono.mono.ui.special.MySpecialListActivity;
import com.belvono.mono.ui.special.SpecialUpdateListActivity;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.belvono.mono.ui.tabMono.adapater.SpecialCategoryAdapter;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.ViewUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

/**
 * The hosting tab activity calls scrollToTop through the scroll-listener interface, and
 * SpecialUpdateManager calls the two update callbacks.
 */
public class SpecialTabFragment extends BaseFragment implements SpecialUpdateManager.UpdateListener,
        FadeTabMonoActivity.OnFragmentListViewScrollListener{
    private FrameLayout mRootFrameLayout;
    private PullToRefreshView mPullToRefreshView;

    private ListView mList;
    private SpecialCategoryAdapter mListAdapter;
    private View mRootView;

    /**
     * This flag is true only from a pull gesture until the next response, and both handlers clear
     * it. The first load and loads from the reload button leave it false, so they never show the
     * success banner.
     */
    private boolean isRefresh;

    private GridLayout mTopGrid;
    private FrameLayout mRefreshStatus;
    private TextView mSpecialContentUpdate;
    private LinearLayout mSpecialUpdateLayout;
    private TextView mSpecialUpdate;
    /**
     * Each successful parse replaces this value, and it becomes null if the body parses to null.
     */
    private SpecialTabResponse mSpecialTabResponse;

    private ImageView mArrow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The adapter and root view survive view recreation, so a second call returns the same
        // views with their data and listeners and skips the fetch below.
        if (mListAdapter == null) {
            mListAdapter = new SpecialCategoryAdapter(getActivity());
        }
        if (mRootView != null) {
            return mRootView;
        }

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.fragment_special_layout, container, false);

        mRootFrameLayout = (FrameLayout) mRootView.findViewById(R.id.fragment_frame);
        mPullToRefreshView = (PullToRefreshView) mRootView.findViewById(R.id.pull_to_refresh);
        mList = (ListView) mRootView.findViewById(R.id.special_list);
        mRefreshStatus = (FrameLayout) mRootView.findViewById(R.id.refresh_success);

        EditText mSearch = (EditText) mRootView.findViewById(R.id.search);
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.launchSearchActivity(getActivity());
            }
        });

        // Tapping the reloading view retries the same request as the first load.
        setMONOReloadingListener(mRootFrameLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchSpecialCategoryData();
            }
        });

        // The header is added before setAdapter, which older ListView versions require for
        // addHeaderView to work.
        initHeaderView();

        mList.setAdapter(mListAdapter);


        // A pull refreshes both the category data and the subscription counts, and it marks
        // isRefresh so a successful response flashes the banner.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPullToRefreshView.setRefreshing(true);
                isRefresh = true;

                fetchSpecialCategoryData();
                SpecialUpdateManager.instance().update();
            }
        });

        fetchSpecialCategoryData();

        // The 25dp top padding is applied only on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mRootFrameLayout.setPadding(0, ViewUtil.dpToPx(25), 0, 0);
        }

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fresh counts are requested on every resume, and they arrive through onSpecialUpdated
        // while the listener stays registered.
        SpecialUpdateManager.instance().addListener(this);
        SpecialUpdateManager.instance().update();
    }

    @Override
    public void onPause() {
        super.onPause();
        SpecialUpdateManager.instance().removeListener(this);
    }

    /**
     * Any earlier reload view is hidden and the loading spinner shown, and the handler stops the
     * spinner on either outcome.
     */
    private void fetchSpecialCategoryData() {
        hideMONOReloadingView(mRootFrameLayout);
        showMONOLoadingView(mRootFrameLayout, getResources().getColor(R.color.default_text_gray_color3));

        TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                stopMONOLoadingView(mRootFrameLayout);
                mPullToRefreshView.setRefreshing(false);
                isRefresh = false;

                // The reload view appears only when no categories are shown, so stale data stays
                // visible after a failed refresh.
                if (mListAdapter.isEmpty()) {
                    showMONOReloadingView(mRootFrameLayout);
                }

                // The response can arrive after the fragment is detached, when getActivity returns
                // null, so the toast is skipped.
                if (getActivity() != null) {
                    String message = "加载失败，请检查网络是否正常";
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The data is applied before the refresh indicator and spinner are cleared, and
                // the banner is shown only if this load came from a pull.
                onReceiveSpecialTabResponse(responseString);

                mPullToRefreshView.setRefreshing(false);
                if (isRefresh) {
                    isRefresh = false;
                    resetRefreshStatus();
                }
                stopMONOLoadingView(mRootFrameLayout);
            }
        };

        // The path is relative to the client's base URL, and no query parameters are sent.
        getClient().get("/special/special_tab/", null, handler);
    }

    /**
     * The banner fades in at once, then after 2000 ms fades out and is set to GONE. A second
     * refresh within that window posts another independent fade-out.
     */
    private void resetRefreshStatus() {
        mRefreshStatus.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                R.anim.abc_fade_in));
        mRefreshStatus.setVisibility(View.VISIBLE);

        Handler handler = new Handler();
        Runnable delayFadOutAnimation = new Runnable() {
            @Override
            public void run() {
                mRefreshStatus.startAnimation(AnimationUtils.loadAnimation(mRefreshStatus.getContext(),
                        R.anim.abc_fade_out));
                mRefreshStatus.setVisibility(View.GONE);

            }
        };

        handler.postDelayed(delayFadOutAnimation, 2000L);
    }

    /**
     * Malformed JSON is only reported through EventLogging, so the previous header and list
     * remain. A null tops leaves the grid as it was, while category_list is passed on even if
     * null.
     */
    private void onReceiveSpecialTabResponse(String responseString) {
        hideMONOReloadingView(mRootFrameLayout);

        try {
            Gson gson = new Gson();
            mSpecialTabResponse = gson.fromJson(responseString, SpecialTabResponse.class);

            if (mSpecialTabResponse != null) {
                if (mSpecialTabResponse.tops != null) {
                    setHeaderViewData(mSpecialTabResponse.tops);
                }
                mListAdapter.setData(mSpecialTabResponse.category_list);
            }
        } catch (JsonSyntaxException exception) {
            EventLogging.reportJsonFailed(getActivity());
        }
    }

    /**
     * The header is inflated with a null parent so the ListView supplies its layout params when it
     * is added.
     */
    private void initHeaderView() {
        LayoutInflater mInflater = (LayoutInflater)
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = mInflater.inflate(
                R.layout.view_special_tab_header,
                null);

        mSpecialUpdateLayout = (LinearLayout) headerView.findViewById(R.id.special_update_layout);
        mSpecialUpdate = (TextView) headerView.findViewById(R.id.special_update);
        mSpecialContentUpdate = (TextView) headerView.findViewById(R.id.update_num_view);
        mArrow = (ImageView) headerView.findViewById(R.id.arrow);
        mTopGrid = (GridLayout) headerView.findViewById(R.id.top_grid);

        mList.addHeaderView(headerView);
    }

    /**
     * Worked example for five tops: i=0 takes row 0 across columns 0 to 1, i=1 goes to row 1 col
     * 0, i=2 to row 1 col 1, i=3 to row 2 col 0, and i=4 to row 2 col 1. configure gets 0 for the
     * first item and 1 for the rest.
     */
    private void setHeaderViewData(ArrayList<Special> tops) {
        // drop items from a previous load so a refresh doesn't stack duplicates
        mTopGrid.removeAllViews();
        for(int i=0; i<tops.size(); i++) {
            GridLayout.Spec rowSpec;
            GridLayout.Spec columnSpec;

            SpecialItemView special = new SpecialItemView(getActivity());
            // first item spans the full row, the rest fill a two-column grid
            if (i == 0) {
                special.configure(tops.get(i), 0);
                rowSpec = GridLayout.spec(0, 1);
                columnSpec = GridLayout.spec(0, 2);
            } else {
                special.configure(tops.get(i), 1);
                rowSpec = GridLayout.spec((i - 1) / 2 + 1);
                columnSpec = GridLayout.spec((i - 1) % 2);
            }
            // The click is handed to the item view's own handler with the tapped view.
            special.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SpecialItemView) v).onItemViewClick();
                }
            });

            GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
            mTopGrid.addView(special, params);
        }
    }

    @Override
    public void onSpecialUpdated(SpecialUpdate updateModel) {
        // Both counts come from the update model, which is used without a null check.
        int subscribe_num = updateModel.user_subscribe_num;
        int updated_content_num = updateModel.updated_special_content_num;
        final boolean hasUpdate;

        if (updated_content_num > 0) {
            hasUpdate = true;
        } else {
            hasUpdate = false;
        }

        // With zero subscriptions the bar shows a prompt with no badge or arrow, and the click
        // listener is cleared so tapping does nothing.
        if (subscribe_num == 0) {
            mSpecialUpdate.setText("赶快订阅你感兴趣的专题吧");
            mSpecialUpdateLayout.setVisibility(View.VISIBLE);
            mSpecialContentUpdate.setVisibility(View.GONE);
            mArrow.setVisibility(View.GONE);
            mSpecialUpdateLayout.setOnClickListener(null);
        } else if (subscribe_num > 0) {
            // The subscription count is bolded through the b tag that Html.fromHtml renders.
            String message = String.format("我订阅的<b>%s</b>个专题", subscribe_num);
            mSpecialUpdate.setText(Html.fromHtml(message));
            mArrow.setVisibility(View.VISIBLE);

            // The badge is hidden by default, and when updates exist it replaces the arrow, so
            // only one of the two is visible.
            mSpecialContentUpdate.setVisibility(View.GONE);

            if (hasUpdate) {
                String updateNum = String.valueOf(updated_content_num);
                // The badge text is capped, so 150 shows as "99" while 42 stays "42".
                if (updated_content_num > 99) {
                    updateNum = "99";
                }
                mSpecialContentUpdate.setText(updateNum);
                mSpecialContentUpdate.setVisibility(View.VISIBLE);
                mArrow.setVisibility(View.GONE);
            }

            mSpecialUpdateLayout.setVisibility(View.VISIBLE);
            mSpecialUpdateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // hasUpdate is fixed when this listener is built, while the stored update
                    // response is checked at click time. Either one opens the update list, and
                    // otherwise the user's subscription list opens with the "tab" source.
                    boolean hasSpecialUpdate = hasUpdate || AppContentPreference.sharedContext().getSpecialUpdateResponse() != null;
                    if (!hasSpecialUpdate) {
                        // hit zero state
                        MySpecialListActivity.launchMySpecialList(getActivity(),
                                "tab");
                    } else {
                        SpecialUpdateListActivity.launchSpecialUpdateListActivity(
                                getActivity(), hasUpdate, false);
                    }
                }
            });
        } else {
            // A negative subscription count hides the bar entirely.
            mSpecialUpdateLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSpecialUpdateFailed() {
        // A failed update hides the bar rather than showing stale counts.
        mSpecialUpdateLayout.setVisibility(View.GONE);
    }

    @Override
    public void scrollToTop() {
        // The null check covers calls that arrive before onCreateView has created the list.
        if (mList != null) {
            mList.smoothScrollToPosition(0);
        }
    }
}
