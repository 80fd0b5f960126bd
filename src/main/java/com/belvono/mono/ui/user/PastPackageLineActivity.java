/*
 * Shows one past tea package as a list that grows one item at a time. onCreate binds the views,
 * builds an empty adapter with a screen-tall footer, wires the buttons and then calls
 * fetchPackageData. That method requests "/tea/<id>/" and, on success, hands the JSON to
 * onReceivePackageResponse. The response fills the cover, puts a blank Entity in front of the
 * package's entities, copies them into an unread queue and shows the first one. Each later
 * load-next event from the list view calls showNextItem again, which pops the queue head, animates
 * it in at the top and tells the pull header about the following item.
 */
package com.belvono.mono.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belvono.mono.R;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.model.TeaItem;
import com.belvono.mono.model.TeaItemResponse;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.homeline.adapter.HomeLineListAdapter;
import com.belvono.mono.ui.homeline.view.HomeLineListView;
import com.belvono.mono.ui.meow.SimpleMeowView;
import com.belvono.mono.ui.music.LrcActivity;
import com.belvono.mono.ui.share.ShareActivity;
import com.belvono.mono.util.MONOAnimationUtil;
import com.belvono.mono.util.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements HomeLineListViewEvent so the list view can call listViewLoadNextEvent when the user
 * pulls for the next item.
 */
public class PastPackageLineActivity extends BaseActivity implements HomeLineListView.HomeLineListViewEvent {
    private static final String TAG = PastPackageLineActivity.class.getName();
    @BindView(R.id.home_list_view) HomeLineListView mListView;
    @BindView(R.id.back_to_b) ImageView mBackBtn;
    @BindView(R.id.mask_view) View mMaskView;
    @BindView(R.id.mono_tea_cover) LinearLayout mMonoTea;
    @BindView(R.id.btn_player) ImageView mMusicPlayerBtn;
    @BindView(R.id.bg_view) ImageView mMonoTeaBackground;
    @BindView(R.id.mono_tea_type_icon) ImageView mMonoTeaTypeIcon;
    @BindView(R.id.mono_tea_date) TextView mMonoTeaDate;
    @BindView(R.id.mono_tea_category) TextView mMonoTeaCategory;
    @BindView(R.id.mono_tea_title) TextView mMonoTeaTitle;
    @BindView(R.id.mono_tea_desc) TextView mMonoTeaDesc;
    @BindView(R.id.mono_tea_read_time) TextView mMonoTeaReadTime;

    @BindView(R.id.btn_daily_share) ImageView mDailyShareBtn;

    // Unread packageline items
    private List<Entity> mPackageUnreadItems;
    // Current tea package
    private TeaItem mCurrentPackage;

    /**
     * Holds the items shown so far, newest at index 0; it also gets the first real item and the
     * current package from setCurrentPackage.
     */
    private HomeLineListAdapter mListAdapter;

    // Footer view
    public View mFooterView;
    // Animation view
    ImageView animationView;

    /**
     * The id travels as the "tea_id" extra, which fetchPackageData reads back.
     */
    public static void launchPastPackage(Context context, int tea_id) {
        Intent launchIntent = new Intent(context, PastPackageLineActivity.class);
        launchIntent.putExtra("tea_id", tea_id);
        context.startActivity(launchIntent);
    }

    private void fetchPackageData() {
        // Falls back to -1 when the extra is missing, giving "/tea/-1/"; an id of 42 gives
        // "/tea/42/".
        final int teaId = getIntent().getIntExtra("tea_id", -1);
        String url = "/tea/" + teaId + "/";

        // Both response handlers stop this loading view; the reload button stays hidden unless the
        // request fails.
        ViewUtil.showMONOLoadingViewStyle1(this);
        ViewUtil.hideMONOReloadingButton(this);

        getClient().get(url, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("fetchPackageData", "failed");
                ViewUtil.stopMONOLoadingView(PastPackageLineActivity.this);
                // The tip says loading failed and asks the user to check the network.
                ViewUtil.showMONOReloadingButton(PastPackageLineActivity.this);

                showTips("加载失败，请检查网络是否正常");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ViewUtil.stopMONOLoadingView(PastPackageLineActivity.this);
                onReceivePackageResponse(responseString);
            }
        });
    }

    private void onReceivePackageResponse(String responseString) {
        // The result's tea field is used below without a null check, so the JSON must contain it.
        TeaItemResponse resp = new Gson().fromJson(responseString, TeaItemResponse.class);

        // The cover is filled before the blank entity is added, so its count covers only real
        // items: 5 entities show as 5 while the list later holds 6.
        initMonoTeaCover(resp.tea);

        // This blank Entity is the first item shown and sits at the bottom of the stacked list.
        resp.tea.entity_list.add(0, new Entity());

        // Runs after the insertion, so index 1 is the first real entity and the last index is the
        // last real one.
        setCurrentPackage(resp.tea);

        // Always true here because of the inserted blank. The copy lets showNextItem drain the
        // queue while entity_list keeps the full total.
        if (mCurrentPackage.entity_list.size() > 0) {
            mPackageUnreadItems = new ArrayList<>(mCurrentPackage.entity_list);
            showNextItem();
        }
    }

    private void setCurrentPackage(TeaItem teaItem) {
        if (teaItem != null) {
            mCurrentPackage = teaItem;

            // Only set with at least two real items besides the blank; with a single real item
            // mFirstItem is left unchanged.
            if (teaItem.entity_list.size() > 2) {
                mListAdapter.mFirstItem = teaItem.entity_list.get(1);
            }

            // Last item in list
            Entity lastItem = teaItem.entity_list.get(teaItem.entity_list.size()-1);
            lastItem.history_daily_end = true;

            mListAdapter.mCurrentPackage = teaItem;
        }
    }

    private void initMonoTeaCover(TeaItem teaItem) {
        if (teaItem != null) {
            // The background image loads only when a non-empty URL is given.
            if (teaItem.bg_img_url != null && !teaItem.bg_img_url.isEmpty()) {
                ImageLoader.getInstance().displayImage(teaItem.bg_img_url, mMonoTeaBackground);
            }

            // Date
            String date = teaItem.release_date.replace("-", ".");
            mMonoTeaDate.setText(date);

            // Category type
            if (!TextUtils.isEmpty(teaItem.sub_title)) {
                // The subtitle is wrapped as "/ sub /".
                mMonoTeaCategory.setText("/ " + teaItem.sub_title + " /");
            }

            // Icon type
            if (teaItem.isMorningTea()) {
                mMonoTeaTypeIcon.setImageResource(R.drawable.icon_morning_tea_white);
            } else {
                mMonoTeaTypeIcon.setImageResource(R.drawable.icon_afternoon_tea_white);
            }

            // Title
            if (!TextUtils.isEmpty(teaItem.title)) {
                mMonoTeaTitle.setTypeface(mMyApp.mXiuKai);
                mMonoTeaTitle.setText(teaItem.title);
            }

            // Description
            if (!TextUtils.isEmpty(teaItem.intro)) {
                mMonoTeaDesc.setText(teaItem.intro);
            }

            // Read time
            String readTime = TextUtils.isEmpty(teaItem.read_time) ? "" : ", " + teaItem.read_time;
            mMonoTeaReadTime.setText("共" + teaItem.entity_list.size() + "篇内容" + readTime);

            // The cover becomes visible only once filled; listViewLoadNextEvent hides it at the
            // first pull.
            mMonoTea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show next unread item
     */
    public void showNextItem() {
        // The queue is null before the response arrives and empty once every item is shown.
        if(null == mPackageUnreadItems || mPackageUnreadItems.size() < 1) {
            return;
        }

        // The head is removed first, so any later get(0) refers to the item after this one.
        final Entity item = mPackageUnreadItems.remove(0);
        // The adapter is empty only on the first call, which inserts the blank entity without
        // animation and reveals the footer.
        if (mListAdapter.getCount() > 0) {
            mListView.setScrollY(0);
            View itemView = mListAdapter.prepareViewForItem(item);
            // The list slides from an offset equal to the pull header height to the new item's
            // height over 300 ms. With a 120 px header and a 200 px item it moves from y 120 to y
            // 200, making room before the item is inserted.
            final int pullDownHeight = mListView.getHeightOfPullHeaderView();

            // Measures the detached item at the list's exact width with unbounded height to get
            // its natural height.
            final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mListView.getWidth(), View.MeasureSpec.EXACTLY);
            final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            itemView.measure(widthMeasureSpec, heightMeasureSpec);

            final int height = itemView.getMeasuredHeight();
            final int startY = - pullDownHeight;

            TranslateAnimation animation = new TranslateAnimation(0, 0, -startY, height+0);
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
                    // The insertion runs in a later main-thread message, after the animation-end
                    // callback has returned.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            mListView.clearAnimation();
                            // Insert the new item at the top of the list
                            mListAdapter.insert(item, 0);
                            mListView.deferNotifyDataSetChanged();
                            // Load next complete
                            mListView.onLoadNextComplete();

                            // The queue is checked again here. If items remain, the pull view
                            // learns the next one and the updated count. Otherwise overscroll is
                            // turned off and the header reset, since nothing is left to pull.
                            if (!mPackageUnreadItems.isEmpty()) {
                                int total = mCurrentPackage.entity_list.size();
                                int pos = mListAdapter.getCount();
                                mListView.updatePullViewForNextItem(
                                                                mPackageUnreadItems.get(0),
                                                                total,
                                                                pos);
                            } else { // All package items have been shown
                                mListView.mAllMonoReadShown = true;
                                mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                                mListView.resetHeader();
                            }

                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            itemView.clearAnimation();

            // The item view gets its own entry animation while the list slides.
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.list_item_in);
            itemView.startAnimation(anim);

            if (mFooterView != null) {
                // 80 dp is the height reconfigureFooterView sets. Once the footer has shrunk to
                // it, the footer is hidden and the background image removed.
                if (mFooterView.getHeight() == ViewUtil.dpToPx(80)) {
                    mFooterView.setVisibility(View.INVISIBLE);
                    mMonoTeaBackground.setVisibility(View.GONE);
                }
            }
        } else {
            mListAdapter.insert(item, 0);
            mListView.deferNotifyDataSetChanged();
            // mFooterView is created in onCreate, so it is set here.
            mFooterView.setVisibility(View.VISIBLE);
        }

        // In the animated branch this runs before the deferred insertion, so pos is one lower than
        // the value the end callback passes later. Example: 6 entries, first call, count 1 gives
        // (next, 6, 1).
        if (mPackageUnreadItems.size() > 0) {
            int total = mCurrentPackage.entity_list.size();
            int pos = mListAdapter.getCount();
            mListView.updatePullViewForNextItem(
                    mPackageUnreadItems.get(0),
                    total,
                    pos);
        }

        // Save package read progress
        if (!item.isSpecial() && item.meow != null) {
            PackageReadProgress.addItemAsRead(String.valueOf(item.meow.id));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_line);
        ButterKnife.bind(this);

        animationView = new ImageView(getApplicationContext());
        // Starts empty; showNextItem fills it one item at a time.
        mListAdapter = new HomeLineListAdapter(this, new ArrayList<Entity>());

        // The footer is added before setAdapter, which ListView required before API 19.
        addFooterView();
        // Stays invisible until the first item is inserted.
        mFooterView.setVisibility(View.INVISIBLE);

        mListView.setAdapter(mListAdapter);
        // Lets the list view report load-next pulls back to this activity.
        mListView.mHomeListEvent = this;

        mMusicPlayerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LrcActivity.launch(PastPackageLineActivity.this, mMusicPlayerBtn, mMaskView);
                // Fades the lyrics screen in, with no exit animation for this one.
                overridePendingTransition(R.anim.abc_fade_in, 0);
            }
        });

        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only SimpleMeowView rows respond to taps.
                if (view instanceof SimpleMeowView) {
                    ((SimpleMeowView)view).onItemViewClick();
                }
            }
        });

        mDailyShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing does nothing until the package has loaded.
                if (PastPackageLineActivity.this.mCurrentPackage != null) {
                    ShareActivity.launchDaily(PastPackageLineActivity.this,
                            PastPackageLineActivity.this.mCurrentPackage);
                }
            }
        });

        // Called last because the response handler uses the adapter and views set up above.
        fetchPackageData();
    }

    private void addFooterView() {
        if (mFooterView == null) {
            // Sized to the full screen height, so the first lone item sits above a screen of empty
            // footer.
            RelativeLayout footer = (RelativeLayout) View.inflate(this, R.layout.pull_footer, null);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    getResources().getDisplayMetrics().heightPixels);
            footer.setLayoutParams(layoutParams);
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap makes the footer background transparent.
                    mFooterView.setBackgroundColor(0x00000000);
                }
            });
            mListView.addFooterView(footer);
            mFooterView = footer;
        }
    }

    private void reconfigureFooterView() {
        // Shrinks the footer to its 80 dp pull tip and shows the tip icon and text.
        mFooterView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                ViewUtil.dpToPx(80)));
        ((ImageView) mFooterView.findViewById(R.id.pull_to_load_next_tip)).setVisibility(View.VISIBLE);
        ((TextView) mFooterView.findViewById(R.id.text)).setVisibility(View.VISIBLE);
        // Without a loaded package there is nothing to pull, so the footer is removed from layout.
        if (mCurrentPackage == null) {
            mFooterView.setVisibility(View.GONE);
        }
    }

    @Override
    public void listViewLoadNextEvent() {
        System.out.println("@listViewLoadNextEvent@");
        // showNextItem runs before the footer shrinks here, so it hides the footer only on a later
        // call, once the footer measures 80 dp.
        showNextItem();

        // Shrink the footer view to its pull tip
        if (mFooterView != null && mFooterView.getVisibility() == View.VISIBLE) {
            reconfigureFooterView();
        }

        // Hide the mono tea cover
        if (mMonoTea.getVisibility() == View.VISIBLE) {
            mMonoTea.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // On focus the button is shown and animated only while the music service is playing;
        // otherwise its animation is cleared and it is removed from layout. Losing focus only
        // clears the animation.
        if (hasFocus) {
            if(mMyApp.mMusicService!=null && mMyApp.mMusicService.isPlaying()) {
                mMusicPlayerBtn.setVisibility(View.VISIBLE);
                MONOAnimationUtil.playMusicPlayerButtonAnimation(this, mMusicPlayerBtn);
            } else {
                mMusicPlayerBtn.setAnimation(null);
                mMusicPlayerBtn.setVisibility(View.GONE);
            }
        } else {
            // Remove animation when losing focus
            mMusicPlayerBtn.setAnimation(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the items recorded by showNextItem as viewed whenever the screen pauses.
        PackageReadProgress.markItemsAsViewed();
    }
}
