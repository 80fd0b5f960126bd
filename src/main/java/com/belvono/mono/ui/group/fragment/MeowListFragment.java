/*
 * Shows one group's discussion posts (kind 2) in a paged list under a header with the member count
 * and recent member avatars. onCreateView adds a placeholder header, then the member header, then
 * prepares an empty-state footer and starts fetchGroupMeowData. The endless scroll listener calls
 * loadMore with the mStart cursor. Both requests pass their response to onReceiveMeowResponse,
 * which fills the header, the adapter and the paging flag. PostMeowEvent and DeleteMeowEvent from
 * the EventBus then update the loaded list in place.
 */
package com.belvono.mono.ui.group.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belvono.mono.R;
import com.belvono.mono.model.event.DeleteMeowEvent;
import com.belvono.mono.model.GroupContent;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.event.PostMeowEvent;
import com.belvono.mono.ui.common.listener.EndlessScrollListener;
import com.belvono.mono.ui.group.adapter.GroupContentAdapter;
import com.belvono.mono.ui.meow.SimpleMeowView;
import com.belvono.mono.ui.user.activity.UserMemberListActivity;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ViewUtil;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

public class MeowListFragment extends TabHolderListFragment {

    /**
     * Holds the last parsed page; setHeaderViewData reads its group and recent_member fields, so
     * it must be set before that call.
     */
    private GroupContent mGroupContent;
    //key: group_id
    private int mGroupId;
    /**
     * Cursor taken from each response's start field and sent back as the "start" parameter on the
     * next loadMore.
     */
    private String mStart;
    /**
     * True while a request is pending; onLoadMore checks it so only one page request runs at a
     * time.
     */
    private boolean isLoading;

    /**
     * Container for the member count and the avatar views that setHeaderViewData adds.
     */
    private RelativeLayout mJoinedInfo;
    private TextView mGroupJoinedNum;
    /**
     * Empty-state footer, attached only for an empty first page and set to null once a new post
     * removes it.
     */
    private TextView mFooterView;

    private GroupContentAdapter mAdapter;
    private EndlessScrollListener mScrollListener;

    public static MeowListFragment newInstance(int group_id, int position) {
        MeowListFragment fragment = new MeowListFragment();
        Bundle args = new Bundle();
        args.putInt("group_id", group_id);
        args.putInt("position", position);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered for the fragment's whole lifetime; unregistered in onDestroy.
        EventBus.getDefault().register(this);

        if (getArguments() != null) {
            mGroupId = getArguments().getInt("group_id", 0);
            mPosition = getArguments().getInt("position");
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_group_content, container, false);

        mList = (ListView) rootView.findViewById(R.id.group_content_list);

        mAdapter = new GroupContentAdapter(getActivity());

        View placeHolderView = inflater.inflate(R.layout.view_group_content_list_place_holder, mList, false);
        // Placeholder header at position 0; the member header follows at position 1, which
        // adjustScroll scrolls to.
        mList.addHeaderView(placeHolderView);

        addHeaderView();
        // The footer is only inflated here; it is not attached yet.
        addFooterView();

        mScrollListener = new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!isLoading && canLoadMore) {
                    loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The superclass call keeps the endless paging check working; the scroll is then
                // forwarded to the host with this page's index.
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                if (mTabHolder != null)
                    mTabHolder.onListViewScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
            }
        };

        mList.setOnScrollListener(mScrollListener);
        mList.setAdapter(mAdapter);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view instanceof SimpleMeowView) {
                    ((SimpleMeowView)view).onItemViewClick();
                }
            }
        });

        fetchGroupMeowData();

        return rootView;
    }

    /**
     * Requests the first discussion page with no cursor; a failure shows a tip, a success is
     * parsed with isLoadMore false.
     */
    private void fetchGroupMeowData() {
        isLoading = true;

        String url = "/group/" + mGroupId + "/content/kind/2/";
        getClient().get(url, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showTips("加载失败，请检查网络是否正常");
                isLoading = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                onReceiveMeowResponse(responseString, false);

                isLoading = false;
            }
        });
    }

    private void onReceiveMeowResponse(String responseString, boolean isLoadMore) {
        try {
            Gson gson = new Gson();
            mGroupContent = gson.fromJson(responseString, GroupContent.class);

            if (mGroupContent != null) {
                // The header is filled only when both the group and its recent members are
                // present.
                if (mGroupContent.group != null && mGroupContent.recent_member != null) {
                    setHeaderViewData();
                }

                mStart = mGroupContent.start;

                if (mGroupContent.meow_list != null) {
                    if (mGroupContent.meow_list.size() > 0) {
                        mAdapter.addGroupMeowList(mGroupContent.meow_list);
                    } else if (!isLoadMore) {
                        mList.setDividerHeight(0);
                        mList.addFooterView(mFooterView);
                    }
                }
            }

            // Paging stops for good on a null, empty or last page, so onLoadMore ignores later
            // scrolls.
            if (mGroupContent == null || mGroupContent.meow_list == null || mGroupContent.meow_list.isEmpty() ||
                    mGroupContent.isLastPage()) {
                this.mScrollListener.canLoadMore = false;
            }
        } catch (JsonSyntaxException e) {
            EventLogging.reportJsonFailed(getContext());
        }
    }

    public void onEvent(PostMeowEvent event) {
        // Handles only new discussion-kind posts for this group, placing each at the top of the
        // adapter.
        if (event.event_key.equals("group") && event.event_id == mGroupId && event.kind == Meow.MEOW_KIND_DISCUSS) {
            this.mAdapter.addData(0, event.meow);

            // Once a post exists, the footer goes away, the 15dp divider returns, and the null
            // field prevents the footer from being attached again.
            if (mFooterView != null) {
                mList.setDividerHeight(ViewUtil.dpToPx(15));
                mList.removeFooterView(mFooterView);
                mFooterView = null;
            }
        }
    }

    public void onEvent(DeleteMeowEvent event) {
        // Deletions for this group go to the adapter whatever the post's kind.
        if (event.event_key.equals("group") && event.event_id == mGroupId) {
            this.mAdapter.deleteMeow(event.meow);
        }
    }

    private void addHeaderView() {
        // add joined view
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; adding it as a header lets the list supply row layout params.
        View headerView = inflater.inflate(R.layout.fragment_group_meow_list_header, null);

        mJoinedInfo = (RelativeLayout) headerView.findViewById(R.id.joined_info);
        mGroupJoinedNum = (TextView) headerView.findViewById(R.id.group_joined_num);
        mJoinedInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the member list only when a group id was supplied.
                if (mGroupId != 0) {
                    UserMemberListActivity.launchUserFollowActivity(getActivity(), "group", mGroupId);
                }
            }
        });

        mList.addHeaderView(headerView);
    }

    private void addFooterView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFooterView = (TextView) inflater.inflate(R.layout.view_group_list_footer_view, null);
        // Inflating with no parent drops the XML root's layout params, so full width and a 65dp
        // height are set by hand.
        mFooterView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(65)));
    }

    /**
     * Writes the member count, then adds one avatar per recent member, up to 5, onto mJoinedInfo.
     */
    private void setHeaderViewData() {
        mGroupJoinedNum.setText(String.valueOf(mGroupContent.group.member_num));

        try {
            int maxCount = 5;
            // Caps the avatar count at the list size, so 3 recent members give maxCount 3 and 8
            // give 5.
            if (mGroupContent.recent_member.size() <= maxCount) {
                maxCount = mGroupContent.recent_member.size();
            }

            for (int i = 0; i < maxCount; i++) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewUtil.dpToPx(30), ViewUtil.dpToPx(30));
                ImageView imageView = new ImageView(getActivity());

                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                // Every avatar is 30dp, right-aligned and vertically centred; the right margin
                // grows by 45dp per index, so with 3 members the margins are 0, 45 and 90dp.
                params.setMargins(0, 0, ViewUtil.dpToPx(45 * i), 0);
                imageView.setLayoutParams(params);
                ImageLoaderHelper.loadAvatarImage(mGroupContent.recent_member.get(i).avatar_url, imageView);

                mJoinedInfo.addView(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same endpoint with start=mStart; a failure leaves canLoadMore set, so a later scroll can
     * retry.
     */
    private void loadMore() {
        isLoading = true;

        String url = "/group/" + mGroupId + "/content/kind/2/";
        getClient().get(url, new RequestParams("start", mStart), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                isLoading = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                onReceiveMeowResponse(responseString, true);

                isLoading = false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }
}
