/*
 * Shows the memory wall for one item. It fetches /item/{id}/memo_wall with the current user's id.
 * The result fills a list adapter with recent actions, a grid adapter with recent readers (the
 * grid shows at most ten), and a label with the read count. Views come from the host activity, and
 * the item id comes from the activity intent's item_id extra, so onActivityCreated must set up the
 * views, adapters and user context before the fetch runs.
 */
package com.belvono.mono.ui.comment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belvono.mono.R;
import com.belvono.mono.model.CommentItem;
import com.belvono.mono.model.User;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseFragment;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

public class MemoryWallFragment extends BaseFragment {
    private long itemId;
    private PackageResponse mCurrentPackage;
    private ProgressBar progressBar;

    private MemoryListAdapter listAdapter;
    private MemoryGridAdapter gridAdapter;

    private GridView mGridView;
    private ListView mListView;
    private TextView memoryNum;
    private AppUserContext appUserContext;

    /**
     * Gson fills these fields from the JSON keys with the same names. A missing read_count stays
     * 0.
     */
    public class PackageResponse {
        public ArrayList<User> recent_read_users;
        public ArrayList<CommentItem> recent_action_list;
        public int read_count;
    }
    private void fetchPackageData() {
        progressBar.setVisibility(View.VISIBLE);
        // The current user's id is sent as the user_id query parameter, which needs appUserContext
        // already set.
        getClient().get("/item/" + itemId + "/memo_wall", new RequestParams("user_id",appUserContext.user().user_id),new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        Log.e("fetchPackageData", "failed");
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        // The response is bound before the spinner is hidden.
                        onReceivePackageResponse(s);
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }
    private void onReceivePackageResponse(String responseBody) {
        Gson gson = new Gson();

        mCurrentPackage = gson.fromJson(responseBody, PackageResponse.class);
        // The response is applied only when recent_action_list is present. A body with readers but
        // no action list updates neither the grid nor the count.
        if (mCurrentPackage != null && mCurrentPackage.recent_action_list != null) {
            //读者墙
            if (mCurrentPackage.recent_action_list != null) {
                listAdapter.appendData(mCurrentPackage.recent_action_list);
            }

            //活跃读者
            if (mCurrentPackage.recent_read_users != null){
                gridAdapter.appendData(mCurrentPackage.recent_read_users);
            }

            //有多少人
            memoryNum.setText("有" + mCurrentPackage.read_count + "人看过这篇");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        return inflater.inflate(R.layout.fragment_memorywall_layout,null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Found through the activity, so the first view with this id anywhere in the activity
        // hierarchy is used.
        progressBar = (ProgressBar)getActivity().findViewById(R.id.article_progress_view);
        appUserContext = AppUserContext.sharedContext();
        memoryNum = (TextView) getActivity().findViewById(R.id.memoryNum);
        mGridView = (GridView) getActivity().findViewById(R.id.grid);
        gridAdapter = new MemoryGridAdapter(getActivity());
        mGridView.setAdapter(gridAdapter);
        mListView = (ListView) getActivity().findViewById(R.id.memoryList);
        listAdapter = new MemoryListAdapter(getActivity());
        mListView.setAdapter(listAdapter);

        if (getActivity().getIntent() != null) {
            // -1 marks a missing item_id extra, and in that case nothing is fetched.
            itemId = getActivity().getIntent().getLongExtra("item_id", -1L);
            if (itemId != -1L) {
                fetchPackageData();
            }
        }
    }

}
