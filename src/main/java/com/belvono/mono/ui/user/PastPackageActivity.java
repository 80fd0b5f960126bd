/*
 * Shows a user's past package stats in a grid: onCreate inflates the layout and wires a
 * PastPackageAdapter to the GridView, and each onResume requests the stats for the current user
 * and hands the parsed list to the adapter. Android runs onCreate before onResume, so the user
 * context and adapter set in initView exist by the time the fetch runs.
 */
package com.belvono.mono.ui.user;

import android.os.Bundle;
import android.util.Log;
import android.widget.GridView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belvono.mono.R;
import com.belvono.mono.model.StatsItem;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseActivity;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class PastPackageActivity extends BaseActivity {
    private AppUserContext appUserContext;

    private PastPackageAdapter mAdapter;

    private GridView mGridView;

    private PackageResponse mCurrentPackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_history_layout);
        initView();
    }

    public void initView(){
        appUserContext = AppUserContext.sharedContext();
        mGridView = (GridView)findViewById(R.id.grid);
        mAdapter = new PastPackageAdapter(this);
        mGridView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume refreshes the grid after returning from another screen; the
        // adapter replaces its list instead of adding to it, so repeated fetches do not duplicate
        // cells.
        fetchPackageData();
    }

    private void fetchPackageData(){
        RequestParams params = new RequestParams("user_id", appUserContext.user().user_id);
        String url = "/package/stats/";
        getClient().get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed request is only logged, and the grid keeps whatever list it showed
                // before.
                Log.e("fetchPackageData","failed");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                onReceivePackageResponse(responseString);
            }
        });
    }

    private void onReceivePackageResponse(String responseString) {
        mCurrentPackage = (new Gson()).fromJson(responseString,PackageResponse.class);

        // A null parse result or a response without a stats array leaves the adapter's current
        // list untouched.
        if (mCurrentPackage != null && mCurrentPackage.stats != null) {

            mAdapter.appendData(mCurrentPackage.stats);

        }
    }

    public class PackageResponse {
        public ArrayList<StatsItem> stats;
    }
}
