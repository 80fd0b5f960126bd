/*
 * Shows a poll item as a card with a title, an optional description, a circular cp avatar, one
 * 40dp row per poll option and a black action bar. configure first runs parseItem, which merges
 * the locally saved vote history into the poll and computes each option's rounded percentage,
 * voted flag and the shared maximum percentage. configureVoteItem then builds a VoteItemViewHolder
 * per option and keeps it in mViewHolders. Tapping a row sends an anonymous user to login or posts
 * a vote. On success the returned poll replaces the current one, is saved locally, parsed again
 * and pushed to the existing holders by option name. Percent bars show only once the poll counts
 * as voted.
 */
package com.belvono.mono.ui.homeline.item_view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.model.Item;
import com.belvono.mono.model.PollMetaModel;
import com.belvono.mono.model.VoteHistoryResponse;
import com.belvono.mono.persistence.AppContentPreference;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.common.view.CircleTransform;
import com.belvono.mono.ui.homeline.item_view.widgets.ItemActionBarView;
import com.belvono.mono.ui.user.activity.LoginActivity;
import com.belvono.mono.util.ViewUtil;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollItemView extends SimpleItemView {
    /**
     * Tag set on the action bar: the fully qualified name of ItemActionBarView.
     */
    public static String ACTION_BAR_TAG = ItemActionBarView.class.getName();

    /**
     * One holder per option row, filled in configureVoteItem and walked by updateVoteViews after a
     * successful vote.
     */
    private HashSet<VoteItemViewHolder> mViewHolders = new HashSet<>();

    private LinearLayout mRootContainer;
    private FrameLayout mTitleContainer;
    private ImageView mCpImageView;
    private TextView mTitleView;
    private TextView mDescriptionView;
    private ItemActionBarView mActionBarView;
    private LinearLayout mVoteItemContainer;
    /**
     * True only when the two-argument constructor gets isFav true; it hides the blankBar image in
     * the action bar.
     */
    private boolean userLineFlag;

    public PollItemView(Context context, boolean isFav) {
        super(context);
        userLineFlag = isFav;
    }

    public PollItemView(Context context) {
        super(context);
    }

    @Override
    public void configure(Item item) {
        mItem = item;

        // parseItem must run before the rows are built, because each holder reads the percentage,
        // voted and totalMaxPercent values it computes.
        parseItem();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_poll_item_layout, this, true);

        mRootContainer = (LinearLayout) findViewById(R.id.root_container);
        mTitleContainer = (FrameLayout) findViewById(R.id.title_container);
        mVoteItemContainer = (LinearLayout) findViewById(R.id.vote_item_container);
        mTitleView = (TextView) findViewById(R.id.title_view);
        mDescriptionView = (TextView) findViewById(R.id.description_view);
        mCpImageView = (ImageView) findViewById(R.id.item_cp_image_view);

        // configure cover view size
        ViewGroup.LayoutParams params = mTitleContainer.getLayoutParams();
        params.height = ViewUtil.pxByWidthFromDimension(getContext(),
                R.dimen.article_cover_height_proportion);
        mTitleContainer.setLayoutParams(params);

        // The container is given exactly the height of its rows, since each row is added 40dp
        // tall; three options give 120dp.
        int voteItemHeightDP = item.poll.options.size() * 40;
        params = mVoteItemContainer.getLayoutParams();
        params.height = ViewUtil.dpToPx(voteItemHeightDP);
        mVoteItemContainer.setLayoutParams(params);

        configureItemActionBarView(item, mRootContainer);

        configureVoteItem();

        bindView();
    }

    private void bindView() {
        mTitleView.setText(mItem.title);
        // The description view is hidden when the item has no content or content.desc is empty.
        if (mItem.content == null || TextUtils.isEmpty(mItem.content.desc)) {
            mDescriptionView.setVisibility(GONE);
        } else {
            mDescriptionView.setVisibility(VISIBLE);
            mDescriptionView.setText(mItem.content.desc);
        }

        Picasso.with(mContext)
                .load(mItem.cp.avatar)
                .transform(new CircleTransform())
                .into(mCpImageView);
    }

    @Override
    public void onItemViewClick() {

    }

    private void parseItem() {
        // There is nothing to merge or compute without an item and a poll.
        if (mItem == null || mItem.poll == null) {
            return;
        }

        // override poll metadata with the locally saved vote history
        VoteHistoryResponse voteHistoryResponse = AppContentPreference.sharedContext().getVoteHistoryResponse();
        // Local history can only set voted to true, never clear it, and it replaces voted_options
        // only when it holds at least one option for this item id.
        if (voteHistoryResponse != null) {
            if (voteHistoryResponse.hasVoted(String.valueOf(mItem.id))) {
                mItem.poll.voted = true;
            }

            // override voted options
            List<String> voteOptions = voteHistoryResponse.getVotedOptionsById(String.valueOf(mItem.id));
            if (voteOptions != null && voteOptions.size() > 0) {
                mItem.poll.voted_options = voteOptions;
            }
        }

        int maxPercent = 0;
        for (PollMetaModel.PollOptionItem option : mItem.poll.options) {
            // The cast to float keeps this from being integer division; for example, 3 votes out
            // of 8 gives 37.5, which rounds to 38.
            option.percentage = Math.round ((float)option.votes / mItem.poll.total_votes * 100);

            // compute whether the option has been selected
            option.voted = false;
            // voted is reset just above, so a true left from an earlier parse is cleared when the
            // option's name is no longer in voted_options.
            if (mItem.poll.voted_options != null && mItem.poll.voted_options.contains(option.name)) {
                option.voted = true;
            }

            if (option.percentage > maxPercent) {
                maxPercent = option.percentage;
            }
        }

        // A second pass is needed because the maximum is known only after every option has been
        // seen; each option stores it so its row can scale its bar against the leader.
        for (PollMetaModel.PollOptionItem option : mItem.poll.options) {
            option.totalMaxPercent = maxPercent;
        }
    }

    private void configureVoteItem() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (PollMetaModel.PollOptionItem optionItem : mItem.poll.options) {
            // Inflated without a parent; its layout params are supplied when it is added to the
            // container below.
            View voteItemView = inflater.inflate(R.layout.view_vote_item_layout, null);

            VoteItemViewHolder holder = new VoteItemViewHolder();
            // bindView stores the holder as this row view's tag, which vote reads back from the
            // clicked view.
            holder.bindView(voteItemView, optionItem, mItem.poll.voted);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewUtil.dpToPx(40));
            mVoteItemContainer.addView(voteItemView, params);

            voteItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vote(v);
                }
            });
            mViewHolders.add(holder);
        }
    }

    private void vote(View voteItemView) {
        // Anonymous users are sent to the login screen instead of voting.
        if (AppUserContext.sharedContext().isAnonymityUser()) {
            login();
            return;
        }

        if (mItem.poll != null) {
            VoteItemViewHolder holder = (VoteItemViewHolder) voteItemView.getTag();

            // A request goes out only if the poll is not already voted and the tapped option is
            // not marked voted; otherwise a short toast is shown.
            if (!mItem.poll.voted && !holder.optionItem.voted) {
                requestForVote(holder.optionItem.name);
            } else {
                Toast.makeText(mContext, "您已经参加过该投票", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void requestForVote(String optionName) {
        // Posts to /poll/<item id>/ with a body of the form {"options": [name]}, so each request
        // carries exactly one option.
        String requestUrl = "/poll/" + mItem.id + "/";

        // set request params
        JSONArray optionArray = new JSONArray();
        optionArray.put(optionName);
        JSONObject params = new JSONObject();
        try {
            params.put("options", optionArray);
        } catch (JSONException e) {
            Toast.makeText(mContext, "投票失败", Toast.LENGTH_SHORT).show();
            return;
        }

        ApiClient.sharedClient().postJSON(requestUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, "投票失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                voteSuccess(responseString);
            }
        });
    }

    private void voteSuccess(String responseString) {
        Toast.makeText(mContext, "投票成功", Toast.LENGTH_SHORT).show();

        Gson gson = new Gson();
        // The response body is parsed as a whole Item, but only its poll is used; if the poll is
        // missing, only the success toast has an effect.
        Item item = gson.fromJson(responseString, Item.class);
        if (item.poll != null) {
            mItem.poll = item.poll;
            // Stores the returned voted options under the item id; parseItem then recomputes the
            // percentages and flags on the new poll before the rows are refreshed.
            AppContentPreference.sharedContext().saveVotedItem(String.valueOf(mItem.id), mItem.poll.voted_options);
            parseItem();
            updateVoteViews();

            // Redraws the action bar from the updated item.
            mActionBarView.configureWithItem(mItem);
        }
    }

    private void updateVoteViews() {
        for (VoteItemViewHolder holder : mViewHolders) {
            for (PollMetaModel.PollOptionItem option : mItem.poll.options) {
                // Holders still point at option objects from the old poll, so each one is matched
                // to the new option by name and switched to it before redrawing.
                if (TextUtils.equals(holder.optionItem.name, option.name)) {
                    holder.optionItem = option;
                    holder.updateView(mItem.poll.voted);
                    break;
                }
            }
        }
    }

    private void login() {
        Intent intent = new Intent();
        intent.setClass(mContext, LoginActivity.class);
        mContext.startActivity(intent);
    }

    private void configureItemActionBarView(Item item, LinearLayout itemView) {
        if (mActionBarView == null) {
            // Created once per view; configureWithItem below still runs on every configure call.
            mActionBarView = ItemActionBarView.createItemBlackActionBarView(getContext(), item);
            mActionBarView.setTag(ACTION_BAR_TAG);

            if (userLineFlag) {
                ImageView iv = (ImageView)mActionBarView.findViewById(R.id.blankBar);
                iv.setVisibility(GONE);
            }

            int width = LinearLayout.LayoutParams.MATCH_PARENT;
            int height = LinearLayout.LayoutParams.WRAP_CONTENT;
            LinearLayout.LayoutParams alp = new LinearLayout.LayoutParams(width, height);
            mActionBarView.setLayoutParams(alp);

            itemView.addView(mActionBarView);
        }

        mActionBarView.configureWithItem(item);
    }

    /**
     * Holds the views of one option row together with the option it shows; the row view's tag
     * points back to this holder.
     */
    class VoteItemViewHolder {
        View percentBgView;
        TextView percentTitleView;
        TextView voteTitleView;
        PollMetaModel.PollOptionItem optionItem;

        void bindView(View voteItemView, PollMetaModel.PollOptionItem option, boolean voted) {
            optionItem = option;
            percentTitleView = (TextView) voteItemView.findViewById(R.id.percent_title_view);
            percentBgView = voteItemView.findViewById(R.id.percent_bg_view);
            voteTitleView = (TextView) voteItemView.findViewById(R.id.vote_title_view);

            voteItemView.setTag(this);

            updateView(voted);
        }

        int getMarginRight(PollMetaModel.PollOptionItem option) {
            int marginRightPX = 0;
            // A bar can span the screen width less 50dp; the right margin is what shortens it.
            float maxWidthPX = getResources().getDisplayMetrics().widthPixels - ViewUtil.dpToPx(50);

            // If the leading option is above 0 and under 80%, bars are scaled so the leader fills
            // 80% of the span: with a max of 50, an option at 50 gets a margin of 0.2 of the span
            // and one at 25 gets 0.6. Otherwise the bar follows the raw percentage, so 90% leaves
            // a margin of 0.1.
            if (option.totalMaxPercent < 80 && option.totalMaxPercent > 0) {
                marginRightPX = (int) (maxWidthPX * (1 - option.percentage / (float)option.totalMaxPercent * 0.8));
            } else {
                marginRightPX = (int) (maxWidthPX * (1 - option.percentage / 100.0f));
            }

            return marginRightPX;
        }

        void updateView(boolean voted) {
            percentTitleView.setText(optionItem.percentage + "%");
            voteTitleView.setText(optionItem.name);
            int marginRight = getMarginRight(optionItem);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) percentBgView.getLayoutParams();
            params.setMargins(0, 0, marginRight, 0);
            percentBgView.setLayoutParams(params);

            // Options the user voted for get the selected background colour.
            if (optionItem.voted) {
                percentBgView.setBackgroundResource(R.color.vote_percent_bg_select_color);
            } else {
                percentBgView.setBackgroundResource(R.color.vote_percent_bg_color);
            }

            // Percent text and bar appear only after the poll is voted; before that a row shows
            // just the option name.
            if (voted) {
                percentTitleView.setVisibility(VISIBLE);
                percentBgView.setVisibility(VISIBLE);
            } else {
                percentTitleView.setVisibility(GONE);
                percentBgView.setVisibility(GONE);
            }
        }
    }
}
