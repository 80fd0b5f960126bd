/*
 * Routes link strings to in-app screens by matching path fragments such as group/123, g/meow/45,
 * campaign/7, collection/9, user/abc/share and magazine/12. The fragments are tried in a fixed
 * order, so the first match wins. Group and meow targets need their JSON first: launchGroup,
 * launchMeow and handleShareMeow look it up in the shared static mWebCache, and otherwise fetch it
 * on an IO thread, cache non-empty bodies and handle them on the main thread. The onReceive and
 * share methods then parse that JSON with Gson and pick the screen, while favMeow and the bridge
 * helpers serve a web page's script bridge.
 */
package com.belvono.mono.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.User;
import com.belvono.mono.model.request.Action;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.campaign.CampaignContentActivity;
import com.belvono.mono.ui.comment.activity.MeowDetailActivity;
import com.belvono.mono.ui.comment.activity.NoticeMeowDetailActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.magazine.activity.MagazineActivity;
import com.belvono.mono.ui.share.ShareActivity;
import com.belvono.mono.ui.tabMono.activity.CollectionContentActivity;
import com.belvono.mono.ui.tabMono.activity.UserLineActivity;
import com.belvono.mono.ui.user.activity.LoginActivity;
import com.belvono.mono.vender.WebViewJavascriptBridge;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MonoUrlDispatchUtils {
    /**
     * Response bodies keyed by group id (e.g. "123") or by meow path. A link gives "g/meow/45" and
     * getMeowUrl gives "g/meow/45/", so those two forms are separate entries. Entries are never
     * removed, and writes happen only in main-thread subscriber callbacks.
     */
    public static Map<String, String> mWebCache = new HashMap<>();

    /**
     * 路由跳转
     * @param uriStr 路由地址
     * @return true 命中跳转地址,跳转成功 false 未命中
     */
    public static boolean dispatchRequestUrl(Context context, String uriStr) {
        // Checks run group, meow, campaign, collection, user, then magazine, so a link holding
        // both "group/5" and "campaign/7" opens the group. The method returns true as soon as an
        // extractor matches, even when the screen opens later after a network fetch.
        if (uriStr == null) {
            return false;
        }

        String groupId = extractGroupFromURLString(uriStr);
        if (groupId != null) {
            launchGroup(context, groupId);
            return true;
        }

        // The meow path itself, e.g. "c/meow/88", is both the cache key and the request path
        // passed to launchMeow.
        String meowId = extractMeowFromURLString(uriStr);
        if (meowId != null) {
            launchMeow(context, meowId, false);
            return true;
        }

        int campaignId = extractCampaignFromURLString(uriStr);
        if (campaignId != -1) {
            CampaignContentActivity.launchCampaignContentActivity(context, campaignId);
            return true;
        }

        int collectionId = extractCollectionFromURLString(uriStr);
        if (collectionId != -1) {
            CollectionContentActivity.launchCollectionContentActivity(context, collectionId, -1);
            return true;
        }

        // A null or empty user id falls through to the magazine check; only user_id is set on the
        // User before launch.
        String userId = extractUserParamFromUrl(uriStr);
        if (!TextUtils.isEmpty(userId)) {
            User user = new User();
            user.user_id = userId;
            UserLineActivity.launchUserLine(context, user);
            return true;
        }

        String magazineId = extractMagazineFromURLString(uriStr);
        // Example: "magazine/12?mid=34" gives magazineId "12"; with no cid the mid value supplies
        // 34. If none of cid, mid or meow_id is present, cid stays -1.
        if (magazineId != null && !TextUtils.isEmpty(magazineId)) {
            try {
                String cidStr = Uri.parse(uriStr).getQueryParameter("cid");
                if (cidStr == null) {
                    cidStr = Uri.parse(uriStr).getQueryParameter("mid");
                    if (cidStr == null) {
                        cidStr = Uri.parse(uriStr).getQueryParameter("meow_id");
                    }
                }

                int cid = -1;
                if (cidStr != null) {
                    cid = Integer.parseInt(cidStr);
                }
                // A non-numeric query value or an id too large for int throws here. The catch only
                // logs it and the method still returns true, so the caller treats the link as
                // handled.
                MagazineActivity.startMagazineActivity(ActivityUtils.getActivity(context), Integer.parseInt(magazineId), cid);
            } catch(Exception e) {
                e.printStackTrace();
            }

            return true;
        }
        return false;
    }

    /**
     * 解析url中"group","campaign","collection","user"关键字
     * @param uriStr 路由地址
     * @return true 命中跳转地址,跳转成功 false 未命中
     */
    public static boolean dispatchRecLinkUrl(Context context, String uriStr) {
        // Same order as dispatchRequestUrl but without the meow and magazine checks, so a
        // "g/meow/45" link returns false here.
        if (uriStr == null) {
            return false;
        }

        String groupId = extractGroupFromURLString(uriStr);
        if (groupId != null) {
            launchGroup(context, groupId);
            return true;
        }

        int campaignId = extractCampaignFromURLString(uriStr);
        if (campaignId != -1) {
            CampaignContentActivity.launchCampaignContentActivity(context, campaignId);
            return true;
        }

        int collectionId = extractCollectionFromURLString(uriStr);
        if (collectionId != -1) {
            CollectionContentActivity.launchCollectionContentActivity(context, collectionId, -1);
            return true;
        }

        String userId = extractUserParamFromUrl(uriStr);
        if (!TextUtils.isEmpty(userId)) {
            User user = new User();
            user.user_id = userId;
            UserLineActivity.launchUserLine(context, user);
            return true;
        }

        return false;
    }

    /**
     * 解析mono域名下的链接，跳转前先回到主界面
     * @param uriStr link url
     * @return true 命中跳转地址,跳转成功 false 未命中
     */
    public static boolean dispatchRecLinkUrlWithMain(Context context, String uriStr) {
        if (uriStr == null) {
            return false;
        }

        // Only absolute URLs whose host ends with the fixed domain suffix are routed, and relative
        // paths return false. Each branch calls MONORouter.backToAppDefaultActivity before
        // launching its target.
        if (isMonoHost(uriStr)) {
            String groupId = extractGroupFromURLString(uriStr);
            if (groupId != null) {
                MONORouter.backToAppDefaultActivity(context);
                launchGroup(context, groupId);
                return true;
            }

            String meowId = extractMeowFromURLString(uriStr);
            if (meowId != null) {
                MONORouter.backToAppDefaultActivity(context);
                launchMeow(context, meowId, false);
                return true;
            }

            int campaignId = extractCampaignFromURLString(uriStr);
            if (campaignId != -1) {
                MONORouter.backToAppDefaultActivity(context);
                CampaignContentActivity.launchCampaignContentActivity(context, campaignId);
                return true;
            }

            int collectionId = extractCollectionFromURLString(uriStr);
            if (collectionId != -1) {
                MONORouter.backToAppDefaultActivity(context);
                CollectionContentActivity.launchCollectionContentActivity(context, collectionId, -1);
                return true;
            }

            String userId = extractUserParamFromUrl(uriStr);
            if (!TextUtils.isEmpty(userId)) {
                MONORouter.backToAppDefaultActivity(context);
                User user = new User();
                user.user_id = userId;
                UserLineActivity.launchUserLine(context, user);
                return true;
            }
        }
        return false;
    }

    /**
     * 根据meow id和类型打开meow
     */
    public static void openMeowByBridge(Context context, int meowId, int meowType, boolean isWantOpenCommment) {
        // Nothing opens when getMeowUrl returns null, that is for a zero id, a zero type or a type
        // outside the three meow kinds.
        String meowUrl = getMeowUrl(meowId, meowType);
        if (!TextUtils.isEmpty(meowUrl)) {
            launchMeow(context, meowUrl, isWantOpenCommment);
        }
    }

    /**
     * Builds a relative meow path: id 45 with OBJECT_TYPE_GROUP_MEOW gives "g/meow/45/", the
     * campaign type uses "c/" and the user type "p/". A zero id or type, or any other type, yields
     * null. The fixed locale keeps %d in ASCII digits whatever the device locale is.
     */
    public static String getMeowUrl(int meowId, int meowType) {
        String meowUrl = null;
        if (meowId != 0 && meowType != 0) {
            switch (meowType) {
                case Meow.OBJECT_TYPE_CAMPAIGN_MEOW: meowUrl = "c/meow/"; break;
                case Meow.OBJECT_TYPE_GROUP_MEOW: meowUrl = "g/meow/"; break;
                case Meow.OBJECT_TYPE_USER_MEOW: meowUrl = "p/meow/"; break;
                default: return null;
            }
            meowUrl = String.format(Locale.CHINA, "%s%d/", meowUrl, meowId);
        }
        return meowUrl;
    }

    public static void launchGroup(Context context, String groupId) {
        // A cache hit calls onReceiveGroupInfo at once on the caller's thread. A miss requests the
        // group text and stores only a non-empty body; an empty body does nothing. An unreadable
        // body shows an internal-error toast, and a failed request shows a network-error toast.
        String webCacheStr = mWebCache.get(groupId);
        if (webCacheStr != null) {
            onReceiveGroupInfo(context, webCacheStr);
        } else {
            ApiClient.init().groupInfoText(groupId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(responseBody -> {
                        try {
                            String groupStr = responseBody.string();
                            if (!TextUtils.isEmpty(groupStr)) {
                                mWebCache.put(groupId, groupStr);
                                onReceiveGroupInfo(context, groupStr);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            ToastUtil.showMessage(context, "内部错误，请重试");
                        }
                    }, new ErrorHandlerProxy(throwable -> {
                        ToastUtil.showMessage(context, "网络错误,请稍后再试");
                    }));
        }

    }

    /**
     * A body that is not valid group JSON sends the user back to the app's default screen instead
     * of opening a group.
     */
    public static void onReceiveGroupInfo(Context context, String groupInfoString) {
        try {
            Group group = new Gson().fromJson(groupInfoString, Group.class);
            MONORouter.startGroupActivity(context, group, "other");
        } catch(JsonSyntaxException e) {
            MONORouter.backToAppDefaultActivity(context);
            e.printStackTrace();
        }
    }

    /**
     * Works like launchGroup, but the meow path (e.g. "g/meow/45/") is both the cache key and the
     * path given to commonGetRequest, and isOpenComment is carried through to onReceiveMeowInfo.
     */
    public static void launchMeow(Context context, String meowId, boolean isOpenComment) {
        String webCacheStr = mWebCache.get(meowId);
        if (webCacheStr != null) {
            onReceiveMeowInfo(context, webCacheStr, isOpenComment);
        } else {
            ApiClient.init().commonGetRequest(meowId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(responseBody -> {
                        try {
                            String meowJson = responseBody.string();
                            if (!TextUtils.isEmpty(meowJson)) {
                                mWebCache.put(meowId, meowJson);
                                onReceiveMeowInfo(context, meowJson, isOpenComment);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            ToastUtil.showMessage(context, "内部错误，请重试");
                        }
                    }, new ErrorHandlerProxy(throwable -> {
                        ToastUtil.showMessage(context, "网络错误,请稍后再试");
                    }));
        }
    }


    public static void handleShareMeow(Context context, int meowId, int meowType) {
        // Shares the cache key form of openMeowByBridge, since both use getMeowUrl, so a meow
        // already opened that way is shared without a second request. Ids or types that getMeowUrl
        // rejects do nothing.
        String shareMeowUrl = getMeowUrl(meowId, meowType);
        if (!TextUtils.isEmpty(shareMeowUrl)) {
            String webCacheStr = mWebCache.get(shareMeowUrl);
            if (!TextUtils.isEmpty(webCacheStr)) {
                shareMeow(context, webCacheStr);
            } else {
                ApiClient.init().commonGetRequest(shareMeowUrl)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(responseBody -> {
                            try {
                                String meowJson = responseBody.string();
                                if (!TextUtils.isEmpty(meowJson)) {
                                    mWebCache.put(shareMeowUrl, meowJson);
                                    shareMeow(context, meowJson);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                ToastUtil.showMessage(context, "内部错误，请重试");
                            }
                        }, new ErrorHandlerProxy(throwable -> {
                            ToastUtil.showMessage(context, "网络错误,请稍后再试");
                        }));
            }
        }
    }

    /** Returns null for a body that is not a meow's JSON. */
    private static Meow parseMeow(String meowJson) {
        try {
            return new Gson().fromJson(meowJson, Meow.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void shareMeow(Context context, String meowJson) {
        // A REF_MEOW is shared as its ref_campaign rather than as the meow itself; a body Gson
        // cannot parse shares nothing.
        Meow meow = parseMeow(meowJson);
        if (meow != null) {
            if (meow.meow_type == Meow.REF_MEOW) {
                ShareActivity.launchCampaign(context, meow.ref_campaign);
            } else {
                ShareActivity.launch(context, meow);
            }
        }
    }

    /**
     * 收藏
     */
    public static void favMeow(Context context, int meowId, int meowUserId, WebViewJavascriptBridge.WVJBResponseCallback callback) {
        // Anonymous users are sent to login and the callback is never called, so the page gets no
        // result for that tap.
        if (AppUserContext.sharedContext().isAnonymityUser()) {
            LoginActivity.launchLoginActivity(context);
            return;
        }

        ApiClient.init().favoriteAction(new Action(meowId, meowUserId, "like"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultCode -> {
                    if (resultCode.isSuccess()) {
                        callback.callback("{\"r\":true}");
                        ToastUtil.showMessage(context, "收藏成功");
                    } else {
                        callback.callback("{\"r\":false}");
                        ToastUtil.showMessage(context, "收藏失败，请重试");
                    }
                }, new ErrorHandlerProxy(throwable -> {
                    callback.callback("{\"r\":false}");
                    ToastUtil.showMessage(context, "收藏失败，请重试");
                }));
    }

    public static void onReceiveMeowInfo(Context context, String meowJson, boolean isOpenComment) {
        try {
            // The body is first read as a NoticeMeowDetailActivity.Result so that r == 1 can be
            // reported as a missing meow. Any error in that check is logged and ignored, and the
            // same body is then parsed as a Meow.
            NoticeMeowDetailActivity.Result meowResponseJson = new Gson().fromJson(meowJson, NoticeMeowDetailActivity.Result.class);
            if (meowResponseJson != null) {
                if (meowResponseJson.r == 1) {
                    ToastUtil.showMessage(context, "猫贴不存在");
                    return;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        Meow meow = parseMeow(meowJson);
        if (meow != null) {
            // Status "D" stops with a deleted-meow toast.
            if ("D".equals(meow.meow_status)) {
                ToastUtil.showMessage(context, "猫贴已被删除");
                return;
            }
            int type = meow.meow_type;
            // Daily, normal and picture meows, or any meow when isOpenComment is true, open the
            // comment detail screen; other types go to the web view route.
            if (isOpenComment || (type == Meow.DAILY_MEOW || type == Meow.NORMAL_MEOW || type == Meow.PICS_MEOW)) {
                MeowDetailActivity.launchMeowCommentActivity(context, meow, isOpenComment);
            } else {
                MONORouter.startWebViewDispatchByMeow(context, meow);
            }
        }
    }

    /**
     * 解析url中的collection id，规则："collection/57845"类型
     * @param value 待匹配的url
     * @return collection id,没有则为-1
     */
    public static int extractCollectionFromURLString(String value) {
        // Example: "x/collection/57845?y=1" matches "collection/57845", and the second search
        // takes its first digit run, 57845. No match gives -1. Digits past int range make
        // Integer.valueOf throw NumberFormatException to the caller.
        Pattern collectionPatern = Pattern.compile("collection/(\\d+)");
        Matcher collectionMatcher = collectionPatern.matcher(value);
        if (collectionMatcher.find()) {
            String collectionParam = collectionMatcher.group();
            Pattern idPattern = Pattern.compile("(\\d+)");
            Matcher idMatcher = idPattern.matcher(collectionParam);
            if (idMatcher.find()) {
                return Integer.valueOf(idMatcher.group());
            }
        }
        return -1;
    }

    public static String extractGroupFromURLString(String value) {
        // Same two-step search as extractCollectionFromURLString, but the digits are returned as a
        // string: "group/302" gives "302". No int parsing happens, so long ids do not throw.
        Pattern groupPatern = Pattern.compile("group/(\\d+)");
        Matcher groupMatcher = groupPatern.matcher(value);
        if (groupMatcher.find()) {
            String groupParam = groupMatcher.group();
            Pattern idPattern = Pattern.compile("(\\d+)");
            Matcher idMatcher = idPattern.matcher(groupParam);
            if (idMatcher.find()) {
                return idMatcher.group();
            }
        }
        return null;
    }

    public static int extractCampaignFromURLString(String value) {
        // "campaign/7" gives 7 and no match gives -1; an id beyond int range throws
        // NumberFormatException.
        Pattern groupPatern = Pattern.compile("campaign/(\\d+)");
        Matcher groupMatcher = groupPatern.matcher(value);
        if (groupMatcher.find()) {
            String groupParam = groupMatcher.group();
            Pattern idPattern = Pattern.compile("(\\d+)");
            Matcher idMatcher = idPattern.matcher(groupParam);
            if (idMatcher.find()) {
                return Integer.valueOf(idMatcher.group());
            }
        }
        return -1;
    }

    /**
     * 匹配"g/meow/123"类型的meow地址，g/c/p为类型
     *
     * @param value 待匹配的url
     * @return 匹配到的meow地址片段,没有则为null
     */
    public static String extractMeowFromURLString(String value) {
        Pattern meowPatern = Pattern.compile("[gcp]/meow/(\\d+)");
        Matcher groupMatcher = meowPatern.matcher(value);
        if (groupMatcher.find()) {
            return groupMatcher.group();
        }
        return null;
    }

    public static String extractMagazineFromURLString(String value) {
        // Returns the digits as a string, so "magazine/12" gives "12"; dispatchRequestUrl parses
        // it to int later inside its try block.
        Pattern magazinePatern = Pattern.compile("magazine/(\\d+)");
        Matcher magazineMatcher = magazinePatern.matcher(value);
        if (magazineMatcher.find()) {
            String meowParam = magazineMatcher.group();
            Pattern idPattern = Pattern.compile("(\\d+)");
            Matcher idMatcher = idPattern.matcher(meowParam);
            if (idMatcher.find()) {
                return idMatcher.group();
            }
        }
        return null;
    }

    /**
     * 解析通知信息中的"value"关键字，规则："x/123456",前面为subject类型，后面为subjectID
     *
     * @param value Mnotice中的value值
     * @return ["g", "123456"]
     */
    public static String[] extractMeowIDFromNoticeValue(String value) {
        // Takes the first type letter followed by a slash and digits: "g/123456" gives
        // ["g","123456"]. With no match both elements are empty strings, never null.
        Pattern commentPatern = Pattern.compile("([gcp])/(\\d+)");
        Matcher commentMatcher = commentPatern.matcher(value);
        String commentType = "";
        String commentID = "";
        if (commentMatcher.find()) {
            commentType = commentMatcher.group(1);
            commentID = commentMatcher.group(2);
        }

        return new String[]{commentType, commentID};
    }

    /**
     * 解析url中的meow地址，规则："g/meow/123/",前面为g(组贴,或别的字母),后面为id
     *
     * @param value 待匹配的url
     * @return ["g", "123456"]
     */
    public static String[] extractMeowParamFromUrl(String value) {
        // "p/meow/77/" gives ["p","77"]; with no match both elements are empty strings.
        Pattern commentPatern = Pattern.compile("([gcp])/meow/(\\d+)");
        Matcher commentMatcher = commentPatern.matcher(value);
        String commentType = "";
        String commentID = "";
        if (commentMatcher.find()) {
            commentType = commentMatcher.group(1);
            commentID = commentMatcher.group(2);
        }

        return new String[]{commentType, commentID};
    }

    public static String extractUserParamFromUrl(String value) {
        // \w+ accepts letters, digits and underscore. "user/ab_1/share" splits on "/" into
        // ["user","ab_1","share"], and index 1, "ab_1", is returned. No match gives null.
        Pattern commentPatern = Pattern.compile("user/(\\w+)/share");
        Matcher commentMatcher = commentPatern.matcher(value);
        if (commentMatcher.find()) {
            String userParam = commentMatcher.group();
            if (!TextUtils.isEmpty(userParam)) {
                String[] params = userParam.split("/");
                if (params.length >= 2) {
                    return params[1];
                }
            }
        }
        return null;
    }

    public static boolean isMonoHost(String uriStr) {
        String host;
        // A string without a scheme, such as "g/meow/1", makes new URL throw, and that returns
        // false. Otherwise the result is true only when the host ends with the fixed suffix.
        try {
            URL url = new URL(uriStr);
            host = url.getHost();
            return host.endsWith("belvono.com");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
