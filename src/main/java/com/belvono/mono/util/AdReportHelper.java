/*
 * Reports ad impressions and clicks to three places: a local EventLogging event, a stat event
 * posted through ApiClient, and a GET request to the ad's third-party monitor URL. The two report
 * methods map adType to event names, then both use statsEventParams and
 * reportToThirdPartyMonitorURL. All network work runs on the IO scheduler, with results logged on
 * the main thread. Failures are only logged or reported and never reach the caller.
 */
package com.belvono.mono.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.User;
import com.belvono.mono.model.request.StatEvent;
import com.belvono.mono.model.request.StatEventItem;
import com.belvono.mono.persistence.AppUserContext;

import java.io.IOException;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 广告上报助手
 */
public class AdReportHelper {

    private static final String TAG = AdReportHelper.class.getSimpleName();

    private Context mContext;

    /**
     * Built lazily by the first third-party report and reused by every later report from this
     * helper.
     */
    private OkHttpClient mOkHttpClient;

    public AdReportHelper(Context context) {
        mContext = context;
    }

    // ad view tracker reporter; adType 1 = splash, 2 = rec feed video
    public void reportADPVEvent(String monitorUrl, int adType) {
        // An empty monitor URL skips every report, including the analytics and stat events, not
        // only the third-party request.
        if (TextUtils.isEmpty(monitorUrl)) {
            return;
        }

        String statsEvent = null;
        String logEvent = null;
        // adType 2 maps to the feed video names and 1 to the splash names. Any other value sends
        // neither event but still requests the monitor URL.
        if (adType == 2) {
            statsEvent = "rec_feed_video_ad_view";
            logEvent = "video_ad_exposure";
        } else if (adType == 1) {
            statsEvent = "splash_view";
            logEvent = "splash_ad_exposure";
        }

        if (logEvent != null) {
            EventLogging.onEvent(mContext, logEvent, "");
        }

        if (statsEvent != null) {
            ApiClient.init().statEvent(statsEventParams(statsEvent))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultCode -> LogUtil.i(TAG, "reportADPVEvent did succeed"),
                    new ErrorHandlerProxy(throwable -> LogUtil.i(TAG, "reportADPVEvent did fail")));
        }

        reportToThirdPartyMonitorURL(monitorUrl);
    }

    // ad click tracker reporter; adType 1 = splash, 2 = rec feed video
    public void reportADClickEvent(String monitorUrl, int adType) {
        // Same early exit as the view report: with no URL, no event of any kind is sent.
        if (TextUtils.isEmpty(monitorUrl)) {
            return;
        }

        String statsEvent = null;
        String logEvent = null;
        if (adType == 2) {
            statsEvent = "rec_feed_video_ad_click";
            logEvent = "video_ad_click";
        } else if (adType == 1) {
            statsEvent = "splash_click";
            logEvent = "splash_ad_click";
        }

        if (logEvent != null) {
            EventLogging.onEvent(mContext, logEvent, "");
        }

        if (statsEvent != null) {
            ApiClient.init().statEvent(statsEventParams(statsEvent))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultCode -> LogUtil.i(TAG, "reportADClickEvent did succeed"),
                            new ErrorHandlerProxy(throwable -> LogUtil.i(TAG, "reportADClickEvent did fail")));
        }

        reportToThirdPartyMonitorURL(monitorUrl);
    }

    /**
     * Builds the stat payload from the device id. It sends the id in lowercase, the lowercase MD5
     * of the id as read, and the platform tag "android".
     */
    public StatEvent statsEventParams(String statEventName) {
        TelephonyManager telephonyManager = (TelephonyManager)
                mContext.getSystemService(Context.TELEPHONY_SERVICE);

        String deviceId = telephonyManager.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            // When no device id is available, a new random UUID is used, so each such call reports
            // a different id.
            deviceId = UUID.randomUUID().toString();
        }

        return new StatEvent(statEventName, new StatEventItem(deviceId.toLowerCase(),
                StringUtils.md5UpperCase(deviceId).toLowerCase(), "android"));
    }

    public void reportToThirdPartyMonitorURL(String urlString) {
        if (TextUtils.isEmpty(urlString)) {
            return;
        }

        // DeviceHelper rewrites the URL before use, and the rewritten form is also the one quoted
        // in failure reports.
        final String updatedURLString = DeviceHelper.updateAdReportUrl(mContext, urlString);

        // The client is built once per helper. The UA is captured at build time; the user is read
        // on each request, so a later login or logout reaches the interceptor.
        if (mOkHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            String ua = ApiClient.getMonoUA();

            mOkHttpClient = builder
                    .addInterceptor(chain -> {
                Request originalRequest = chain.request();
                final User user = AppUserContext.sharedContext().user();
                // Only requests to Mono hosts get the UA and authorization headers; requests to
                // other hosts go out exactly as built.
                if (MonoUrlDispatchUtils.isMonoHost(originalRequest.url().toString())) {
                    Request.Builder authorizedRequest = originalRequest.newBuilder()
                            .header("MONO-USER-AGENT", ua)
                            .header("User-Agent", ua);

                    // With no user or no token, the authorization header is removed, so a
                    // logged-out request carries none.
                    if (user != null && user.access_token != null) {
                        authorizedRequest.header("HTTP-AUTHORIZATION", user.access_token);
                    } else {
                        authorizedRequest.removeHeader("HTTP-AUTHORIZATION");
                    }

                    return chain.proceed(authorizedRequest.build());
                } else {
                    return chain.proceed(originalRequest);
                }
            }).build();
        }

        // Wraps the blocking execute call in an Observable so that it runs on the IO scheduler.
        Observable.create(new Observable.OnSubscribe<Response>() {
                    @Override
                    public void call(Subscriber<? super Response> subscriber) {
                        try {
                            Request request = new Request.Builder()
                                    .url(updatedURLString)
                                    .build();

                            Response response = mOkHttpClient.newCall(request).execute();
                            // The body is closed before the status check, so it is released on
                            // both paths; its content is never read.
                            response.body().close();
                            // A status outside 2xx becomes an error with the message "error",
                            // which goes to the error report below.
                            if (!response.isSuccessful()) {
                                subscriber.onError(new Exception("error"));
                                return;
                            }
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                        } catch (IOException e) {
                            e.printStackTrace();
                            subscriber.onError(e);
                        }
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> LogUtil.i(TAG, "reportToThirdPartyMonitorURL did succeed"), throwable -> {
                    LogUtil.i(TAG, "reportToThirdPartyMonitorURL did fail");
                    String errorMsg = throwable.getMessage();
                    // The report quotes the rewritten URL and the throwable's message.
                    EventLogging.reportError(mContext, String.format("Ad report error，url: %s error:%s", updatedURLString, errorMsg));
                });
    }

}
