package com.belvono.mono.app;

import com.belvono.mono.api.ApiClient;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.persistence.AppContentPreference;
import com.belvono.mono.persistence.AppMagicPreference;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.persistence.AppPageCachePreference;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.persistence.AppVideoCache;
import com.belvono.mono.persistence.FileCacheUtil;
import com.belvono.mono.ui.common.helper.GifImageViewLoader;
import com.belvono.mono.ui.common.helper.NotificationCount;
import com.belvono.mono.ui.common.vender.PushHelper;
import com.belvono.mono.ui.manager.ContentRefreshManager;
import com.belvono.mono.ui.manager.NoticeUpdateManager;
import com.belvono.mono.ui.manager.TeaFeedManager;
import com.belvono.mono.ui.music.manager.MusicChangedManager;
import com.belvono.mono.ui.music.manager.PlaylistDataHelper;
import com.belvono.mono.ui.music.manager.SongCacheManager;
import com.belvono.mono.ui.share.LoadingFragment;
import com.belvono.mono.ui.spalsh.AdvertisementManager;
import com.belvono.mono.ui.tabMono.view.FloatWindowToast;
import com.belvono.mono.ui.tabMono.view.PIPVideoView;
import com.belvono.mono.util.CutDownTimerManager;
import com.belvono.mono.util.MonoUrlDispatchUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The application the tests run (Robolectric takes "Test" + the manifest's application class in
 * its place). Robolectric creates a new application for every test but keeps the loaded classes,
 * so the app's process-wide singletons would carry the last test's context, user, listeners and
 * EventBus subscribers into the next. A phone starts each process without them: they are dropped
 * here, then MONOApplication sets the process up as it does on the phone.
 */
public class TestMONOApplication extends MONOApplication {

    /** The app's classes that keep a process-wide instance of themselves (with a context, views or state). */
    private static final Class<?>[] SINGLETONS = {
            Foreground.class, AppUserContext.class, AppMiscPreference.class, AppContentPreference.class,
            AppPageCachePreference.class, AppMagicPreference.class, AppVideoCache.class,
            AdvertisementManager.class, NoticeUpdateManager.class,
            TeaFeedManager.class, ContentRefreshManager.class, PushHelper.class, NotificationCount.class, PlaylistDataHelper.class,
            MusicChangedManager.class, SongCacheManager.class, PackageReadProgress.class, PIPVideoView.class,
            FloatWindowToast.class, GifImageViewLoader.class, LoadingFragment.class, CutDownTimerManager.class,
    };

    @Override
    public void onCreate() {
        try {
            for (Class<?> type : SINGLETONS) {
                clear(type);
            }
            clear(org.greenrobot.eventbus.EventBus.class);
            clear(de.greenrobot.event.EventBus.class);
            // The ad report in flight and the reads not yet sent belong to the last process too.
            Field requesting = PackageReadProgress.class.getDeclaredField("isRequesting");
            requesting.setAccessible(true);
            requesting.set(null, false);
            Field reads = PackageReadProgress.class.getDeclaredField("mReadContentList");
            reads.setAccessible(true);
            ((java.util.Set<?>) reads.get(null)).clear();
            Field retries = PackageReadProgress.class.getDeclaredField("mRetryCount");
            retries.setAccessible(true);
            retries.set(null, 0);
            // The network last seen is the last process's too: a new one has seen none.
            for (String state : new String[]{"gCurrentNetwork", "lastCurrentNetwork"}) {
                Field network = NetworkChangeReceiver.class.getDeclaredField(state);
                network.setAccessible(true);
                network.set(null, NetworkChangeReceiver.NETWORK_UNKNOWN);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        MonoUrlDispatchUtils.mWebCache.clear();
        // The open file caches (songs, play history, play queue) are the last process's folders.
        FileCacheUtil.closeAll();
        ApiClient.resetApiClient();
        super.onCreate();
    }

    /** Sets the static fields of the type that hold its own instance back to null. */
    private static void clear(Class<?> type) throws IllegalAccessException {
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == type) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }
}
