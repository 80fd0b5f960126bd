/*
 * Renders a feed card for a meow of either the pictures type or the recommended-link type. The
 * card has a top bar with author, age and counts, a body chosen by meow_type, and a bottom bar
 * naming the group with a follow button. bindData drives everything and stores the meow for
 * onItemViewClick. onItemViewClick opens the comment screen for picture meows and a web view for
 * other types. Following asks the server through ApiClient on an IO thread and updates the button
 * on the main thread. Visibility is reset on each bind, so the same instance can be bound again.
 */
package com.belvono.mono.ui.meow.Recommend;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.User;
import com.belvono.mono.ui.base.BaseView;
import com.belvono.mono.ui.comment.activity.MeowDetailActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.tabMono.activity.UserLineActivity;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserPicsAndRecMeowView extends BaseView {

    /**
     * Last bound meow, null until bindData gets a non-null one; read by onItemViewClick.
     */
    private Meow mMeow;

    @BindView(R.id.user_avatar) ImageView mUserAvatar;
    @BindView(R.id.user_name) TextView mUserName;
    @BindView(R.id.meow_info) TextView mMeowInfo;
    @BindView(R.id.meow_title) TextView mMeowTitle;
    @BindView(R.id.meow_text) TextView mMeowText;
    @BindView(R.id.meow_group) TextView mMeowGroup;
    @BindView(R.id.recommend_image_layout) FrameLayout mRecommendImageLayout;
    @BindView(R.id.recommend_image) ImageView mRecommendImageView;
    @BindView(R.id.item_album_count) TextView mPicsCountText;

    @BindView(R.id.rec_meow_layout) RelativeLayout mRectMeowLayout;
    @BindView(R.id.link_name) TextView mLinkName;
    @BindView(R.id.link_url) TextView mLinkUrl;
    @BindView(R.id.recommend_link_image) ImageView mRecommendLinkImageView;

    @BindView(R.id.bottom_bar) LinearLayout mBottomBar;
    @BindView(R.id.click_follow) TextView mClickFollowTextView;

    public UserPicsAndRecMeowView(Context context) {
        super(context);

        inflate(getContext(), R.layout.view_meow_layout_recommend, this);
        ButterKnife.bind(this);
    }

    public void bindData(Meow meow) {
        if (meow == null) {
            return;
        }

        mMeow = meow;
        configMeowTopBar(meow);

        int type = meow.meow_type;

        // Link meows show their text on one line, ellipsized at the end in configRecMeow; other
        // types can wrap.
        mMeowText.setSingleLine(type == Meow.REC_MEOW);
        mRectMeowLayout.setVisibility(type == Meow.REC_MEOW ? View.VISIBLE : View.GONE);

        // Both are hidden before the type branch, so a view reused from a picture meow does not
        // keep its title or image for another type. Only configPicsMeow shows them again.
        mMeowTitle.setVisibility(View.GONE);
        mRecommendImageLayout.setVisibility(View.GONE);
        if (type == Meow.PICS_MEOW) {    // pics meow
            configPicsMeow(meow);
        } else if (type == Meow.REC_MEOW){  // rec meow
            configRecMeow(meow);
        }

        // has_joined_group of 1 means already followed, giving a fixed label that is not
        // clickable. Any other value shows the follow prompt.
        if (meow.has_joined_group == 1) {
            mClickFollowTextView.setText("已关注");
            mClickFollowTextView.setClickable(false);
        } else{
            mClickFollowTextView.setText("点击关注");
        }

        Group group = meow.group;
        // Without a group, the bar and the follow label lose their listeners and become
        // unclickable. The method returns before any group text or click is set.
        if (group == null) {
            mMeowGroup.setText("");
            mBottomBar.setOnClickListener(null);
            mBottomBar.setClickable(false);
            mClickFollowTextView.setOnClickListener(null);
            mClickFollowTextView.setClickable(false);
            return;
        }

        mClickFollowTextView.setOnClickListener((view) -> {

            // The server response, not the local flag, decides the label. has_joined 0 switches to
            // the followed state, 2 asks the user to log in, and any other value leaves the button
            // as it is. Errors show a failure toast.
            ApiClient.init().checkJoinGroup(group.id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(joinStatus -> {
                                int hasJoined = joinStatus.has_joined;
                                switch (hasJoined) {
                                    case 0:
                                        mClickFollowTextView.setText("已关注");
                                        mClickFollowTextView.setClickable(false);
                                        break;
                                    case 2:
                                        ToastUtil.showMessage(getContext(), "请先登录");
                                        break;
                                    default:
                                        break;
                                }
                            }
                            , new ErrorHandlerProxy(e -> {
                        ToastUtil.showMessage(getContext(), "关注失败");
                    }));
        });

        // setOnClickListener makes a view clickable, so clickability is set again afterwards to
        // keep an already-followed button inert.
        mClickFollowTextView.setClickable(meow.has_joined_group != 1);
        mMeowGroup.setText(group.name);
        mBottomBar.setOnClickListener((view)->{
            MONORouter.startGroupActivity(getContext(), group, "meow_card_view");
        });
    }

    private void configPicsMeow(Meow meow) {
        if (!TextUtils.isEmpty(meow.title)) {
            mMeowTitle.setVisibility(View.VISIBLE);
            mMeowTitle.setText(meow.title);
        } else {
            mMeowTitle.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(meow.text)) {
            mMeowText.setVisibility(View.VISIBLE);
            mMeowText.setText(meow.text);
        } else {
            mMeowText.setVisibility(View.GONE);
        }

        // Only the first picture is shown, while the badge shows the total count, e.g. three pics
        // give "3". A missing array, an empty array or an empty first URL hides the whole image
        // frame.
        if (meow.pics == null || meow.pics.length <= 0 || TextUtils.isEmpty(meow.pics[0].raw)) {
            mRecommendImageLayout.setVisibility(View.GONE);
        } else {
            mPicsCountText.setText(String.format("%s", meow.pics.length));
            mRecommendImageLayout.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(meow.pics[0].raw, mRecommendImageView);
        }
    }

    private void configRecMeow(Meow meow) {
        if (!TextUtils.isEmpty(meow.text)) {
            mMeowText.setVisibility(VISIBLE);
            mMeowText.setText(meow.text);
            mMeowText.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            mMeowText.setVisibility(View.GONE);
        }

        // An empty title or rec_url leaves the link name or URL text as it was.
        if (!TextUtils.isEmpty(meow.title)) {
            mLinkName.setText(meow.title);
        }

        String recUrl = meow.rec_url;
        if (!TextUtils.isEmpty(recUrl)) {
            String source_site = meow.source_site;
            if (!TextUtils.isEmpty(source_site)) {
                // With a source site the line reads as the site, a middle dot, then the URL.
                recUrl = source_site + " · " + recUrl;
            }
            mLinkUrl.setText(String.format("%s", recUrl));
        }

        if (meow.thumb == null || TextUtils.isEmpty(meow.thumb.raw)) {
            mRecommendLinkImageView.setVisibility(View.GONE);
        } else {
            mRecommendLinkImageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(meow.thumb.raw, mRecommendLinkImageView);
        }
    }

    private void configMeowTopBar(Meow meow) {
        User user = meow.user;
        if (user != null) {
            ImageLoaderHelper.loadAvatarImage(user.avatar_url, mUserAvatar);
            if (user.name != null) {
                mUserName.setText(user.name);
            }

            mUserAvatar.setOnClickListener(v -> {
                UserLineActivity.launchUserLine(getContext(), user);
            });
        }

        // create_time is in seconds. Multiplying by 1000L does the math in long, so 1,500,000,000
        // seconds becomes 1,500,000,000,000 ms without overflowing int.
        long time = meow.create_time * 1000L;
        long currentTime = System.currentTimeMillis();
        int bangCount = meow.bang_count;
        String distanceTime = DateUtil.formatTwoDistance(time, currentTime);

        int commentCount = meow.comment_count;
        // Locale.CHINA fixes number formatting for the counts. The line is the relative age
        // followed by the bang and comment counts.
        String meowInfo = String.format(Locale.CHINA, "%s发布，赞%d 回复%d", distanceTime, bangCount, commentCount);

        mMeowInfo.setText(meowInfo);
    }

    @Override
    public void onItemViewClick() {
        // Before bindData the click does nothing. Picture meows open the detail screen with false
        // as its flag; any other type goes to the web view router.
        if (mMeow != null) {
            if (mMeow.meow_type == Meow.PICS_MEOW) {
                MeowDetailActivity.launchMeowCommentActivity(getContext(), mMeow, false);
            } else {
                MONORouter.startWebViewDispatchByMeow(getContext(), mMeow);
            }
        }
    }
}
