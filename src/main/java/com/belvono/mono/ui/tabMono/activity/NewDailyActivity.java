/*
 * Shows a prompt card for the latest daily issue. On create it fetches the newest issue info and
 * fills in a date, a summary line and a morning or afternoon icon. "Later" and back close the card
 * with a zoom-out transition, while "read" opens FadeTabMonoActivity with a daily flag. A failed
 * fetch shows a network tip and reports the error.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.TeaItem;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.util.EventLogging;

import java.util.Calendar;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewDailyActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.daily_time)
    TextView mDailyTime;
    @BindView(R.id.daily_tips_time)
    TextView mDailyTipsTime;
    @BindView(R.id.daily_type_image)
    ImageView mDailyTypeImage;
    @BindView(R.id.btn_later)
    TextView mBtnLater;
    @BindView(R.id.btn_read)
    TextView mBtnRead;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it. The zoom-in transition runs
     * only when the caller is an Activity.
     */
    public static void launchNewDailyActivity(Context context) {
        Intent intent = new Intent(context, NewDailyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        if (context instanceof Activity){
            zoomInActivity((Activity) context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_daily);
        ButterKnife.bind(this);

        mBtnLater.setOnClickListener(this);
        mBtnRead.setOnClickListener(this);

        fetchDailyCover();
    }

    private void fetchDailyCover() {
        // On failure the views keep their layout defaults; only the tip and the error report are
        // added.
        ApiClient.getMagazineService().lastTeaInfo(0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> setCoverData(response.tea),
                        new ErrorHandlerProxy(throwable -> {
                            showTips("加载失败，请检查网络设置");
                            EventLogging.reportJsonFailed(this, throwable.toString());
                        })

                );
    }

    /**
     * Builds the summary line from up to three parts, in order: the weekday followed by " / ", the
     * entity count with its suffix, then the read time. Each part is left out when its data is
     * empty. Dashes in the release date become dots for the date text.
     */
    private void setCoverData(TeaItem teaItem) {
        if (null != teaItem) {
            StringBuilder sb = new StringBuilder();
            String releaseDate = teaItem.release_date;
            if (!TextUtils.isEmpty(releaseDate)) {
                releaseDate = releaseDate.replace("-", ".");
                mDailyTime.setText(releaseDate);

                try {
                    // Splits the original dashed date into year, month and day. Calendar months
                    // are zero-based, hence the minus one. A non-numeric part is caught and only
                    // drops the weekday part.
                    String[] splits = teaItem.release_date.split("-");
                    Calendar c = Calendar.getInstance(Locale.CHINA);
                    c.set(Integer.parseInt(splits[0]), Integer.parseInt(splits[1]) - 1, Integer.parseInt(splits[2]));
                    sb.append(DateUtil.getWeek(c.getTimeInMillis()));
                    sb.append(" / ");
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            if (teaItem.entity_list != null && teaItem.entity_list.size() > 0) {
                if (teaItem.entity_list.size() > 0) {
                    sb.append(teaItem.entity_list.size());
                    sb.append("篇内容，");
                }
            }

            if (!TextUtils.isEmpty(teaItem.read_time)) {
                sb.append(teaItem.read_time);
            }

            String tips = sb.toString();
            mDailyTipsTime.setText(tips);

            // Any item that isMorningTea rejects gets the afternoon icon.
            if (teaItem.isMorningTea()) {
                mDailyTypeImage.setImageResource(R.drawable.icon_morning_tea_black);
            } else {
                mDailyTypeImage.setImageResource(R.drawable.icon_afternoon_tea_black);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_later:
                onBackPressed();
                break;
            case R.id.btn_read:
                Intent intent = new Intent(this, FadeTabMonoActivity.class);
                // CLEAR_TOP removes activities above an existing FadeTabMonoActivity in the task,
                // so the daily extra is delivered with that screen on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("daily", true);
                startActivity(intent);
                break;

        }
    }

    /**
     * Back and "later" both finish with the zoom-out transition that pairs with the zoom-in used
     * at launch.
     */
    @Override
    public void onBackPressed() {
        finish();

        zoomOutActivity(this);
    }
}
