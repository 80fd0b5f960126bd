/*
 * Shows a swipeable welcome walkthrough. onCreate fills a list of four tip drawable ids, and the
 * pager adapter builds one PlaceholderFragment per entry, passing the id through fragment
 * arguments. Selecting a page lights the dot indicators up to that page. One button opens login;
 * the other starts the main tab activity and finishes this screen. The activity is registered on
 * the default EventBus from onCreate to onDestroy, and a UserEvent received in that window
 * finishes it, first opening the profile editor if the first-time-login flag is set.
 */
package com.belvono.mono.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.common.view.ColorGenerator;
import com.belvono.mono.ui.common.view.TextDrawable;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.belvono.mono.ui.user.activity.EditUserInfoActivity;
import com.belvono.mono.ui.user.activity.LoginActivity;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WelcomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link android.support.v4.app.FragmentPagerAdapter} derivative, which will
     * keep every loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    ViewPager mViewPager;

    LinearLayout mDotGroup;

    /**
     * Drawable ids in page order; its size sets both the page count and the number of visible
     * dots.
     */
    private ArrayList<Integer> iconId;

    TextView mBtnLogin;

    TextView mBtnEntry;

    private AppMiscPreference mAppMiscPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        mAppMiscPreference = AppMiscPreference.sharedContext();

        // Filled before the adapter is set, because the adapter reads this list for its page count
        // and for each page's image.
        iconId = new ArrayList();
        iconId.add(R.drawable.tips_first);
        iconId.add(R.drawable.tips_second);
        iconId.add(R.drawable.tips_third);
        iconId.add(R.drawable.tips_fourth);

        // Pairs with the unregister in onDestroy; without this call the @Subscribe method never
        // runs.
        EventBus.getDefault().register(this);

        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // The activity is its own page listener; only onPageSelected does any work.
        mViewPager.setOnPageChangeListener(this);

        mDotGroup = (LinearLayout) findViewById(R.id.dotGroup);
        mBtnLogin = (TextView) findViewById(R.id.btn_login);
        mBtnEntry = (TextView) findViewById(R.id.btn_entry);

        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.launchLoginActivity(WelcomeActivity.this);
            }
        });

        mBtnEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entryMono();
            }
        });

        // Four entries give four visible dots, with the first one lit to match the pager's start
        // on page 0. mDotGroup must have at least that many children.
        setVisibleDotNumber(iconId.size());
        toggleDotGreen(0);
    }

    @Subscribe
    public void onEvent(AppUserContext.UserEvent userEvent) {
        if (mAppMiscPreference.isFirstTimeLoginMONO3()) {
            EditUserInfoActivity.launchEditUserInfoActivity(WelcomeActivity.this, true);
        }

        WelcomeActivity.this.finish();
    }

    private void  entryMono() {
        // Opens the main tabs and finishes, so Back from there does not return to the walkthrough.
        Intent intent = new Intent(this, FadeTabMonoActivity.class);
        startActivity(intent);

        WelcomeActivity.this.finish();
    }

    public void setVisibleDotNumber(int number) {
        // Makes the first number children visible and leaves the rest as the layout defines them;
        // this does nothing when there is no dot group.
        if (this.mDotGroup != null) {
            for (int i = 0; i < number; i++)
                this.mDotGroup.getChildAt(i).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every dot gets the same background, and only the pressed flag differs. For example, number 2
     * with four dots marks dots 0 to 2 as pressed and dot 3 as not pressed.
     */
    public void toggleDotGreen(int number) {
        if (this.mDotGroup != null)
            for (int i = 0; i < this.mDotGroup.getChildCount(); i++) {
                View dot = this.mDotGroup.getChildAt(i);
                if (i <= number) {
                    dot.setBackgroundResource(R.drawable.dot_circle);
                    dot.setPressed(true);
                } else {
                    dot.setBackgroundResource(R.drawable.dot_circle);
                    dot.setPressed(false);
                }
            }
    }

    /**
     * One or more of the following three methods are called when the currently
     * visible page changes.
     */
    public void onPageSelected(int position) {
        // Moving back from page 2 to page 1 unlights dot 2, because every dot's state is
        // recomputed from the position.
        toggleDotGreen(position);
    }

    /**
     * Required by the listener interface; scroll progress does not affect the dots.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager asks only for positions below getCount, so the index into iconId stays in
            // range.
            return PlaceholderFragment.newInstance(iconId.get(position));
        }

        @Override
        public int getCount() {
        // Returns 0 pages if the list has not been built yet.
        if (iconId != null)
                return iconId.size();
            else
            return 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Fixed labels cover positions 0 to 2; any other position, including the fourth page,
            // gets null.
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return "title_section1";
                case 1:
                    return "title_section2";
                case 2:
                    return "title_section3";
            }
            return null;
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument holding the icon resource id shown by the fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        private static final String ARG_SECTION_ISSHOWTIPBTN = "section_isShowTipBtn";

        /**
         * -1 marks "no image" and stays in place when the fragment has no arguments.
         */
        private int iconResId = -1;


        /**
         * The framework recreates fragments through this empty constructor, which is why the icon
         * id travels in the arguments and not as a constructor parameter.
         */
        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given icon
         * resource id.
         */
        public static PlaceholderFragment newInstance(int iconId) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            // The drawable id is stored under the ARG_SECTION_NUMBER key; arguments survive
            // fragment re-creation, so the page keeps its image.
            args.putInt(ARG_SECTION_NUMBER, iconId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Arguments are null only if the fragment was built without newInstance; the sentinel
            // then remains.
            if (getArguments() != null) {
                iconResId = getArguments().getInt(ARG_SECTION_NUMBER);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // attachToRoot is false because the pager adds the returned view to its container
            // itself.
            View rootView = inflater.inflate(R.layout.fragment_welcome, container, false);
            ImageView icon = (ImageView) rootView.findViewById(R.id.icon);
            // With the sentinel still set, the icon keeps whatever the layout gives it.
            if (iconResId != -1)
                icon.setImageResource(iconResId);

            ColorGenerator generator = ColorGenerator.DEFAULT;
            TextDrawable drawable = TextDrawable.builder()
                .buildRound("\u597d!", generator.getColor("\u597d!"));
            return rootView;
        }
    }
}
