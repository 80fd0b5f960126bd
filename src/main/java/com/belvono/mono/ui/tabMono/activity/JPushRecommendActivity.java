/*
 * Shows a one-card recommendation opened from a push notification, for either a single meow or a
 * collection. The launcher packs a type and a string value into the intent. initView reads them,
 * parses the value and starts one network request on the IO scheduler, whose result arrives on the
 * main thread. The success callback fills the text and image and only then wires the read button,
 * so tapping it before data arrives does nothing. The later button and back both go through
 * onBackPressed, which finishes with a zoom-out transition.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.Collection;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.ImageLoaderHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class JPushRecommendActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These are the values of the push_type extra; any other value leaves the screen without
     * content.
     */
    public static final int TYPE_MEOW = 1;
    public static final int TYPE_COLLECTION = 2;

    ImageView mContentBackground;
    ImageView mContentImageMask;
    TextView mContentText;
    TextView mReadButton;
    TextView mLaterButton;
    FrameLayout mContentFrame;

    private Meow mMeow;
    private Collection mCollection;

    private String mMeowSource;
    private String mMeowID;

    public static void launchJPushRecommendActivity(Context context, int type, String value) {
        Intent intent = new Intent(context, JPushRecommendActivity.class);
        // The new-task flag lets this start from a non-Activity context such as a push receiver,
        // and the zoom-in transition is applied only when the caller is an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("push_type", type);
        intent.putExtra("push_value", value);
        context.startActivity(intent);
        if (context instanceof Activity) {
            zoomInActivity((Activity) context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_recommend);
        // Binding must follow setContentView because the generated binder looks views up in the
        // decor view.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        mLaterButton.setOnClickListener(this);
        // The mask image comes from a fixed drawable reference, whatever the push type.
        ImageLoaderHelper.loadCropRoundRectangleImage("drawable://2131231168", mContentImageMask);

        Intent intent = getIntent();
        String pushValue = intent.getStringExtra("push_value");
        int pushType = intent.getIntExtra("push_type", -1);

        // A missing type or empty value returns without finishing, so the empty card stays up
        // until the user leaves.
        if (pushType == -1 || TextUtils.isEmpty(pushValue)) {
            return;
        }

        if (pushType == TYPE_MEOW) {
            // For meows the value must contain a source letter and a numeric ID, and if parsing
            // found neither the screen closes at once.
            extractMeowIDFromNoticeValue(pushValue);
            if (TextUtils.isEmpty(mMeowSource) || TextUtils.isEmpty(mMeowID)) {
                finish();
                return;
            }
            fetchMeowContentData();
        } else if (pushType == TYPE_COLLECTION) {

            // A collection value must be a plain decimal integer string, because Integer.valueOf
            // throws on anything else.
            int collectionId = Integer.valueOf(pushValue);
            fetchCollectionInfo(collectionId);
        }
    }

    private void fetchCollectionInfo(final int collectionId) {
        ApiClient.init().collectionInfo(collectionId, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Collection>() {
                    @Override
                    public void call(Collection collection) {
                        mCollection = collection;
                        if (mCollection == null) {
                            return;
                        }
                        mContentText.setText(mCollection.title);
                        // The image is shown only when the collection has a thumb with a non-empty
                        // raw URL. Its height is set to half the measured width, so a view 720 px
                        // wide becomes 360 px tall.
                        if (mCollection.thumb != null && !TextUtils.isEmpty(mCollection.thumb.raw)) {
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mContentBackground.getLayoutParams();
                            layoutParams.height = mContentBackground.getMeasuredWidth() / 2;
                            mContentBackground.setLayoutParams(layoutParams);
                            ImageLoaderHelper.loadRoundRectangleImage(mCollection.thumb.raw, mContentBackground, 0, 0);
                        }
                        mReadButton.setOnClickListener(view -> {
                            finish();
                            CollectionContentActivity.launchCollectionContentActivity(JPushRecommendActivity.this, collectionId, -1);
                        });
                    }
                }, new ErrorHandlerProxy(throwable -> showTips("加载失败，请检查网络是否正常")));
    }

    private void fetchMeowContentData() {
        ApiClient.init().articleMeowInfo(mMeowSource, mMeowID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(meow -> {
                    // A null result leaves the card blank and the read button unwired.
                    mMeow = meow;
                    if (mMeow == null) {
                        return;
                    }
                    mContentText.setText(mMeow.getMeowText());
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mContentBackground.getLayoutParams();
                    // 0.5625 gives a 16:9 box, so a view 720 px wide gets 405 px of height.
                    layoutParams.height = (int) (mContentBackground.getMeasuredWidth() * 0.5625);
                    mContentBackground.setLayoutParams(layoutParams);
                    ImageLoaderHelper.loadRoundRectangleImage(mMeow.getMeowPicUrl(), mContentBackground, 0, 0);
                    mReadButton.setOnClickListener(view -> {
                        finish();
                        MONORouter.startWebViewDispatchByMeow(JPushRecommendActivity.this, mMeow);
                    });
                }, new ErrorHandlerProxy(throwable -> {
                    showTips("加载失败，请检查网络是否正常");
                    EventLogging.reportJsonFailed(getApplication(), throwable.toString());
                }));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_later) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // The later button also routes here, so both ways out close the card with the zoom-out
        // transition.
        finish();
        zoomOutActivity(this);
    }

    private void extractMeowIDFromNoticeValue(String noticeValue) {
        // find() accepts the pattern anywhere in the value and keeps only the first hit, so "c/45"
        // yields source "c" and ID "45", and "x/p/7/g/9" yields "p" and "7". With no match both
        // fields keep their earlier values, which are null on a fresh activity.
        String pattern = "([gcp])/(\\d+)";
        Pattern regex = Pattern.compile(pattern);
        Matcher match = regex.matcher(noticeValue);
        if (match.find()) {
            mMeowSource = match.group(1);
            mMeowID = match.group(2);
        }
    }

}
