/*
 * Shows one magazine as a horizontal pager of pages, with a bottom catalog strip, a slide-up
 * catalog overlay and a pay panel that fades in over the content. startMagazineActivity puts the
 * magazine id and an optional content id into the intent. onCreate then picks a layout by screen
 * ratio, binds views, registers on the event bus, sets up the lists in initView and asks
 * MagazineDataManager to load in bindData. The manager answers through DataCallback, which fills
 * the three adapters, the cover block and the price. Page changes drive the header, the page
 * counter and the catalog selection, catalog taps scroll the pager back, and payment results
 * arrive as OrderPayEvent.
 */
package com.belvono.mono.ui.magazine.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.model.Collection;
import com.belvono.mono.model.MagazineProps;
import com.belvono.mono.model.event.OrderPayEvent;
import com.belvono.mono.model.event.ShowMusicDotEvent;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.magazine.adapter.MagazineCatalogAdapter;
import com.belvono.mono.ui.magazine.adapter.MagazineContentAdapter;
import com.belvono.mono.ui.magazine.adapter.OverlayCatalogAdapter;
import com.belvono.mono.ui.magazine.manager.MagazineDataManager;
import com.belvono.mono.ui.magazine.model.MagazineCatalogItem;
import com.belvono.mono.ui.magazine.model.MagazineContentItem;
import com.belvono.mono.ui.magazine.model.OverlayCatalogItem;
import com.belvono.mono.ui.meow.MusicPlayerView;
import com.belvono.mono.ui.music.activity.PlayerActivity;
import com.belvono.mono.ui.share.ShareActivity;
import com.belvono.mono.ui.tabMono.view.PIPVideoView;
import com.belvono.mono.ui.tabMono.view.RecyclerViewPager;
import com.belvono.mono.ui.ugc.listener.RecyclerItemClickListener;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.MONOAnimationUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 画志
 */
public class MagazineActivity extends BaseActivity {
    /**
     * Intent extra keys shared by startMagazineActivity and bindData; both are read back with -1
     * as the missing value.
     */
    private static final String MAGAZINE_ID = "magazine_id";
    private static final String CONTENT_ID = "content_id";

    /**
     * View fields are package-visible so MagazineActivity_ViewBinding can assign them when
     * ButterKnife.bind runs in onCreate; they are null before that.
     */
    RecyclerViewPager mMagazineViewPager;
    RecyclerView mCatalogRecyclerView;
    TextView pageHeaderOfContentTypeText;
    TextView indexText;
    View overlayLayout;
    RecyclerView overlayRecyclerView;
    ImageView mPlayer;
    View shareButton;
    View paidLayout;
    TextView priceText;
    View payContentView;
    View readContentView;
    // 封面
    ImageView background;
    TextView labelText;
    TextView serialText;
    TextView nameText;
    TextView descText;
    TextView summaryText;
    View coverLayout;


    private MagazineContentAdapter mContentAdapter;
    // 底部目录
    private MagazineCatalogAdapter mCatalogAdapter;
    // 弹出的目录列表
    private OverlayCatalogAdapter mOverlayCatalogAdapter;
    // 需要定位到的内容 ID
    private int mContentId = -1;
    // 屏幕高宽比是否大于 2
    private boolean isMaxScreen = true;
    // 数据管理
    private MagazineDataManager mManager;

    /**
     * The manager is created in the constructor rather than in onCreate, so getDataManager returns
     * a manager even before any view exists.
     */
    public MagazineActivity() {
        mManager = new MagazineDataManager();
    }


    //
    // 启动方法
    //


    /**
     * 打开画志
     *
     * @param activity context
     * @param magazineId 画志ID
     */
    public static void startMagazineActivity(Activity activity, int magazineId) {
        // A content id of -1 means there is no page to jump to; scrollToInitPosition returns early
        // on it.
        startMagazineActivity(activity, magazineId, -1);
    }


    /**
     * 打开画志
     *
     * @param activity context
     * @param magazineId 画志ID
     * @param contentId 画志内容ID，最终会定位到此 ID 的内容
     */
    public static void startMagazineActivity(Activity activity, int magazineId, int contentId) {
        // A null activity is ignored and nothing is launched.
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, MagazineActivity.class);
        intent.putExtra(MAGAZINE_ID, magazineId);
        intent.putExtra(CONTENT_ID, contentId);
        activity.startActivity(intent);
    }


    //
    // 生命周期 + 事件处理
    //


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Height over width: 2340/1080 ≈ 2.17 selects the tall layout, while 1920/1080 ≈ 1.78
        // keeps the standard one. isMaxScreen also sets the catalog item spacing.
        float rate = screenHeight * 1.f / screenWidth;
        isMaxScreen = rate > 2.0f;

        setContentView(isMaxScreen ? R.layout.activity_magazine_max : R.layout.activity_magazine);
        // Binding fills the view fields that initView and bindData use, so it has to run before
        // both.
        ButterKnife.bind(this);

        toggleEvent(true);

        initView();
        bindData();
    }

    @Override protected void onResume() {
        super.onResume();

        // Re-syncs the player button with the music service on every resume: the animation runs
        // only while something plays and is removed otherwise.
        if (MONOApplication.getInstance().mMusicService != null &&
            MONOApplication.getInstance().mMusicService.isPlaying()) {
            if (mPlayer != null) {
                MONOAnimationUtil.playMusicPlayerButtonAnimation(this, mPlayer);
            }
        } else {
            if (mPlayer != null) {
                mPlayer.setAnimation(null);
            }
        }
    }

    @Override public void onBackPressed() {
        // Back first closes the catalog overlay if it is showing; only a second press leaves the
        // activity.
        if (overlayLayout.isShown()) {
            toggle(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override protected void onDestroy() {
        // Unregisters from the bus before teardown so pay and music events stop arriving. It then
        // hands the manager a null callback, because DataCallback writes straight into this
        // activity's views and adapters.
        toggleEvent(false);
        mManager.setDataCallback(-1, null);
        // Also releases shared singletons: the picture-in-picture video view and the music player
        // view's listener.
        PIPVideoView pipVideoView = PIPVideoView.getInstance();
        if (pipVideoView != null) {
            pipVideoView.onExit();
        }
        MusicPlayerView playerView = MusicPlayerView.getInstance();
        if (playerView != null) {
            playerView.clearListener();
        }

        super.onDestroy();
    }


    //
    // 初始化方法
    //


    private void initView() {
        ViewUtil.showTransparentStatusbarColor(this, R.color.zxing_transparent);
        // KITKAT 及以上显示顶部状态栏占位和蒙版
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The top spacer and its mask appear only on API 19 and up, matching the transparent
            // status bar set just above.
            findViewById(R.id.top_space).setVisibility(View.VISIBLE);
            findViewById(R.id.top_space_mask).setVisibility(View.VISIBLE);
        }

        if (!MONOApplication.getInstance().isUseSystemFont) {
            labelText.setTypeface(MONOApplication.getInstance().mYouH_508);
        }
        // The pay panel starts hidden. showBuyPage fades it in, and the read button fades it out,
        // with createListener setting it GONE when that fade ends.
        paidLayout.setVisibility(View.GONE);
        readContentView.setOnClickListener(v -> {
            paidLayout.animate().alpha(0).setListener(createListener()).start();
        });
        // Paying starts an order, then reuses the read button's click to fade the panel away;
        // tryReadContent goes through this same path.
        payContentView.setOnClickListener(v -> {
            if (this.mManager != null) {
                this.mManager.createOrder(this);
            }

            // 关闭购买页
            readContentView.callOnClick();
        });
        mPlayer.setOnClickListener(v -> PlayerActivity.launchPlayer(MagazineActivity.this));

        // 主页 ViewPager - RecyclerView
        LinearLayoutManager mManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mMagazineViewPager.setLayoutManager(mManager);
        mContentAdapter = new MagazineContentAdapter();
        mMagazineViewPager.setAdapter(mContentAdapter);

        // 底部分类目录
        LinearLayoutManager cLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mCatalogRecyclerView.setLayoutManager(cLayoutManager);
        mCatalogAdapter = new MagazineCatalogAdapter();
        mCatalogRecyclerView.setAdapter(mCatalogAdapter);
        // 底部分割空间
        mCatalogRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds 18 dp above each catalog item on tall screens and 15 dp otherwise; the
                // other sides stay 0.
                outRect.top = ViewUtil.dpToPx(isMaxScreen ? 18 : 15);
            }
        });

        // ViewPager 页面变化监听事件
        mMagazineViewPager.addOnPageChangedListener((oldPosition, newPosition) -> {
            // Any inline video that is showing is paused and detached on every page change, before
            // the new page is handled.
            checkAndStopVideo();

            // Pager positions are offset by one from content numbers. Adapter positions 0 and 1
            // both count as the cover (position <= 0), and content page n sits at adapter position
            // n + 1.
            final int position = newPosition - 1;

            if (position <= 0) {
                // 封面页 - 隐藏页头和页码，显示分享按钮
                pageHeaderOfContentTypeText.setVisibility(View.GONE);
                indexText.setVisibility(View.GONE);
                shareButton.setVisibility(View.VISIBLE);

                mCatalogAdapter.updateSelectIndex(-1);
                mOverlayCatalogAdapter.updateSelectIndex(-1);
            } else {
                // 内容页
                shareButton.setVisibility(View.GONE);
                pageHeaderOfContentTypeText.setVisibility(View.VISIBLE);
                indexText.setVisibility(View.VISIBLE);

                MagazineContentItem contentItem = mContentAdapter.getItem(newPosition);
                String typeText = contentItem == null || contentItem.meow == null ? "" : contentItem.meow.getMagazineMeowContentTypeText();
                pageHeaderOfContentTypeText.setText(typeText);
                if (!MONOApplication.getInstance().isUseSystemFont) {
                    pageHeaderOfContentTypeText.setTypeface(MONOApplication.getInstance().mYouH_508);
                }

                // The counter leaves out the two non-content slots. For example, 12 items and
                // newPosition 3 give position 2 and "02/10", with catalog index 1 selected in both
                // lists.
                indexText.setText(String.format("%02d/%02d", position, mContentAdapter.getItemCount() - 2));
                mCatalogAdapter.updateSelectIndex(position - 1);
                mOverlayCatalogAdapter.updateSelectIndex(position - 1);

                overlayRecyclerView.scrollToPosition(position - 1);
                // 目录项已布局时将其居中显示，否则直接滚动到该位置
                View firstRecyclerView = cLayoutManager.findViewByPosition(position - 1);
                if (firstRecyclerView == null) {
                    mCatalogRecyclerView.scrollToPosition(position - 1);
                } else {
                    cLayoutManager.scrollToPositionWithOffset(
                            mCatalogRecyclerView.getChildAdapterPosition(firstRecyclerView),
                            mCatalogRecyclerView.getWidth() / 2 - firstRecyclerView.getWidth() / 2
                    );
                }
            }
        });
        // A catalog tap at index p opens pager position p + 2, the inverse of the position - 1
        // mapping above, so index 0 is the first content page.
        mCatalogRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, (view, position) ->
                        mMagazineViewPager.scrollToPosition(position + 2))
        );

        // 点击目录按钮弹出的 OverlayLayout 列表
        overlayRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mOverlayCatalogAdapter = new OverlayCatalogAdapter();
        overlayRecyclerView.setAdapter(mOverlayCatalogAdapter);
        // An overlay tap closes the overlay first and scrolls the pager only when the slide-out
        // animation ends, using the same + 2 mapping.
        overlayRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, (view, position) -> {
            toggle(false, () -> mMagazineViewPager.scrollToPosition(position + 2));
        }));
    }


    private void bindData() {
        Intent intent = getIntent();
        // Without a magazine id nothing is loaded and the share button gets no listener.
        int magazineId = intent.getIntExtra(MAGAZINE_ID, -1);
        mContentId = intent.getIntExtra(CONTENT_ID, -1);

        if (magazineId == -1) {
            return;
        }

        mManager.setDataCallback(magazineId, new DataCallback());
        mManager.loadData();

        // The collection is read at click time; until the manager holds one, taps do nothing.
        shareButton.setOnClickListener(v -> {
            Collection collection = mManager.getCollection();
            if (collection != null) {
                ShareActivity.launchMagazine(v.getContext(), magazineId, collection.title, collection.magazine_props);
            }
        });
    }

    /**
     * Fills the cover block from the buy-page data. A null props hides the whole block, while an
     * empty label or cover URL hides the label or clears the image instead of leaving old content.
     */
    private void bindMagazineHolder(String desc, int meowCount, MagazineProps props) {
        // 空，直接隐藏
        if (props == null) {
            coverLayout.setVisibility(View.GONE);
            return;
        }
        descText.setText(desc);
        if (TextUtils.isEmpty(props.label)) {
            labelText.setVisibility(View.GONE);
        } else {
            labelText.setText(props.label);
            labelText.setVisibility(View.VISIBLE);
        }

        serialText.setText(props.serial);
        nameText.setText(props.group_name);
        if (TextUtils.isEmpty(props.cover_url)) {
            background.setImageResource(0);
        } else {
            ImageLoaderHelper.loadRoundRectangleImageWithUrl(props.cover_url, background, 5);
        }


        // The summary reads "共N篇内容 / category": 12 and category X give "共12篇内容 / X", and a count
        // of zero or less leaves just the category.
        StringBuilder builder = new StringBuilder();
        if (meowCount > 0) {
            builder.append("共").append(meowCount).append("篇内容").append(" / ");
        }
        builder.append(props.category);
        summaryText.setText(builder);

        coverLayout.setVisibility(View.VISIBLE);
    }


    /**
     * 数据 CallBack，所有的处理逻辑就统一在这里了
     */
    private class DataCallback implements MagazineDataManager.MagazineDataCallback {

        @Override public void onCatalogReceive(List<MagazineCatalogItem> items) {
            mCatalogAdapter.updateDataList(items);
        }

        /**
         * The adapter is updated before the jump, so the target index found by
         * scrollToInitPosition already exists in the pager.
         */
        @Override public void onContentReceive(List<MagazineContentItem> items) {
            mContentAdapter.updateList(items);

            scrollToInitPosition(items);
        }

        @Override public void onOverlyReceive(List<OverlayCatalogItem> items) {
            mOverlayCatalogAdapter.updateDataList(items);
        }

        @Override public void onToggleLoading(boolean show) {
            MagazineActivity.this.toggleLoading(show);
        }

        @Override public void onBuyPageInit(String desc, int meowCount, MagazineProps props) {
            bindMagazineHolder(desc, meowCount, props);

            if (props != null) {
                // price_amount is divided by 100 and shown with two decimals, so 1990 becomes
                // 19.90.
                priceText.setText(String.format("%.2f", (double) props.price_amount / 100));
            }
        }

        @Override public void showBuyPage() {
            // Alpha is reset to 0 before the panel is made visible so the fade starts from
            // transparent. The listener is set to null because the animator keeps the one from
            // createListener, which would otherwise hide the panel at the end of this fade-in.
            paidLayout.setAlpha(0);
            paidLayout.setVisibility(View.VISIBLE);
            paidLayout.animate().alpha(1).setListener(null).start();
        }
    }


    @Subscribe
    public void onEvent(OrderPayEvent event) {
        // 支付失败，关闭加载
        if (!event.success) {
            toggleLoading(false);
            return;
        }

        // On success the payment is checked by payId, then adapter position 1, which the pager
        // treats as the cover, is redrawn. The size check skips notifying a position the adapter
        // does not have, and the loading view is closed in both outcomes.
        mManager.checkPaid(this, event.payId, aBoolean -> {
            if (mContentAdapter.getItemCount() > 1) {
                mContentAdapter.notifyItemChanged(1);
            }

            toggleLoading(false);
        });
    }


    @Subscribe
    public void onEvent(ShowMusicDotEvent event) {
        // Ignores the event when the player button is not bound or the event is null.
        if (mPlayer == null) {
            return;
        }

        if (event == null) {
            return;
        }

        if (event.show) {
            MONOAnimationUtil.playMusicPlayerButtonAnimation(this, mPlayer);
        } else {
            mPlayer.clearAnimation();
        }
    }

    public void toggleEvent(boolean open) {
        // Registration happens only from onCreate. Unregistering is guarded with isRegistered, so
        // calling toggleEvent(false) while unregistered does nothing.
        EventBus bus = EventBus.getDefault();
        if (open) {
            bus.register(this);
        } else if (bus.isRegistered(this)) {
            bus.unregister(this);
        }
    }


    /**
     * Click target for the three buttons wired in MagazineActivity_ViewBinding; any other id is
     * ignored.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_catalog) {
            toggle(true);
        } else if (id == R.id.btn_collapse) {
            toggle(false);
        }
    }


    //
    // 代码调用
    //


    /**
     * 尝试阅读付费内容
     */
    public void tryReadContent() {
        // Runs the pay button's handler, which starts an order when a manager exists and then
        // fades the pay panel out.
        payContentView.callOnClick();
    }


    public MagazineDataManager getDataManager() {
        return mManager;
    }


    //
    // 内部方法
    //


    private void toggle(boolean open) {
        toggle(open, null);
    }


    private void toggle(boolean open, Runnable onEnd) {
        // The overlay is made visible in both directions so the slide-out plays on a visible view.
        // On open, onEnd runs right away; on close, it runs only after the view is set GONE at
        // animation end.
        overlayLayout.setVisibility(View.VISIBLE);
        if (open) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
            overlayLayout.startAnimation(animation);
            if (onEnd != null) {
                onEnd.run();
            }
        } else {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {
                }

                @Override public void onAnimationEnd(Animation animation) {
                    overlayLayout.setVisibility(View.GONE);
                    if (onEnd != null) {
                        onEnd.run();
                    }
                }

                @Override public void onAnimationRepeat(Animation animation) {
                }
            });
            overlayLayout.startAnimation(animation);
        }
    }


    private void toggleLoading(boolean show) {
        if (show) {
            ViewUtil.showMONOLoadingViewStyle2(this);
        } else {
            ViewUtil.stopMONOLoadingView(this);
        }
    }


    /**
     * Scrolls to the first item whose meow id matches the requested content id, skipping items
     * without a meow. The scroll is posted to run 300 ms later, and when nothing matches the pager
     * stays where it is.
     */
    private void scrollToInitPosition(List<MagazineContentItem> items) {
        if (mContentId == -1) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            MagazineContentItem item = items.get(i);
            if (item.meow == null) {
                continue;
            }

            if (item.meow.id != mContentId) {
                continue;
            }

            final int finalI = i;
            mMagazineViewPager.postDelayed(() -> mMagazineViewPager.smoothScrollToPosition(finalI), 300);
            break;
        }
    }


    private void checkAndStopVideo() {
        // Only a video view that currently has a parent is paused and removed; one that is not
        // attached is left alone.
        PIPVideoView videoView = PIPVideoView.getInstance(this);
        if (videoView.getParent() != null) {
            videoView.pause();
            videoView.removeVideoView();
        }
    }


    /**
     * Hides the pay panel once its fade-out ends. Only the read button uses it, and showBuyPage
     * clears it again before fading in.
     */
    private Animator.AnimatorListener createListener() {
        return new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {
            }

            @Override public void onAnimationEnd(Animator animation) {
                paidLayout.setVisibility(View.GONE);
            }

            @Override public void onAnimationCancel(Animator animation) {
            }

            @Override public void onAnimationRepeat(Animator animation) {
            }
        };
    }
}
