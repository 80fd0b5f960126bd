/*
 * Shows one tea package as a list that grows one entity at a time, newest at the top. On each
 * resume, configureViews builds the adapter and footer once. While no package is held, it then
 * either fetches the package over HTTP using the tea id from the launching intent, or restores it
 * from PackageReadProgress by splitting the entity list at the saved read position into shown and
 * unread parts. mPackageUnreadItems is the shared queue: each load-next event from
 * HomeLineListView makes showNextItem take its front entity, animate it in at position 0 and store
 * the adapter count as the new read position. A cover panel with the package's date, title and
 * intro stays visible until the first load-next event hides it.
 */
package com.belvono.mono.ui.homeline.activity;

import android.app.Activity;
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
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.ViewLayoutInfo;
import com.belvono.mono.ui.dailyhistory.DailyHistoryActivity;
import com.belvono.mono.ui.homeline.adapter.HomeLineListAdapter;
import com.belvono.mono.ui.homeline.view.HomeLineListView;
import com.belvono.mono.ui.meow.SimpleMeowView;
import com.belvono.mono.ui.music.LrcActivity;
import com.belvono.mono.ui.share.ShareActivity;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.MONOAnimationUtil;
import com.belvono.mono.util.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeLineActivity extends BaseActivity implements HomeLineListView.HomeLineListViewEvent {

    private static final String TAG = HomeLineActivity.class.getName();
    /**
     * Intent extra key for the ViewLayoutInfo passed to launch; onCreate reads only the tea_id
     * extra.
     */
    private static final String PARAM_START_ICON = "startIcon";

    @BindView(R.id.home_list_view)
    HomeLineListView mListView;
    @BindView(R.id.btn_mono_tea)
    ImageView mMonoTeaHistory;
    @BindView(R.id.back_to_b)
    ImageView mBackBtn;
    @BindView(R.id.btn_player)
    ImageView mMusicPlayerBtn;
    @BindView(R.id.mask_view)
    View mMaskView;
    @BindView(R.id.mono_tea_cover)
    LinearLayout mMonoTea;
    @BindView(R.id.bg_view)
    ImageView mMonoTeaBackground;
    @BindView(R.id.mono_tea_type_icon)
    ImageView mMonoTeaTypeIcon;
    @BindView(R.id.mono_tea_date)
    TextView mMonoTeaDate;
    @BindView(R.id.mono_tea_category)
    TextView mMonoTeaCategory;
    @BindView(R.id.mono_tea_title)
    TextView mMonoTeaTitle;
    @BindView(R.id.mono_tea_desc)
    TextView mMonoTeaDesc;
    @BindView(R.id.mono_tea_read_time)
    TextView mMonoTeaReadTime;
    @BindView(R.id.btn_daily_share)
    ImageView mDailyShareBtn;

    private Handler mHander;

    private TeaItem mCurrentPackage;
    /**
     * Entities not yet shown, in display order; index 0 is the next one. It stays null until a
     * package is received or restored.
     */
    private List<Entity> mPackageUnreadItems;
    private HomeLineListAdapter mListAdapter;

    /**
     * Created once by addFooterView with a height equal to the screen height.
     * reconfigureFooterView shrinks it to 80dp, and showNextItem checks for that exact height.
     */
    public View mFooterView;

    /**
     * Holds -1 when the intent has no tea_id extra, as with launch(), so the request path becomes
     * "/tea/-1/".
     */
    private int mTeaId;

    public static void launch(Context from, ViewLayoutInfo icon) {
        Intent i = new Intent(from, HomeLineActivity.class);
        if (icon != null) {
            i.putExtra(PARAM_START_ICON, icon);
        }
        from.startActivity(i);
    }

    /**
     * The cast means from must be an Activity, or a ClassCastException is thrown after the
     * activity has already been started.
     */
    public static void launchMonoTea(Context from, int tea_id) {
        Intent i = new Intent(from, HomeLineActivity.class);
        i.putExtra("tea_id", tea_id);
        from.startActivity(i);
        ((Activity)from).overridePendingTransition(R.anim.zoom_in, 0);
    }

    /**
     * Requests "/tea/<id>/"; for id 42 the path is "/tea/42/". A network failure and a parse
     * failure both end with the reload button and the same tip. A successful parse hands the
     * response to onReceivePackageResponse.
     */
    private void fetchPackageData() {
        ViewUtil.showMONOLoadingViewStyle1(HomeLineActivity.this);
        ViewUtil.hideMONOReloadingButton(HomeLineActivity.this);

        String url = "/tea/" + mTeaId + "/";
        getClient().get(url, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e(TAG, "fetchPackageData failed");
                ViewUtil.stopMONOLoadingView(HomeLineActivity.this);
                ViewUtil.showMONOReloadingButton(HomeLineActivity.this);
                showTips("加载失败，请检查网络是否正常");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ViewUtil.stopMONOLoadingView(HomeLineActivity.this);

                // The try also covers onReceivePackageResponse, so an exception there (for example
                // a null tea) is reported as a JSON failure.
                try {
                    TeaItemResponse resp = new Gson().fromJson(responseString, TeaItemResponse.class);
                    onReceivePackageResponse(resp);
                } catch (Exception e) {
                    EventLogging.reportJsonFailed(HomeLineActivity.this);
                    ViewUtil.showMONOReloadingButton(HomeLineActivity.this);
                    showTips("加载失败，请检查网络是否正常");
                }
            }
        });

    }

    /**
     * initMonoTeaCover runs before the blank entry is inserted, so the "共%d篇" count covers only
     * the server's entities. setCurrentPackage runs after the insert, so the end flag and
     * mFirstItem refer to the list with the blank head.
     */
    private void onReceivePackageResponse(TeaItemResponse resp) {
        ViewUtil.hideMONOReloadingButton(this);
        initMonoTeaCover(resp.tea);
        resp.tea.entity_list.add(0, new Entity());  // 在列表首部插入一个空白项
        setCurrentPackage(resp.tea);
        PackageReadProgress.sharedInstance().setLatestPackage(mCurrentPackage);

        // Copied so that draining the queue leaves the package's own entity_list intact.
        mPackageUnreadItems = new ArrayList<>(mCurrentPackage.entity_list);
        if (mPackageUnreadItems.size() > 0) {
            // Shows the blank head entry right away, through the branch for an empty adapter.
            showNextItem();
        }
    }

    private void initMonoTeaCover(TeaItem teaItem) {
        if (teaItem != null) {
            ImageLoader.getInstance().displayImage(teaItem.bg_img_url, mMonoTeaBackground);

            // Replaces each hyphen in release_date with a dot; release_date must not be null.
            String date = teaItem.release_date.replace("-", ".");
            mMonoTeaDate.setText(date);

            if (!TextUtils.isEmpty(teaItem.sub_title)) {
                mMonoTeaCategory.setText("/ " + teaItem.sub_title + " /");
            }

            if (teaItem.isMorningTea()) {
                mMonoTeaTypeIcon.setImageResource(R.drawable.icon_morning_tea_white);
            } else {
                mMonoTeaTypeIcon.setImageResource(R.drawable.icon_afternoon_tea_white);
            }

            if (!TextUtils.isEmpty(teaItem.title)) {
                mMonoTeaTitle.setTypeface(mMyApp.mXiuKai);
                mMonoTeaTitle.setText(teaItem.title);
            }

            if (!TextUtils.isEmpty(teaItem.intro)) {
                mMonoTeaDesc.setText(teaItem.intro);
            }

            // The read time gets a leading ", " only when present. With 5 entities and read_time
            // "10min", the text is "共5篇内容, 10min".
            String readTime;
            if (TextUtils.isEmpty(teaItem.read_time)) {
                readTime = "";
            } else {
                readTime = ", " + teaItem.read_time;
            }
            List<Entity> entityList = teaItem.entity_list;
            mMonoTeaReadTime.setText(String.format("共%d篇内容%s", entityList != null?entityList.size():0, readTime));
            mMonoTea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires mListAdapter, which configureViews creates before any fetch or restore. Index 1
     * becomes mFirstItem only when there are more than two entries, so after the blank head is
     * inserted the server must send at least two entities.
     */
    public void setCurrentPackage(TeaItem pkg) {
        if (pkg == null) return;

        mCurrentPackage = pkg;
        int count = pkg.entity_list.size();
        if (count > 0) {
            Entity end = pkg.entity_list.get(count - 1);
            end.local_is_end = true;    // 标记为最后一项

            if (count > 2) {
                mListAdapter.mFirstItem = pkg.entity_list.get(1);
            }
        }
        mListAdapter.mCurrentPackage = pkg;
    }

    /**
     * False when there is no package or the queue is empty.
     */
    public boolean hasMoreItem() {
        return !(mCurrentPackage == null || mPackageUnreadItems.size() <= 0);

    }
    /**
     * With an empty adapter, the entity is inserted directly and the full-height footer is shown.
     * Otherwise the list view slides down before the entity is really inserted at the top. The
     * next queued entity is handed to the pull view, and a non-special item's meow id is recorded
     * as read.
     */
    public void showNextItem() {
        if (mPackageUnreadItems == null || mPackageUnreadItems.size() < 1) return;

        final Entity item = mPackageUnreadItems.remove(0);

        if (mListAdapter.getCount() > 0) {
            mListView.setScrollY(0);

            View newItemView = mListAdapter.prepareViewForItem(item);
            // Measures the new row at the list's exact width and an unbounded height, so the slide
            // distance equals the row's real height.
            int spec = View.MeasureSpec.makeMeasureSpec(mListView.getWidth(), View.MeasureSpec.EXACTLY);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            newItemView.measure(spec, h);

            int newItemH = newItemView.getMeasuredHeight();
            // getHeightOfPullHeaderView is negated here and negated again below, so the animation
            // starts at the header height. With a 120px header and a 400px row, the list slides
            // from 120 to 400 pixels down over 300 ms.
            int y = -mListView.getHeightOfPullHeaderView();

            TranslateAnimation anima = new TranslateAnimation(0, 0, -y, newItemH);
            anima.setDuration(300);

            mListView.setScrollY(0);
            mListView.clearAnimation();
            mListView.startAnimation(anima);
            anima.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Posted so that clearing the animation and inserting into the adapter happen
                    // after the animation callback returns, not inside it. The inserted row then
                    // fills the space the slide opened.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            mListView.clearAnimation();
                            mListAdapter.insert(item, 0);
                            mListView.deferNotifyDataSetChanged();
                            mListView.onLoadNextComplete();

                            if (item.local_is_end) {
                                mListView.mAllMonoReadShown = true;
                            }

                            // Stores the number of rows shown, including the blank head.
                            // configureViews later uses this as the split index into entity_list.
                            PackageReadProgress.sharedInstance().setReadPosition(mListAdapter.getCount());
                            // Repeats the pull view update after the insert, because the queue may
                            // have changed since the call at the end of showNextItem.
                            if (!mPackageUnreadItems.isEmpty()) {
                                mListView.updatePullViewForNextItem(mPackageUnreadItems.get(0));
                            }
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            newItemView.clearAnimation();
            Animation in = AnimationUtils.loadAnimation(this, R.anim.list_item_in);
            newItemView.startAnimation(in);


            // True only after reconfigureFooterView has shrunk the footer. listViewLoadNextEvent
            // calls that after showNextItem, so this branch hides the footer and background from
            // the second load-next onward.
            if (mFooterView != null && mFooterView.getHeight() == ViewUtil.dpToPx(80)) {
                mFooterView.setVisibility(View.INVISIBLE);
                mMonoTeaBackground.setVisibility(View.GONE);
            }
        } else {
            mListAdapter.insert(item, 0);
            mListView.deferNotifyDataSetChanged();

            //show footer
            mFooterView.setVisibility(View.VISIBLE);
            PackageReadProgress.sharedInstance().setReadPosition(mListAdapter.getCount());
        }

        // Runs right after the remove, before the animation ends, so the pull view already shows
        // what the next pull will load.
        if (mPackageUnreadItems.size() > 0) {
            mListView.updatePullViewForNextItem(mPackageUnreadItems.get(0));
        }

        if (!item.isSpecial() && item.meow != null) {
            PackageReadProgress.addItemAsRead(String.valueOf(item.meow.id));
        }
    }

    /**
     * Hides the reload button, routes to the app's default activity with a zoom-out transition,
     * then finishes this one.
     */
    private void backToBSide() {
        ViewUtil.hideMONOReloadingButton(HomeLineActivity.this);
        MONORouter.backToAppDefaultActivity(this);
        overridePendingTransition(0, R.anim.zoom_out);
        finish();
    }

    /**
     * Runs on every resume. The first block runs once, because afterwards the adapter is non-null.
     * The package block runs only while mCurrentPackage is null, so returning from another screen
     * after a load does not fetch again.
     */
    private void configureViews() {
        if (mListAdapter == null) {
            // The adapter starts empty, and every entity is later inserted at position 0.
            ArrayList<Entity> nullItems = new ArrayList<>();

            mListAdapter = new HomeLineListAdapter(this, nullItems);
            // The footer is added before the adapter is set on the list view.
            addFooterView();
            mFooterView.setVisibility(View.INVISIBLE);
            mListView.setAdapter(mListAdapter);
            mListView.mHomeListEvent = this;

            mBackBtn.setVisibility(View.VISIBLE);
            mBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    backToBSide();
                }
            });
        }

        if (mCurrentPackage == null) {
            if (PackageReadProgress.sharedInstance().isNewPackageAvailable()) {
                fetchPackageData();
            } else {
                ViewUtil.hideMONOReloadingButton(this);
                // Called before the read position and latest package are read back below.
                PackageReadProgress.updateLatestPackage(mTeaId);
                int pos = PackageReadProgress.sharedInstance().getReadPosition();
                TeaItem pkg = PackageReadProgress.sharedInstance().getLatestPackage();
                if (pos > 0 && pkg != null && pkg.entity_list != null) {

                    setCurrentPackage(pkg);
                    List<Entity> items = mCurrentPackage.entity_list;
                    List<Entity> readedItems;

                    // Splits at the saved position. With 6 entries and pos 2, entries 0–1 are
                    // shown and 2–5 are queued. If pos reaches the list size, everything counts as
                    // shown and the queue is empty.
                    if (items.size() > pos) {
                        readedItems = new ArrayList<>(items.subList(0, pos));
                        mPackageUnreadItems = new ArrayList<>(items.subList(pos, items.size()));
                    } else {
                        readedItems = items;
                        mPackageUnreadItems = new ArrayList<>(0);
                    }

                    // Reversed because rows are displayed newest first, matching what repeated
                    // insert(item, 0) calls would have produced: [blank, A] becomes [A, blank].
                    Collections.reverse(readedItems);
                    mListAdapter.addAll(readedItems);
                    mListAdapter.notifyDataSetChanged();

                    // The background is hidden because restored rows already fill the list.
                    View bgView = findViewById(R.id.bg_view);
                    if (bgView != null) {
                        bgView.setVisibility(View.GONE);
                    }


                    if (mPackageUnreadItems != null && mPackageUnreadItems.size() > 0) {
                        mListView.updatePullViewForNextItem(mPackageUnreadItems.get(0));
                    }
                } else {
                    fetchPackageData();
                }
            }
        }

        ViewUtil.setMONOReloadingListener(HomeLineActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchPackageData();
            }
        });
        // Hidden right after the listener is set. The fetch is asynchronous, so its failure
        // callback can still show the button later.
        ViewUtil.hideMONOReloadingButton(this);
    }

    private void animateViewAppear() {
        configureViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_line);
        ButterKnife.bind(this);

        // Defaults to -1 when the extra is missing.
        this.mTeaId = getIntent().getIntExtra("tea_id", -1);

        mMusicPlayerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LrcActivity.launch(HomeLineActivity.this, mMusicPlayerBtn, mMaskView);
                overridePendingTransition(R.anim.abc_fade_in, 0);
            }
        });

        mDailyShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrentPackage != null) {
                    ShareActivity.launchDaily(HomeLineActivity.this, mCurrentPackage);
                }
            }
        });

        // Row clicks are forwarded only to SimpleMeowView rows; other row types ignore them.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view instanceof SimpleMeowView) {
                    ((SimpleMeowView) view).onItemViewClick();
                }
            }
        });

        mMonoTeaHistory.setVisibility(View.VISIBLE);
        mMonoTeaHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DailyHistoryActivity.launchDailyHistoryActivity(HomeLineActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        animateViewAppear();
    }


    /**
     * Rechecked each time focus returns, for example after LrcActivity closes. The player button
     * is shown and animated only while the music service exists and is playing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (mMyApp.mMusicService != null && mMyApp.mMusicService.isPlaying()) {
                mMusicPlayerBtn.setVisibility(View.VISIBLE);
                MONOAnimationUtil.playMusicPlayerButtonAnimation(this, mMusicPlayerBtn);
            } else {
                mMusicPlayerBtn.setAnimation(null);
                mMusicPlayerBtn.setVisibility(View.GONE);
            }
        } else {
            mMusicPlayerBtn.setAnimation(null);
        }
    }

    /**
     * Called by HomeLineListView through mHomeListEvent. It shows the next entity first, then
     * shrinks the footer if it is visible, then hides the cover panel.
     */
    @Override
    public void listViewLoadNextEvent() {
        Log.i(TAG, "@listViewLoadNextEvent@");
        showNextItem();
        if (mFooterView!=null && mFooterView.getVisibility() == View.VISIBLE) {
            reconfigureFooterView();
        }
        if (mMonoTea.getVisibility() == View.VISIBLE) {
            mMonoTea.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the footer only once, with a height equal to the display height in pixels. Clicking
     * it sets its background colour to 0, which is fully transparent.
     */
    private void addFooterView() {
        if (mFooterView == null) {
            RelativeLayout footer = (RelativeLayout) View.inflate(this, R.layout.pull_footer, null);
            AbsListView.LayoutParams p = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    getResources().getDisplayMetrics().heightPixels);
            footer.setLayoutParams(p);
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mFooterView.setBackgroundColor(0);
                }
            });
            mListView.addFooterView(footer);
            mFooterView = footer;
        }
    }

    /**
     * Replaces the footer's full-screen height with 80dp and reveals the tip arrow and text. The
     * footer is removed from layout instead when no package is loaded.
     */
    private void reconfigureFooterView() {
        // footer 高度改为 80dp
        mFooterView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                ViewUtil.dpToPx(80)
        ));

        ImageView tipArrow = (ImageView) mFooterView.findViewById(R.id.pull_to_load_next_tip);
        tipArrow.setVisibility(View.VISIBLE);

        TextView text = (TextView) mFooterView.findViewById(R.id.text);
        text.setVisibility(View.VISIBLE);

        if (mCurrentPackage == null) {
            mFooterView.setVisibility(View.GONE);
        }
    }

    /**
     * Each pause calls markItemsAsViewed on PackageReadProgress.
     */
    @Override
    public void onPause() {
        super.onPause();
        PackageReadProgress.markItemsAsViewed();
    }

    @Override
    public void onBackPressed() {
        backToBSide();
    }
}
