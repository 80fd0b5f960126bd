/*
 * Lets a group admin fill in and submit a campaign application for the group passed in the
 * launching intent. onCreate binds the views, seeds two calendars and maps the chosen radio button
 * to a numeric publisher type. onClick sends taps to login, submission, the photo picker or the
 * date pickers. The date and time dialogs write formatted strings into the start and end text
 * views, and the cropped header image comes back through onNewIntent as extras. applyCampaign
 * checks each field in turn, builds the request from that shared state and sends it on an IO
 * thread, and onDestroy drops the pending call.
 */
package com.belvono.mono.ui.campaign;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.isseiaoki.simplecropview.CropImageView;
import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.request.ApplyCampaign;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.share.LoadingFragment;
import com.belvono.mono.ui.tabMono.activity.GuideDialogFragment;
import com.belvono.mono.ui.ugc.PhotoPickerActivity;
import com.belvono.mono.ui.user.activity.LoginActivity;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ViewUtil;

import java.util.Calendar;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ApplyCampaignActivity extends BaseActivity {

    @BindView(R.id.btn_back)
    ImageView btnBack;

    @BindView(R.id.group_title)
    TextView mGroupTitle;

    @BindView(R.id.btn_apply)
    TextView btnApply;

    @BindView(R.id.campaign_bg)
    ImageView mCampaignBg;

    @BindView(R.id.set_campaign_bg)
    TextView mSetCampaignBg;

    @BindView(R.id.text_campaign_name)
    EditText mCampaignName;

    @BindView(R.id.text_campaign_slogan)
    EditText mCampaignSlogan;

    @BindView(R.id.text_campaign_desc)
    EditText mCampaignDesc;

    @BindView(R.id.text_campaign_rules)
    EditText mCampaignRules;

    @BindView(R.id.campaign_publisher_type)
    RadioGroup mCampaignPublisherType;

    @BindView(R.id.type_daily)
    RadioButton mTypeDaily;

    @BindView(R.id.type_normal)
    RadioButton mTypeNormal;

    @BindView(R.id.type_pics)
    RadioButton mTypePics;

    @BindView(R.id.type_text)
    RadioButton mTypeText;

    @BindView(R.id.root_view)
    LinearLayout mRootView;

    @BindView(R.id.campaign_bg_layout)
    RelativeLayout mBgLayout;

    @BindView(R.id.campaign_start_time)
    TextView mStartTime;

    @BindView(R.id.campaign_start_picker)
    RelativeLayout mStartPicker;

    @BindView(R.id.campaign_end_time)
    TextView mEndTime;

    @BindView(R.id.campaign_end_picker)
    RelativeLayout mEndPicker;

    private String mCampaignBgUrl;
    private String mCampaignBgWidth;
    private String mCampaignBgHeight;

    private Calendar startCalendar;
    private Calendar endCalendar;

    private Group mGroup;

    private AppUserContext appUserContext;

    private int mPublisherType = 0;

    private Subscription mApplySubscription;

    /**
     * Passes the group as a serializable extra under the key that onCreate reads back. The push-in
     * transition runs only when the caller is an Activity, because pushInActivity takes an
     * Activity.
     */
    public static void launchApplyCampaignActivity(Context context, Group group) {
        Intent intent = new Intent(context, ApplyCampaignActivity.class);
        intent.putExtra("group", group);
        context.startActivity(intent);
        if (context instanceof Activity) {
            pushInActivity((Activity) context);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_apply_campaign);
        ButterKnife.bind(this);

        // startCalendar is moved one day ahead, so the start date picker's minimum is tomorrow at
        // the current time of day. endCalendar stays at now until a start date is chosen.
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        startCalendar.add(Calendar.DATE, 1);

        appUserContext = AppUserContext.sharedContext();

        if (getIntent() != null) {
            mGroup = (Group) getIntent().getSerializableExtra("group");
        }

        // Without a group the title falls back to a fixed label, and the apply button then does
        // nothing, because onClick requires a non-null mGroup.
        String groupName = "申请";
        if (mGroup != null) {
            groupName = mGroup.name;
        }
        mGroupTitle.setText(groupName + " 活动");

        // Sizes the header area to full screen width and half that height, so 1080 px wide gives
        // 540 px tall. This matches the 0.5 crop ratio requested from the photo picker and the
        // size used in onNewIntent.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBgLayout.getLayoutParams();
        int width = getResources().getDisplayMetrics().widthPixels;
        layoutParams.width = width;
        layoutParams.height = width / 2;
        mBgLayout.setLayoutParams(layoutParams);

        // All four buttons are reset to the dimmed color first, so only the checked one ends up
        // white. The checked button sets mPublisherType to 2, 3, 4 or 5; any other id leaves 0,
        // which applyCampaign rejects as no type selected.
        mCampaignPublisherType.setOnCheckedChangeListener((group, checkedId) -> {
            mTypeDaily.setTextColor(getResources().getColor(R.color.default_black_color_30));
            mTypeNormal.setTextColor(getResources().getColor(R.color.default_black_color_30));
            mTypePics.setTextColor(getResources().getColor(R.color.default_black_color_30));
            mTypeText.setTextColor(getResources().getColor(R.color.default_black_color_30));

            if (checkedId == mTypeDaily.getId()) {
                mPublisherType = 2;
                mTypeDaily.setTextColor(Color.WHITE);
            } else if (checkedId == mTypeNormal.getId()) {
                mPublisherType = 3;
                mTypeNormal.setTextColor(Color.WHITE);
            } else if (checkedId == mTypePics.getId()) {
                mPublisherType = 4;
                mTypePics.setTextColor(Color.WHITE);
            } else if (checkedId == mTypeText.getId()) {
                mPublisherType = 5;
                mTypeText.setTextColor(Color.WHITE);
            } else {
                mPublisherType = 0;
            }
        });
    }

    @OnClick({R.id.btn_back, R.id.btn_apply, R.id.set_campaign_bg, R.id.campaign_start_picker, R.id.campaign_end_picker})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                popOutActivity(this);
                break;
            case R.id.btn_apply:
                // Anonymous users are sent to login instead of submitting; non-admins and a
                // missing group fall through with no feedback.
                if (appUserContext.isAnonymityUser()) {
                    LoginActivity.launchLoginActivity(this);
                    break;
                }
                if (mGroup != null && mGroup.isGroupAdmin(appUserContext.user())) {
                    applyCampaign();
                }
                break;
            case R.id.set_campaign_bg:
                // Requests a custom crop at ratio 0.5. The result comes back through onNewIntent,
                // whose crop type check matches this same RATIO_CUSTOM id.
                PhotoPickerActivity.launchPhotoPickerActivityWithRatio(this, CropImageView.CropMode.RATIO_CUSTOM.getId(), 0.5f);
                break;
            case R.id.campaign_start_picker:
                datePicker(true);
                break;
            case R.id.campaign_end_picker:
                datePicker(false);
                break;

        }
    }

    /**
     * Hides the keyboard, then opens a date dialog that starts at the matching calendar's date and
     * cannot go below it. The chosen date is then passed on to showTimePicker.
     */
    private void datePicker(boolean isStart) {
        ViewUtil.hideSoftKeyboard(mCampaignName);

        // The end picker needs a start first because endCalendar only gets its
        // start-plus-seven-days value when a start date is picked.
        if (!isStart && mStartTime.getText().toString().trim().isEmpty()) {
            showTips("请先设置开始时间");
            return;
        }

        Calendar calendar = isStart ? startCalendar : endCalendar;

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year1, month1, dayOfMonth) -> {
            // month1 is zero-based, so 2 becomes 3 and is formatted as "03"; day 5 is formatted as
            // "05".
            String time = year1 + "-" + getFormatStr(month1 + 1) + "-" + getFormatStr(dayOfMonth);

            if (isStart) {
                // The text gets a midnight time so that it is complete even if the following time
                // dialog is dismissed.
                mStartTime.setText(time + " 00:00:00");
                // the end date defaults to one week after the chosen start date
                endCalendar.set(Calendar.YEAR, year1);
                endCalendar.set(Calendar.MONTH, month1);
                // Calendar is lenient by default, so a day past the month's end rolls over: day 28
                // plus 7 in a 31-day month lands on the 4th of the next month.
                endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth + 7);
                // Clears any earlier end time so that it must be picked again against the new
                // minimum.
                mEndTime.setText("");
            } else {
                mEndTime.setText(time + " 00:00:00");
            }

            showTimePicker(isStart, time);

        }, year, month, day);

        // The chosen date is never written back into startCalendar, so the start minimum stays
        // tomorrow. For the end dialog this minimum is the start-plus-seven date at the current
        // time of day.
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        datePickerDialog.show();
    }

    /**
     * Seeds the time dialog from the calendar's hour and minute. The date dialog never sets these,
     * so they keep the time at which the calendars were created. The chosen time replaces the
     * midnight text that the date step wrote.
     */
    private void showTimePicker(boolean isStart, String date) {

        Calendar calendar = isStart ? startCalendar : endCalendar;
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, (view, hourOfDay, minute1) -> {

            // Hour 9 and minute 7 append " 09:07:00" to the date. The value is in 24-hour form
            // because the dialog is opened with is24HourView set to true.
            String time = date + String.format(" %s:%s:00", getFormatStr(hourOfDay), getFormatStr(minute1));
            if (isStart) {
                mStartTime.setText(time);
            } else {
                mEndTime.setText(time);
            }

        }, hour, minute, true);
        timePickerDialog.show();
    }

    /**
     * Left-pads single digits to two characters, so 7 gives "07" while 12 stays "12".
     */
    private String getFormatStr(int time) {
        return time < 10 ? "0" + time : String.valueOf(time);
    }

    /**
     * Checks the fields in a fixed order and stops at the first missing one with a tip, so the
     * user fixes one problem at a time. This is only reached when mGroup is non-null, which makes
     * reading mGroup.id below possible without a null check.
     */
    private void applyCampaign() {
        String title = mCampaignName.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            showTips("请填写活动名称");
            return;
        }

        if (TextUtils.isEmpty(mCampaignBgUrl)) {
            showTips("请设置活动头图");
            return;
        }

        String startTime = mStartTime.getText().toString().trim();
        if (TextUtils.isEmpty(startTime)) {
            showTips("请选择活动开始时间");
            return;
        }

        String endTime = mEndTime.getText().toString().trim();
        if (TextUtils.isEmpty(endTime)) {
            showTips("请选择活动结束时间");
            return;
        }

        String slogan = mCampaignSlogan.getText().toString().trim();
        if (TextUtils.isEmpty(slogan)) {
            showTips("请填写活动口号");
            return;
        }

        String desc = mCampaignDesc.getText().toString().trim();
        if (TextUtils.isEmpty(desc)) {
            showTips("请填写活动描述");
            return;
        }

        String rules = mCampaignRules.getText().toString().trim();
        if (TextUtils.isEmpty(rules)) {
            showTips("请填写活动规则");
            return;
        }

        if (mPublisherType == 0) {
            showTips("请选择发帖类型");
            return;
        }

        ApplyCampaign applyCampaign = new ApplyCampaign();
        applyCampaign.group_id = mGroup.id;
        applyCampaign.title = title;
        applyCampaign.start_time = startTime;
        applyCampaign.end_time = endTime;
        applyCampaign.slogan = slogan;
        applyCampaign.description = desc;
        applyCampaign.rules = rules;
        // The header image serves as both thumbnail and logo. Its width and height are strings set
        // in onNewIntent, and they are "0" when the picker sent no size.
        applyCampaign.thumb_url = mCampaignBgUrl;
        applyCampaign.thumb_width = mCampaignBgWidth;
        applyCampaign.thumb_height = mCampaignBgHeight;
        applyCampaign.logo_url = mCampaignBgUrl;
        applyCampaign.publisher_type = mPublisherType;

        // The loading overlay is dismissed in both the success callback and the error callback.
        LoadingFragment.show(getSupportFragmentManager());

        mApplySubscription = ApiClient.init().applyCampaign(applyCampaign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultCode -> {
                    LoadingFragment.dismissLoading();
                    // An r of 0 shows success and opens a guide dialog with the campaign title,
                    // and an r of 1 shows failure. Any other value only hides the loading overlay.
                    if (resultCode.r == 0) {
                        showTips("申请成功");
                        GuideDialogFragment.newInstance(getSupportFragmentManager(), 5, title);
                    } else if (resultCode.r == 1) {
                        showTips("申请失败");
                    }
                }, new ErrorHandlerProxy(throwable -> {
                    LoadingFragment.dismissLoading();
                    showTips("申请失败");
                }));


    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops a late response from reaching the views and fragments of a destroyed
        // activity.
        if (mApplySubscription != null && !mApplySubscription.isUnsubscribed()) {
            mApplySubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Photo picker results arrive as extras on a new intent; missing size extras default to 0.
        String imageUrl = intent.getStringExtra("image_url");
        int cropType = intent.getIntExtra("crop_type", -1);
        int width = intent.getIntExtra("img_width", 0);
        int height = intent.getIntExtra("img_height", 0);
        // Ignores intents that lack an image or a crop type, and any crop type other than the
        // custom one requested by set_campaign_bg.
        if (!TextUtils.isEmpty(imageUrl) && cropType != -1) {
            if (cropType == CropImageView.CropMode.RATIO_CUSTOM.getId()) {
                mCampaignBgUrl = imageUrl;
                // Uses the system display width, with half of it as height, matching the header
                // area sized in onCreate.
                int w = Resources.getSystem().getDisplayMetrics().widthPixels;
                int h = w / 2;
                ImageLoaderHelper.displayCropImageBySize(imageUrl, w, h, mCampaignBg);

                mCampaignBgWidth = String.valueOf(width);
                mCampaignBgHeight = String.valueOf(height);
            }
        }
    }
}
