/*
 * Shows one linked meow in a two-page ViewPager: page 0 is a read-mode fragment and page 1 is a
 * web fragment, switched by the read bar's toggle. onCreate binds the views and creates the
 * adapter, then fetchMeowInfo requests the item by a URL built from the id and type extras.
 * onReceiveMeow fills the top and bottom bars, picks the item to show and the start page, and
 * calls notifyDataSetChanged. That call makes getItemPosition push the item into both fragments.
 * Leaving saves the item to the read history and returns either to the previous screen or, for
 * back_to_main launches, to the app's default activity.
 */
package com.belvono.mono.ui.article;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.Meow;
import com.belvono.mono.persistence.AppContentPreference;
import com.belvono.mono.ui.article.fragment.ReadModeTabFragment;
import com.belvono.mono.ui.article.fragment.WebTabFragment;
import com.belvono.mono.ui.article.view.GroupReadBarView;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.view.ToggleButton;
import com.belvono.mono.ui.meow.MeowActionBarView;
import com.belvono.mono.ui.tabMono.view.PIPVideoView;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.MonoUrlDispatchUtils;
import com.belvono.mono.util.ViewUtil;

import java.util.Locale;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OthersLinkActivity extends BaseWebViewActivity implements ToggleButton.OnToggleChanged {
    private final static String TAG = OthersLinkActivity.class.getSimpleName();

    /**
     * These are the intent extra keys; the launch methods write the same strings as literals.
     */
    public static final String MEOW_ID = "meow_id";
    public static final String MEOW_TYPE = "meow_type";

    @BindView(R.id.group_info_bar_view)
    GroupReadBarView mGroupReadBarView;
    @BindView(R.id.link_view_pager)
    ViewPager mLinkViewPager;
    @BindView(R.id.group_action_bar_view)
    MeowActionBarView mGroupActionBarView;
    private LinkViewAdapter mLinkViewAdapter;
    /**
     * The item shown in the fragments and saved on exit. It stays null until a fetch succeeds,
     * which keeps getItemPosition from updating the fragments before then.
     */
    private Meow mMeow = null;
    private boolean isBackToMain;
    private Subscription mMeowInfoSubscription;

    public static void launchOthersLinkActivity(Context context, int meow_id, int meow_type) {
        Intent intent = new Intent(context, OthersLinkActivity.class);
        intent.putExtra("meow_id", meow_id);
        intent.putExtra("meow_type", meow_type);
        context.startActivity(intent);
        EventLogging.onEvent(context, "meow_view", "");
        if (context instanceof Activity) {
            pushInActivity((Activity) context);
        }
    }

    /**
     * Starts with NEW_TASK and CLEAR_TOP, so it works from a non-Activity context, and marks the
     * launch so that leaving goes to the default activity.
     */
    public static void launchOthersLinkActivityBTM(Context context, int meow_id, int meow_type) {
        Intent intent = new Intent(context, OthersLinkActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("meow_id", meow_id);
        intent.putExtra("meow_type", meow_type);
        intent.putExtra("back_to_main", true);
        context.startActivity(intent);
        EventLogging.onEvent(context, "meow_view", "");
        if (context instanceof Activity) {
            pushInActivity((Activity) context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_link_other_tab);

        isBackToMain = getIntent().getBooleanExtra("back_to_main", false);
        // Binding must come before initView, which sets the adapter on the bound ViewPager.
        ButterKnife.bind(this);
        initView();
        fetchMeowInfo();

        ViewUtil.hideMONOReloadingButton(this);
        // A failed fetch shows the reload button, and the button reruns the whole fetch.
        ViewUtil.setMONOReloadingListener(this, v  -> fetchMeowInfo());
    }

    @Override
    protected void onResume() {
        super.onResume();

        EventLogging.onResume(this, "MeowPage");
    }

    @Override
    protected void onPause() {
        super.onPause();

        EventLogging.onPause(this, "MeowPage");
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops a pending fetch from delivering onReceiveMeow into a destroyed
        // activity.
        if (mMeowInfoSubscription != null) {
            mMeowInfoSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void fetchMeowInfo() {
        ViewUtil.hideMONOReloadingButton(this);

        // -1 marks a missing extra. Without both values, or when no URL can be built, nothing is
        // fetched and the reload button stays hidden.
        int meow_id = getIntent().getIntExtra(MEOW_ID, -1);
        int meow_type = getIntent().getIntExtra(MEOW_TYPE, -1);
        if ((meow_id == -1) || (meow_type == -1)) {
            return;
        }

        String url = MonoUrlDispatchUtils.getMeowUrl(meow_id, meow_type);
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // The request runs on the io scheduler and the result is handled on the main thread, where
        // views are changed. Errors pass through ErrorHandlerProxy and then show the reload
        // button.
        mMeowInfoSubscription = ApiClient.init().meowInfoByUrl(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onReceiveMeow, new ErrorHandlerProxy((error) -> {
                    ViewUtil.showMONOReloadingButton(OthersLinkActivity.this);
                }));

    }

    private void onReceiveMeow(Meow meow) {
        if (meow == null) {
            return;
        }

        // 填充顶部、底部 ActionBar
        mGroupReadBarView.configure(meow);

        // Both gallery view types get the gallery variant of the bottom action bar.
        if (meow.getMeowViewType() == Meow.REC_GALLERY_MEOW || meow.getMeowViewType() == Meow.GALLERY_MEOW) {
            mGroupActionBarView.inflateArticleGalleryActionBarView();
        } else {
            mGroupActionBarView.inflateArticleActionBarView();
        }
        mGroupActionBarView.configureArticleActionBarWithMeow(meow);

        // When rec_from_meow is set, that item replaces the received one for the fragments, the
        // picture-in-picture check, the start page and the read history. The bars above still use
        // the received item.
        if (meow.rec_from_meow != null) {
            mMeow = meow.rec_from_meow;
        } else {
            mMeow = meow;
        }
        PIPVideoView pipVideo = PIPVideoView.getInstance();
        if (pipVideo != null) {
            pipVideo.dealWithEntryRecMeow(mMeow.getMeowUrl());
        }

        TextUtils.isEmpty(mMeow.rec_url);

        // 设置 ViewPager 的初始位置
        setReadModeLevel(mMeow.link_read_mode_level);

        // onToggle is registered only once an item has arrived.
        mGroupReadBarView.setOnReadModeChangeListener(this);

        // This makes the pager call getItemPosition for each live fragment, and that call delivers
        // mMeow to them.
        mLinkViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onToggle(boolean on) {
        // Toggle on shows read mode (page 0) and toggle off shows the web page (page 1), both with
        // animation.
        int position = 1;
        if (on) {
            position = 0;
        }
        mLinkViewPager.setCurrentItem(position, true);
    }

    /**
     * Levels NO and LAST start on the web page, and FIRST and ONLY start on read mode, without
     * animation. Any other level leaves the current page as it is.
     */
    private void setReadModeLevel(int level) {
        switch (level) {
            case Meow.LINK_READ_MODE_LEVEL_NO:
                mLinkViewPager.setCurrentItem(1, false);
                break;
            case Meow.LINK_READ_MODE_LEVEL_FIRST:
                mLinkViewPager.setCurrentItem(0, false);
                break;
            case Meow.LINK_READ_MODE_LEVEL_LAST:
                mLinkViewPager.setCurrentItem(1, false);
                break;
            case Meow.LINK_READ_MODE_LEVEL_ONLY:
                mLinkViewPager.setCurrentItem(0, false);
                break;
        }
    }

    private void initView() {
        mLinkViewAdapter = new LinkViewAdapter(getSupportFragmentManager());
        mLinkViewPager.setAdapter(mLinkViewAdapter);
    }

    @Override
    public void onBackPressed() {
        // Page 1 is the web page. Its fragment is found by the tag FragmentPagerAdapter gives it,
        // "android:switcher:" + pager id + ":" + item id, where the default item id is the
        // position.
        if (mLinkViewPager.getCurrentItem() == 1) {
            // 网页界面
            // 判断 webView 中的回退
            Fragment linkFragment = getSupportFragmentManager().findFragmentByTag(String.format(Locale.CHINA,
                    "android:switcher:%d:1", mLinkViewPager.getId()));
            if (linkFragment instanceof WebTabFragment) {
                boolean handled = ((WebTabFragment) linkFragment).onBackPressed();
                if (!handled) {
                    // webView 中的回退交给 webView 处理
                    return;
                }
            }
        }

        // 本地储存当前阅读过的条目
        AppContentPreference preference = AppContentPreference.sharedContext();
        // The item is saved only when one has loaded and has a title; a missing thumb is saved as
        // null.
        if (preference != null && mMeow != null && mMeow.title != null) {
            String thumbUrl = (mMeow.thumb == null)? null : mMeow.thumb.raw;
            preference.saveReadItem(mMeow.id, mMeow.title, mMeow.getMeowSource(), thumbUrl, 0);
        }
        exitActivity();
    }

    /**
     * With isBackToMain it routes to the default activity, pops and finishes; otherwise the
     * platform back closes this screen.
     */
    private void exitActivity() {
        if (isBackToMain) {
            MONORouter.backToAppDefaultActivity(this);
            popOutActivity(OthersLinkActivity.this);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A fixed two-page adapter. FragmentPagerAdapter reuses fragments it has already added, so the
     * item data reaches them through getItemPosition rather than through getItem.
     */
    class LinkViewAdapter extends FragmentPagerAdapter {
        public LinkViewAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new ReadModeTabFragment();
            } else if( position == 1) {
                return new WebTabFragment();
            }

            return new Fragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // Works as a hook: on notifyDataSetChanged each live fragment is updated with mMeow,
            // and the default POSITION_UNCHANGED result keeps the pager from recreating it.
            if (mMeow != null && object != null) {
                if (object instanceof ReadModeTabFragment) {
                    ((ReadModeTabFragment) object).updateReadModeHtml(mMeow);
                } else if (object instanceof WebTabFragment) {
                    ((WebTabFragment) object).updateWebView(mMeow);
                }
            }

            return super.getItemPosition(object);
        }
    }
}
