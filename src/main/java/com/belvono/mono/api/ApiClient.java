/*
 * Builds and holds the app's HTTP clients for the mono API: Retrofit services over OkHttp for v3
 * (MonoService) and v4 (MagazineService), plus a loopj AsyncHttpClient singleton for callers that
 * pass relative paths and response handlers. All three request paths stamp the same MONO user
 * agent and HOST header, and add an HTTP-AUTHORIZATION header when a user token is present. The
 * Retrofit services are cached in static fields: init() builds them lazily from the stored user's
 * token, and resetApiClient() drops them so the next init() picks up the token stored then. Host
 * names resolve through HttpDns, and two background lookups record whether the host maps to
 * MONO_IP and which IP the HTTP DNS resolver returned; replaceHostToIpIfNeeded uses both to
 * rewrite URLs.
 */
package com.belvono.mono.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.model.User;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.FileUtil;
import com.belvono.mono.util.MonoUrlDispatchUtils;
import com.belvono.mono.util.NetUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.schedulers.Schedulers;

public class ApiClient {
    public static final String TAG = ApiClient.class.getName();
    private static final String MONO_HOST = "mono.example";
    private static final String MONO_IP = "203.0.113.10";
    private static final boolean isAlphaDebug = false;
    /**
     * isAlphaDebug is a constant false, so both base URLs resolve to the https host unless the
     * setting mono.api.root names another root. The v3 and v4 URLs differ only in the version
     * segment.
     */
    private static final String API_ROOT = System.getProperty("mono.api.root", isAlphaDebug ? "http://static.mono.example:9480" : "https://mono.example");
    private static final String API_BASE_URL = API_ROOT + "/api/v3/";

    private static final String API_BASE_URL_V4 = API_ROOT + "/api/v4/";

    /**
     * Built once when the class loads, so the channel id and device model are read only then; the
     * same string goes out as both MONO-USER-AGENT and User-Agent from legacyHeaders,
     * MonoInterceptor and getMonoHeaders.
     */
    private static String clientMonoUserAgent = String.format("api-client/2.0.0 %s/%s Android/%s %s channel/%s",
            "com.belvono.mono", "4.0.4", Build.VERSION.RELEASE, Build.MODEL, MONOApplication.getChannelId());

    /**
     * Cached v3 service; null until init() or initWithUser() runs, and null again after
     * resetApiClient().
     */
    private static MonoService mMonoService;

    /**
     * Cached v4 service, always built in the same initWithUser call as mMonoService and on the
     * same OkHttp client, so both share the token, cookie jar and response cache.
     */
    private static MagazineService mMagazineService;

    /**
     * Last IP stored by updateHttpDnsIpAddressCache; null until that lookup succeeds, and once set
     * it is preferred by replaceHostToIpIfNeeded over the server_address from app defaults.
     */
    private static String httpDnsCacheIpAddress;

    /**
     * Kept across initWithUser calls so one Cache object is reused while FileUtil returns the same
     * directory; a new one is made only when the directory changes.
     */
    private static Cache mResponseCache;

    private static ApiClient sharedClient;

    /**
     * The loopj client of the older screens. Paths are relative to the v3 root, and each request
     * carries the headers MonoInterceptor sends, with the token of the user stored at that time.
     */
    private final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized ApiClient sharedClient() {
        if (sharedClient == null) {
            sharedClient = new ApiClient();
        }
        return sharedClient;
    }

    public RequestHandle get(String path, RequestParams params, ResponseHandlerInterface handler) {
        return asyncHttpClient.get(null, API_ROOT + "/api/v3" + path, legacyHeaders(), params, handler);
    }

    public RequestHandle postJSON(String path, JSONObject json, ResponseHandlerInterface handler) {
        // json must be non-null; its toString() becomes the request body, sent as
        // application/json.
        StringEntity entity = new StringEntity(json.toString(), ContentType.APPLICATION_JSON);
        return asyncHttpClient.post(null, API_ROOT + "/api/v3" + path, legacyHeaders(), entity, "application/json", handler);
    }

    public RequestHandle postForm(String path, RequestParams params, ResponseHandlerInterface handler) {
        // Params are sent as a URL-encoded form body, with the same path rule as get().
        return asyncHttpClient.post(null, API_ROOT + "/api/v3" + path, legacyHeaders(), params, "application/x-www-form-urlencoded", handler);
    }

    public RequestHandle delete(String path, RequestParams params, ResponseHandlerInterface handler) {
        return asyncHttpClient.delete(null, API_ROOT + "/api/v3" + path, legacyHeaders(), params, handler);
    }

    /**
     * Cancels the requests still running on this client. Their handlers are not called.
     */
    public void destroy() {
        asyncHttpClient.cancelAllRequests(true);
    }

    /**
     * Reads the stored user on every call: with no user context, no user or an empty token it
     * returns the three base headers, otherwise the same three plus HTTP-AUTHORIZATION carrying
     * the raw token.
     */
    private static Header[] legacyHeaders() {
        User user = AppUserContext.sharedContext() != null ? AppUserContext.sharedContext().user() : null;
        if (user == null || TextUtils.isEmpty(user.access_token)) {
            return new Header[]{new BasicHeader("MONO-USER-AGENT", clientMonoUserAgent),
                    new BasicHeader("User-Agent", clientMonoUserAgent), new BasicHeader("HOST", MONO_HOST)};
        }
        return new Header[]{new BasicHeader("MONO-USER-AGENT", clientMonoUserAgent),
                new BasicHeader("User-Agent", clientMonoUserAgent), new BasicHeader("HOST", MONO_HOST),
                new BasicHeader("HTTP-AUTHORIZATION", user.access_token)};
    }

    /**
     * Builds only while mMonoService is null, taking the token of the stored user; with no context
     * or no user the token stays null and the interceptor sends no authorization header. Once
     * built, the service keeps that token, so a token change only takes effect after
     * resetApiClient().
     */
    public static MonoService init() {
        if (mMonoService == null) {
            AppUserContext appUserContext = AppUserContext.sharedContext();
            String access_token = null;
            if (appUserContext != null) {
                User user = appUserContext.user();
                if (user != null) {
                    access_token = user.access_token;
                }
            }
            initWithUser(access_token);
        }
        return mMonoService;
    }

    /**
     * Both services are built together in initWithUser, so calling init() here fills this field as
     * well.
     */
    public static MagazineService getMagazineService() {
        if (mMagazineService == null) {
            init();
        }

        return mMagazineService;
    }

    /**
     * Returns a fresh, uncached v3 service with no token, cookie jar or response cache; it does
     * not touch mMonoService, so the shared authenticated service is left as it was.
     */
    public static MonoService initWithoutUser() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new MonoInterceptor(null))
                .dns(new HttpDns())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(API_BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        return retrofit.create(MonoService.class);
    }

    /**
     * Replaces both cached services with ones bound to the given token; a null or empty token
     * makes requests go out without HTTP-AUTHORIZATION.
     */
    public static void initWithUser(String access_token) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        // Cookies persist in the application's shared preferences, so they survive restarts and
        // carry over to clients built by later calls.
        PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(MONOApplication.getInstance()));

        // cache
        File cacheFile = new File(FileUtil.getAvailableCacheDir(), "response");
        // Cache size is 1024 * 1024 * 10 = 10,485,760 bytes (10 MiB), kept in a "response" folder
        // inside FileUtil's cache directory.
        if (mResponseCache == null || !mResponseCache.directory().equals(cacheFile)) {
            mResponseCache = new Cache(cacheFile, 1024 * 1024 * 10);
        }
        Cache cache = mResponseCache;

        Interceptor interceptor = new MonoInterceptor(access_token);

        // MonoInterceptor is an application interceptor, so it runs once per call outside the
        // cache and network layers, while the logging interceptor sits at the network level and
        // sees only requests that reach the network.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .cookieJar(cookieJar)
                .cache(cache)
                .addNetworkInterceptor(logging)
                .addInterceptor(interceptor)
                .dns(new HttpDns())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(API_BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        mMonoService = retrofit.create(MonoService.class);

        // newBuilder keeps the same OkHttp client and converter and call adapter factories, and
        // only swaps the base URL to /api/v4/.
        mMagazineService = retrofit.newBuilder()
                .baseUrl(API_BASE_URL_V4)
                .build().create(MagazineService.class);
    }

    /**
     * Clears both cached services so the next init() or getMagazineService() rebuilds them with
     * the token stored at that time; the response cache and persisted cookies are kept.
     */
    public static void resetApiClient() {
        if (mMonoService != null) {
            mMonoService = null;
        }

        if (mMagazineService != null) {
            mMagazineService = null;
        }
    }

    public static String getMonoUA() {
        return clientMonoUserAgent;
    }

    public static String replaceHostToIpIfNeeded(String url) {
        boolean shouldReplace = false;
        if (MonoUrlDispatchUtils.isMonoHost(url)) {
            if (!AppMiscPreference.sharedContext().shouldUseDomainInsteadOfIP()) {
                shouldReplace = true;
            }
        }

        if (shouldReplace) {
            String ipAddress = null;
            if (httpDnsCacheIpAddress != null) {
                ipAddress = httpDnsCacheIpAddress;
            } else {
                AppUserContext appUserContext = AppUserContext.sharedContext();
                if (appUserContext != null && appUserContext.appDefault() != null) {
                    ipAddress = appUserContext.appDefault().server_address;
                }
            }

            if (TextUtils.isEmpty(ipAddress)) {
                ipAddress = MONO_IP;
            }

            if (!TextUtils.isEmpty(url) && !url.contains("about:blank")) {
                url = url.replace(MONO_HOST, ipAddress);
            }
        }

        return url;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static void lookupMONOHostAsync() {
        // Resolves MONO_HOST with the system resolver on an io thread and stores true when the
        // first address equals MONO_IP, which makes replaceHostToIpIfNeeded keep the domain; any
        // failure stores false, which lets URLs be rewritten to an IP.
        Observable.<Boolean>create(subscriber -> {
            try {
                String ipAddress = InetAddress.getByName(MONO_HOST).getHostAddress();
                subscriber.onNext(ipAddress != null && ipAddress.equals(MONO_IP));
                subscriber.onCompleted();
            } catch (Throwable throwable) {
                subscriber.onError(throwable);
            }
        }).subscribeOn(Schedulers.io()).subscribe(aBoolean -> AppMiscPreference.sharedContext().setShouldUseDomainInsteadOfIP(aBoolean), throwable -> {
            AppMiscPreference.sharedContext().setShouldUseDomainInsteadOfIP(false);
            EventLogging.reportError(MONOApplication.getInstance(), "lookupMONOHost UnknownHostException");
        });
    }

    @SuppressWarnings("ConstantConditions")
    public static Map<String, String> getMonoHeaders(Context context, String url) {
        Map<String, String> headers = new HashMap<>();

        headers.put("MONO-USER-AGENT", clientMonoUserAgent);
        headers.put("User-Agent", clientMonoUserAgent);

        boolean addAuthorization = false;
        if (!TextUtils.isEmpty(url) && !url.contains("about:blank")) {
            if (MonoUrlDispatchUtils.isMonoHost(url)) {
                addAuthorization = true;
            }
        }

        if (addAuthorization) {
            User user = AppUserContext.sharedContext().user();
            if (user != null && user.access_token != null) {
                headers.put("HTTP-AUTHORIZATION", user.access_token);
            }
        }

        if (AppMiscPreference.sharedContext().getTrafficSaverInfo() && NetUtil.isMobile(context)) {
            headers.put("MONO-IMAGE-LAZY", "1");
        }

        return headers;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static void updateHttpDnsIpAddressCache() {
        // Runs the HTTP DNS lookup on an io thread and keeps only the first IP, since
        // getIpByHostAsync cuts the answer at the first ';'; a null answer goes to onError and
        // leaves the previously cached value in place.
        Observable.<String>create(subscriber -> {
            String ipAddress = HttpDns.getIpByHostAsync(MONO_HOST);
            if (ipAddress != null) {
                subscriber.onNext(ipAddress);
                subscriber.onCompleted();
            } else {
                subscriber.onError(new Throwable("Null ipAddress"));
            }
        }).subscribeOn(Schedulers.io()).
                subscribe(ipAddress -> ApiClient.httpDnsCacheIpAddress = ipAddress,
                throwable -> {
                    throwable.printStackTrace();
                });
    }

    /**
     * Added to every Retrofit client built here; the token is fixed when the client is built, so a
     * different token needs new clients.
     */
    private static class MonoInterceptor implements Interceptor {
        String access_token;

        MonoInterceptor(String access_token) {
            this.access_token = access_token;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            // 如果没有登录,就不把Authorization加到header中
            Request.Builder builder = chain.request().newBuilder()
                    .header("MONO-USER-AGENT", clientMonoUserAgent)
                    .header("User-Agent", clientMonoUserAgent)
                    .header("HOST", MONO_HOST);

            // header() replaces any HTTP-AUTHORIZATION a service method set, and removeHeader
            // drops it when there is no token, so the client's own token decides either way.
            if (TextUtils.isEmpty(access_token)) {
                builder.removeHeader("HTTP-AUTHORIZATION");
            } else {
                builder.header("HTTP-AUTHORIZATION", access_token);
            }

            Request request;
            int maxAge = 0;
            // 60 * 60 * 24 * 28 = 2,419,200 seconds.
            int maxStale = 60 * 60 * 24 * 28; // tolerate 4-weeks stale

            boolean netWorkInvalid = NetUtil.isNetWorkInvalid(MONOApplication.getInstance());
            // Connectivity is checked once per request, and the same flag picks the Cache-Control
            // value written onto the response below.
            if (netWorkInvalid) {
                // 在无网络时，在原有的请求上添加这段代码，可以读取到缓存
                request = builder.cacheControl(CacheControl.FORCE_CACHE).build();
            } else {
                request = builder.build();
            }

            Response originalResponse = chain.proceed(request);
            if (!netWorkInvalid) {
                originalResponse = originalResponse.newBuilder()
                        .header("Cache-Control", "public, max-age=" + maxAge)
                        .removeHeader("Pragma")
                        .build();
            } else {
                originalResponse = originalResponse.newBuilder()
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                        .removeHeader("Pragma")
                        .build();
            }
            return originalResponse;
        }
    }
}
