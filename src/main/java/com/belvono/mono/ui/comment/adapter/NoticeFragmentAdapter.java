/*
 * FragmentPagerAdapter asks getItem only for a page whose fragment the fragment manager does not
 * hold yet, so each call builds a new fragment.
 */
package com.belvono.mono.ui.comment.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belvono.mono.ui.comment.fragment.ConversationNoticeFragment;
import com.belvono.mono.ui.comment.fragment.ReplyNoticeFragment;

/**
 * The two pages of the notice screen: replies (page 0) and conversations (page 1).
 */
public class NoticeFragmentAdapter extends FragmentPagerAdapter {

    public NoticeFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new ReplyNoticeFragment();
        }
        // Any position other than 0 gives the conversation page; getCount keeps positions to 0 and
        // 1.
        return new ConversationNoticeFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
