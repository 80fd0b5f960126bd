/*
 * Supplies a two-tab pager: position 0 is the comment list and position 1 is the memory wall. Tab
 * titles come from CONTENT.
 */
package com.belvono.mono.ui.comment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class CommentFragmentAdapter extends FragmentPagerAdapter {
    private static final String[] CONTENT = new String[] { "评论", "回忆墙"};

    public CommentFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0){
            return new CommentsFragment();
        }else if (position == 1) {
            return new MemoryWallFragment();
        }else{
            // getCount returns 2, so the pager never asks for a position past 1.
            return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps any position inside the two-title array.
        return CONTENT[position % CONTENT.length];
    }

    @Override
    public int getCount() {
        return CONTENT.length;
    }

}
