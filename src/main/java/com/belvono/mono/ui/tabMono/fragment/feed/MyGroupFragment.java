/*
 * Shows the signed-in user's groups in three three-column grids (favourites, other groups and a
 * reviewing section), loaded from "/group/my_groups/" on every resume and on every JoinGroupEvent.
 * The reply is parsed by Gson into a GroupList, whose three lists replace the fragment's lists and
 * are passed to the adapters, and the group count is posted on EventBus as a ResponseStatus. A
 * long press stores the group in mLongClickGroup and opens GroupMenuFragment, whose callbacks add,
 * remove or quit it through POST requests. On a reply with r equal to 0, items move between
 * adapters locally instead of being reloaded. onCreateView must bind the views and build the
 * adapters before onResume's fetch uses them.
 */
package com.belvono.mono.ui.tabMono.fragment.feed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belvono.mono.R;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.GroupList;
import com.belvono.mono.model.event.JoinGroupEvent;
import com.belvono.mono.ui.base.BaseFragment;
import com.belvono.mono.ui.group.GroupContentActivity;
import com.belvono.mono.ui.group.GroupDiscussActivity;
import com.belvono.mono.ui.tabMono.activity.SortGroupActivity;
import com.belvono.mono.ui.tabMono.adapter.FavGroupAdapter;
import com.belvono.mono.ui.tabMono.adapter.OtherGroupAdapter;
import com.belvono.mono.ui.tabMono.adapter.ReviewingGroupAdapter;
import com.belvono.mono.ui.tabMono.helper.GroupMenuItemClickListener;
import com.belvono.mono.ui.tabMono.helper.MyGroupClickListener;
import com.belvono.mono.ui.tabMono.view.WrapHeightGridLayoutManager;
import com.belvono.mono.util.EventLogging;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the adapters, the long-press menu and the sort button, so each of
 * those calls back into this one instance.
 */
public class MyGroupFragment extends BaseFragment implements
        MyGroupClickListener, GroupMenuItemClickListener, View.OnClickListener {

    /**
     * These fields must not be private, because MyGroupFragment_ViewBinding assigns them
     * directly from the same package.
     */
    @BindView(R.id.fav_group)
    RecyclerView mFavGroup;
    @BindView(R.id.other_group)
    RecyclerView mOtherGroup;
    @BindView(R.id.fragment_frame)
    FrameLayout mRootFrameLayout;
    @BindView(R.id.my_groups_layout)
    LinearLayout mReviewLayout;
    /**
     * onReceiveGroupsResponse never hides this grid itself; it toggles mReviewLayout for the
     * reviewing list instead.
     */
    @BindView(R.id.my_group)
    RecyclerView mReviewingGroup;
    @BindView(R.id.sort_group)
    TextView mBtnSortGroup;
    /**
     * Shown in place of the favourites grid and the sort button whenever showFavGroup(false) runs.
     */
    @BindView(R.id.fav_group_empty)
    TextView mFavGroupEmptyView;

    private FavGroupAdapter mFavAdapter;
    private OtherGroupAdapter mOtherAdapter;
    private ReviewingGroupAdapter mReviewingAdapter;
    /**
     * These lists start empty, but each response replaces them with the lists held by mGroups, so
     * after a load mFavGroups and mGroups.fav_group_list are the same object.
     */
    private List<Group> mFavGroups = new ArrayList<>();
    private List<Group> mOtherGroups = new ArrayList<>();
    private List<Group> mReviewingGroups = new ArrayList<>();

    /**
     * Holds the last parsed response; the click handlers index its lists by adapter position, and
     * quitGroup reads its count.
     */
    private GroupList mGroups;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(), R.layout.fragment_my_group_layout, null);
        // Registered here and unregistered in onDestroyView, so events reach the fragment only
        // while it has a view.
        EventBus.getDefault().register(this);

        // Kept so onDestroy can release the bindings.
        mUnbinder = ButterKnife.bind(this, rootView);
        initView();

        return rootView;
    }

    /**
     * A RecyclerView layout manager can serve only one view, so each grid gets its own
     * three-column manager. Only the favourites and other adapters get this fragment as click
     * listener, so taps on reviewing items never reach the handlers below.
     */
    private void initView() {
        WrapHeightGridLayoutManager favLayoutManager = new WrapHeightGridLayoutManager(getContext(), 3);
        mFavAdapter = new FavGroupAdapter(getContext());
        mFavAdapter.setGroupClickListener(this);
        mFavGroup.setHasFixedSize(true);
        mFavGroup.setLayoutManager(favLayoutManager);

        WrapHeightGridLayoutManager otherLayoutManager = new WrapHeightGridLayoutManager(getContext(), 3);
        mOtherAdapter = new OtherGroupAdapter(getContext());
        mOtherAdapter.setGroupClickListener(this);
        mOtherGroup.setHasFixedSize(true);
        mOtherGroup.setLayoutManager(otherLayoutManager);

        WrapHeightGridLayoutManager reviewingLayoutManager = new WrapHeightGridLayoutManager(getContext(), 3);
        mReviewingAdapter = new ReviewingGroupAdapter(getContext());
        mReviewingGroup.setHasFixedSize(true);
        mReviewingGroup.setLayoutManager(reviewingLayoutManager);

        mFavGroup.setAdapter(mFavAdapter);
        mOtherGroup.setAdapter(mOtherAdapter);
        mReviewingGroup.setAdapter(mReviewingAdapter);

        mBtnSortGroup.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the foreground, for example after SortGroupActivity or a
        // group screen closes, so changed order or membership shows up.
        fetchMyGroupData();
    }

    /**
     * EventBus of this generation finds handlers by the method name onEvent through reflection,
     * which is why the method looks unused.
     */
    @SuppressWarnings("unused")
    public void onEvent(JoinGroupEvent event) {
        fetchMyGroupData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void fetchMyGroupData() {
        // Both callbacks below stop this loading view; the failure callback shows its tip first.
        showMONOLoadingView(mRootFrameLayout, getResources().getColor(R.color.default_text_gray_color3));

        getClient().get("/group/my_groups/", null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showTips("加载失败，请检查网络是否正常");
                stopMONOLoadingView(mRootFrameLayout);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                stopMONOLoadingView(mRootFrameLayout);
                onReceiveGroupsResponse(responseString);
            }
        });
    }

    /**
     * Gson returns null for an empty body, and nothing changes then. If all three lists are empty,
     * showNoGroups runs and the adapters keep their old data. Example: 0 favourites, 2 others and
     * 0 reviewing hides the favourites grid and sort button, shows the empty text, hides
     * mReviewLayout, and gives the favourites adapter an empty list and the other adapter two
     * groups.
     */
    private void onReceiveGroupsResponse(String responseString) {
        try {
            mGroups = new Gson().fromJson(responseString, GroupList.class);
            if (mGroups != null) {
                mFavGroups = mGroups.fav_group_list;
                mOtherGroups = mGroups.group_list;
                mReviewingGroups = mGroups.mastered_group_list;

                // Reuses ResponseStatus as an event whose r carries the group count rather than a
                // server result code.
                ResponseStatus status = new ResponseStatus();
                status.r = mGroups.getGroupsCount();
                EventBus.getDefault().post(status);

                if (mFavGroups.isEmpty() && mOtherGroups.isEmpty() && mReviewingGroups.isEmpty()) {
                    showNoGroups();
                } else {
                    if (mFavGroups.isEmpty()) {
                        showFavGroup(false);
                    } else {
                        showFavGroup(true);
                    }

                    if (mReviewingGroups.isEmpty()) {
                        mReviewLayout.setVisibility(View.GONE);
                    } else {
                        mReviewLayout.setVisibility(View.VISIBLE);
                        // The reviewing adapter gets data only when the list is non-empty;
                        // otherwise only its layout is hidden.
                        mReviewingAdapter.setData(mReviewingGroups);
                    }
                    mFavAdapter.setData(mFavGroups);
                    mOtherAdapter.setData(mOtherGroups);
                }
            }

        } catch (JsonSyntaxException e) {
            EventLogging.reportJsonFailed(getContext());
        }
    }

    private void showNoGroups() {

    }

    /**
     * The sort button follows the favourites grid, and the empty text always takes the opposite
     * state.
     */
    private void showFavGroup(boolean isFavGroupVisible) {
        mFavGroup.setVisibility(isFavGroupVisible ? View.VISIBLE : View.GONE);
        mBtnSortGroup.setVisibility(isFavGroupVisible ? View.VISIBLE : View.GONE);
        mFavGroupEmptyView.setVisibility(isFavGroupVisible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after onDestroyView, so views stay bound until the fragment itself is destroyed.
        mUnbinder.unbind();
    }

    @Override
    public void onFavItemClick(View view, int position) {
        // The position indexes mGroups' favourites list, and a group whose kind matches neither
        // constant does nothing on tap.
        Group group = mGroups.fav_group_list.get(position);
        // kind 2 opens the discussion screen, kind 1 the content screen
        if (group.kind == Group.GROUP_KIND_MEOW) {
            GroupDiscussActivity.launchGroupDiscussActivity(getContext(), group.id);
        } else if (group.kind == Group.GROUP_KIND_CONTENT) {
            GroupContentActivity.launchGroupContentActivity(getContext(), group);
        }
    }

    /**
     * Set by either long-press handler and read by all three menu callbacks, so the menu always
     * acts on the last group long-pressed.
     */
    private Group mLongClickGroup;
    private Unbinder mUnbinder;
    @Override
    public void onFavItemLongClick(View view, int position) {
        mLongClickGroup = mFavGroups.get(position);
        // Differs from onOtherItemLongClick only in the last argument, true here, marking the
        // group as coming from the favourites list.
        GroupMenuFragment.show(getFragmentManager(), this, true);
    }

    @Override
    public void onOtherItemClick(View view, int position) {
        Group group = mGroups.group_list.get(position);
        if (group.kind == Group.GROUP_KIND_MEOW) {
            GroupDiscussActivity.launchGroupDiscussActivity(getContext(), group.id);
        } else if (group.kind == Group.GROUP_KIND_CONTENT) {
            GroupContentActivity.launchGroupContentActivity(getContext(), group);
        }
    }

    @Override
    public void onOtherItemLongClick(View view, int position) {
        mLongClickGroup = mOtherGroups.get(position);
        GroupMenuFragment.show(getFragmentManager(), this, false);
    }

    /**
     * Sends {"fav_group_id": id} as JSON. If the reply has r equal to 0, the group moves from the
     * other grid to the favourites grid, and the grid is shown again if the list had been empty.
     * Any other r shows the failure tip, and a null parse does nothing.
     */
    private void addToFavGroup(final Group group) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fav_group_id", group.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getClient().postJSON("/group/add_fav_group/", jsonObject, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showTips("加入喜欢失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ResponseStatus responseStatus = new Gson().fromJson(responseString, ResponseStatus.class);
                if (responseStatus != null) {
                    if (responseStatus.r == 0) {
                        mOtherAdapter.removeGroup(group);
                        mFavAdapter.addGroup(group);
                        if (mFavGroup.getVisibility() == View.GONE) {
                            showFavGroup(true);
                        }
                    } else {
                        showTips("加入喜欢失败");
                    }
                }
            }
        });
    }

    /**
     * Mirrors addToFavGroup, moving the group from favourites back to the other grid. It hides the
     * favourites grid once mFavGroups is empty after the removal.
     */
    private void removeFromFavGroup(final Group group) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fav_group_id",  group.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getClient().postJSON("/group/rm_fav_group/", jsonObject, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showTips("取消喜欢失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ResponseStatus responseStatus = new Gson().fromJson(responseString, ResponseStatus.class);
                if (responseStatus != null) {
                    if (responseStatus.r == 0) {
                        mFavAdapter.removeGroup(group);
                        mOtherAdapter.addGroup(group);
                        if (mFavGroups.isEmpty()) {
                            showFavGroup(false);
                        }
                    } else {
                        showTips("取消喜欢失败");
                    }
                }
            }
        });
    }

    private void quitGroup(final Group group) {
        // The group id goes into the path, so id 42 posts to "/group/42/quit/" with no form
        // fields.
        getClient().postForm("/group/" + group.id +"/quit/", null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showTips("退出小站失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ResponseStatus responseStatus = new Gson().fromJson(responseString, ResponseStatus.class);
                if (responseStatus != null) {
                    if (responseStatus.r == 0) {
                        // contains uses Group.equals to decide which grid the quit group is taken
                        // from; anything not in favourites is assumed to be in the other grid.
                        if (mFavGroups.contains(group)) {
                            mFavAdapter.removeGroup(group);
                        } else {
                            mOtherAdapter.removeGroup(group);
                        }
                        // Re-posts the count from mGroups so listeners see it after the quit.
                        ResponseStatus status = new ResponseStatus();
                        status.r = mGroups.getGroupsCount();
                        EventBus.getDefault().post(status);
                    } else {
                        showTips("退出小站失败");
                    }
                }
            }
        });
    }

    @Override
    public void onQuitGroupClick() {
        quitGroup(mLongClickGroup);
    }

    @Override
    public void onAddFavGroupClick() {
        addToFavGroup(mLongClickGroup);
    }

    @Override
    public void onRemoveFavGroupClick() {
        removeFromFavGroup(mLongClickGroup);
    }

    /**
     * A single-field holder used both for server replies, where r equal to 0 means success, and as
     * the EventBus event carrying the group count.
     */
    public class ResponseStatus {
        public int r;
    }

    @Override
    public void onClick(View v) {
        // Only the sort button is registered here; the favourites list goes to SortGroupActivity,
        // and onResume reloads the groups when the fragment becomes active again.
        switch (v.getId()) {
            case R.id.sort_group:
                SortGroupActivity.launchSortGroupActivity(getContext(), mFavGroups);
                break;
        }
    }
}
