/*
 * Lets the user reorder favourite groups by dragging and then saves the new order to the server.
 * The group list arrives as a JSON extra and is parsed into mGroupList. That same list object is
 * passed to the adapter, and onStartDrag marks the screen as edited. Pressing done with an edited,
 * non-empty list sends the group ids in mGroupList's current order. On success it posts an event
 * carrying the list and then closes. In every other case done and back simply close the screen
 * with the zoom-out transition.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.request.GroupIds;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.tabMono.adapter.SortRecyclerListAdapter;
import com.belvono.mono.ui.tabMono.helper.OnStartDragListener;
import com.belvono.mono.ui.tabMono.helper.SimpleItemTouchHelperCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SortFavoriteGroupListActivity extends BaseActivity implements OnStartDragListener {

    public static void launchSortFavoriteGroupListActivity(Context context, String sortList) {
        Intent intent = new Intent(context, SortFavoriteGroupListActivity.class);
        // The extra holds a JSON array of groups, which initView parses with Gson.
        intent.putExtra("sort_list", sortList);
        context.startActivity(intent);
        if (context instanceof Activity) {
            zoomInActivity((Activity) context);
        }
    }

    /**
     * Subscribers receive the same list instance the activity holds, not a copy.
     */
    public class UpdateSortGroupListEvent {
        public List<Group> list;

        public UpdateSortGroupListEvent(List<Group> list) {
            this.list = list;
        }
    }

    /**
     * Set when any drag starts and never reset; it decides whether done submits the order or just
     * closes.
     */
    private boolean isEdit;

    private List<Group> mGroupList;
    RecyclerView mSortRecyclerView;

    ItemTouchHelper mItemTouchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort_favorite_group);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        String sortListString = getIntent().getStringExtra("sort_list");
        // With a null or empty extra nothing is set up, so mGroupList and mItemTouchHelper stay
        // null and done only closes the screen.
        if (!TextUtils.isEmpty(sortListString)) {
            Gson gson = new Gson();
            mGroupList = gson.fromJson(sortListString, new TypeToken<List<Group>>() {}.getType());
            SortRecyclerListAdapter recyclerListAdapter = new SortRecyclerListAdapter(mGroupList, this);
            // Stable ids let the RecyclerView track rows while they move, which relies on the
            // adapter returning a consistent id for each group.
            recyclerListAdapter.setHasStableIds(true);
            mSortRecyclerView.setHasFixedSize(true);
            mSortRecyclerView.setAdapter(recyclerListAdapter);
            mSortRecyclerView.setLayoutManager(new LinearLayoutManager(this) {
                @Override
                public boolean supportsPredictiveItemAnimations() {
                    return true;
                }
            });
            // Swiping is turned off, so rows can only be moved by dragging, not dismissed.
            ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(recyclerListAdapter) {
                @Override
                public boolean isItemViewSwipeEnabled() {
                    return false;
                }
            };
            mItemTouchHelper = new ItemTouchHelper(callback);
            mItemTouchHelper.attachToRecyclerView(mSortRecyclerView);
        }
    }

    public void onClick(View view) {
        // Only submit the new order when the list was actually reordered
        if (view.getId() == R.id.btn_done) {
            // Example: a three-group list that was dragged once is submitted; the same list with
            // no drag, or an empty list, falls through to onBackPressed.
            if (mGroupList != null && mGroupList.size() > 0) {
                if (isEdit) {
                    confirmResult();
                    return;
                }
            }
        }
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
        zoomOutActivity(this);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // The flag is set before the drag begins, so a drag that ends where it started still
        // counts as an edit.
        isEdit = true;
        mItemTouchHelper.startDrag(viewHolder);
    }

    private void confirmResult() {
        List<Integer> idList = new ArrayList<>();
        GroupIds groupIds = new GroupIds();
        // Ids are taken in the list's current order; groups with ids 7, 3, 9 in that order send
        // fav_group_ids [7, 3, 9].
        for (Group group : mGroupList) {
            idList.add(group.id);
        }
        groupIds.fav_group_ids = idList;
        // On failure the screen stays open and shows a tip, so the user can press done again.
        ApiClient.init()
                .updateSortFavGroup(groupIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    // The event is posted before the screen finishes, so subscribers get the new
                    // order as it closes.
                    EventBus.getDefault().post(new UpdateSortGroupListEvent(mGroupList));
                    SortFavoriteGroupListActivity.this.onBackPressed();
                }, new ErrorHandlerProxy(throwable -> showTips("排序失败")));
    }
}
