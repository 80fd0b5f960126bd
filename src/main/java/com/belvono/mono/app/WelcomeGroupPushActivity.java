/*
 * Welcome screen that lists recommended groups in a three-column grid below a full-width header,
 * lets the user mark groups to join and switch push per group, then submits all picks in one
 * request. Groups from welcomeRecommendGroups are appended to mGroupList, which the adapter shows
 * with the header at position 0. Join and push clicks record the row's position and group id in
 * mJoinedGroupMap and mOpenPushMap. The done button disables itself and sends those ids through
 * multiJoinGroup. Success, having no picks, or the fourth back press all lead to
 * startMainActivity.
 */
package com.belvono.mono.app;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.request.MultiJoinGroup;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WelcomeGroupPushActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key. When true, leaving this screen opens FadeTabMonoActivity instead of only
     * closing.
     */
    public static final String IS_LOGIN_IN_WELCOME = "is_login_in_welcome";
    /**
     * Counts back presses; only the fourth and later presses leave the screen.
     */
    private int clickTimes = 0;
    /**
     * Ensures the done-button slide-in animation runs at most once.
     */
    private boolean mBottomIsShown = false;

    RecyclerView mRecommendGroupsRecyclerView;
    RelativeLayout mDoneButton;
    FrameLayout mRootView;

    private WelcomeGroupAdapter mWelcomeGroupAdapter;
    private List<Entity> mGroupList = new ArrayList<>();

    /**
     * Keyed by adapter position (the header is 0, so the first group is 1), with the group id as
     * the value. Tapping join again on the same row overwrites the entry instead of adding a
     * duplicate.
     */
    private Map<Integer, Integer> mJoinedGroupMap = new HashMap<>();
    /**
     * Positions whose push switch is on, mapped to group id; its values become the push list sent
     * with the join request.
     */
    private Map<Integer, Integer> mOpenPushMap = new HashMap<>();
    private boolean mIsLoginInWelcome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_group_push);
        ButterKnife.bind(this);
        initView();
    }

    /**
     * Passes the login flag as an extra and plays the zoom-in transition on the calling activity.
     */
    public static void launchWelcomeGroupPushActivity(Activity activity, boolean isLoginInWelcome) {
        Intent intent = new Intent(activity, WelcomeGroupPushActivity.class);
        intent.putExtra(IS_LOGIN_IN_WELCOME, isLoginInWelcome);
        activity.startActivity(intent);
        zoomInActivity(activity);
    }

    private void initView() {
        ViewUtil.showTransparentStatusbarColor(this, R.color.default_black_color_80);

        // An absent extra reads as false, so leaving just finishes this screen.
        mIsLoginInWelcome = getIntent().getBooleanExtra(IS_LOGIN_IN_WELCOME, false);

        // The request runs on the io scheduler and delivers on the main thread, so its result
        // arrives after initView has finished and the adapter is set.
        fetchRecommendGroups();

        //recyclerview 配置
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        // The header at position 0 spans all three columns and every group cell takes one, e.g.
        // positions 1 to 3 fill the first row beneath the header.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return 3;
                }
                return 1;
            }
        });
        mRecommendGroupsRecyclerView.setLayoutManager(gridLayoutManager);
        mRecommendGroupsRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            Drawable mHorizontalDivider = ContextCompat.getDrawable(WelcomeGroupPushActivity.this, R.drawable.shape_divider_gray_horizontal);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Reserves 1 dp below every item, header included, for the divider line.
                outRect.bottom = ViewUtil.dpToPx(1);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                int left = parent.getPaddingLeft();
                int right = parent.getWidth() - parent.getPaddingRight();

                int childCount = parent.getChildCount();
                // The loop begins at child index 1, so no line is drawn under the first attached
                // child; each line spans the padded width at that child's bottom.
                for (int i = 1; i < childCount; i++) {
                    View child = parent.getChildAt(i);
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    int top = child.getBottom() + params.bottomMargin;
                    int bottom = top + mHorizontalDivider.getIntrinsicHeight();
                    mHorizontalDivider.setBounds(left, top, right, bottom);
                    mHorizontalDivider.draw(c);
                }
            }
        });

        mWelcomeGroupAdapter = new WelcomeGroupAdapter(mGroupList);
        mRecommendGroupsRecyclerView.setAdapter(mWelcomeGroupAdapter);

        mRecommendGroupsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires once the last visible position is within six of the end. For example, 19
                // items (header plus 18 groups) trigger at position 13 or later.
                if ((gridLayoutManager.findLastVisibleItemPosition() >= gridLayoutManager.getItemCount() - 6) && !mBottomIsShown) {
                    //显示底部动画
                    mBottomIsShown = true;
                    showBottomWithAnimation();
                }
            }
        });

        //加载失败
        ViewUtil.setMONOReloadingListener(this, mRootView, view -> fetchRecommendGroups());

        //完成按钮
        mDoneButton.setOnClickListener(this);
    }

    private void showBottomWithAnimation() {
        //初始值，变化范围上下浮动与自己的高度差不多。
        int startPosY = -ViewUtil.dpToPx(50);
        int endPosY = 0;

        //属性变化动画
        ValueAnimator translateDownToUp = ObjectAnimator.ofInt(startPosY, endPosY);
        translateDownToUp.setDuration(500);
        translateDownToUp.addUpdateListener(animation -> {
            try {
                int valueY = (int) animation.getAnimatedValue();
                // The cast requires a FrameLayout parent; any exception is printed and that
                // frame's update is skipped.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mDoneButton.getLayoutParams();
                params.bottomMargin = valueY;
                mDoneButton.setLayoutParams(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // 动画结束，特殊处理一下
        translateDownToUp.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mDoneButton.getLayoutParams();
                    // Sets the margin to exactly 0 at the end, whatever value the last animated
                    // frame left.
                    params.bottomMargin = 0;
                    mDoneButton.setLayoutParams(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        translateDownToUp.start();
    }

    private void addInitGroups() {
        // With nothing picked, there is no request and the screen moves on directly.
        if (mJoinedGroupMap != null && mJoinedGroupMap.size() > 0) {
            // Only group ids are sent; positions are dropped, and both lists follow HashMap
            // iteration order.
            ArrayList<Integer> initGroups = new ArrayList<>(mJoinedGroupMap.values());
            ArrayList<Integer> openPushGroups = new ArrayList<>(mOpenPushMap.values());
            ApiClient.init().multiJoinGroup(new MultiJoinGroup(initGroups, openPushGroups))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultCode -> {
                        // On an unsuccessful result or an error, the button is made clickable
                        // again so the user can retry; onClick is what disabled it.
                        if (resultCode.isSuccess()) {
                            startMainActivity();
                        } else {
                            mDoneButton.setClickable(true);
                        }
                    }, new ErrorHandlerProxy(throwable -> {
                        mDoneButton.setClickable(true);
                    }));
        } else {
            startMainActivity();
        }
    }

    private void startMainActivity() {
        // From the login flow, the screen replaces itself with FadeTabMonoActivity using the
        // zoom-out transition; otherwise it only finishes and returns to the caller.
        if (mIsLoginInWelcome) {
            startActivity(new Intent(this, FadeTabMonoActivity.class));
            finish();
            zoomOutActivity(this);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The first three presses do nothing. The fourth (clickTimes 4) calls startMainActivity
        // without sending any picks.
        clickTimes += 1;
        if (clickTimes >= 4) {
            startMainActivity();
        }
    }

    private void fetchRecommendGroups() {
        // Shows the loading view over the root; both subscriber branches below remove it.
        ViewUtil.showMONOLoadingView(this, mRootView, getResources().getColor(R.color.loading_color_gray));

        ApiClient.init().welcomeRecommendGroups().subscribeOn(Schedulers.io())
                .filter(entityList -> entityList != null && entityList.entity_list != null && !entityList.entity_list.isEmpty())
                .map(entityList -> entityList.entity_list)
                .defaultIfEmpty(null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entities -> {
                    ViewUtil.stopMONOLoadingView(mRootView);

                    if (entities != null && entities.size() > 0) {
                        // Appends to the same list object the adapter holds, then redraws every
                        // item.
                        mGroupList.addAll(entities);
                        mWelcomeGroupAdapter.notifyDataSetChanged();
                    }
                }, new ErrorHandlerProxy(throwable -> {
                    // An error swaps the loader for the reload button, whose listener set in
                    // initView calls this method again.
                    ViewUtil.stopMONOLoadingView(mRootView);
                    ViewUtil.showMONOReloadingButton(mRootView);
                }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_done:
                // Disabled before sending, so repeated taps cannot start several join requests.
                mDoneButton.setClickable(false);
                addInitGroups();
                break;

            default:
                break;
        }
    }


    public class WelcomeGroupViewHolder extends RecyclerView.ViewHolder {

        ImageView groupAvatar;
        TextView groupName;
        TextView groupDesc;
        ImageView buttonJoin;
        TextView pushState;
        ViewGroup pushLayout;

        public WelcomeGroupViewHolder(View itemView) {
            super(itemView);
            // Views are bound only when the row root is a LinearLayout; otherwise all six fields
            // stay null. onBindViewHolder never touches them at position 0.
            if (itemView instanceof LinearLayout) {
                ButterKnife.bind(this, itemView);
            }
        }
    }

    public class WelcomeGroupAdapter extends RecyclerView.Adapter<WelcomeGroupViewHolder> {
        private List<Entity> groupList;
        /**
         * 60 dp converted to pixels, used as both the avatar width and height.
         */
        private int avatarSize = ViewUtil.dpToPx(60);

        public WelcomeGroupAdapter(List<Entity> groups) {
            this.groupList = groups;
        }

        @Override
        public WelcomeGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // Type 0 is the header, sized to full width with a height from pxByWidthFromDimension;
            // type 1 inflates a group row.
            if (viewType == 0) {
                view = View.inflate(parent.getContext(), R.layout.view_item_welcome_top_text, null);
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewUtil.pxByWidthFromDimension(parent.getContext(), R.dimen.article_cover_height_proportion));
                view.setLayoutParams(params);
            } else {
                view = View.inflate(parent.getContext(), R.layout.view_item_welcome_group_push, null);
            }
            return new WelcomeGroupViewHolder(view);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int getItemCount() {
            // Adds one slot for the header, e.g. 18 groups give 19 items; a null list gives 0, so
            // even the header is hidden.
            return groupList != null ? groupList.size() + 1 : 0;
        }

        @Override
        public void onBindViewHolder(WelcomeGroupViewHolder holder, int position) {
            if (position == 0) {
                // 头部
                return;
            }

            // Position minus one skips the header, e.g. position 1 reads index 0. Entities that
            // are not groups, or that have no group, leave the row as it was inflated or recycled.
            Entity entity = groupList.get(position - 1);
            if (!entity.isGroup() || entity.group == null) {
                return;
            }
            Group group = entity.group;
            String logoUrl = group.logo_url;

            //avatar
            ImageLoaderHelper.loadRoundRectangleImage(logoUrl, holder.groupAvatar, avatarSize, avatarSize, 5);

            //name
            holder.groupName.setText(group.name);

            //desc
            holder.groupDesc.setText(group.getGroupSloganDesc());

            //button and push
            boolean hasJoined = group.has_joined == 1;

            boolean pushState = group.allow_push == 1;

            holder.buttonJoin.setImageResource(hasJoined ? R.drawable.icon_join_group_success : R.drawable.icon_join_group_large);
            // Disabled while this position is in mJoinedGroupMap; the map outlives the holder, so
            // a recycled row bound to the same position stays disabled.
            holder.buttonJoin.setEnabled(!mJoinedGroupMap.containsKey(position));

            holder.pushLayout.setVisibility(hasJoined ? View.VISIBLE : View.GONE);

            holder.pushState.setText(pushState ? "开启" : "关闭");

            //listener
            holder.buttonJoin.setOnClickListener(v -> {
                // Joining records the pick with push on by default. It also writes both flags into
                // the Group, so a later rebind shows the joined state and the push text.
                mJoinedGroupMap.put(position, group.id);
                mOpenPushMap.put(position, group.id);    //默认打开push

                //设置属性
                group.allow_push = 1;   //默认就是打开的
                group.has_joined = 1;

                //设置按钮和文字
                holder.buttonJoin.setEnabled(false);
                holder.pushState.setText("开启");
                holder.pushLayout.setVisibility(View.VISIBLE);
                holder.buttonJoin.setImageResource(R.drawable.icon_join_group_success);
            });
            holder.pushLayout.setOnClickListener(v -> {
                // Flips 1 to 0 and 0 to 1, then adds or removes the position in mOpenPushMap to
                // match.
                group.allow_push = 1 - group.allow_push;
                boolean ifPush = group.allow_push == 1;
                if (ifPush) {
                    mOpenPushMap.put(position, group.id);
                } else {
                    mOpenPushMap.remove(position);
                }
                holder.pushState.setText(ifPush ? "开启" : "关闭");
                holder.pushState.requestLayout();
            });
        }
    }
}
