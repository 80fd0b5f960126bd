/*
 * A two-page pager: position 0 shows a HotSearchFragment for "discuss_group" and any other
 * position shows one for "campaign". Each fragment is created lazily on first request and kept in
 * a field, so repeated getItem calls for a page return the same instance.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belvono.mono.ui.tabMono.fragment.HotSearchFragment;

public class HotGroupCampaignAdapter extends FragmentPagerAdapter {

    private HotSearchFragment mGroupFragment;
    private HotSearchFragment mCampaignFragment;

    public HotGroupCampaignAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 returns the campaign page, matching the fixed count of 2.
        if (position == 0) {
            if (mGroupFragment == null) {
                mGroupFragment = HotSearchFragment.newInstance("discuss_group");
            }
            return mGroupFragment;
        } else {
            if (mCampaignFragment == null) {
                mCampaignFragment = HotSearchFragment.newInstance("campaign");
            }
            return mCampaignFragment;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}
