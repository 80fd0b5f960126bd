/*
 * Shows a list of recommended groups fetched from "/group/choices/" and lets the user mark some of
 * them before leaving the welcome flow. The fetched entries fill mGroupList, which the adapter
 * shows in a two-column grid below a full-width header row at position 0, so adapter position p
 * maps to list index p - 1. Tapping a tile toggles its mask and records or clears that group's id
 * in mUserUnSelectedId, an array that runs parallel to mGroupList. The done button posts the
 * recorded non-zero ids to "/group/multi_join/" and leaves once the server answers r == 0. The
 * unselect button clears every mark, and the back key only leaves after seven presses.
 */
package com.belvono.mono.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belvono.mono.R;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Group;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.common.helper.GifImageViewLoader;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.NetUtil;
import com.belvono.mono.util.ViewUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class WelcomeGroupGuideActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra read in initView; when true, leaving this screen opens FadeTabMonoActivity
     * instead of just finishing.
     */
    public static final String IS_LOGIN_IN_WELCOME = "is_login_in_welcome";
    private List<Entity> mGroupList = new ArrayList<>();
    private WelcomeGroupAdapter mWelcomeGroupAdapter;
    @BindView(R.id.recommend_groups_recyclerview)
    RecyclerView mRecommendGroupsRecyclerView;
    @BindView(R.id.btn_done)
    RelativeLayout mDoneButton;
    @BindView(R.id.btn_unselect)
    TextView mUnSelectButton;
    @BindView(R.id.root_view)
    FrameLayout mRootView;

    /**
     * One slot per fetched entry, indexed like mGroupList. A slot holds the group id while that
     * tile's mask is shown and 0 otherwise. It stays null until the first successful fetch, and
     * while it is null every tile shows its mask and ignores taps.
     */
    private int[] mUserUnSelectedId;
    private int mHighLightColor;
    private int mGrayColor;
    private boolean mIsLoginInWelcome;
    /**
     * Counts back presses for the whole life of the activity and is never reset.
     */
    private int clickTimes = 0;

    /**
     * The zoom transition is applied to the calling activity, after the start request.
     */
    public static void launchWelcomeGroupGuideActivity(Activity ctx, boolean isLoginInWelcome) {
        Intent intent = new Intent(ctx, WelcomeGroupGuideActivity.class);
        intent.putExtra(IS_LOGIN_IN_WELCOME, isLoginInWelcome);
        ctx.startActivity(intent);
        zoomInActivity(ctx);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_group_guide);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        // From KitKat on, the root gets top padding equal to the status bar height, so the content
        // starts below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mRootView.setPadding(0, getStatusBarHeight(), 0, 0);
        }

        ViewUtil.showStatusBarTint(this);

        Intent intent = getIntent();
        mIsLoginInWelcome = intent.getBooleanExtra(IS_LOGIN_IN_WELCOME, false);

        mHighLightColor = getResources().getColor(R.color.font_text_select_color);
        mGrayColor = getResources().getColor(R.color.default_content_text_color);

        // The request starts before the adapter exists. Its callback reads mWelcomeGroupAdapter,
        // which is assigned later in this method.
        fetchRecommendGroups();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 is the header, so it takes both columns; every group tile takes one
                // column.
                return position == 0 ? 2 : 1;
            }
        });
        mRecommendGroupsRecyclerView.setLayoutManager(gridLayoutManager);
        mRecommendGroupsRecyclerView.addItemDecoration(
                new RecyclerView.ItemDecoration() {
                    Drawable mHorizontalDivider = ContextCompat.getDrawable(
                            WelcomeGroupGuideActivity.this, R.drawable.shape_divider_gray_horizontal);

                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        // Every item, the header included, gets 1dp of bottom space. The divider
                        // drawn in onDraw uses the drawable's intrinsic height instead.
                        outRect.bottom = ViewUtil.dpToPx(1);
                    }

                    @Override
                    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                        int left = parent.getPaddingLeft();
                        int right = parent.getWidth() - parent.getPaddingRight();

                        int childCount = parent.getChildCount();
                        // Starts at 1, so no divider is drawn under the first attached child. That
                        // child is the header only while the list is scrolled to the top.
                        for (int i = 1; i < childCount; i++) {
                            View child = parent.getChildAt(i);

                            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                            // The divider is placed just under the child's bottom margin and
                            // stretches across the padded width of the list.
                            int top = child.getBottom() + params.bottomMargin;
                            int bottom = top + mHorizontalDivider.getIntrinsicHeight();

                            mHorizontalDivider.setBounds(left, top, right, bottom);
                            mHorizontalDivider.draw(c);
                        }
                    }
                }
        );
        mWelcomeGroupAdapter = new WelcomeGroupAdapter(this, mGroupList);
        mRecommendGroupsRecyclerView.setAdapter(mWelcomeGroupAdapter);

        // Tapping the reload button that is shown after a failed fetch runs the fetch again.
        ViewUtil.setMONOReloadingListener(this, mRootView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchRecommendGroups();
            }
        });
        // Both buttons are handled by onClick below and told apart by view id.
        mDoneButton.setOnClickListener(this);
        mUnSelectButton.setOnClickListener(this);
    }

    /**
     * Sends the recorded ids in one request. It skips the network and leaves straight away when
     * nothing was fetched, or when every slot is 0. For example, slots {0, 12, 0} send [12], while
     * {0, 0} leave without a request.
     */
    private void addInitGroups() {
        if (mUserUnSelectedId == null || mUserUnSelectedId.length <= 0) {
            startMainActivity();
            return;
        }
        try {
            JSONObject param = new JSONObject();

            JSONArray groupIds = new JSONArray();
            for (int id: mUserUnSelectedId) {
                if (id != 0) {
                    groupIds.put(id);
                }
            }

            // An empty array here means no tile was marked, which is the same case as after the
            // unselect button.
            if (groupIds.length() == 0) {
                startMainActivity();
                return;
            }

            param.put("group_ids", groupIds);
            getClient().postJSON("/group/multi_join/", param, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // A reply without "r" throws JSONException, which is caught and falls
                        // through to the error tip below.
                        int result = (Integer) response.get("r");
                        if (result == 0) {
                            startMainActivity();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The done button was disabled in onClick. It is re-enabled only on these
                    // error paths, so the user can retry; on success the activity finishes.
                    mDoneButton.setClickable(true);
                    WelcomeGroupGuideActivity.this.showTips("网络错误，请重试");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    mDoneButton.setClickable(true);
                    WelcomeGroupGuideActivity.this.showTips("网络错误，请重试");
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * mIsLoginInWelcome decides where the user goes. When true, the main tab screen opens with a
     * zoom-out transition. Otherwise, finishing returns to whatever started this screen.
     */
    private void startMainActivity() {
        if (mIsLoginInWelcome) {
            Intent intent = new Intent(this , FadeTabMonoActivity.class);
            startActivity(intent);
            finish();
            zoomOutActivity(this);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back only leaves on the seventh press and each
        // press after it.
        clickTimes++;
        if (clickTimes >= 7)
            startMainActivity();
    }

    /**
     * Shows a loading view over the root while the request runs. Both callbacks remove it, and a
     * failure swaps in the reload button.
     */
    private void fetchRecommendGroups() {
        ViewUtil.showMONOLoadingView(WelcomeGroupGuideActivity.this, mRootView, getResources().getColor(R.color.loading_color_gray));
        getClient().get("/group/choices/", null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ViewUtil.stopMONOLoadingView(mRootView);

                EntityList groupEntityList = new Gson().fromJson(responseString, EntityList.class);
                if (groupEntityList != null) {
                    List<Entity> entityList = groupEntityList.entity_list;
                    if (entityList != null && entityList.size() > 0) {
                        // New entries are appended to the shared list the adapter holds, not
                        // swapped in, so the adapter sees them after notifyDataSetChanged.
                        mGroupList.addAll(entityList);
                        // A new int array is all zeros, so every fetched tile starts unmarked with
                        // its mask hidden.
                        mUserUnSelectedId = new int[entityList.size()];

                        mWelcomeGroupAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ViewUtil.stopMONOLoadingView(mRootView);

                ViewUtil.showMONOReloadingButton(mRootView);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_unselect:
                if (mUserUnSelectedId != null) {
                    // Replacing the array with a zeroed one of the same length clears every mark.
                    // The rebind then hides all masks, and a later done press sends nothing.
                    mUserUnSelectedId = new int[mUserUnSelectedId.length];

                    mWelcomeGroupAdapter.notifyDataSetChanged();

                    EventLogging.onEvent(this, "action_groups_ignore",
                            getResources().getString(R.string.app_distribute_channel));
                }
                break;
            case R.id.btn_done:
                // Disabled before the request, so repeated taps cannot send the join request
                // twice.
                mDoneButton.setClickable(false);
                addInitGroups();
                break;
        }
    }

    /**
     * Gson target for the "/group/choices/" reply. It reads only the entity_list field.
     */
    private class EntityList {
        List<Entity> entity_list;
    }

    public class WelcomeGroupViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        @BindView(R.id.group_type)
        TextView groupType;
        @BindView(R.id.group_avatar)
        ImageView groupAvatar;
        @BindView(R.id.group_gif_avatar)
        GifImageView gifGroupAvatar;
        @BindView(R.id.group_mask)
        ImageView groupMask;
        @BindView(R.id.group_vip)
        ImageView groupVip;
        @BindView(R.id.group_name)
        TextView groupName;
        @BindView(R.id.group_desc)
        TextView groupDesc;

        public WelcomeGroupViewHolder(View view) {
            super(view);
            itemView = view;
            // The view type comes from the tag set in onCreateViewHolder. Header holders are not
            // bound, so their view fields stay null; onBindViewHolder returns before touching them
            // at position 0.
            int viewType = (int) view.getTag();
            if (viewType != 0) {
                ButterKnife.bind(this, view);
            }
        }
    }

    public class WelcomeGroupAdapter extends RecyclerView.Adapter<WelcomeGroupViewHolder> {

        private Context mContext;
        private List<Entity> groupList;

        public WelcomeGroupAdapter(Context context, List<Entity> groupList) {
            mContext = context;
            this.groupList = groupList;
        }

        @Override
        public WelcomeGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            if (viewType == 0) {
                view = View.inflate(parent.getContext(), R.layout.view_item_welcome_group_top, null);
            } else {
                view = View.inflate(parent.getContext(), R.layout.view_item_welcome_group, null);
            }
            view.setTag(viewType);
            return new WelcomeGroupViewHolder(view);
        }

        @Override
        public void onBindViewHolder(WelcomeGroupViewHolder holder, int position) {
            // Position 0 is the header, which needs no data.
            if (position <= 0) {
                return;
            }

            // Shifts past the header. For example, adapter position 3 reads groupList index 2 and
            // mUserUnSelectedId slot 2.
            final int realPosition = position - 1;

            Entity entity = groupList.get(realPosition);
            if (!entity.isGroup()) {
                return;
            }

            final Group group = entity.group;
            if (group == null) {
                return;
            }

            // GIF logos are animated only when traffic saver is off or the device is not on a
            // mobile network. Otherwise the static image is loaded and the GIF view is hidden.
            boolean isTrafficSaverMode = AppMiscPreference.sharedContext().getTrafficSaverInfo() && NetUtil.isMobile(mContext);
            if (ViewUtil.isGif(group.logo_url) && !isTrafficSaverMode) {
                GifImageViewLoader.sharedLoader(mContext).loadAvatarGifImageToView(holder.gifGroupAvatar, String.valueOf(group.id),
                        group.logo_url, ViewUtil.dpToPx(105), 0);
                holder.groupAvatar.setVisibility(View.INVISIBLE);
                holder.gifGroupAvatar.setVisibility(View.VISIBLE);
            } else {
                // 加载静态图
                ImageLoaderHelper.loadAvatarImage(group.logo_url, holder.groupAvatar);
                holder.gifGroupAvatar.setVisibility(View.INVISIBLE);
                holder.groupAvatar.setVisibility(View.VISIBLE);
            }
            holder.groupType.setText(configGroupCategory(group.category, group.kind));
            holder.groupName.setText(group.name);
            holder.groupDesc.setText(group.description);
            // The VIP badge takes precedence over the discussion badge; groups that are neither
            // hide the badge view.
            if (group.isMonoVipGroup()) {
                holder.groupVip.setVisibility(View.VISIBLE);
                holder.groupVip.setImageResource(R.drawable.icon_v_white);
            } else if (group.isMonoDiscussGroup()) {
                holder.groupVip.setVisibility(View.VISIBLE);
                holder.groupVip.setImageResource(R.drawable.icon_discuss_group_white);
            } else {
                holder.groupVip.setVisibility(View.GONE);
            }

            // Bound views are reused, so the mask is set on every bind from the slot's state and
            // never left as the previous item left it.
            if (mUserUnSelectedId == null || mUserUnSelectedId.length <= realPosition) {
                holder.groupMask.setVisibility(View.VISIBLE);
            } else {
                if (mUserUnSelectedId[realPosition] == 0) {
                    holder.groupMask.setVisibility(View.GONE);
                } else {
                    holder.groupMask.setVisibility(View.VISIBLE);
                }
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing until the fetch has sized the array. After that, each tap
                    // flips the slot between 0 and this group's id and shows or hides the mask to
                    // match, without rebinding.
                    if (mUserUnSelectedId == null || mUserUnSelectedId.length <= realPosition) {
                        return;
                    }
                    if (mUserUnSelectedId[realPosition] == 0) {
                        holder.groupMask.setVisibility(View.VISIBLE);

                        mUserUnSelectedId[realPosition] = group.id;

                    } else {
                        holder.groupMask.setVisibility(View.GONE);

                        mUserUnSelectedId[realPosition] = 0;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // One extra row for the header, so an empty or null list still shows it.
            return groupList == null ? 1 : (groupList.size() + 1);
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }
    }
    /**
     * Builds "category/kind" with three colours: the category is highlighted, the slash is black
     * and the kind label is gray. With category "Art", the spans are [0,3) highlight, [3,4) black
     * and [4,7) gray. An empty category drops its part, giving [0,1) and [1,4).
     */
    private SpannableStringBuilder configGroupCategory(String category, int kind) {
        SpannableStringBuilder group_category = new SpannableStringBuilder();
        int ssb_start = 0;
        int ssb_end = ssb_start;
        if (!TextUtils.isEmpty(category)) {
            group_category.append(category);
            ssb_end += category.length();
            group_category.setSpan(new ForegroundColorSpan(mHighLightColor), ssb_start, ssb_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb_start = ssb_end;
        }

        group_category.append("/");
        ssb_end = ssb_start + 1;
        group_category.setSpan(new ForegroundColorSpan(Color.BLACK), ssb_start, ssb_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb_start = ssb_end;

        String kind_text = "";
        if (kind == Group.GROUP_KIND_CONTENT) {
            kind_text = "主题站";

        } else {
            kind_text = "讨论站";
        }
        group_category.append(kind_text);

        // The fixed width of 3 matches both kind labels, each three characters long, so the gray
        // span ends exactly at the end of the text.
        ssb_end = ssb_start + 3;
        group_category.setSpan(new ForegroundColorSpan(mGrayColor), ssb_start, ssb_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return group_category;
    }
}
