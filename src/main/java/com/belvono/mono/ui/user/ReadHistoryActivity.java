/*
 * Shows the reading history as a list. onCreate builds the list, the back button and the title,
 * then attaches an empty ReadHistoryAdapter. onResume feeds the adapter the read items stored in
 * AppContentPreference. Because loading happens in onResume, the list is refreshed each time the
 * screen comes back to the foreground.
 */
package com.belvono.mono.ui.user;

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
     * ctx is cast to Activity for the push-in transition, so an Activity context is required.
     */
    public static void launchReadHistoryActivity(Context ctx) {
        Intent intent = new Intent(ctx, ReadHistoryActivity.class);
        ctx.startActivity(intent);
        BaseActivity.pushInActivity((Activity) ctx);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bang_notice);

        mAppContentPreference = AppContentPreference.sharedContext();

        ListView mListView = (ListView) findViewById(R.id.mList);
        mListView.setDivider(new ColorDrawable(this.getResources().getColor(R.color.package_line_bg_color)));
        // Multiplying by 1.0 forces floating-point division, making the divider half a dp. For
        // example, if dpToPx(1) gives 3, the height is 1.5, truncated to 1 pixel; if it gives 1,
        // the result 0.5 truncates to 0.
        mListView.setDividerHeight((int) (1.0 * ViewUtil.dpToPx(1)/2));

        ImageView mBackButton = (ImageView) findViewById(R.id.btn_back);
        mBackButton.setOnClickListener(this);

        TextView mTitleView = (TextView) findViewById(R.id.feed_list_title);
        mTitleView.setText("阅读历史");

        mAdapter = new ReadHistoryAdapter(this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The history is read again on every resume, not once in onCreate, so items recorded while
        // another screen was open appear on return.
        ReadHistoryResponse mReadHistoryResponse = mAppContentPreference.getReadHistoryResponse();
        // A missing response or a missing item list leaves the adapter showing whatever it had
        // before.
        if (mReadHistoryResponse != null) {
            if (mReadHistoryResponse.readItems != null) {
                mAdapter.setData(mReadHistoryResponse.readItems);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button uses this listener; any other id falls through and is ignored.
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
