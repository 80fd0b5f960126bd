/*
 * Shows a header bar for one post, with its group's logo, name, age and member count, and a join
 * button shown from a server check. configure fills everything from a Meow, starts the async
 * join-status request and wires the clicks. Logo taps open the group and a tap on the bar asks the
 * article to scroll to the top. A thin progress bar is moved forward only, through updateProgress
 * and updateProgressState.
 */
package com.belvono.mono.ui.article.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.JoinStatus;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.event.ScrollWebViewTopEvent;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.helper.GifImageViewLoader;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ImageUtils;
import com.belvono.mono.util.JoinGroupUtil;
import com.belvono.mono.util.LogUtil;
import com.belvono.mono.util.NetUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import pl.droidsonroids.gif.GifImageView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class GroupInfoBarView extends FrameLayout {
    @BindView(R.id.group_logo)
    ImageView mGroupLogo;

    @BindView(R.id.icon_v)
    ImageView mVipIcon;

    @BindView(R.id.join_group)
    ImageView mJoinGroupButton;

    @BindView(R.id.group_type)
    TextView mGroupName;

    @BindView(R.id.group_info)
    TextView mGroupInfo;

    @BindView(R.id.group_gif_logo)
    GifImageView mGroupGifLogo;

    @BindView(R.id.loading_progress)
    ProgressBar mLoadingProgress;

    public GroupInfoBarView(Context context) {
        this(context, null);
    }

    public GroupInfoBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupInfoBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates its layout into this FrameLayout and binds the fields, so they are non-null only
     * after this runs.
     */
    private void initView() {
        inflate(getContext(), R.layout.view_group_info_bar, this);
        ButterKnife.bind(this);
        mLoadingProgress.getProgressDrawable().setColorFilter(
                getResources().getColor(R.color.default_bg_select_color), PorterDuff.Mode.SRC_IN);
    }

    /**
     * The view is made visible and the background set even when the post has no group. In that
     * case nothing else is filled in.
     */
    public void configure(Meow meow) {
        setVisibility(VISIBLE);

        if (meow.getMeowViewType() == Meow.GALLERY_MEOW) {
            setBackgroundColor(Color.BLACK);
        }

        final Group group = meow.group;
        if (group == null) {
            return;
        }

        // Runs on the io scheduler and reports on the main thread. The button shows only when
        // has_joined is 0, and failures are only logged, so the button keeps its previous
        // visibility.
        ApiClient.init().checkJoinGroup(group.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<JoinStatus>() {
                    @Override
                    public void call(JoinStatus joinStatus) {
                        mJoinGroupButton.setVisibility(joinStatus.has_joined == 0 ? View.VISIBLE : View.GONE);
                    }
                }, new ErrorHandlerProxy(throwable -> LogUtil.e("check_join", "failed")));

        if (!TextUtils.isEmpty(group.logo_url)) {
            boolean isMobile = NetUtil.isMobile(getContext());
            int size = ViewUtil.dpToPx(35);
            // An animated GIF is loaded only when the network is not mobile, so on mobile data a
            // GIF URL shows as a static image. Both paths crop to a 35 dp square, and one of the
            // two image views is hidden.
            if (ImageUtils.isGifByUrl(group.logo_url) && !isMobile) {
                GifImageViewLoader.sharedLoader(getContext())
                        .loadGifCropBySize(mGroupGifLogo, String.valueOf(group.id), group.logo_url, size, size);
                mGroupLogo.setVisibility(View.INVISIBLE);
                mGroupGifLogo.setVisibility(View.VISIBLE);
            } else {
                ImageLoaderHelper.displayCropImageBySize(group.logo_url, size, size, mGroupLogo);
                mGroupGifLogo.setVisibility(View.INVISIBLE);
                mGroupLogo.setVisibility(View.VISIBLE);
            }
        }
        mGroupName.setText(group.name);

        // create_time is in seconds. Multiplying by 1000L gives milliseconds in long arithmetic,
        // which avoids int overflow.
        String info = DateUtil.formatTwoDistance(meow.create_time * 1000L, System.currentTimeMillis());
        // The relative time text and the member count go into a fixed Chinese template.
        // Locale.CHINA fixes the number formatting.
        mGroupInfo.setText(String.format(Locale.CHINA, "%s发布，%d成员", info, group.member_num));

        View.OnClickListener listener = view -> {
            MONORouter.startGroupActivity(getContext(), group, "meow_view_header");
        };
        mGroupGifLogo.setOnClickListener(listener);
        mGroupLogo.setOnClickListener(listener);

        // Each configure replaces the click handlers. The bar posts a scroll-to-top event carrying
        // this post's id.
        setOnClickListener(view -> EventBus.getDefault().post(new ScrollWebViewTopEvent(meow.id)));

        // The VIP badge takes priority over the discussion-group badge, and neither hides the
        // icon.
        if (group.isMonoVipGroup()) {
            mVipIcon.setVisibility(VISIBLE);
            mVipIcon.setImageResource(R.drawable.icon_v_white);
        } else if (group.isMonoDiscussGroup()) {
            mVipIcon.setVisibility(VISIBLE);
            mVipIcon.setImageResource(R.drawable.icon_discuss_group_white);
        } else {
            mVipIcon.setVisibility(GONE);
        }

        mJoinGroupButton.setOnClickListener(view -> {
            joinGroup(group);
        });
    }

    /**
     * On success the join button is hidden, and open_push equal to 1 also shows the
     * push-permission dialog. Failure leaves the button as it is.
     */
    private void joinGroup(final Group group) {
        JoinGroupUtil.joinGroup(this.getContext(), group, new JoinGroupUtil.JoinGroupListener() {
            @Override
            public void onSuccess(int open_push) {
                mJoinGroupButton.setVisibility(View.GONE);
                if (open_push == 1) {
                    JoinGroupUtil.showOpenPushDialog(GroupInfoBarView.this.getContext(), group);
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    public void setJoinedState(boolean isJoined) {
        mJoinGroupButton.setVisibility(isJoined ? GONE : VISIBLE);
    }

    /**
     * Progress only moves forward. For example, with the bar at 40, a value of 30 is ignored and
     * 60 is applied. Values of 0 or less are always ignored.
     */
    public void updateProgress(int progress) {
        if (mLoadingProgress != null && progress > 0 && progress > mLoadingProgress.getProgress()) {
            mLoadingProgress.setProgress(progress);
        }
    }

    public void updateProgressState(boolean visible) {
        mLoadingProgress.setVisibility(visible ? VISIBLE : GONE);
    }
}
