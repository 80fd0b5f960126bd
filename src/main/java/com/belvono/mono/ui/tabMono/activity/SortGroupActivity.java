/*
 * Lets the user reorder their favourite groups in a three-column grid by dragging, then posts the
 * new order to the server. The groups arrive as a serializable intent extra and are copied into
 * mFavGroupList. That list is handed to SortGroupAdapter, whose drags run through an
 * ItemTouchHelper built on SimpleItemTouchHelperCallback. Confirming sends the ids in list order.
 * Success closes the screen, while failure shows a tip and keeps it open.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.belvono.mono.R;
import com.belvono.mono.model.Group;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.tabMono.adapter.SortGroupAdapter;
import com.belvono.mono.ui.tabMono.helper.OnStartDragListener;
import com.belvono.mono.ui.tabMono.helper.SimpleItemTouchHelperCallback;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SortGroupActivity extends BaseActivity implements OnStartDragListener, View.OnClickListener {

    /**
     * confirmResult sends ids in this list's order, so a reordering made through the adapter must
     * reach this list to be saved.
     */
    private List<Group> mFavGroupList = new ArrayList<>();

    @BindView(R.id.btn_confirm) TextView mBtnConfirm;

    @BindView(R.id.back_button) ImageView mBtnBack;

    @BindView(R.id.recycler_view) RecyclerView mGroupRecyclerView;

    private ItemTouchHelper mItemTouchHelper;

    public static void launchSortGroupActivity(Context context, List<Group> groupList) {
        Intent i = new Intent(context, SortGroupActivity.class);
        // The cast needs a list that is Serializable at runtime. The context must be an Activity
        // for the transition call below.
        i.putExtra("fav_list", (Serializable) groupList);
        context.startActivity(i);
        BaseActivity.pushInActivity((Activity)context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort_group);
        ButterKnife.bind(this);

        if (getIntent() != null) {
            // Copied into the field's own list rather than keeping the extra's list.
            mFavGroupList.addAll((List<Group>)getIntent().getSerializableExtra("fav_list"));
        }

        // The adapter receives this activity as its OnStartDragListener, which leads back to
        // onStartDrag.
        SortGroupAdapter adapter = new SortGroupAdapter(this, this);
        adapter.setData(mFavGroupList);
        mGroupRecyclerView.setHasFixedSize(true);
        mGroupRecyclerView.setAdapter(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        mGroupRecyclerView.setLayoutManager(layoutManager);

        // The helper is kept in a field because onStartDrag needs it to begin a drag on a chosen
        // holder.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mGroupRecyclerView);

        mBtnBack.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder itemHolder) {
        mItemTouchHelper.startDrag(itemHolder);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                finish();
                break;
            case R.id.btn_confirm:
                confirmResult();
                break;
        }
    }

    private void confirmResult() {
        JSONObject params = new JSONObject();
        // For example, groups with ids 7, 3, 9 in that order give {"fav_group_ids": [7, 3, 9]}.
        JSONArray id_list = new JSONArray();
        for (Group group : mFavGroupList) {
            id_list.put(group.id);
        }
        try {
            params.put("fav_group_ids", id_list);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        // On success the screen finishes. On failure it stays open with a tip saying sorting
        // failed, so confirm can be pressed again.
        getClient().postJSON("/group/update_my_fav_group/", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                SortGroupActivity.this.showTips("排序失败");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                SortGroupActivity.this.finish();
            }
        });
    }
}
