/*
 * Shows the locally stored reading history as a list. onCreate sets up the list, back button and
 * title and attaches an adapter with no data. onResume then reads the stored ReadHistoryResponse
 * from AppContentPreference and hands its items to the adapter, so the history is read again each
 * time the screen comes back to the foreground.
 */
package com.belvono.mono.ui.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.ReadHistoryResponse;
import com.belvono.mono.persistence.AppContentPreference;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.util.ViewUtil;

public class ReadHistoryActivity extends BaseActivity implements View.OnClickListener {
    private ReadHistoryAdapter mAdapter;
    private AppContentPreference mAppContentPreference;


    /**
     * Starts the screen from any Context. The push transition is applied only when the caller is
     * an Activity, because pushInActivity takes an Activity.
     */
    public static void launchReadHistoryActivity(Context context) {
        Intent it = new Intent(context, ReadHistoryActivity.class);
        context.startActivity(it);

        if (context instanceof Activity) {
            pushInActivity((Activity) context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the notice-list layout, so the list, back button and title ids looked up below
        // must exist in activity_bang_notice.
        setContentView(R.layout.activity_bang_notice);

        ViewUtil.showStatusBarColor(this, R.color.main_bar_color);


        mAppContentPreference = AppContentPreference.sharedContext();

        ListView mListView = (ListView) findViewById(R.id.mList);
        mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.package_line_bg_color)));
        // The divider is half of 1dp in pixels, truncated to an int. For example, if dpToPx(1)
        // returns 3, this gives 1.5 and the divider is 1px; if it returns 1, the height becomes 0.
        mListView.setDividerHeight((int) (1.0 * ViewUtil.dpToPx(1) / 2.0));
        ImageView mBackButton = (ImageView) findViewById(R.id.btn_back);
        mBackButton.setOnClickListener(this);

        TextView mTitle = (TextView) findViewById(R.id.feed_list_title);
        mTitle.setText("阅读历史");

        // The adapter holds no list yet and reports zero rows until onResume supplies items.
        mAdapter = new ReadHistoryAdapter(this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When nothing is stored or readItems is null, setData is skipped and the adapter keeps
        // whatever it last showed.
        ReadHistoryResponse readHistoryResponse = mAppContentPreference.getReadHistoryResponse();
        if (readHistoryResponse != null && readHistoryResponse.readItems != null) {
            mAdapter.setData(readHistoryResponse.readItems);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            default:
        }

    }

}
