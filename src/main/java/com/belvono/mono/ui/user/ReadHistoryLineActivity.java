/*
 * Shows the entries of one package one at a time at the top of a pull-to-load list. onCreate wires
 * the list and adapter, then requests the package named by the "id" extra. A successful response
 * is parsed, its items are queued in mPackageUnreadItems, and the first item is shown. Each
 * load-next event from the list calls showNextItem, which takes the head of the queue, animates it
 * in or inserts it directly, previews the following item in the pull header and records the item
 * as read.
 */
package com.belvono.mono.ui.user;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belvono.mono.R;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.model.PackageResponse;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.homeline.adapter.HomeLineListAdapter;
import com.belvono.mono.ui.homeline.view.HomeLineListView;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;

public class ReadHistoryLineActivity extends BaseActivity implements HomeLineListView.HomeLineListViewEvent {
    private static final String TAG = ReadHistoryLineActivity.class.getName();


    private ImageView back;
    ImageView animationView;
    private HomeLineListView mListView;
    private HomeLineListAdapter mListAdapter;
    /**
     * Queue of items not yet shown, consumed from index 0; it stays null until the first
     * successful response.
     */
    private List<Entity> mPackageUnreadItems;
    /**
     * Holds the last parsed response; showNextItem reads cur_package.id from it.
     */
    private PackageResponse mCurrentPackage;

    private void fetchPackageData() {
        // A missing extra defaults to -1, and that value is still sent as package_id.
        Long packageId = getIntent().getLongExtra("id", -1);
        this.getClient().get("/package/", new RequestParams("package_id", packageId),
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String response, Throwable throwable) {
                        Log.e("fetchPackageData", "failed");
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String response) {
                        // The null check lets layouts without bg_view pass.
                        View bgView = findViewById(R.id.bg_view);
                        if (bgView != null) bgView.setVisibility(View.GONE);
                        onReceivePackageResponse(response);
                    }
                });
    }

    private void onReceivePackageResponse(String response) {
        Gson gson = new Gson();
        mCurrentPackage = gson.fromJson(response, PackageResponse.class);

        // Only an empty list is guarded here; items itself must be present in the JSON.
        if (mCurrentPackage.items.size() > 0) {
            mListAdapter.mFirstItem = mCurrentPackage.items.get(0);
            // Copied so that removing from the queue leaves mCurrentPackage.items unchanged.
            mPackageUnreadItems = new ArrayList<Entity>(mCurrentPackage.items);
            showNextItem();
        }

    }

    public void showNextItem() {
        // An unset or empty queue returns without changes; the assert only fires when assertions
        // are enabled.
        if (mPackageUnreadItems == null || mPackageUnreadItems.size() < 1) {
            assert false;
            return;
        }

        final Entity item = mPackageUnreadItems.remove(0);

        // Once the list has rows, the new item is animated in; the very first item is inserted
        // directly instead.
        if (mListAdapter.getCount() > 0) {
            // slides down to reveal
            mListView.setScrollY(0);

            View itemView = mListAdapter.prepareViewForItem(item);

            // Measures the row at the list's exact width with an unbounded height to learn its
            // height before it is in the list.
            int targetWidth = mListView.getWidth();
            int w = View.MeasureSpec.makeMeasureSpec(targetWidth, View.MeasureSpec.EXACTLY);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            itemView.measure(w, h);
            int targetHeight = itemView.getMeasuredHeight();

            int pullViewHeight = mListView.getHeightOfPullHeaderView();

            // Slides the list down from the pull header height to the new row's height; with a 120
            // px header and a 300 px row, the list moves from 120 to 300 px over 300 ms, opening
            // space at the top.
            TranslateAnimation animation = new TranslateAnimation(0, 0,
                    pullViewHeight, targetHeight);

            animation.setDuration(300);

            mListView.setScrollY(0);
            mListView.clearAnimation();
            mListView.startAnimation(animation);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Posting defers the adapter change until after the animation callback has
                    // returned.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            mListView.clearAnimation();
                            // Index 0 puts the newest item at the top, in the space the slide
                            // opened.
                            mListAdapter.insert(item, 0);
                            mListView.deferNotifyDataSetChanged();
                            mListView.onLoadNextComplete();

                            // Refreshes the pull header preview after the insert, using whatever
                            // item now heads the queue.
                            if (!mPackageUnreadItems.isEmpty()) {
                                Entity item = mPackageUnreadItems.get(0);
                                mListView.updatePullViewForNextItem(item);
                            }
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });


            itemView.clearAnimation();
            // item in
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.list_item_in);
            itemView.startAnimation(anim);
        } else {
            // show directly
            mListAdapter.insert(item, 0);
            mListView.deferNotifyDataSetChanged();
        }

        // Runs right away in both branches, before any animated insert finishes.
        if (mPackageUnreadItems.size() > 0) {
            Entity nextItem = mPackageUnreadItems.get(0);
            mListView.updatePullViewForNextItem(nextItem);
        }

        // Records the item as read by package id and meowUniqueID at once, not when the animation
        // ends.
        PackageReadProgress.addItemAsRead(String.valueOf(mCurrentPackage.cur_package.id),
                String.valueOf(item.meowUniqueID()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_line);
        animationView = new ImageView(getApplicationContext());

        mListAdapter = new HomeLineListAdapter(this, new ArrayList<Entity>());
        mListView = (HomeLineListView)findViewById(R.id.home_list_view);
        mListView.setAdapter(mListAdapter);
        // Routes the list's load-next events to listViewLoadNextEvent.
        mListView.mHomeListEvent = this;
        // An alpha of 00 makes the background fully transparent.
        mListView.setBackgroundColor(0x00ffffff);

        back = (ImageView) findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        fetchPackageData();
    }

    @Override
    public void listViewLoadNextEvent() {
        System.out.println("@listViewLoadNextEvent@");
        showNextItem();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Each time the screen leaves the foreground, PackageReadProgress is called to mark items
        // as viewed.
        PackageReadProgress.markItemsAsViewed();
    }
}
