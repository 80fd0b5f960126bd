/*
 * Wraps MobclickAgent analytics calls in static helpers and holds no state of its own. Screens
 * pass one of the string event ids below to onEvent, with an optional label. Activities forward
 * their resume and pause to onResume and onPause; the overloads that take a page name also mark
 * that page's start and end. The error helpers each build one message string before handing it to
 * reportError.
 */
package com.belvono.mono.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

public class EventLogging {

  /**
   * 页面浏览事件
   */
  public static final String MESSAGE = "message_view";
  public static final String MEOW = "meow_view";
  public static final String TEA = "tea_view";
  public static final String PROGRAM = "program_view";
  public static final String SEARCH = "search_view";
  public static final String COLLECTION = "collection_view";
  public static final String GROUP = "group_view";
  public static final String USER_PROFILE = "user_profile_view";
  public static final String CATEGORY = "category_view";
  public static final String CATEGORY_TAG = "category_tag_view";
  public static final String CAMPAIGN = "campaign_view";

  /**
   * Search scope ids; unlike the page view ids above, they carry no _view suffix.
   */
  public static final String SEARCH_MAIN = "search_main";
  public static final String SEARCH_LOCAL = "search_local";
  public static final String SEARCH_COLLECTION = "search_collection";
  public static final String SEARCH_GROUP = "search_group";

  /**
   * 发现界面
   */
  public static final String EXPLORE_TAB = "explore_tab_view";
  /**
   * Banners here and below come in click and exposure pairs, so a shown banner and a tapped banner
   * are counted apart.
   */
  public static final String EXPLORE_BANNER = "explore_banner_click";
  public static final String EXPLORE_CATEGORY_CLICK = "explore_category_click";
  public static final String EXPLORE_RANK_CLICK = "explore_rank_click";
  public static final String EXPLORE_TEA_CLICK = "explore_tea_click";
  public static final String EXPLORE_BANNER_EXPOSURE = "explore_banner_exposure";


  /**
   * 我的界面
   */
  public static final String MINE_TAB = "mine_tab_view";

  /**
   * Page view id, kept apart from the tab view ids above.
   */
  public static final String NOTICE_VIEW = "notice_view";

  /**
   * 我的订阅更新
   */
  public static final String MY_UPDATES_TAB = "my_updates_tab_view";
  public static final String MY_UPDATES_BANNER = "my_updates_banner_click";
  public static final String MY_UPDATES_BANNER_EXPOSURE = "my_updates_banner_exposure";

  /**
   * 两种banner的点击与曝光
   */
  public static final String TEA_BANNER_CLICK = "tea_banner_click";
  public static final String TEA_BANNER_EXPOSURE = "tea_banner_exposure";
  public static final String TIMELINE_BANNER = "timeline_banner_click";
  public static final String TIMELINE_BANNER_EXPOSURE = "timeline_banner_exposure";


  /**
   * 时间线界面
   */
  public static final String TIMELINE_TAB = "timeline_tab_view";

  //分享与播放次数
  public static final String SHARE_COUNT = "share_count";
  public static final String MUSIC_PLAY_COUNT = "music_play_count";
  public static final String VIDEO_PLAY_COUNT = "video_play_count";

  /*
  * 推送消息点击
  * */
  public static final String GROUP_PUSH_CLICK = "push_msg_click";

  /**
   * Click ids for social entries; they have no exposure counterparts.
   */
  public static final String SOCIAL_DAILY_CLICK = "social_daily_click";

  public static final String SOCIAL_POEM_CLICK = "social_poem_click";

  /*
  * 视频广告
  * */
  public static final String VIDEO_AD_CLICK = "video_ad_click";
  public static final String VIDEO_AD_EXPOSURE = "video_ad_exposure";
  /*
  * 启动页广告
  * */
  public static final String SPLASH_AD_CLICK = "splash_ad_click";
  public static final String SPLASH_AD_EXPOSURE = "splash_ad_exposure";

  /*
  * 推荐模块
  * */
  public static final String REC_MAIN_CHANNEL = "rec_main_channel";
  /**
   * Recommendation channel ids, one per content kind.
   */
  public static final String REC_GALLERY_CHANNEL = "rec_gallery_channel";
  public static final String REC_VIDEO_CHANNEL = "rec_video_channel";
  public static final String REC_MUSIC_CHANNEL = "rec_music_channel";



  /**
   * Send an event when activity resumed
   */
  public static void onResume(Activity activity) {
    // Forwards straight to MobclickAgent; no page name is recorded, unlike the two-argument
    // overload below.
    MobclickAgent.onResume(activity);
  }

  /**
   * Send an event when activity paused
   */
  public static void onPause(Activity activity) {
    MobclickAgent.onPause(activity);
  }

  /**
   * Send an event; nothing is sent when the event id is empty
   *
   * @param eventId event id
   * @param label   describe the event, optional
   */
  public static void onEvent(Context context, String eventId, String label) {
    // TextUtils.isEmpty is true for both null and "", so either one drops the event without a
    // call.
    if (TextUtils.isEmpty(eventId)) {
      return;
    }
    // An empty label picks the two-argument overload, so no blank label value is recorded;
    // onEvent(ctx, SHARE_COUNT, "") becomes onEvent(ctx, "share_count").
    if (TextUtils.isEmpty(label)) {
      MobclickAgent.onEvent(context, eventId);
    } else {
      MobclickAgent.onEvent(context, eventId, label);
    }
  }

  /**
   * Report a Throwable Exception
   */
  public static void reportError(Context context, Throwable e) {
    // A null context is skipped quietly; only the context is checked here.
    if (context != null) {
      MobclickAgent.reportError(context, e);
    }
  }

  public static void reportError(Context context, Throwable e, String message) {
    if (context != null) {
      // The message is appended with no separator: an IOException whose message is "timeout", plus
      // "retry", gives "java.io.IOException: timeoutretry".
      MobclickAgent.reportError(context, e.toString() + message);
    }
  }

  /**
   * Report a String Exception
   */
  public static void reportError(Context context, String str) {
    if (context != null) {
      MobclickAgent.reportError(context, str);
    }
  }

  public static void reportJsonFailed(Context context) {
    // Passes "" so the report ends right after the fixed text.
    reportJsonFailed(context, "");
  }

  public static void reportJsonFailed(Context context, String js) {
    if (context != null) {
      // The simple class name is joined to the text with no space, so a MainActivity context with
      // js "{}" gives "MainActivityJson convert failed: {}".
      MobclickAgent.reportError(context, context.getClass().getSimpleName() + "Json convert failed: " + js);
    }
  }

  /**
   * Report the failure of getting application default data
   */
  public static void reportGetAppDefaultFailed(Context context, String errorMessage) {
    // The error message follows the fixed prefix directly.
    MobclickAgent.reportError(context, "获取AppDefault失败：" + errorMessage);
  }

  public static void reportGetCategoryInfoFailed(Context context, String errorMessage) {
    MobclickAgent.reportError(context, "获取CategoryInfo失败" + errorMessage);
  }

  public static void reportDialog(Context context, String deviceId, String message) {
    // With deviceId "d1" and message "timeout", the text is "无法连接:deviceID = d1, messagetimeout";
    // no separator follows "message".
    MobclickAgent.reportError(context,
        "无法连接:" +
            "deviceID = " + deviceId +
            ", " +
            "message" + message);
  }

  /**
   * 记录页面开始并调用onResume
   */
  public static void onResume(Activity activity, String pageName) {
    // The named page is started before the activity session resumes; onPause below ends it in the
    // reverse order.
    MobclickAgent.onPageStart(pageName);
    MobclickAgent.onResume(activity);
  }
  /**
   * 记录页面结束并调用onPause
   */
  public static void onPause(Activity activity, String pageName) {
    MobclickAgent.onPageEnd(pageName);
    MobclickAgent.onPause(activity);
  }

  /**
   * 仅记录页面开始
   */
  public static void onPageStart(String pageName) {
    // Makes no activity session call, so it records only the named page.
    MobclickAgent.onPageStart(pageName);
  }

  public static void onPageEnd(String pageName) {
    // Counterpart to onPageStart; pass the same page name so the start and end match up.
    MobclickAgent.onPageEnd(pageName);
  }

}
