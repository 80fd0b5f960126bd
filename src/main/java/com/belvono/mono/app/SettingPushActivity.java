/*
 * Screen where the user picks one of the three push behaviours from Constants (always ask, auto
 * open, auto close). On create, it reads the stored choice from AppMiscPreference and shows a
 * check mark only beside that option. Clicking a different option updates the marks, saves the new
 * value and posts a PushSettingEvent. Clicking the current option does nothing.
 */
package com.belvono.mono.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.model.event.PushSettingEvent;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.util.ViewUtil;

import org.greenrobot.eventbus.EventBus;

public class SettingPushActivity extends BaseActivity {
    private int mStatus;
    ImageView mChosenAlwaysAsk;
    ImageView mChosenAutoOpen;
    ImageView mChosenAutoClose;

    /**
     * Starts the screen from any context; the push-in transition is applied only when the caller
     * is an Activity.
     */
    public static void launchSettingPushActivity(Context context) {
        Intent intent = new Intent(context, SettingPushActivity.class);
        context.startActivity(intent);
        if (context instanceof Activity) {
            pushInActivity((Activity) context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_push);
        // The three check mark views must be set before setChosenStatus runs below, since it calls
        // setVisibility on each of them.
        ButterKnife.bind(this);
        ViewUtil.showStatusBarColor(this, R.color.main_bar_color);

        mStatus = AppMiscPreference.sharedContext().getSettingPushStatus();
        setChosenStatus(mStatus);
    }

    /**
     * Dispatches on view id; ids other than back and the three options are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.auto_open:
                clickStatus(Constants.AUTO_OPEN_PUSH);
                break;
            case R.id.always_ask:
                clickStatus(Constants.ALWAYS_ASK_PUSH);
                break;
            case R.id.auto_close:
                clickStatus(Constants.AUTO_CLOSE_PUSH);
                break;
        }
    }

    private void clickStatus(int status) {
        // Re-selecting the current option returns early, so nothing is saved and no event is
        // posted.
        if (mStatus == status) {
            return;
        }
        setChosenStatus(status);
        // The saved value is what onCreate reads back the next time the screen opens.
        AppMiscPreference.sharedContext().saveSettingPush(status);
        mStatus = status;
        EventBus.getDefault().post(new PushSettingEvent(status));
    }

    /**
     * A known code leaves exactly one mark visible; a stored value outside 1 to 3 hides all three.
     */
    private void setChosenStatus(int status) {
        mChosenAlwaysAsk.setVisibility(status == Constants.ALWAYS_ASK_PUSH ? View.VISIBLE : View.GONE);
        mChosenAutoOpen.setVisibility(status == Constants.AUTO_OPEN_PUSH ? View.VISIBLE : View.GONE);
        mChosenAutoClose.setVisibility(status == Constants.AUTO_CLOSE_PUSH ? View.VISIBLE : View.GONE);
    }
}
