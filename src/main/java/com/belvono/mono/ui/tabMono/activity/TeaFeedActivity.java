/*
 * Shows one tea issue by id: a header with image, type icon and date, a title bar, and a scrolling
 * list of the issue's entries. onCreate binds the views and runs initView, which lays out the
 * header, starts the fetch and wires the scroll fade. The fetch response fills the header views
 * and hands the entity list to the adapter. mTeaItem is set only from a response and is what the
 * share button sends, so sharing does nothing before a successful load.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.model.TeaItem;
import com.belvono.mono.model.TeaItemResponse;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.base.BaseView;
import com.belvono.mono.ui.meow.BaseMeowView;
import com.belvono.mono.ui.share.ShareActivity;
import com.belvono.mono.ui.tabMono.adapter.HistoryTeaAdapter;
import com.belvono.mono.ui.tabMono.view.RecyclerViewHeader;
import com.belvono.mono.ui.tabMono.view.VideoScrollRecyclerView;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ViewUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TeaFeedActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    @BindView(R.id.tea_content_recyclerview)
    VideoScrollRecyclerView mTeaContentRecyclerView;

    @BindView(R.id.btn_share)
    ImageView mShareButton;

    @BindView(R.id.tea_header)
    RecyclerViewHeader mTeaHeader;

    @BindView(R.id.mono_moring_tea_head_layout)
    View mHeadLayout;

    @BindView(R.id.head_background)
    FrameLayout mHeadLayoutBackground;

    @BindView(R.id.mono_morning_tea_head_title)
    TextView mHeadTitle;

    @BindView(R.id.back_button)
    ImageView mBackButton;

    private HistoryTeaAdapter mHistoryTeaAdapter;
    private int mTeaId;

    /**
     * Last loaded issue; null until a response carries one.
     */
    private TeaItem mTeaItem;
    /**
     * Header height in pixels, derived from the screen width. It sizes both the header layout and
     * the background image request.
     */
    private int mHeight;

    public static void launchTeaFeedActivity(Context context, int teaId) {
        Intent intent = new Intent(context, TeaFeedActivity.class);
        intent.putExtra("tea_id", teaId);
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK;
        // without it startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            BaseActivity.pushInActivity((Activity) context);
        }
        EventLogging.onEvent(context, "tea_view", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_tea_feed);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventLogging.onResume(this, "TeaPage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventLogging.onPause(this, "TeaPage");
    }

    private void initView() {
        // show status bar color
        ViewUtil.showTransparentStatusbarColor(this, R.color.default_black_color_80);
        // On KitKat and later, the 45 dp head bar gets a top margin equal to the status bar
        // height. On older versions it keeps its layout params.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(45));
            params.topMargin = getStatusBarHeight();
            mHeadLayout.setLayoutParams(params);
        }
        mBackButton.setOnClickListener(this);
        mShareButton.setOnClickListener(this);

        mTeaId = getIntent().getIntExtra("tea_id", -1);
        // An intent without tea_id yields -1, so nothing is fetched, either now or from the reload
        // button.
        if (mTeaId != -1) {
            fetchPackageData();
        }

        ViewUtil.setMONOReloadingListener(this, v -> {
            if (mTeaId != -1) {
                fetchPackageData();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mTeaContentRecyclerView.setLayoutManager(layoutManager);
        mHistoryTeaAdapter = new HistoryTeaAdapter(this);
        mTeaContentRecyclerView.setAdapter(mHistoryTeaAdapter);
        // Sets the head bar background's alpha from where the first item's top sits relative to
        // the header height.
        mTeaContentRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (layoutManager.getItemCount() > 0) {
                    int firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
                    if (firstVisiblePos == 0) {
                        View v = layoutManager.getChildAt(0);
                        if (v != null) {
                            float itemTop = v.getTop();
                            int height = mTeaHeader.getMeasuredHeight();
                            // Between half and full header height, alpha rises linearly. With
                            // height 400 and itemTop 300, alpha is (400 - 300) / 200 = 0.5; at
                            // itemTop 201 it is 0.995.
                            if (itemTop < height && itemTop > height / 2) {
                                mHeadLayoutBackground.setAlpha((height - itemTop) / (height / 2));
                                return;
                            }
                            // Once the first item's top is at or below the header bottom, the
                            // background is hidden. At half height or less, the previous alpha is
                            // kept.
                            if (itemTop >= height) {
                                mHeadLayoutBackground.setAlpha(0);
                            }
                        }
                    } else {
                        // Once the first item has scrolled off, the background is fully opaque.
                        mHeadLayoutBackground.setAlpha(1);
                    }
                }
            }
        });
        mTeaContentRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only entries that are BaseView instances get 20 dp of space below them.
                if (view instanceof BaseView) {
                    outRect.bottom = ViewUtil.dpToPx(20);
                }
            }
        });
        mHeight = ViewUtil.pxByWidthFromDimension(this, R.dimen.mono_tea_cover_height_proportion);
        mTeaHeader.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mHeight));
        mTeaHeader.attachTo(mTeaContentRecyclerView);
    }

    private void fetchPackageData() {
        ViewUtil.showMONOLoadingViewStyle1(this);
        ViewUtil.hideMONOReloadingButton(this);
        // The loading view is shown and the reload button hidden first, so a retry from the reload
        // button starts from a clean state.
        ApiClient.getMagazineService().lastTeaInfo(mTeaId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(teaItemResponse -> {
                    ViewUtil.stopMONOLoadingView(this);
                    mShareButton.setVisibility(View.VISIBLE);
                    onReceivePackageResponse(teaItemResponse);
                }, new ErrorHandlerProxy(t -> {
                    Log.e("fetchPackageData", "failed");
                    ViewUtil.stopMONOLoadingView(this);
                    ViewUtil.showMONOReloadingButton(this);
                    // The tip tells the user that loading failed and asks them to check the
                    // network; the reload button stays visible for a retry.
                    showTips("加载失败，请检查网络是否正常");
                }));
    }

    private void onReceivePackageResponse(TeaItemResponse response) {
        if (response != null) {
            mTeaItem = response.tea;
            if (mTeaItem != null) {
                ImageView bgView = (ImageView) mTeaHeader.findViewById(R.id.tea_background);
                ImageView typeIconView = (ImageView) mTeaHeader.findViewById(R.id.mono_tea_type_icon);
                TextView dateView = (TextView) mTeaHeader.findViewById(R.id.mono_tea_date);
                // System resources give the full display width in pixels, which together with
                // mHeight sizes the header image request.
                Resources resources = Resources.getSystem();
                DisplayMetrics dm = resources.getDisplayMetrics();
                int width = dm.widthPixels;
                ImageSubject imgUrl = mTeaItem.bg_img_url_thumb;
                // The thumbnail is preferred when its raw URL is non-empty. Otherwise the full
                // background URL is cropped to the same size.
                if (imgUrl != null && !TextUtils.isEmpty(imgUrl.raw)) {
                    imgUrl.displayImageBySize(bgView, width, mHeight);
                } else {
                    ImageLoaderHelper.displayCropImageBySize(mTeaItem.bg_img_url, width, mHeight, bgView);
                }
                if (mTeaItem.isMorningTea()) {
                    typeIconView.setImageResource(R.drawable.icon_morning_tea_white);
                } else {
                    typeIconView.setImageResource(R.drawable.icon_afternoon_tea_white);
                }

                String date = mTeaItem.release_date;
                if (!TextUtils.isEmpty(date)) {
                    // Dashes become dots and the first two characters are dropped, so 1234-56-78
                    // shows as 34.56.78. A result of two characters or fewer is shown as is.
                    String dateSplic = date.replace("-", ".");
                    if (dateSplic.length() > 2) {
                        dateView.setText(dateSplic.substring(2, dateSplic.length()));
                    } else {
                        dateView.setText(dateSplic);
                    }
                }
                String title = mTeaItem.title;
                if (!TextUtils.isEmpty(title)) {
                    mHeadTitle.setText(title);
                }
                // Entries reach the adapter only inside the non-null tea branch, so a response
                // without tea leaves the list as it was.
                mHistoryTeaAdapter.setData(mTeaItem.entity_list);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_button) {
            onBackPressed();
        } else if (id == R.id.btn_share) {
            if (mTeaItem != null) {
                ShareActivity.launchDaily(this, mTeaItem);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Only BaseMeowView rows react, through their own onItemViewClick.
        if (view instanceof BaseMeowView) {
            BaseMeowView meowView = (BaseMeowView) view;
            meowView.onItemViewClick();
        }
    }
}
