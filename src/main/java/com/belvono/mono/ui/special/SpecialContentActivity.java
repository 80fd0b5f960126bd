/*
 * Shows one special in detail: a header with the special's card, three counts and a subscribe
 * button, above a single ListView whose adapter is switched between three tabs: content items,
 * providers and recent subscribers. onCreate builds the header and views, then
 * fetchSpecialContentData loads page one, which fills the three adapters and the header. Later
 * content pages arrive through loadMore from the endless scroll listener. mSpecialContent is
 * replaced by every response, and isSubscribed, set from the header data and from the subscribe
 * calls, controls both subscribe buttons and the scroll-driven fading of the bottom one. A
 * first-use mask hint may cover the screen after the first load.
 */
package com.belvono.mono.ui.special;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belvono.mono.R;
import com.belvono.mono.model.SpecialContent;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.listener.EndlessScrollListener;
import com.belvono.mono.ui.homeline.item_view.SimpleItemView;
import com.belvono.mono.ui.homeline.item_view.SpecialItemView;
import com.belvono.mono.ui.share.ShareActivity;
import com.belvono.mono.ui.special.adapter.SpecialSubscribeUserAdapter;
import com.belvono.mono.ui.tabMono.adapater.CategoryLineListAdapter;
import com.belvono.mono.ui.tabMono.adapater.ProviderListAdapter;
import com.belvono.mono.ui.user.activity.LoginActivity;
import com.belvono.mono.util.ThreadUtils;
import com.belvono.mono.util.ViewUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class SpecialContentActivity extends BaseActivity implements View.OnClickListener {
    private SpecialItemView mSpecial;
    private TextView mContentNum;
    private TextView mCpNum;
    private TextView mSubNum;
    private View mContentBottom;
    private View mCpBottom;
    private View mSubBottom;
    private TextView mSpecialSubBtn;
    private TextView mSpecialSubBottomBtn;
    private ImageView mSpecialShareBtn;
    private FrameLayout mMaskView;
    private ImageView mMaskImage;
    private ListView mListView;
    private CategoryLineListAdapter mContentListAdapter;
    private ProviderListAdapter mCpListAdapter;
    private SpecialSubscribeUserAdapter mUserListAdapter;
    /**
     * Pages only the content tab; the provider and subscriber tab handlers turn its canLoadMore
     * off.
     */
    private EndlessScrollListener mScrollListener;

    private SpecialContent mSpecialContent;
    /**
     * Defaults to 0 when the extra is missing, which then becomes part of every request URL.
     */
    private int mSpecialId;
    private boolean isSubscribed;
    private AppUserContext appUserContext;
    /**
     * Optional launch extra: "my_special" marks the special as read after each response, and
     * "back_to_main" changes what back does.
     */
    private String key;

    /**
     * Static, so once the mask hint has been shown, later instances in the same process skip it.
     */
    private static boolean isShowedTips = false;

    public static void launchSpecialContentActivity(Context ctx, int specialId) {
        Intent i = new Intent(ctx, SpecialContentActivity.class);
        i.putExtra("special_id", specialId);
        ctx.startActivity(i);
        BaseActivity.pushInActivity((Activity) ctx);
    }

    public static void launchSpecialContentActivity(Context ctx, int specialId, String key) {
        Intent i = new Intent(ctx, SpecialContentActivity.class);
        i.putExtra("special_id", specialId);
        i.putExtra("key", key);
        ctx.startActivity(i);
        BaseActivity.pushInActivity((Activity) ctx);
    }

    /**
     * Starts the screen in a new task with CLEAR_TOP and no pushInActivity call; the
     * "back_to_main" key makes onBackPressed route to the default screen instead of popping.
     */
    public static void launchSpecialContentActivityBTM(Context ctx, int specialId) {
        Intent i = new Intent(ctx, SpecialContentActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("special_id", specialId);
        i.putExtra("key", "back_to_main");
        ctx.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_content);

        if (getIntent() != null) {
            mSpecialId = getIntent().getIntExtra("special_id", 0);
            key = getIntent().getStringExtra("key");
        }
        appUserContext = AppUserContext.sharedContext();

        mContentListAdapter = new CategoryLineListAdapter(this, new ArrayList<>(), "");
        mCpListAdapter = new ProviderListAdapter(this);
        mUserListAdapter = new SpecialSubscribeUserAdapter(this);
        // The list must be found before addHeaderView, and the header is added before any
        // setAdapter call made when data arrives.
        mListView = (ListView) findViewById(R.id.special_content_list);

        mSpecialSubBottomBtn = (TextView) findViewById(R.id.special_subscribe_bottom);
        mSpecialShareBtn = (ImageView) findViewById(R.id.btn_share_special);
        mSpecialSubBottomBtn.setOnClickListener(this);
        mSpecialShareBtn.setOnClickListener(this);

        mMaskView = (FrameLayout) findViewById(R.id.mask_view);
        mMaskImage = (ImageView) findViewById(R.id.mask_image);
        mMaskView.setOnClickListener(this);

        addHeaderView();

        mScrollListener = new EndlessScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // Runs only while the header row is on screen; child 1 is the first row below the
                // header, and its top tells how far the header has scrolled.
                if (mListView.getChildCount() > 0 && mListView.getFirstVisiblePosition() == 0) {
                    if (mListView.getChildAt(1) != null) {
                        int y = mListView.getChildAt(1).getTop();
                        // With a density of 2, the threshold is 120px: a row top at 100px counts
                        // as the header scrolled mostly away, so the bottom subscribe button fades
                        // in and the share button fades out; at 120px or more the reverse happens.
                        if (y < ViewUtil.dpToPx(60)) {
                            // The visibility checks make each fade run once per change, not on
                            // every scroll event, and a subscribed user never sees the bottom
                            // button.
                            if (!isSubscribed && mSpecialSubBottomBtn.getVisibility() != View.VISIBLE) {
                                mSpecialSubBottomBtn.startAnimation(AnimationUtils.loadAnimation(SpecialContentActivity.this, R.anim.abc_fade_in));
                                mSpecialSubBottomBtn.setVisibility(View.VISIBLE);
                            }
                            if (mSpecialShareBtn.getVisibility() != View.GONE) {
                                mSpecialShareBtn.startAnimation(AnimationUtils.loadAnimation(SpecialContentActivity.this, R.anim.abc_fade_out));
                                mSpecialShareBtn.setVisibility(View.GONE);
                            }
                        } else if (y >= ViewUtil.dpToPx(60)) {
                            if (!isSubscribed && mSpecialSubBottomBtn.getVisibility() != View.GONE) {
                                mSpecialSubBottomBtn.startAnimation(AnimationUtils.loadAnimation(SpecialContentActivity.this, R.anim.abc_fade_out));
                                mSpecialSubBottomBtn.setVisibility(View.GONE);
                            }
                            if (mSpecialShareBtn.getVisibility() != View.VISIBLE) {
                                mSpecialShareBtn.startAnimation(AnimationUtils.loadAnimation(SpecialContentActivity.this, R.anim.abc_fade_in));
                                mSpecialShareBtn.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (page > 20) {
                    canLoadMore = false;
                    return;
                }
                // Unlike the list screen, this passes on the listener's own page number.
                loadMore(page);
            }
        };
        mListView.setOnScrollListener(mScrollListener);

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        // A semi-transparent black status bar tint.
        tintManager.setTintColor(Color.parseColor("#55000000"));

        fetchSpecialContentData();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The header and provider or subscriber rows are not SimpleItemView, so their
                // clicks are ignored here.
                if (view instanceof SimpleItemView) {
                    ((SimpleItemView) view).onItemViewClick();
                }
            }
        });

        // Add view_widget_back layout.
        FrameLayout layout = (FrameLayout) findViewById(android.R.id.content);
        // Inflated into the window's content frame, so the back button sits on top of the activity
        // layout.
        View.inflate(this, R.layout.view_widget_back, layout);
        ImageView backBtn = (ImageView) layout.findViewById(R.id.back_button);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void fetchSpecialContentData() {
        String url = "/special/" + mSpecialId + "/content/";
        ViewUtil.showMONOLoadingViewStyle2(this);
        // Page one is requested without a page parameter.
        getClient().get(url, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("fetchSpecialContentData", "failed");
                ViewUtil.stopMONOLoadingView(SpecialContentActivity.this);
                Toast.makeText(SpecialContentActivity.this, "加载失败，请检查网络是否正常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The response is parsed before the loading view stops and the header is filled;
                // the header and mask need mSpecialContent, which stays null after a parse
                // failure.
                onReceiveContentResponse(responseString, true);
                ViewUtil.stopMONOLoadingView(SpecialContentActivity.this);

                if (mSpecialContent != null) {
                    setHeaderViewData();
                    showMaskView();
                }
            }
        });
    }

    private void onReceiveContentResponse(String responseString, boolean loadfirst) {
        try {
            // A parse failure stores null, so callers such as loadMore see no data and stop
            // paging.
            mSpecialContent = new Gson().fromJson(responseString, SpecialContent.class);
        } catch (JsonParseException e) {
            mSpecialContent = null;
        }
        if (mSpecialContent == null || mSpecialContent.item_list == null) {
            return;
        } else {
            // Only the first page resets the content list and fills the provider and subscriber
            // adapters; later pages add content items only.
            if (loadfirst) {
                mContentListAdapter.clear();
                mCpListAdapter.appendData(mSpecialContent.cp_list);
                mUserListAdapter.appendData(mSpecialContent.recent_subscribers);
            }
        }

        // Runs for every response received, including later pages, while the screen was opened
        // from the user's subscriptions.
        if (key != null && key.equals("my_special")) {
            updateMarkRead();
        }
        setContentListData(loadfirst);
    }

    private void updateMarkRead() {
        String url = "/special/my_subscribes/read/" + mSpecialId + "/";
        // The read mark is sent without a body, and its result is ignored in both callbacks.
        getClient().postForm(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    private void setContentListData(boolean loadfirst) {
        // The first page attaches this adapter and enables paging, as the content tab does. The
        // provider and subscriber tabs turn paging off because their lists are not paged.
        if (loadfirst) {
            mListView.setAdapter(mContentListAdapter);
            mScrollListener.canLoadMore = true;
        }

        if (mSpecialContent.item_list != null) {
            mContentListAdapter.addAll(mSpecialContent.item_list);
        }

        // Signals the content change through the ListView rather than through the adapter.
        mListView.deferNotifyDataSetChanged();
    }

    private void setCpListData() {
        // The provider list arrives whole with page one, so scrolling it must not request more
        // content pages.
        mScrollListener.canLoadMore = false;
        mListView.setAdapter(mCpListAdapter);
    }

    private void setUserListData() {
        mScrollListener.canLoadMore = false;
        mListView.setAdapter(mUserListAdapter);
    }

    private void setHeaderViewData() {
        if (mSpecialContent.special != null) {
            // Counts come from the special object; the provider count is the size of the provider
            // list received with page one.
            mSpecial.configure(mSpecialContent.special, 3);
            mContentNum.setText(mSpecialContent.special.content_num + " 篇内容");
            mContentBottom.setVisibility(View.VISIBLE);
            mSubNum.setText(mSpecialContent.special.subscriber_num + " 订阅");
        }

        if (mSpecialContent.cp_list != null) {
            mCpNum.setText(mSpecialContent.cp_list.size() + " 造物主");
        }

        // Only the subscribed state is styled here; a 0 or any value other than 1 leaves the
        // button as the layout defines it.
        isSubscribed = mSpecialContent.is_subscribed == 1;
        if (isSubscribed) {
            mSpecialSubBtn.setText("已订阅");
            mSpecialSubBtn.setBackgroundResource(R.drawable.btn_special_subscribed);
        }
    }

    private void loadMore(int page) {
        String url = "/special/" + mSpecialId + "/content/";
        getClient().get(url, new RequestParams("page", page), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("fetchSpecialContentData", "failed");
                // A failed page ends paging for the rest of the screen's life; switching back to
                // the content tab turns it on again.
                mScrollListener.canLoadMore = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                onReceiveContentResponse(responseString, false);
                // An empty page, a parse failure or a missing item list is treated as the end of
                // the content.
                if (mSpecialContent == null || mSpecialContent.item_list == null
                        || mSpecialContent.item_list.isEmpty()) {
                    mScrollListener.canLoadMore = false;
                }
            }
        });
    }

    private void addHeaderView() {
        // Get LayoutInflater object.
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout params of its root are not applied until the
        // ListView adds it.
        View headerView = layoutInflater.inflate(R.layout.view_special_content_header, null);
        FrameLayout frameLayout = (FrameLayout) headerView.findViewById(R.id.special_title);
        mSpecial = new SpecialItemView(this);
        frameLayout.addView(mSpecial);

        mSpecialSubBtn = (TextView) headerView.findViewById(R.id.special_item_subscribe);
        mContentNum = (TextView) headerView.findViewById(R.id.content_num);
        mContentBottom = headerView.findViewById(R.id.content_bottom);

        mCpNum = (TextView) headerView.findViewById(R.id.cp_num);
        mCpBottom = headerView.findViewById(R.id.cp_bottom);

        mSubNum = (TextView) headerView.findViewById(R.id.sub_num);
        mSubBottom = headerView.findViewById(R.id.sub_bottom);

        mSpecialSubBtn.setOnClickListener(this);
        mContentNum.setOnClickListener(this);
        mCpNum.setOnClickListener(this);
        mSubNum.setOnClickListener(this);

        mListView.addHeaderView(headerView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mask_view:
                mMaskView.setVisibility(View.GONE);
                break;

            case R.id.special_subscribe_bottom:
            case R.id.special_item_subscribe:
                // Anonymous users are sent to log in and no request is made; they have to tap
                // again after logging in.
                if (appUserContext.isAnonymityUser()) {
                    Intent intent = new Intent();
                    intent.setClass(SpecialContentActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (isSubscribed) {
                        unSubSpecial();
                    } else {
                        // The tip is shown before the request, so it appears even if subscribing
                        // then fails.
                        showTips("已订阅");
                        subSpecial();
                    }
                }
                break;

            case R.id.btn_share_special:
                if (mSpecialContent != null && mSpecialContent.special != null) {
                    ShareActivity.launchSpecial(this, mSpecialContent.special);
                }
                break;

            case R.id.content_num:
                mContentBottom.setVisibility(View.VISIBLE);
                mCpBottom.setVisibility(View.GONE);
                mSubBottom.setVisibility(View.GONE);
                // Re-attaching the content adapter keeps the items already loaded and switches
                // paging back on for this tab.
                mListView.setAdapter(mContentListAdapter);
                mScrollListener.canLoadMore = true;
                break;

            case R.id.cp_num:
                mContentBottom.setVisibility(View.GONE);
                mCpBottom.setVisibility(View.VISIBLE);
                mSubBottom.setVisibility(View.GONE);
                setCpListData();
                break;

            case R.id.sub_num:
                mContentBottom.setVisibility(View.GONE);
                mCpBottom.setVisibility(View.GONE);
                mSubBottom.setVisibility(View.VISIBLE);
                setUserListData();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A screen started by launchSpecialContentActivityBTM has no pushed caller to return to,
        // so it routes to the app's default screen; every other path undoes the launch push.
        if (key != null && key.equals("back_to_main")) {
            MONORouter.backToAppDefaultActivity(this);
        } else {
            BaseActivity.popOutActivity(this);
        }
        SpecialContentActivity.this.finish();
    }

    private void subSpecial() {
        // Both buttons stay unclickable until the request ends, so a second tap cannot send
        // another subscribe or unsubscribe while one is pending.
        setSubBtnClickable(false);
        String url = "/special/" + mSpecialId + "/subscribe/";
        getClient().postForm(url, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                setSubBtnClickable(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                mSpecialSubBtn.setText("已订阅");
                mSpecialSubBtn.setBackgroundResource(R.drawable.btn_special_subscribed);
                // The bottom button is hidden right away; after an unsubscribe it comes back only
                // through the scroll listener, because isSubscribed turns false and its visibility
                // is GONE.
                mSpecialSubBottomBtn.setVisibility(View.GONE);

                isSubscribed = true;
                setSubBtnClickable(true);
            }
        });
    }

    private void unSubSpecial() {
        setSubBtnClickable(false);
        String url = "/special/" + mSpecialId + "/unsubscribe/";
        getClient().postForm(url, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                setSubBtnClickable(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                mSpecialSubBtn.setText("订阅");
                mSpecialSubBtn.setBackgroundResource(R.drawable.btn_special_subscribe);

                isSubscribed = false;
                setSubBtnClickable(true);
            }
        });
    }

    private void setSubBtnClickable(boolean status) {
        mSpecialSubBtn.setClickable(status);
        mSpecialSubBottomBtn.setClickable(status);
    }

    private void showMaskView() {
        // Needs both the app's first-use flag and this process not having shown the hint yet.
        if (mMyApp.isFirstTimeUseMono && !isShowedTips) {
            ThreadUtils.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int[] positions = new int[2];
                    // The mask image is placed 30dp below the subscribe button's top in window
                    // coordinates; for example, a button at y=400px with a density of 2 puts the
                    // image at a 460px top margin.
                    mSpecialSubBtn.getLocationInWindow(positions);
                    positions[1] += ViewUtil.dpToPx(30);

                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mMaskImage.getLayoutParams();
                    layoutParams.setMargins(0, positions[1], 0, 0);

                    mMaskView.setVisibility(View.VISIBLE);
                    isShowedTips = true;
                }
            });
        }
    }
}
