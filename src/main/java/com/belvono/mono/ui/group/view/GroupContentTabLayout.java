package com.belvono.mono.ui.group.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvono.mono.R;

public class GroupContentTabLayout extends LinearLayout implements View.OnClickListener {

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    private RelativeLayout mGroupContent;
    private RelativeLayout mGroupMeow;
    private LinearLayout mGroupContentText;
    private LinearLayout mGroupMeowText;
    private TextView mGroupMeowNewMessage;

    public GroupContentTabLayout(Context context) {
        super(context);
    }

    public GroupContentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupContentTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void inflateTabLayout(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_group_content_tab, this, true);
    }

    public void configureTabLayout() {
        mGroupContent = (RelativeLayout) findViewById(R.id.group_content);
        mGroupMeow = (RelativeLayout) findViewById(R.id.group_meow);
        mGroupContentText = (LinearLayout) findViewById(R.id.group_content_text);
        mGroupMeowText = (LinearLayout) findViewById(R.id.group_meow_text);

        mGroupContent.setOnClickListener(this);
        mGroupMeow.setOnClickListener(this);
    }

    public void configureTabNoticeNum(int meowMsg) {
        mGroupMeowNewMessage = (TextView) findViewById(R.id.group_meow_new_message);
        if (meowMsg > 0) {
            mGroupMeowNewMessage.setVisibility(VISIBLE);
            mGroupMeowNewMessage.setText(String.format("%d", meowMsg));
        } else {
            mGroupMeowNewMessage.setVisibility(GONE);
        }
    }

    public void configureContentNum(int topicNum, int discussNum) {
        TextView topicNumText = (TextView) findViewById(R.id.group_content_num);
        TextView discussNumText = (TextView) findViewById(R.id.group_meow_num);

        // Zero or negative counts leave the label's current text unchanged.
        if (topicNum > 0) {
            topicNumText.setText("内容 " + topicNum);
        }

        if (discussNum > 0) {
            discussNumText.setText("讨论 " + discussNum);
        }
    }

    public void clearTabDiscussNum(){
        // Stays null until configureTabNoticeNum has run once, so calling this earlier hides
        // nothing.
        if (mGroupMeowNewMessage != null) {
            mGroupMeowNewMessage.setVisibility(GONE);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        this.mViewPagerPageChangeListener = onPageChangeListener;
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;

        if (viewPager != null) {
            // This replaces any listener already on the pager, so other code must register through
            // setOnPageChangeListener to keep receiving page callbacks.
            viewPager.setOnPageChangeListener(new InternalViewPagerListener());
            // Requires inflateTabLayout to have run first; otherwise the tab views are not found
            // and the listener setup fails.
            configureTabLayout();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mViewPager != null) {
            // Syncs the highlight with a pager that may already be on a later page when this view
            // attaches.
            changeTab(mViewPager.getCurrentItem());
        }
    }

    /**
     * Positions outside 0 and 1 are ignored. Needs configureTabLayout to have set the text fields
     * first.
     */
    private void changeTab(int posititon) {
        // two tabs: content and discussion
        int tabChildCount = 2;
        if (posititon >= 0 && posititon < tabChildCount) {
            if (posititon == 0) {
                mGroupContentText.setAlpha((float) 1);
                mGroupMeowText.setAlpha((float) 0.2);
            } else if (posititon == 1) {
                mGroupMeowText.setAlpha((float) 1);
                mGroupContentText.setAlpha((float) 0.2);
            }

            invalidate();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.group_content:
                changeTab(0);
                // Assumes setViewPager was called; clicks are only wired up through
                // configureTabLayout.
                mViewPager.setCurrentItem(0);
                break;

            case R.id.group_meow:
                changeTab(1);
                mViewPager.setCurrentItem(1);
                break;
        }
    }

    private class InternalViewPagerListener
            implements ViewPager.OnPageChangeListener {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Position is the page at the left edge during a drag, so the highlight moves to the
            // next tab only once that page is fully reached.
            changeTab(position);

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            changeTab(position);

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }
}
