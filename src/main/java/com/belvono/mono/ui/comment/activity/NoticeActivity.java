/*
 * Shows notices in a ViewPager whose pages come from NoticeFragmentAdapter; the reply and
 * conversation tabs switch to pages 0 and 1, and the starting page comes from the "type" extra.
 * Each time the screen resumes, the conversation badge is refreshed from the shared
 * NotificationCount. The activity extends FragmentActivity instead of BaseActivity, so it wraps
 * its context for Calligraphy fonts and calls BaseActivity.popOutActivity on back itself.
 */
package com.belvono.mono.ui.comment.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.comment.adapter.NoticeFragmentAdapter;
import com.belvono.mono.ui.common.helper.NotificationCount;
import com.belvono.mono.util.ViewUtil;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class NoticeActivity extends FragmentActivity implements View.OnClickListener {

    ViewPager pager;
    TextView mReply;
    TextView mConversation;
    TextView mConversationCount;
    TextView mReplyCount;

    /**
     * Starting page index; 0 unless the intent carries a "type" extra.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting no title must happen before setContentView, or the window feature can no
        // longer be changed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_comment_notice);
        ButterKnife.bind(this);
        if (getIntent() != null) {
            type = getIntent().getIntExtra("type", 0);
        }
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, so the badge reflects counts changed while this screen was in
        // the background.
        setNoticeCount();
    }

    private void initView() {
        NoticeFragmentAdapter adapter = new NoticeFragmentAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.setCurrentItem(type);
        mReply.setOnClickListener(this);
        mConversation.setOnClickListener(this);
        ViewUtil.setMONOBackButton(this);
    }

    private void setNoticeCount() {
        int msgCount = NotificationCount.getInstance().getConversationNotificationCount();
        // A count of zero hides the badge instead of showing "0".
        if (msgCount != 0) {
            mConversationCount.setText(msgCount + "");
            mConversationCount.setVisibility(View.VISIBLE);
        } else {
            mConversationCount.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BaseActivity.popOutActivity(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reply:
                pager.setCurrentItem(0);
                break;
            case R.id.tv_conversation:
                pager.setCurrentItem(1);
                break;
        }
    }
}
