/*
 * Shows one group's content posts (kind 1) in a paged list and keeps it in step with EventBus
 * posts. onCreateView builds the list, then fetchGroupContentData loads the first page. Later
 * pages come from loadMore, which the endless scroll listener starts. Both requests pass their
 * response to onReceiveContentResponse, which fills the adapter, shows an empty-state footer and
 * decides when paging stops. The isLoading, mStart and hasTopMeow fields carry state between those
 * calls and the onEvent handlers.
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
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belvono.mono.R;
import com.belvono.mono.model.event.DeleteMeowEvent;
import com.belvono.mono.model.GroupContent;
import com.belvono.mono.model.GroupInfo;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.event.PostMeowEvent;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.common.listener.EndlessScrollListener;
import com.belvono.mono.ui.group.adapter.GroupContentAdapter;
import com.belvono.mono.ui.meow.SimpleMeowView;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.ViewUtil;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

public class ContentListFragment extends TabHolderListFragment {
    //key: group_id
    private int mGroupId;
    /**
     * Paging cursor copied from each response's start field and sent back as the "start" parameter
     * by loadMore.
     */
    private String mStart;
    private GroupContent mGroupContent;
    /**
     * Tab page index from the arguments, passed along with every forwarded scroll so the host can
     * tell which page moved.
     */
    protected int mPosition;

    private GroupContentAdapter mAdapter;
    private EndlessScrollListener mScrollListener;
    private TextView mFooterView;
    /**
     * Set before each request and cleared in both callbacks, so onLoadMore never starts a second
     * request while one is pending.
     */
    private boolean isLoading;
    /**
     * Set once a response carries a top meow and never cleared, so new posts are placed below it
     * at index 1.
     */
    private boolean hasTopMeow;

    public static ContentListFragment newInstance(int group_id, int position) {
        ContentListFragment fragment = new ContentListFragment();

        Bundle args = new Bundle();
        args.putInt("group_id", group_id);
        args.putInt("position", position);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so the onEvent handlers run for the
        // fragment's whole lifetime, not only while its view exists.
        EventBus.getDefault().register(this);

        if (getArguments() != null) {
            mGroupId = getArguments().getInt("group_id");
            mPosition = getArguments().getInt("position");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_group_content, container, false);

        mList = (ListView) rootView.findViewById(R.id.group_content_list);

        mAdapter = new GroupContentAdapter(getActivity());

        // Inflated with the list as parent so its layout params apply; as header position 0 it is
        // why adjustScroll targets position 1.
        View placeHolderView = inflater.inflate(R.layout.view_group_content_list_place_holder, mList, false);
        mList.addHeaderView(placeHolderView);

        // Only prepares the empty-state footer; it is attached later, and only when the first page
        // comes back empty.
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
                // The superclass call must run first so the endless paging check still fires; the
                // scroll is then forwarded to the host along with this page's index.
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
                // Only SimpleMeowView rows react; header and footer rows are ignored.
                if (view instanceof SimpleMeowView) {
                    ((SimpleMeowView)view).onItemViewClick();
                }
            }
        });

        fetchGroupContentData();

        return rootView;
    }

    /**
     * Requests the first page with no start parameter; a failure shows a tip, a success is parsed
     * with isLoadMore false.
     */
    private void fetchGroupContentData() {
        isLoading = true;

        String url = "/group/" + mGroupId + "/content/kind/1/";
        getClient().get(url, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showTips("加载失败，请检查网络是否正常");
                isLoading = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                onReceiveContentResponse(responseString, false);

                isLoading = false;
            }
        });
    }

    /**
     * Same endpoint with start=mStart; a failure is silent and leaves canLoadMore set, so the next
     * scroll to the end retries.
     */
    private void loadMore() {
        isLoading = true;

        String url = "/group/" + mGroupId + "/content/kind/1/";
        getClient().get(url, new RequestParams("start", mStart), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                isLoading = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                onReceiveContentResponse(responseString, true);

                isLoading = false;
            }
        });
    }

    private void addFooterView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with no parent drops the XML root's layout params, so full width and a 65dp
        // height are set by hand below.
        mFooterView = (TextView) inflater.inflate(R.layout.view_group_list_footer_view, null);
        mFooterView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(65)));
    }

    private void onReceiveContentResponse(String responseString, boolean isLoadMore) {
        try {
            Gson gson = new Gson();
            // Parses the page into mGroupContent; a JsonSyntaxException skips everything below and
            // is only reported.
            mGroupContent = gson.fromJson(responseString, GroupContent.class);

            if (mGroupContent != null) {
                if (mGroupContent.group != null) {
                    GroupInfo groupInfo = new GroupInfo();
                    groupInfo.group = mGroupContent.group;
                    groupInfo.has_joined = mGroupContent.has_joined;
                    // Group details and the joined flag are published as GroupInfo for other
                    // subscribers.
                    EventBus.getDefault().post(groupInfo);
                }

                mStart = mGroupContent.start;

                if (mGroupContent.meow_list != null) {
                    if (mGroupContent.top_meow != null) {
                        hasTopMeow = true;
                        mGroupContent.top_meow.isTopMeow = true;

                        // The flagged top meow goes to index 0 of the page before it reaches the
                        // adapter; an otherwise empty page with a top meow therefore has size 1
                        // and shows no footer.
                        mGroupContent.meow_list.add(0, mGroupContent.top_meow);
                    }

                    if (mGroupContent.meow_list.size() > 0) {
                        mAdapter.addGroupMeowList(mGroupContent.meow_list);
                    } else if (!isLoadMore && mFooterView != null && mList.getFooterViewsCount() == 0) {
                        mList.addFooterView(mFooterView);
                        mList.setDividerHeight(0);
                    }
                }
            }

            // Any null, empty or last page stops paging for good; for example, a page of 20 items
            // that is not the last keeps canLoadMore set.
            if (mGroupContent == null || mGroupContent.meow_list == null || mGroupContent.meow_list.isEmpty() ||
                    mGroupContent.isLastPage()) {
                this.mScrollListener.canLoadMore = false;
            }
        } catch (JsonSyntaxException e) {
            EventLogging.reportJsonFailed(getContext());
        }
    }

    public void onEvent(AppUserContext.UserEvent event) {
        // The user context changed, so the first page is requested again and passed through the
        // same non-load-more path.
        fetchGroupContentData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    public void onEvent(PostMeowEvent event) {
        // Handles only new content-kind posts for this group; other kinds belong to the discussion
        // list.
        if (event.event_key.equals("group") && event.event_id == mGroupId && event.kind == Meow.MEOW_KIND_CONTENT) {
            if (hasTopMeow) {
                this.mAdapter.addData(1, event.meow);
            } else {
                this.mAdapter.addData(0, event.meow);

                // Clearing mFooterView also stops a later empty response from attaching the footer
                // again, since that path checks for null.
                if (mFooterView != null) {
                    mList.setDividerHeight(ViewUtil.dpToPx(15));
                    mList.removeFooterView(mFooterView);
                    mFooterView = null;
                }
            }
        }
    }

    public void onEvent(DeleteMeowEvent event) {
        // Deletions for this group are passed to the adapter whatever the post's kind.
        if (event.event_key.equals("group") && event.event_id == mGroupId) {
            this.mAdapter.deleteMeow(event.meow);
        }
    }
}
