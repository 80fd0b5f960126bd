package com.belvono.mono.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.alipay.euler.andfix.patch.PatchManager;
import com.belvono.mono.R;
import com.belvono.mono.persistence.AppContentPreference;
import com.belvono.mono.persistence.AppMagicPreference;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.persistence.AppPageCachePreference;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.common.vender.RongIMHelper;
import com.belvono.mono.ui.music.MusicService;
import com.belvono.mono.ui.music.NoisyAudioReceiver;
import com.belvono.mono.ui.spalsh.AdvertisementManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The app's process-wide state: the shared preference contexts, the bound music service, the
 * fonts, the image loader and the activity and fragment currently in front.
 */
public class MONOApplication extends Application {

    private static final String FONT_XIUKAI = "fonts/XiuKai.ttf";
    private static final String FONT_YOUH = "fonts/YouH.ttf";
    private static final String FONT_YOUH_508 = "fonts/YouH_508.ttf";

    private static MONOApplication sInstance;
    private static PatchManager sPatchManager;

    /**
     * Null until the service connection arrives. The main screen prepares its player.
     */
    public MusicService mMusicService;
    public NoisyAudioReceiver noisyAudioReceiver;
    /**
     * The app-wide handler on the main thread.
     */
    public final Handler handler = new Handler();

    /**
     * Set by the splash screen from the stored first-use flag.
     */
    public boolean isFirstTimeUseMono;
    /**
     * True for this launch until the first recommendation page has arrived.
     */
    public boolean isNewMonoOpen = true;
    /**
     * Armed by a Wi-Fi or lost connection, so the next switch to mobile data shows the tip once.
     */
    public boolean ifNeedConfirmNetWork;

    /**
     * Read once at launch, so a change in the settings applies from the next launch.
     */
    public boolean isUseSystemFont;
    public Typeface mXiuKai;
    public Typeface mYouH;
    public Typeface mYouH_508;

    /**
     * Time of the last cookie refresh, by host hash.
     */
    public SparseArray<Long> cookieStore = new SparseArray<>();
    /**
     * Time of the last refresh of a content tab, by tag hash.
     */
    public SparseArray<Long> refreshTime = new SparseArray<>();
    /**
     * Time of the last ad report, by report URL hash.
     */
    public SparseArray<String> reportAdTime = new SparseArray<>();
    /**
     * Memory-cache key of the loaded original image, by uncropped image URL.
     */
    public HashMap<String, String> originImageCache = new HashMap<>();

    private Activity mCurrentActivity;
    private Fragment mCurrentFragment;

    private final ServiceConnection mMusicServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof MusicService.MusicServiceBinder) {
                mMusicService = ((MusicService.MusicServiceBinder) service).getServiceInstance();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mMusicService = null;
        }
    };

    public static MONOApplication getInstance() {
        return sInstance;
    }

    /**
     * The hot-patch manager of the process, made on first use.
     */
    public static PatchManager getPatchManager() {
        if (sPatchManager == null) {
            sPatchManager = new PatchManager(sInstance);
        }
        return sPatchManager;
    }

    /**
     * The distribution channel the build was made for. Empty before the application exists.
     */
    public static String getChannelId() {
        if (sInstance == null) {
            return "";
        }
        return sInstance.getResources().getString(R.string.app_distribute_channel);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        AppMiscPreference.createSharedContext(this);
        AppUserContext.createSharedContext(this);
        AppContentPreference.createSharedContext(this);
        AppPageCachePreference.createSharedContext(this);
        AppMagicPreference.createSharedContext(this);

        // Must come before the advertisement manager, which listens for foreground changes.
        Foreground.init(this);

        isUseSystemFont = AppMiscPreference.sharedContext().getSettingUseSystemFont();
        initFonts();
        initImageLoader();

        AdvertisementManager.createSharedInstanceAndInit(this);
        RongIMHelper.getHelper().initRongIM(this);

        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Created after sInstance is set, because the receiver reads the application when built.
        noisyAudioReceiver = new NoisyAudioReceiver();
        registerReceiver(noisyAudioReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

        bindService(new Intent(this, MusicService.class), mMusicServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void initFonts() {
        mXiuKai = Typeface.createFromAsset(getAssets(), FONT_XIUKAI);
        mYouH = Typeface.createFromAsset(getAssets(), FONT_YOUH);
        mYouH_508 = Typeface.createFromAsset(getAssets(), FONT_YOUH_508);

        // Without the system font setting, every inflated text view gets the app font.
        if (!isUseSystemFont) {
            CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                    .setDefaultFontPath(FONT_YOUH)
                    .build());
        }
    }

    private void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                // 50 MiB
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        mCurrentActivity = currentActivity;
    }

    /**
     * The fragment last made visible to the user, as set by BaseFragment.
     */
    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    public void setCurrentFragment(Fragment currentFragment) {
        mCurrentFragment = currentFragment;
    }
}
