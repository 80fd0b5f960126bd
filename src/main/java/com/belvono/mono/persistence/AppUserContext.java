/*
 * Holds app-wide session state in one private SharedPreferences file: the signed-in or anonymous
 * user, the server's AppDefault and CategoryInfo settings, a downloaded web script, a chat token
 * and two timestamps. createSharedContext builds the single instance and loads the user,
 * AppDefault and category info into fields; reads of those come from memory, while the other
 * values are read from preferences on each call. registerDevice drops the current user, registers
 * the device through the API and saves the user it returns, retrying once and then offering a
 * retry dialog. loadAppDefaultJsonWhenAppLaunching seeds AppDefault from a bundled asset when none
 * is stored, then refreshes it, the category info and the script from the network.
 */
package com.belvono.mono.persistence;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.model.AppDefault;
import com.belvono.mono.model.CategoryInfo;
import com.belvono.mono.model.User;
import com.belvono.mono.model.request.DeviceSignature;
import com.belvono.mono.ui.common.DeviceInfo;
import com.belvono.mono.ui.common.vender.PushHelper;
import com.belvono.mono.util.Encrypt;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.LogUtil;
import com.belvono.mono.util.StringUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AppUserContext {
    private static final String APPDEFAULT_INFO_KEY =
            "appdefault_info";
    private static final String CATEGORY_INFO_KEY = "categroy_info";
    private static final String APP_WEB_JS_V1 = "app_js_info";
    private static final String APP_WEB_JS_V2 = "app_js_info_v2";

    private static final String USER_FOLLOW_FEED_REFRESH_TIME = "user_follow_feed_refresh_time";
    private static final String UPDATE_NOTICE_TIME = "update_notice_time";

    private Context mApplicationContext;
    private User mUser;

    /**
     * Called when device registration has produced and saved a user.
     */
    public interface OnDeviceRegisterListener {
        void deviceRegisterFinished();
    }

    /**
     * The attempt number at which a failed registration stops retrying on its own and shows the
     * retry dialog. With 2, a first failure leads to exactly one more attempt.
     */
    private static final int MAX_REGISTER_DEVICE_RETRY = 2;

    private OnDeviceRegisterListener mRegisterLister;
    /**
     * True while a registration request is in flight. It keeps registerDevice and retries from
     * starting a second request, and it is reset before the result is handled so that a retry can
     * start.
     */
    private boolean isRequesting;
    private AppDefault mAppDefault;
    private CategoryInfo mCategoryInfo;

    private static final String USER_PREFERENCE_NAME = "com.belvono.user_context";
    private static final String IMTOKEN_INFO_KEY = "imtoken_info";
    private static final String USER_INFO_KEY = "user_info";

    private static AppUserContext sharedInstance;

    private AppUserContext() {
    }

    /**
     * Only the first call stores the context and loads the user, AppDefault and category info;
     * later calls return the same instance and ignore the context they pass.
     */
    public static AppUserContext createSharedContext(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new AppUserContext();
            sharedInstance.mApplicationContext = context;
            sharedInstance.loadUser();
            sharedInstance.loadAppDefault();
            sharedInstance.loadCategoryInfo();
        }
        return sharedInstance;
    }

    public static AppUserContext sharedContext() {
        return sharedInstance;
    }

    public User user() {
        return mUser;
    }

    /**
     * Subscribers to UserEvent on the default EventBus hear of the user after it is stored. The
     * event carries the held user, which is null when null is saved.
     */
    public void saveUser(User user) {
        saveUserWithOutLoginState(user);
        EventBus.getDefault().post(new UserEvent(mUser));
    }

    /**
     * Stores the user without posting a UserEvent. Saving null also removes the chat token, so
     * Token() returns null until getRongIMToken stores a new one.
     */
    public void saveUserWithOutLoginState(User user) {
        mUser = user;
        // The services carry the token they were built with; the next call builds them with this user's.
        ApiClient.resetApiClient();
        SharedPreferences preferences =
                mApplicationContext.getSharedPreferences(USER_PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (mUser == null) {
            preferences.edit().remove(USER_INFO_KEY).remove(IMTOKEN_INFO_KEY).apply();
        } else {
            String userJson = new Gson().toJson(user);
            preferences.edit().putString(USER_INFO_KEY, userJson).apply();

            if (!isAnonymityUser()) {
                if (TextUtils.isEmpty(mUser.user_id)) {
                    // 缺少 user_id 时暂不处理
                }
            }
        }
    }

    /**
     * Requires a held user. It copies the editable profile fields onto that user, keeping the old
     * avatar when the new one is null while copying the other fields even when they are null, then
     * saves and posts a UserEvent.
     */
    public void updateEditUserInfo(User user) {
        mUser.name = user.name;

        if (user.avatar_url != null) {
            mUser.avatar_url = user.avatar_url;
        }

        mUser.gender = user.gender;
        mUser.horoscope = user.horoscope;
        mUser.coordinate = user.coordinate;
        mUser.self_description = user.self_description;

        this.saveUser(mUser);
    }

    /**
     * Copies only the account-binding fields and saves without posting a UserEvent.
     */
    public void updateUserSocialRelationship(User user) {
        mUser.phone_bound = user.phone_bound;
        mUser.phone_number = user.phone_number;
        mUser.qq_bound = user.qq_bound;
        mUser.weibo_bound = user.weibo_bound;
        mUser.wechat_bound = user.wechat_bound;
        this.saveUserWithOutLoginState(mUser);
    }

    /**
     * A missing user counts as anonymous, so this returns true before registration has finished.
     */
    public boolean isAnonymityUser() {
        if (mUser == null || mUser.is_anonymous) {
            return true;
        }
        return false;
    }

    private void loadUser() {
        SharedPreferences preferences =
                mApplicationContext.getSharedPreferences(USER_PREFERENCE_NAME, Context.MODE_PRIVATE);
        String userJson = preferences.getString(USER_INFO_KEY, null);

        if (userJson != null && userJson.length() > 0) {
            Gson gson = new Gson();
            mUser = gson.fromJson(userJson, User.class);
            if (!isAnonymityUser()) {
                if (TextUtils.isEmpty(mUser.user_id)) {
                    // 缺少 user_id 时暂不处理
                }
            }
        }
    }

    /**
     * The chat service token kept for the signed-in user, or null before one was fetched.
     */
    public String Token() {
        SharedPreferences preferences =
                mApplicationContext.getSharedPreferences(USER_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return preferences.getString(IMTOKEN_INFO_KEY, null);
    }

    /**
     * Fetches the chat service token of the signed-in user (a new one when refresh is true) and
     * keeps it for Token(). Nothing is asked for an anonymous user.
     */
    public void getRongIMToken(boolean refresh) {
        if (isAnonymityUser()) {
            return;
        }
        ApiClient.init().refreshRongIMToken(refresh ? "im/token/?refresh=1" : "im/token/")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(imToken -> {
                    // An empty or missing token leaves the stored one in place; a failed request
                    // is only logged.
                    if (imToken != null && !TextUtils.isEmpty(imToken.token)) {
                        mApplicationContext.getSharedPreferences(USER_PREFERENCE_NAME, Context.MODE_PRIVATE)
                                .edit().putString(IMTOKEN_INFO_KEY, imToken.token).apply();
                    }
                }, new ErrorHandlerProxy(throwable -> LogUtil.d("AppUserContext", "im token failed")));
    }

    public void registerDevice(OnDeviceRegisterListener listener, Activity activity) {
        // A registration already running keeps the listener of the caller that started it.
        if (isRequesting) {
            return;
        }
        // The listener is kept until a registration succeeds, when registerDeviceRequestFinished
        // calls it once and clears it. A failure that ends in the dialog keeps it for the dialog's
        // retry.
        mRegisterLister = listener;
        retryRegisterDevice(1, activity);
    }

    /**
     * retryCount is the number of this attempt and starts at 1.
     */
    private void retryRegisterDevice(final int retryCount, final Activity activity) {

        // 请求进行中时忽略重复调用
        if (isRequesting) {
            return;
        }
        isRequesting = true;

        try {
            // Clearing the user first removes the stored user and chat token, so the request goes
            // out through initWithoutUser and user() returns null until a registration succeeds.
            saveUserWithOutLoginState(null);
            ApiClient.resetApiClient();
            // 重新注册设备时，停止推送，在登录成功后再调用
            PushHelper.getHelper().stopPush(activity);

            final String deviceIdentifier = DeviceInfo.getDeviceId(mApplicationContext);

            // The device id is sent both in plain form and, encrypted, as the signature.
            String encryptedDeviceId = Encrypt.encryptStringForMONO(deviceIdentifier);
            ApiClient.initWithoutUser().registerDevice(
                    deviceIdentifier, new DeviceSignature(encryptedDeviceId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            responseBody -> {
                                // The flag is cleared before the result is handed on. Otherwise
                                // the failure path's call to retryRegisterDevice would return at
                                // once while isRequesting was still true.
                                isRequesting = false;
                                try {
                                    registerDeviceRequestFinished(true, responseBody.string(), retryCount, activity);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // A body that cannot be read is reported and then handled as a
                                    // failed attempt.
                                    EventLogging.reportDialog(mApplicationContext, deviceIdentifier, "responseBody.string()失败");
                                    registerDeviceRequestFinished(false, "", retryCount, activity);
                                }
                            }, throwable -> {
                                isRequesting = false;
                                registerDeviceRequestFinished(false, "", retryCount, activity);
                                String errorMessage = throwable.getMessage();
                                EventLogging.reportDialog(mApplicationContext, deviceIdentifier, errorMessage == null ? "未知错误" : errorMessage);
                            });
        } catch (Exception e) {
            e.printStackTrace();
            // Anything thrown while the request is being set up only resets the flag: no retry or
            // dialog follows and the listener is not called.
            isRequesting = false;
        }
    }

    /**
     * On success it parses the body as a User, saves it (posting a UserEvent), starts push and
     * notifies the listener; any exception on that path, such as unparseable JSON, turns the
     * attempt into a failure. Example: attempt 1 fails, so attempt 2 runs; attempt 2 fails,
     * retryCount equals MAX_REGISTER_DEVICE_RETRY, and a non-cancelable dialog appears whose
     * button starts again at attempt 1.
     */
    private void registerDeviceRequestFinished(boolean success, String responseBody, int retryCount, final Activity activity) {
        if (success) {
            try {
                User user = new Gson().fromJson(responseBody, User.class);
                sharedContext().saveUser(user);
                PushHelper.getHelper().initMiPush(MONOApplication.getInstance());

                if (mRegisterLister != null) {
                    mRegisterLister.deviceRegisterFinished();
                    mRegisterLister = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                String errorMessage = e.getMessage();
                EventLogging.reportJsonFailed(mApplicationContext, errorMessage == null ? "registerDeviceRequestFinished" : errorMessage);
                success = false;
            }
        }
        if (!success) {
            if (MAX_REGISTER_DEVICE_RETRY == retryCount) {
                // Without an activity no dialog is shown, so registration simply stops after the
                // last attempt.
                if (activity != null) {
                    try {
                        new AlertDialog.Builder(activity)
                                .setMessage("不能连接到MONO，请检查网络是否正常")
                                .setCancelable(false)
                                .setPositiveButton(R.string.retry, (dialog, which) -> retryRegisterDevice(1, activity)).show();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            } else {
                retryRegisterDevice(retryCount + 1, activity);
            }
        }
    }

    public AppDefault appDefault() {
        return mAppDefault;
    }

    /**
     * Missing or empty JSON leaves mAppDefault null, which loadAppDefaultJsonWhenAppLaunching
     * treats as the signal to read the bundled defaults.
     */
    private void loadAppDefault() {
        SharedPreferences preferences =
                mApplicationContext.getSharedPreferences(USER_PREFERENCE_NAME, Context.MODE_PRIVATE);
        String appdefaultJson = preferences.getString(APPDEFAULT_INFO_KEY, null);

        if (appdefaultJson != null && appdefaultJson.length() > 0) {
            Gson gson = new Gson();
            mAppDefault = gson.fromJson(appdefaultJson, AppDefault.class);
        }
    }

    public CategoryInfo categoryInfo() {
        return mCategoryInfo;
    }

    private void loadCategoryInfo() {
        SharedPreferences preferences =
                mApplicationContext.getSharedPreferences(USER_PREFERENCE_NAME, Context.MODE_PRIVATE);
        String categoryJson = preferences.getString(CATEGORY_INFO_KEY, null);

        if (categoryJson != null && categoryJson.length() > 0) {
            Gson gson = new Gson();
            mCategoryInfo = gson.fromJson(categoryJson, CategoryInfo.class);
        }
    }

    /**
     * Starts two independent requests and an HTTP DNS refresh; neither result waits for the other.
     */
    private void loadHttpTabCategoryList() {
        ApiClient.init()
                .appDefault()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appDefault -> {
                    // A new AppDefault is saved at once only when it has no script or carries the
                    // same script hash as the one held. Otherwise downLoadJsFile saves it after
                    // the download, so the stored hash changes only together with the stored
                    // script.
                    if (appDefault != null
                            && !TextUtils.isEmpty(appDefault.app_script_url)
                            && !TextUtils.isEmpty(appDefault.app_script_hash)
                            && !appDefault.app_script_hash.equals(mAppDefault.app_script_hash)) {
                        // Js 有且不一样才下载
                        downLoadJsFile(appDefault);
                    } else {
                        // app default 另存一份
                        sharedContext().saveAppDefault(appDefault);
                    }
                }, new ErrorHandlerProxy(throwable -> {
                    LogUtil.e("loadAppDefault", "failed");
                }));

        ApiClient.init()
                .categoryInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> {
                    sharedContext().saveCategoryInfo(info);
                }, new ErrorHandlerProxy(throwable -> {
                    LogUtil.e("loadDomainCategory", "failed");
                }));

        ApiClient.updateHttpDnsIpAddressCache();
    }

    /**
     * Runs on its own thread. The body is decoded with the platform default charset by
     * os.toString() before it is hashed.
     */
    private void downLoadJsFile(AppDefault appDefault) {
        final String app_web_js_version = appDefault.app_script_url.trim();
        final String app_script_hash = appDefault.app_script_hash;
        new Thread(() -> {
            String sourceAppJs;
            try {
                URL url = new URL(app_web_js_version);
                InputStream is = url.openStream();
                byte[] bs = new byte[1024];
                int len;
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                try {
                    while ((len = is.read(bs)) > 0) {
                        os.write(bs, 0, len);
                    }
                } finally {
                    is.close();
                }

                sourceAppJs = os.toString();
                String md5 = StringUtils.md5(sourceAppJs);
                // A matching MD5, compared without regard to case, stores the script. A mismatch
                // clears the script and saves AppDefault with a null hash, so the next
                // loadHttpTabCategoryList sees a different hash and downloads again.
                if (md5.equalsIgnoreCase(app_script_hash)) {
                    sharedContext().saveAppJs(sourceAppJs);
                } else {
                    sharedContext().saveAppJs(null);
                    appDefault.app_script_hash = null;
                }

                // app default 另存一份
                sharedContext().saveAppDefault(appDefault);
            } catch (Throwable e) {
                // Any failure, such as a network error, skips saveAppDefault, so the old
                // AppDefault and its hash stay and the download is tried again on the next
                // refresh.
                e.printStackTrace();
            }
        }).start();
    }

    public void loadAppDefaultJsonWhenAppLaunching() {
        // 当 AppDefault 为空时，则进行 AppDefault JSON 文件加载
        if (mAppDefault == null) {
            try {
                // Lines are joined without their line breaks, which JSON parsing does not need.
                // The parsed defaults are then saved the same way as a server response.
                StringBuilder buf = new StringBuilder();
                BufferedReader in
                        = new BufferedReader(new InputStreamReader(mApplicationContext.getAssets().open("default_app_conf.json")));
                String line;
                try {
                    while ((line = in.readLine()) != null) {
                        buf.append(line);
                    }
                } finally {
                    in.close();
                }
                Gson gson = new Gson();
                AppDefault appDefault = gson.fromJson(buf.toString(), AppDefault.class);
                sharedContext().saveAppDefault(appDefault);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The network refresh runs whether or not the asset was read.
        loadHttpTabCategoryList();
    }

    public void saveAppDefault(AppDefault appDefault) {
        mAppDefault = appDefault;
        SharedPreferences preferences =
                mApplicationContext.getSharedPreferences(USER_PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (mAppDefault == null) {
            preferences.edit().remove(APPDEFAULT_INFO_KEY).apply();
        } else {
            String appDefaultJson = new Gson().toJson(appDefault);
            preferences.edit().putString(APPDEFAULT_INFO_KEY, appDefaultJson).apply();
        }
    }

    public void saveCategoryInfo(CategoryInfo categoryInfo) {
        mCategoryInfo = categoryInfo;
        SharedPreferences preferences =
                mApplicationContext.getSharedPreferences(USER_PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (mCategoryInfo == null) {
            preferences.edit().remove(CATEGORY_INFO_KEY).apply();
        } else {
            String categoryInfoJson = new Gson().toJson(categoryInfo);
            preferences.edit().putString(CATEGORY_INFO_KEY, categoryInfoJson).apply();
        }
    }

    public void saveAppJs(String js) {
        SharedPreferences preferences =
                mApplicationContext.getSharedPreferences(USER_PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Every save also drops the older V1 key; loadAppJs reads only the V2 entry.
        editor.remove(APP_WEB_JS_V1);
        // 为空，清除本地的 js 文件
        if (js == null) {
            editor.remove(APP_WEB_JS_V2).apply();
        } else {
            editor.putString(APP_WEB_JS_V2, js).apply();
        }
    }

    /**
     * Never returns null: a missing or empty script comes back as an empty string.
     */
    public String loadAppJs() {
        SharedPreferences preferences =
                mApplicationContext.getSharedPreferences(USER_PREFERENCE_NAME, Context.MODE_PRIVATE);
        String js = preferences.getString(APP_WEB_JS_V2, null);
        if (js == null || js.length() <= 0) {
            js = "";
        }
        return js;
    }

    public void saveGroupRefreshTime(long currentTime) {
        SharedPreferences preferences =
                mApplicationContext.getSharedPreferences(USER_PREFERENCE_NAME, Context.MODE_PRIVATE);
        preferences
                .edit()
                .putLong(USER_FOLLOW_FEED_REFRESH_TIME, currentTime)
                .apply();
    }

    /**
     * Returns 0 when no time has been saved; getUpdateNoticeTime behaves the same way.
     */
    public long getGroupRefreshTime() {
        SharedPreferences preferences =
                mApplicationContext.getSharedPreferences(USER_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return preferences.getLong(USER_FOLLOW_FEED_REFRESH_TIME, 0);
    }

    public void saveUpdateNoticeTime(long currentTime) {
        SharedPreferences preferences =
                mApplicationContext.getSharedPreferences(USER_PREFERENCE_NAME, Context.MODE_PRIVATE);
        preferences
                .edit()
                .putLong(UPDATE_NOTICE_TIME, currentTime)
                .apply();
    }

    public long getUpdateNoticeTime() {
        SharedPreferences preferences =
                mApplicationContext.getSharedPreferences(USER_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return preferences.getLong(UPDATE_NOTICE_TIME, 0);
    }

    /**
     * Posted by saveUser on the default EventBus; getUser returns null when the user was cleared.
     */
    public static class UserEvent {
        private User user;

        public UserEvent(User user) {
            this.user = user;
        }

        public User getUser() {
            return user;
        }
    }
}
