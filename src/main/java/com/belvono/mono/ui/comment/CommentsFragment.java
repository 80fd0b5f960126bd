/*
 * Shows the comments on one item and lets a signed-in user post a new one. onActivityCreated binds
 * views from the host activity, reads item_id from the activity intent and loads the list from
 * /item/{id}/comment/list. A successful post to /item/{id}/comment clears the input and reloads
 * the list. An EventBus subscription refreshes the avatar when the user changes. A user with an
 * empty name is sent to LoginActivity instead of posting.
 */
package com.belvono.mono.ui.comment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belvono.mono.R;
import com.belvono.mono.model.CommentItem;
import com.belvono.mono.model.User;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseFragment;
import com.belvono.mono.ui.comment.adapter.CommentAdapter;
import com.belvono.mono.ui.common.view.CircleTransform;
import com.belvono.mono.ui.user.activity.LoginActivity;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsFragment extends BaseFragment {
    private long itemId;
    private PackageResponse mCurrentPackage;
    private ProgressBar progressBar;

    private ListView mListView;
    private EditText content;

    private CommentAdapter adapter;

    private ImageView headIcon;
    private ImageView commentSubmit;
    private AppUserContext appUserContext;

    /**
     * Gson fills these fields from the JSON keys comment_list and page; page is parsed but not
     * read here.
     */
    public class PackageResponse {
        public ArrayList<CommentItem> comment_list;
        public int page;
    }
    private void fetchPackageData() {
        progressBar.setVisibility(View.VISIBLE);
        // The current user's id goes out as the user_id query parameter, so appUserContext must be
        // set first; onActivityCreated sets it before calling this.
        getClient().get("/item/" + itemId + "/comment/list", new RequestParams("user_id",appUserContext.user().user_id),
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        Log.e("fetchPackageData", "failed");
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        // The response is parsed and bound before the spinner is hidden.
                        onReceivePackageResponse(s);
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }
    private void onReceivePackageResponse(String responseBody) {
        Gson gson = new Gson();

        // An empty body makes Gson return null, which the check below skips.
        mCurrentPackage = gson.fromJson(responseBody, PackageResponse.class);
        if (mCurrentPackage != null && mCurrentPackage.comment_list != null) {
            // Only a non-null list reaches the adapter. A missing list leaves the adapter's
            // current rows untouched.
            adapter.appendData(mCurrentPackage.comment_list);
        }
    }
    public void sendComment(String comment){
        progressBar.setVisibility(View.VISIBLE);
        String url = "/item/" + itemId + "/comment";
        JSONObject params =new JSONObject();
        try {
            params.put("text",comment);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only text with at least one non-space character is posted. The submit click already
        // trims and checks, so this condition matters only for other callers.
        if(comment != null && comment.trim().length() >= 1){
            getClient().postJSON(url,params,new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    progressBar.setVisibility(View.GONE);
                }
                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    progressBar.setVisibility(View.GONE);
                    // The input is cleared and the list fetched again so the new comment appears.
                    content.setText("");
                    fetchPackageData();
                }
            });
        }
    }
    /**
     * Called by EventBus, which finds onEvent methods by their parameter type, whenever a user
     * event is posted. The avatar is reloaded only for a non-empty URL; otherwise the old image
     * stays.
     */
    public void onEvent(AppUserContext.UserEvent event) {
        User user = event.getUser();
        if (user != null) {
            if (user.avatar_url != null && user.avatar_url.length() > 0){
                headIcon = (ImageView) getActivity().findViewById(R.id.headIcon);
                String headIconUrl = user.avatar_url;
                if (headIconUrl != null && headIconUrl.length() > 0) {
                    Picasso.with(getActivity())
                            .load(headIconUrl)
                            .transform(new CircleTransform())
                            .into(headIcon);
                }
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // Registration pairs with the unregister in onDestroy, so events arrive from the first
        // view creation until the fragment is destroyed.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.fragment_comment_layout,null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are found through the activity, not the fragment's own view. findViewById returns
        // the first match in the activity's whole hierarchy, so these ids must resolve to this
        // fragment's views.
        progressBar = (ProgressBar)getActivity().findViewById(R.id.article_progress_view);
        mListView = (ListView)getActivity().findViewById(R.id.mList);
        adapter = new CommentAdapter(getActivity());
        ViewStub emptyView = (ViewStub)getActivity().findViewById(R.id.empty_view);
        // The list shows the stub whenever the adapter reports zero rows.
        mListView.setEmptyView(emptyView);
        mListView.setAdapter(adapter);
        headIcon = (ImageView) getActivity().findViewById(R.id.headIcon);
        appUserContext = AppUserContext.sharedContext();
        String headIconUrl = appUserContext.user().avatar_url;
        // The avatar is cropped to a circle by CircleTransform and loaded only when the URL is
        // non-empty.
        if (headIconUrl != null && headIconUrl.length() > 0) {
            Picasso.with(getActivity())
                    .load(headIconUrl)
                    .transform(new CircleTransform())
                    .into(headIcon);
        }
        commentSubmit = (ImageView) getActivity().findViewById(R.id.commentSubmit);
        content = (EditText) getActivity().findViewById(R.id.content);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = appUserContext.user();
                // An empty name is treated as signed out. Tapping the field opens login but does
                // not block typing.
                if (user.name.isEmpty()){
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        commentSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means whitespace-only input fails the length check below and
                // sends nothing.
                String comment = content.getText().toString().trim();
                User user = appUserContext.user();
                if (user.name.isEmpty()){
                    Intent i = new Intent();
                    i.setClass(getActivity(), LoginActivity.class);
                    startActivity(i);
                }else if (comment != null && comment.length() > 0){
                    sendComment(comment);
                }
            }
        });

        if (getActivity().getIntent() != null) {
            // -1 marks a missing item_id extra, and in that case nothing is loaded.
            itemId = getActivity().getIntent().getLongExtra("item_id", -1L);
            if (itemId != -1L) {
                fetchPackageData();
            }
        }
    }

}
