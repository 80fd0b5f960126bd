/*
 * Shows the app's content categories as swipeable tabs and lets the user move to the home line
 * screen through an animated switch button. The category list comes from the shared AppUserContext
 * defaults, and SectionsPagerAdapter turns each entry into one of three fragment types under a
 * PagerSlidingTabStrip. onResume refreshes the right-hand button from PackageReadProgress, fades
 * out the mask left by a previous switch, and starts showASideHomeLine automatically when a new
 * package is available. EventBus is registered in onCreate and unregistered in onDestroy, and
 * onEvent redraws the avatar settings button when a user event arrives. Pressing back twice within
 * three seconds exits and also finishes a HomeLineActivity held through a static weak reference.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.astuetz.PagerSlidingTabStrip;
import com.belvono.mono.R;
import com.belvono.mono.app.SettingActivity;
import com.belvono.mono.model.AppDefault;
import com.belvono.mono.model.CategoryItem;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.model.User;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseActionBarActivity;
import com.belvono.mono.ui.base.BaseFragment;
import com.belvono.mono.ui.common.ViewLayoutInfo;
import com.belvono.mono.ui.common.view.CircleProgressBar;
import com.belvono.mono.ui.common.view.CircleTransform;
import com.belvono.mono.ui.homeline.activity.HomeLineActivity;
import com.belvono.mono.ui.tabMono.fragment.ItemsListFragment;
import com.belvono.mono.ui.tabMono.fragment.ProgramFragment;
import com.belvono.mono.ui.tabMono.fragment.ProviderListFragment;
import com.belvono.mono.util.MONOAnimationUtil;
import com.belvono.mono.util.ViewUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TabMonoActivity extends BaseActionBarActivity  {
    public static final String TAG = TabMonoActivity.class.getName();

    @BindView(android.R.id.content)
    View mContentView;
    @BindView(R.id.bside_swith_button_frame)
    FrameLayout mBSideSwitchBtnFrame;
    @BindView(R.id.bside_swith_button)
    ImageView mBSideSwitchBtn;
    @BindView(R.id.mask_view)
    View mMaskView;

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    /**
     * Time in milliseconds of the back press that showed the exit toast; 0 means no such press
     * yet, which onBackPressed treats as a first press.
     */
    private long mLastBackPressedTS = 0;
    /**
     * Stays null when no app defaults were found in onCreate; the adapter then reports zero pages.
     */
    private ArrayList<CategoryItem> categoryItems;
    private AppDefault appDefault;
    private CircleProgressBar readProgress;
    /**
     * Assigned only in initView, so it stays null if initView never ran.
     */
    private ImageView setting_btn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_mono);

        ButterKnife.bind(this);

        AppUserContext appUserContext = AppUserContext.sharedContext();
        // Tabs and the settings button are built only when defaults exist; otherwise mViewPager
        // has no adapter and setting_btn remains null.
        if(appUserContext.appDefault()!=null) {

            this.appDefault = appUserContext.appDefault();
            this.categoryItems = appDefault.category_info.cat_list;
            initView();
         }


        // Opens the tip screen whenever the preference reports the first visit to the categories.
        if (AppMiscPreference.sharedContext().isFirstTimeGotoCategory()) {
            Intent intent = new Intent(this, TipActivity.class);
            startActivity(intent);
        }

        /*right button */
        readProgress=(CircleProgressBar)findViewById(R.id.readProgress);

        // Registered after initView, so an event arriving now finds setting_btn set or safely
        // null.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the register call in onCreate, so events stop reaching this activity once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEvent(AppUserContext.UserEvent event) {
        // Skips the update when initView was never called because app defaults were missing.
        if (setting_btn == null) {
            return;
        }
        final User user=event.getUser();
        if (user!=null&&user.avatar_url!=null&&user.avatar_url.length()>0){
                // The default avatar is shown first so an older picture is not left in place while
                // Picasso loads the new URL.
                setting_btn.setImageDrawable(getResources().getDrawable(R.drawable.default_avator_2));
                Picasso.with(this)
                        .load(user.avatar_url)
                        .transform(new CircleTransform())
                        .into(setting_btn, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                // Falls back to the default avatar if the image download or decode
                                // fails.
                                setting_btn.setImageDrawable(getResources().getDrawable(R.drawable.default_avator_2));
                            }
                        });
            }else{
                setting_btn.setImageDrawable(getResources().getDrawable(R.drawable.default_avator_2));
            }

    }

    public void initView() {


        ActionBar actionBar = getSupportActionBar();
        // The action bar is hidden; the layout's own tab strip and buttons take its place.
        actionBar.hide();


        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);


        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.category_tabs);
        tabs.setViewPager(mViewPager);
        tabs.setIndicatorColor(0xFF30C08C); // FIXME: color hardcoded
        tabs.setTextColor(0xFFFFFFFF);
        // dpToPx converts 13 dp to pixels because the tab strip expects a pixel size.
        tabs.setTextSize(ViewUtil.dpToPx(13));

        // Posted to the tab strip so the second tab (index 1) is selected after the strip is
        // attached to the pager, not during setup.
        tabs.post(new Runnable() {
            @Override
            public void run() {
                mViewPager.setCurrentItem(1);
            }
        });

        //set ImageView
        setting_btn = (ImageView)findViewById(R.id.setting_btn);
        //picasso show imgurl
        AppUserContext appUserContext = AppUserContext.sharedContext();
        String headIconUrl = appUserContext.user().avatar_url;

        // Without a non-empty URL the button keeps whatever image the layout gives it.
        if(headIconUrl!=null && headIconUrl.length()>0)
            Picasso.with(this).load(headIconUrl).transform(new CircleTransform()).into(setting_btn);

        setting_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TabMonoActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });
    }

    public void initRightBtn(){
        int count= PackageReadProgress.sharedInstance().getTotalCount();
        int pos=PackageReadProgress.sharedInstance().getReadPosition();

        // Checks run in order: a new package wins over "read to end", and only when neither holds
        // is the circular progress shown. For example, count 10 and pos 3 show a ring at 3 of 10.
        if (PackageReadProgress.sharedInstance().isNewPackageAvailable()) {
            mBSideSwitchBtn.setVisibility(View.VISIBLE);
            readProgress.setVisibility(View.GONE);
            mBSideSwitchBtn.setImageResource(R.drawable.btn_toa_ready);
        } else if (PackageReadProgress.sharedInstance().isPackageReadToEnd()) {
            mBSideSwitchBtn.setVisibility(View.VISIBLE);
            readProgress.setVisibility(View.GONE);
            mBSideSwitchBtn.setImageResource(R.drawable.btn_toa_standby);
        } else {
            mBSideSwitchBtn.setVisibility(View.GONE);
            readProgress.setVisibility(View.VISIBLE);
            readProgress.setMaxProgress(count);
            readProgress.setProgress(pos);

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // Re-read on every resume so the button matches the current PackageReadProgress state.
        initRightBtn();
        // Restores full opacity of the switch frame.
        mBSideSwitchBtnFrame.setAlpha(1f);
        // The mask is left visible by showASideHomeLine; coming back fades it out and then hides
        // it.
        if (mMaskView.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.abc_fade_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Log.i(TAG, "onAnimationStart");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The hide is posted to run after the animation callback returns rather than
                    // inside it.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(TAG, "onAnimationEnd");
                            mMaskView.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            mMaskView.invalidate();
            mMaskView.startAnimation(animation);
        }

        // While a new package is flagged, each resume plays the switch animation and launches the
        // home line screen again.
        if (PackageReadProgress.sharedInstance().isNewPackageAvailable()) {
            showASideHomeLine(mBSideSwitchBtn);
        }

    }

    /**
     * Read here only to finish that activity on exit; the weak reference keeps this static field
     * from holding it alive.
     */
    public static WeakReference<HomeLineActivity> mHomeLineActivityRef;

    @Override
    public void onBackPressed() {
        long nowTS = new Date().getTime();
        // With the first press at t, a second press at t+2000 is within 3000 ms and exits; a press
        // at t+4000 instead restarts the timer and shows the toast again.
        if (mLastBackPressedTS < 1 || nowTS - mLastBackPressedTS > 3000) {
            mLastBackPressedTS = nowTS;
            Toast.makeText(this, R.string.exit_mono, Toast.LENGTH_LONG).show();
        } else {
            // The home line activity is finished before this one so both close together.
            if (mHomeLineActivityRef != null && mHomeLineActivityRef.get() != null) {
                mHomeLineActivityRef.get().finish();
            }
            super.onBackPressed();
        }
    }

    /**
     * Show a-side mono view
     */
    public void showASideHomeLine(View v) {
        // Moves the switch frame toward the center over 200 ms; the home line screen launches only
        // when that motion ends.
        MONOAnimationUtil.playMoveToCenterAnimation(mContentView, mBSideSwitchBtnFrame, 200, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mBSideSwitchBtnFrame.setAlpha(1f);
                        // Clearing the animation and resetting alpha leaves the frame in its
                        // normal state for when the user returns.
                        mBSideSwitchBtnFrame.setAnimation(null);

                        // The button's layout info is captured and passed to
                        // HomeLineActivity.launch.
                        ViewLayoutInfo info = ViewLayoutInfo.layoutInfoFromView(mBSideSwitchBtn);
                        HomeLineActivity.launch(TabMonoActivity.this, info);
                        // Passing 0 for both suppresses the default window transition, since the
                        // move animation has already played.
                        overridePendingTransition(0, 0);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The mask fades in over 300 ms alongside the move and stays visible until onResume fades
        // it out.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The mask becomes visible as the fade starts, since it begins at alpha 0.
                mMaskView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mMaskView.invalidate();
        mMaskView.setAnimation(alphaAnimation);
        alphaAnimation.start();
    }

    /**
     * A {@link android.support.v4.app.FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            BaseFragment baseFragment = null;

            // Returns null only when there are no categories, a case where getCount reports 0
            // pages.
            if (categoryItems == null) {
                return null;
            } else {
                CategoryItem itemInfo = categoryItems.get(position);
                // Program categories are checked first, then provider categories; any other
                // category becomes an item list, each created with the category key.
                if (itemInfo.isProgramCategory()) {
                    baseFragment = ProgramFragment.newInstance(itemInfo.key);
                }else if (itemInfo.isProviderCategory()){
                    baseFragment = ProviderListFragment.newInstance(itemInfo.key);
                } else {
                    baseFragment = ItemsListFragment.newInstance(itemInfo.key);
                }
            }

            return baseFragment;
        }


        @Override
        public int getCount() {
            if (categoryItems != null) {
                return categoryItems.size();
            }
            return 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            if (categoryItems != null) {
                // The tab title is the category's name at the same position as its fragment.
                return (categoryItems.get(position)).name;
            }
            return null;
        }
    }
}
