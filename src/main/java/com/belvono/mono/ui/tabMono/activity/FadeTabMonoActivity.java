/*
 * Hosts the app's four main tabs (feed, explore, community, user) in a ViewPager driven by a
 * FadeTabIndicator, and coordinates app-wide concerns around them. onCreate prepares the web view
 * core, registers with Foreground and EventBus, builds the pager, then checks for an app update
 * and may offer a traffic-saver prompt. Intents arriving through onCreate and onNewIntent can
 * switch tabs and post follow-up events. mCurrentTabPosition, set only in onTabSelect, governs the
 * scroll-to-top button, the music dot and reselect-to-scroll. onResume and onPause attach and
 * detach the notice listener whose callbacks drive the unread badge and the dot.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.app.Foreground;
import com.belvono.mono.model.AppDefault;
import com.belvono.mono.model.UpdateDailyEvent;
import com.belvono.mono.model.UpdateInfo;
import com.belvono.mono.model.event.GoToExploreMoreEvent;
import com.belvono.mono.model.event.GoToFollowingEvent;
import com.belvono.mono.model.event.ShowMusicDotEvent;
import com.belvono.mono.model.event.UpdateAdVideoEvent;
import com.belvono.mono.model.event.WindowFocusChangeEvent;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.persistence.FileCacheUtil;
import com.belvono.mono.ui.alarm.AlarmReceiver;
import com.belvono.mono.ui.base.BaseMusicDotActivity;
import com.belvono.mono.ui.common.helper.NotificationCount;
import com.belvono.mono.ui.common.view.FadeTabIndicator;
import com.belvono.mono.ui.manager.NoticeUpdateManager;
import com.belvono.mono.ui.meow.util.MeowManager;
import com.belvono.mono.ui.meow.util.MeowNoEdgeManager;
import com.belvono.mono.ui.tabMono.fragment.CommunityTabFragment;
import com.belvono.mono.ui.tabMono.fragment.ExploreTabFragment;
import com.belvono.mono.ui.tabMono.fragment.FeedTabFragment;
import com.belvono.mono.ui.tabMono.fragment.UserTabFragment;
import com.belvono.mono.ui.tabMono.fragment.event.OnScrollDownEvent;
import com.belvono.mono.ui.tabMono.helper.UpdateFragment;
import com.belvono.mono.ui.tabMono.view.PIPVideoView;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.MonoUrlDispatchUtils;
import com.belvono.mono.util.NetUtil;
import com.belvono.mono.util.ToastUtil;
import com.belvono.mono.util.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.smtt.sdk.QbSdk;

import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FadeTabMonoActivity extends BaseMusicDotActivity implements FadeTabIndicator.OnTabSelectListener,
        NoticeUpdateManager.UpdateListener, Foreground.Listener {

  private ViewPager mViewPager;
  private FadeTabMonoAdapter mAdapter;
  private FadeTabIndicator mFadeTabIndicator;

  private ImageView mDot;
  private TextView mUpdateNum;
  private AppUserContext mAppUserContext;
  private AppMiscPreference mMiscPreference;
  public int mCurrentTabPosition;

  //tab bar scroll to top
  private RelativeLayout mTabScrollTopButton;

  private Animation mFadeInAnimation;
  private Animation mFadeOutAnimation;

  /**
   * Zero means no back press has been seen yet; onBackPressed treats any value below 1 as "never
   * pressed".
   */
  private long mLastBackPressedTS = 0;

  //点击滚回顶部的上次响应的点击时间
  private long mLastScrollToTopTS = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mAppUserContext = AppUserContext.sharedContext();
    mMiscPreference = AppMiscPreference.sharedContext();

    // On Lollipop and later the X5 core is pre-initialised only if it is not already; older
    // devices are forced onto the system WebView.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      //init x5 core
      if (!QbSdk.isTbsCoreInited()) {
        QbSdk.preInit(this, null);
      }
    } else {
      //for 4.x version
      QbSdk.forceSysWebView();
    }

    MeowManager.getInstance().calculatePicsMeowParam();
    MeowNoEdgeManager.getInstance(0).calculatePicsMeowParam();

    //注册app事件
    Foreground.get(this).addListener(this);

    setContentView(R.layout.activity_fade_tab);
    addMusicDotView(R.id.root_frame);

    //注册提醒事件
    AlarmReceiver.AlarmUtil.resetPackageAlarm(this);
    // Registers the @Subscribe handlers below; the matching unregister is in onDestroy.
    EventBus.getDefault().register(this);

    ViewUtil.showStatusBarColor(this, R.color.main_bar_color);
    mTabScrollTopButton = (RelativeLayout) findViewById(R.id.tab_scroll_top);
    // Always scrolls tab 0, which is the only tab where onEvent(OnScrollDownEvent) ever shows this
    // button. The cast requires the feed fragment to implement OnFragmentListViewScrollListener.
    mTabScrollTopButton.setOnClickListener(view -> ((OnFragmentListViewScrollListener) mAdapter.getItem(0)).scrollToTop());
    mFadeTabIndicator = (FadeTabIndicator) findViewById(R.id.indicator);
    mViewPager = (ViewPager) findViewById(R.id.pager);
    mAdapter = new FadeTabMonoAdapter(getSupportFragmentManager());
    mViewPager.setAdapter(mAdapter);
    mDot = (ImageView) findViewById(R.id.notification_dot);
    mUpdateNum = (TextView) findViewById(R.id.special_update_num);

    mFadeTabIndicator.setViewPager(mViewPager);
    mFadeTabIndicator.setSelectListener(this);

    if (mMyApp != null && mMyApp.mMusicService != null) {
      mMyApp.mMusicService.initPlayer();
    }

    mFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.abc_fade_out);
    mFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.abc_fade_in);
    // The listener is set on the indicator rather than the pager; mCurrentTabPosition is not
    // updated here but in onTabSelect.
    mFadeTabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Leave empty
      }

      @Override
      public void onPageSelected(int position) {
        //回到动态tab时会显示回到顶部按钮，这时候需要主动隐藏
        if (position != 0 && mTabScrollTopButton.isShown()) {
          mTabScrollTopButton.startAnimation(mFadeOutAnimation);
          mTabScrollTopButton.setVisibility(View.GONE);
        }

        // Posts the bare Integer position for tabs 0 to 2 only; selecting tab 3 posts nothing.
        if (position == 0 || position == 1 || position == 2) {
          EventBus.getDefault().post(position);
        }

        // Tab 0 logs no view event; the default branch covers tab 3 and any other index.
        if (position != 0) {
          String eventName;
          switch (position) {
            case 1:
              eventName = "explore_tab_view";
              break;
            case 2:
              eventName = "my_updates_tab_view";
              break;
            default:
              eventName = "mine_tab_view";
              break;
          }
          EventLogging.onEvent(FadeTabMonoActivity.this, eventName, "");
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {
        // Leave empty
      }
    });

    ifAppNeedUpdate();

    // The prompt appears only on a mobile connection, outside first-time use, when the saver is
    // off and no preference key exists yet. For example, a returning user on mobile data with no
    // stored answer sees it once; either button then stores a value.
    if (NetUtil.isMobile(this) && mMyApp != null) {
      if (!(mMyApp.isFirstTimeUseMono || mMiscPreference.getTrafficSaverInfo()
              || mMiscPreference.hasTrafficSaverKey())) {
        showTrafficSaverDialog();
      }
    }
    // Handles a notice launch in the starting intent; later intents reach showNoticeAction through
    // onNewIntent.
    showNoticeAction(getIntent());
  }

  /**
   * Chooses from update_suggest. "N" always shows the dialog with force set. "OH" shows it when at
   * least 86,400,000 ms (one day) have passed since getUpdateNoticeTime, and "OL" after
   * 259,200,000 ms (three days). Any other code shows nothing. For example, "OH" with the last
   * notice 30 hours ago shows the dialog, and "OL" at the same age does not.
   */
  private void ifAppNeedUpdate() {
    if (mAppUserContext == null) {
      return;
    }
    AppDefault appDefault = mAppUserContext.appDefault();
    if (appDefault == null) {
      return;
    }
    UpdateInfo updateInfo = appDefault.update_info;
    if (updateInfo == null) return;

    long timeStamp = mAppUserContext.getUpdateNoticeTime();
    boolean force = false;
    boolean showDialog = false;
    switch (updateInfo.update_suggest) {
      case "N":
        force = true;
        showDialog = true;
        break;
      case "OH":
        if ((System.currentTimeMillis() - timeStamp) >= 1 * 24 * 60 * 60 * 1000) {
          showDialog = true;
        }
        break;
      case "OL":
        if ((System.currentTimeMillis() - timeStamp) >= 3 * 24 * 60 * 60 * 1000) {
          showDialog = true;
        }
        break;
    }
    if (showDialog) {
      UpdateFragment.showDialog(getSupportFragmentManager(), updateInfo.suggest_text, force);
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    if (hasFocus) {
      // On gaining focus the scroll-to-top button is sized to a quarter of the screen width; a
      // 1080 px wide screen gives 270 px.
      ViewGroup.LayoutParams params = mTabScrollTopButton.getLayoutParams();
      DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
      params.width = displayMetrics.widthPixels / 4;
      mTabScrollTopButton.setLayoutParams(params);
    }

    // Posted on every focus change, lost as well as gained.
    EventBus.getDefault().post(new WindowFocusChangeEvent(hasFocus));
  }

  private void showNoticeAction(Intent intent) {
    // An is_notice intent jumps to the user tab (index 3) and opens the notice screen on top.
    if (intent != null && intent.getBooleanExtra("is_notice", false)) {
      mFadeTabIndicator.setCurrentItem(3);
      UserNoticeActivity.launchUserNoticeActivity(this);
    }

  }

  /**
   * Each button stores its answer as the traffic-saver setting; dismissing the dialog without a
   * button stores nothing.
   */
  private void showTrafficSaverDialog() {
    new AlertDialog.Builder(this)
            .setMessage("是否开启省流量模式")
            .setPositiveButton("是", (dialog, which) -> {
              mMiscPreference.saveTrafficSaverInfo(true);
            })
            .setNegativeButton("否", (dialog, which) -> {
              mMiscPreference.saveTrafficSaverInfo(false);
            })
            .show();
  }


  @Override
  protected void onResume() {
    super.onResume();
    // Paired with UpdateAdVideoEvent(false) in onPause, which is posted before super.onPause.
    EventBus.getDefault().post(new UpdateAdVideoEvent(true));
    EventLogging.onResume(this);
    // On tab 0 the feed tab manages the music dot itself, matching the early return in
    // onEvent(ShowMusicDotEvent).
    if (getCurrentTabPosition() != 0) {
      updateDragMusicDot();
    }
    // Anonymous users get no notice polling, and the dot is hidden. Other users register a
    // listener, removed in onPause, and the result arrives via onNoticeUpdated or
    // onNoticeUpdateFailed.
    if (mAppUserContext.isAnonymityUser()) {
      mDot.setVisibility(View.GONE);
    } else {
      NoticeUpdateManager.instance().addListener(this);
      NoticeUpdateManager.instance().update();
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Runs before the other handlers, so a later one can override the tab. For example, an intent
    // with position=1 and daily=true ends on tab 0.
    updateCurrentPosition(intent);
    showNoticeAction(intent);
    showNewDaily(intent);
    showGroupPush(intent);
  }

  private void updateCurrentPosition(Intent intent) {
    // The default -1 means the intent asks for no tab change.
    int position = intent.getIntExtra("position", -1);
    if (mFadeTabIndicator != null && position != -1) {
      mFadeTabIndicator.setCurrentItem(position);
    }
  }

  private void showGroupPush(Intent intent) {
    String pushValue = intent.getStringExtra("group_push");
    // A missing or empty group_push value leaves the tab and event state untouched.
    if (!TextUtils.isEmpty(pushValue)) {
      GoToFollowingEvent followingEvent = new GoToFollowingEvent();
      followingEvent.setPushValue(pushValue);
      mFadeTabIndicator.setCurrentItem(0);
      EventLogging.onEvent(this, "push_msg_click", "app_on");
      EventBus.getDefault().post(followingEvent);
    }
  }

  private void showNewDaily(Intent intent) {
    boolean daily = intent.getBooleanExtra("daily", false);
    if (daily) {
      mFadeTabIndicator.setCurrentItem(0);
      EventBus.getDefault().post(new UpdateDailyEvent());
    }
  }

  @Subscribe
  public void onEvent(OnScrollDownEvent event) {
    // On any other tab the button is forced hidden whatever the event says.
    if (mCurrentTabPosition != 0) {
      mTabScrollTopButton.setVisibility(View.GONE);
    } else {
      // Animates only when visibility actually changes, so repeated scroll events do not restart
      // the fade.
      if (mTabScrollTopButton.isShown() != event.isShown) {
        if (event.isShown) {
          mTabScrollTopButton.startAnimation(mFadeInAnimation);
          mTabScrollTopButton.setVisibility(View.VISIBLE);
        } else {
          mTabScrollTopButton.startAnimation(mFadeOutAnimation);
          mTabScrollTopButton.setVisibility(View.GONE);
        }
      }
    }
  }

  @Subscribe
  public void onEvent(GoToExploreMoreEvent event) {
    mFadeTabIndicator.setCurrentItem(1);
  }

  @Override
  protected void onPause() {
    EventBus.getDefault().post(new UpdateAdVideoEvent(false));
    super.onPause();
    EventLogging.onPause(this);
    NoticeUpdateManager.instance().removeListener(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    ImageLoader.getInstance().stop();

    MonoUrlDispatchUtils.mWebCache.clear();
    // Exceptions from the video and music shutdown are caught and printed so the cache close and
    // listener unregistration below still run.
    try {
      PIPVideoView.getInstance(this).onExitApp();
      if (mMyApp != null && mMyApp.mMusicService != null) {
        mMyApp.mMusicService.onExitApp();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    FileCacheUtil.closeAll();

    //remove event listener
    Foreground.get(this).removeListener(this);
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onBecameForeground() {
    PIPVideoView.getInstance(this).onApplicationResume();
  }

  @Override
  public void onBecameBackground() {
    PIPVideoView.getInstance(this).onApplicationSuspend();
  }

  @Override
  public void onBackPressed() {
    long now = new Date().getTime();
    // super is never called, so back never closes this activity; it only shows the exit toast, at
    // most once per 3000 ms. For example, presses at 0, 2000 and 3500 ms show the toast at 0 and
    // 3500 only.
    if (mLastBackPressedTS < 1 || now - mLastBackPressedTS > 3000) {
      mLastBackPressedTS = now;
      ToastUtil.showMessage(this, R.string.exit_mono);
    }
  }

  @Override
  protected void onUserLeaveHint() {
    super.onUserLeaveHint();
  }

  @Override
  public void onTabSelect(int oldPosition, int newPosition) {
    // The position is recorded on every selection, but only reselecting the current tab scrolls it
    // to the top. This is throttled to once per 1000 ms; reselects at 0 and 800 ms scroll once.
    mCurrentTabPosition = newPosition;
    if (oldPosition != newPosition) {
      return;
    }

    long now = System.currentTimeMillis();
    if (now - mLastScrollToTopTS <= 1000) {
      return;
    }
    mLastScrollToTopTS = now;

    ((OnFragmentListViewScrollListener) mAdapter.getItem(newPosition)).scrollToTop();
  }

  public int getCurrentTabPosition() {
    return mCurrentTabPosition;
  }

  @Override
  public void onNoticeUpdated(int unreadCount) {
    // The badge shows unread notices plus conversation notifications, capped at 99, and hides the
    // dot; a sum of 120 displays "99". With a zero sum the badge is hidden and checkUpdate runs on
    // the io scheduler. Its result sets the dot on the main thread, and errors are only logged,
    // leaving the dot as it was.
    int sumUpdate = unreadCount + NotificationCount.getInstance().getConversationNotificationCount();
    if (sumUpdate > 0) {
      mDot.setVisibility(View.GONE);
      mUpdateNum.setVisibility(View.VISIBLE);
      mUpdateNum.setText(String.format(Locale.CHINA, "%d", sumUpdate > 99 ? 99 : sumUpdate));
    } else {
      mUpdateNum.setVisibility(View.GONE);

      ApiClient.init().checkUpdate()
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(updateResponse -> {
                if (updateResponse.updated) {
                  mDot.setVisibility(View.VISIBLE);
                } else {
                  mDot.setVisibility(View.GONE);
                }
              }, new ErrorHandlerProxy(throwable -> Log.e("fade_tab_activity", "onNoticeUpdated: failure")));
    }
  }

  public void updateUserFeedDot() {
    if (mDot.getVisibility() == View.VISIBLE) {
      mDot.setVisibility(View.GONE);
    }
  }

  @Override
  public void onNoticeUpdateFailed() {
    // Hides only the badge; the dot keeps its last state.
    mUpdateNum.setVisibility(View.GONE);
  }

  @Subscribe
  public void onEvent(ShowMusicDotEvent event) {
    // the feed tab handles the music dot itself
    if (mViewPager != null && getCurrentTabPosition() == 0) {
      return;
    }
    if (event == null) {
      return;
    }
    if (event.show) {
      showDragMusicDot();
    } else {
      hideDragMusicDot();
    }
  }

  /**
   * Caches one fragment per tab in public fields. getItem creates each one lazily, and
   * instantiateItem re-points the fields at whatever fragment the manager really shows. Positions
   * outside 0 to 3 get null from getItem; getCount fixes the tab count at 4.
   */
  private class FadeTabMonoAdapter extends FragmentPagerAdapter implements FadeTabIndicator.FadingTab {
    public FeedTabFragment feedTabFragment;
    public ExploreTabFragment exploreTabFragment;
    public CommunityTabFragment communityTabFragment;
    public UserTabFragment userTabFragment;

    public FadeTabMonoAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // Keeps the cached fields pointing at the fragments the manager actually shows, including
      // ones restored after recreation.
      Fragment fragment = (Fragment) super.instantiateItem(container, position);
      if (position == 0) {
        feedTabFragment = (FeedTabFragment) fragment;
      } else if (position == 1) {
        exploreTabFragment = (ExploreTabFragment) fragment;
      } else if (position == 2) {
        communityTabFragment = (CommunityTabFragment) fragment;
      } else if (position == 3) {
        userTabFragment = (UserTabFragment) fragment;
      }
      return fragment;
    }

    @Override
    public int getTabNormalIconResId(int position) {
      // Indexed directly by position, so only 0 to 3 are valid; any other index throws
      // ArrayIndexOutOfBoundsException. The same holds for the selected-icon array below.
      final int[] ICONS = new int[]{
              R.drawable.tabnav_feed,
              R.drawable.tabnav_discover,
              R.drawable.tabnav_community,
              R.drawable.tabnav_me,
      };
      return ICONS[position];
    }

    @Override
    public int getTabSelectIconResId(int position) {
      final int[] ICONS_AFTER = new int[]{
              R.drawable.tabnav_feed_after,
              R.drawable.tabnav_discover_after,
              R.drawable.tabnav_community_after,
              R.drawable.tabnav_me_after,
      };
      return ICONS_AFTER[position];
    }

    @Override
    public Fragment getItem(int position) {
      if (position == 0) {
        if (feedTabFragment == null) {
          feedTabFragment = new FeedTabFragment();
        }
        return feedTabFragment;
      } else if (position == 1) {
        if (exploreTabFragment == null) {
          exploreTabFragment = new ExploreTabFragment();
        }
        return exploreTabFragment;
      } else if (position == 2) {
        if (communityTabFragment == null) {
          communityTabFragment = new CommunityTabFragment();
        }
        return communityTabFragment;
      } else if (position == 3) {
        if (userTabFragment == null) {
          userTabFragment = new UserTabFragment();
        }
        return userTabFragment;
      }
      return null;
    }

    @Override
    public int getCount() {
      return 4;
    }
  }

  /**
   * Each tab fragment reached by the casts in onTabSelect and the scroll-to-top button must
   * implement this, or a ClassCastException follows.
   */
  public interface OnFragmentListViewScrollListener {
    void scrollToTop();
  }
}
