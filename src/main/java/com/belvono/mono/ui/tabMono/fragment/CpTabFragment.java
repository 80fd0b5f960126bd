/*
 * Shows the providers of one category key in a pull-to-refresh list. onCreate loads any response
 * cached under "providerList" plus the key. onResume shows that cached response, or fetches it
 * from "/category/<key>/" when nothing is cached. A successful response is parsed with Gson,
 * cached again and put into a new adapter. Failures show a reload view and a toast. A
 * pull-to-refresh load also shows a success banner.
 */
package com.belvono.mono.ui.tabMono.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belvono.mono.R;
import com.belvono.mono.model.ProvidersResponse;
import com.belvono.mono.persistence.ACache;
import com.belvono.mono.ui.base.BaseFragment;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.belvono.mono.ui.tabMono.adapater.ProviderListAdapter;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.ViewUtil;

import cz.msebera.android.httpclient.Header;

public class CpTabFragment extends BaseFragment implements FadeTabMonoActivity.OnFragmentListViewScrollListener{
    /**
     * Category key from the arguments; used in both the request path and the cache key.
     */
    private String key;
    /**
     * Last response, from the cache in onCreate or from the network; null leads onResume to fetch.
     */
    private ProvidersResponse currentProgram;
    private ACache mCache;
    private ProviderListAdapter mAdapter = null;
    private ListView mListView = null;
    private FrameLayout mRefreshStatus;

    private PullToRefreshView mPullToRefreshView;
    /**
     * True only while a load started by pull-to-refresh is in progress; both callbacks set it back
     * to false.
     */
    private boolean isRefresh;

    /**
     * The key goes into the arguments so that onCreate can read it again when the fragment is
     * recreated.
     */
    public static CpTabFragment newInstance(String key) {
        CpTabFragment fragment = new CpTabFragment();
        Bundle args = new Bundle();
        args.putString("key", key);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            key = getArguments().getString("key");
        }
        mCache = ACache.get(getActivity());
        currentProgram = (ProvidersResponse) mCache.getAsObject("providerList" + key);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mono_layout, container, false);
        // Root frame field from BaseFragment; the loading and reload views are shown in it.
        mRootFrameLayout = (FrameLayout) rootView.findViewById(R.id.fragment_frame);
        mAdapter = new ProviderListAdapter(getActivity());
        mPullToRefreshView = (PullToRefreshView) rootView.findViewById(R.id.pull_to_refresh);
        mRefreshStatus = (FrameLayout) rootView.findViewById(R.id.refresh_success);
        mListView = (ListView)rootView.findViewById(R.id.monoList);
        mListView.setAdapter(mAdapter);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener(){
            @Override
            public void onRefresh() {
                mPullToRefreshView.setRefreshing(true);
                isRefresh = true;
                fetchPackageData(key);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mRootFrameLayout.setPadding(0, ViewUtil.dpToPx(25), 0, 0);
        }

        // Retrying from the reload view does not set isRefresh, so it shows no success banner.
        setMONOReloadingListener(mRootFrameLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchPackageData(key);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only an empty adapter is filled, so coming back to the fragment does not add the same
        // providers twice; cached data is shown without a request.
        if (mAdapter.getCount() <=0 ) {
            if (currentProgram == null) {
                fetchPackageData(key);
            }else{
                hideMONOReloadingView(mRootFrameLayout);
                mAdapter.appendData(currentProgram.providers);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void  fetchPackageData(String key){
        hideMONOReloadingView(mRootFrameLayout);
        showMONOLoadingView(mRootFrameLayout, getResources().getColor(R.color.default_text_gray_color3));
        // e.g. key "music" gives the path "/category/music/", resolved by the client from
        // BaseFragment.
        getClient().get("/category/" + key + "/", null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("fetchPackageData", "failed");
                // Clears the pull spinner and refresh flag so the next pull starts clean; the
                // toast needs an attached activity.
                mPullToRefreshView.setRefreshing(false);
                isRefresh = false;
                stopMONOLoadingView(mRootFrameLayout);
                showMONOReloadingView(mRootFrameLayout);
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "加载失败，请检查网络是否正常", Toast.LENGTH_LONG).show();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Parsed before the spinner stops, so the new rows are in place when it
                // disappears.
                onReceiveProviderListResponse(responseString);
                mPullToRefreshView.setRefreshing(false);
                // isRefresh is set by a pull and cleared here, so only that load shows the banner.
                if (isRefresh && getActivity() != null) {
                    resetRefreshStatus();
                }
                isRefresh = false;
                stopMONOLoadingView(mRootFrameLayout);

            }
        });
    }
    private void resetRefreshStatus(){
        mRefreshStatus.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_in));
        mRefreshStatus.setVisibility(View.VISIBLE);
        // 2秒后隐藏刷新成功提示
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fade-out needs an attached activity, but the banner is hidden either way.
                if (getActivity() != null)
                    mRefreshStatus.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_out));
                mRefreshStatus.setVisibility(View.GONE);
            }
        }, 2000);
    }

    private void onReceiveProviderListResponse(String responseString){
        try {
            // A malformed body throws here and goes to the catch, leaving the shown list
            // unchanged.
            currentProgram = new Gson().fromJson(responseString, ProvidersResponse.class);
            // Stored under the key onCreate reads, with 3600 as its cache lifetime.
            mCache.put("providerList" + key, currentProgram, 3600);
            if ( currentProgram != null) {
                // A fresh adapter, so a refresh replaces the providers shown instead of adding to them.
                mAdapter = new ProviderListAdapter(getActivity());
                mListView.setAdapter(mAdapter);
                mAdapter.appendData(currentProgram.providers);
            }

        } catch (Exception e) {
            // Any exception from parsing, caching or filling the list reports a JSON failure and
            // offers a reload; onSuccess still stops the loading view afterwards.
            EventLogging.reportJsonFailed(getActivity());
            showMONOReloadingView(mRootFrameLayout);
        }
    }

    @Override
    public void scrollToTop() {
        if (mListView != null) {
            mListView.smoothScrollToPosition(0);
        }
    }
}
