/*
 * Renders one activity-feed row (publishing, commenting, liking, sharing, joining or following)
 * and its like, comment and delete bar. The protected helpers look up children by id, so they only
 * do work after setContentView has inflated a layout with those ids, and each returns quietly when
 * a required view is missing. setActionUser stores the actor's name in actionUserName and
 * setAction reads it for the header, so setActionUser has to run first. setMomentActionBar loads
 * three capped liked-id lists from ACache and installs the click handlers that read and update
 * them. Across these methods the entity's action picks the source: a meow for ACTION_PUBLISH, a
 * comment for ACTION_COMMENT, and the entity itself otherwise.
 */
package com.belvono.mono.ui.moment.view;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.Campaign;
import com.belvono.mono.model.CampaignItem;
import com.belvono.mono.model.CommentItem;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.GroupItem;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.MeowLikedCache;
import com.belvono.mono.model.Moment;
import com.belvono.mono.model.MomentLikedCache;
import com.belvono.mono.model.User;
import com.belvono.mono.model.UserContentCache;
import com.belvono.mono.model.event.MomentEvent;
import com.belvono.mono.model.request.Action;
import com.belvono.mono.model.request.ActionString;
import com.belvono.mono.persistence.ACache;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.campaign.CampaignContentActivity;
import com.belvono.mono.ui.comment.activity.CommentReplyActivity;
import com.belvono.mono.ui.comment.activity.MeowDetailActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.feed.SimpleFeedSquareView;
import com.belvono.mono.ui.feed.SimpleFeedView;
import com.belvono.mono.ui.moment.MomentDetailActivity;
import com.belvono.mono.ui.tabMono.activity.CollectionContentActivity;
import com.belvono.mono.ui.tabMono.activity.TeaFeedActivity;
import com.belvono.mono.ui.tabMono.activity.UserLineActivity;
import com.belvono.mono.ui.user.activity.LoginActivity;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ToastUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SimpleMomentView extends LinearLayout {
    private Context mContext;
    /**
     * Stays empty until setActionUser runs, and configActionText skips the blue name span for an
     * empty name.
     */
    private String actionUserName = "";
    /**
     * btnComment and btnLike are assigned only in setMomentActionBar, so setLikeNum does nothing
     * before then. userAction is looked up lazily and then reused.
     */
    private TextView userAction, btnComment, btnLike;
    /**
     * These are assigned by setAction. bindUnSupportLayout reads them, so it is only called from
     * setAction after the null check on the required views.
     */
    private LinearLayout simpleTextLayout, userCommentLayout;
    private FrameLayout simpleFeedFrame;
    private ImageView simpleImageView;
    private TextView simpleTextView;
    /**
     * The three liked caches are null until setMomentActionBar loads them. The like handlers that
     * read them are only installed after that load.
     */
    private ACache mCache;
    private MomentLikedCache mMomentLikedCache;
    private MeowLikedCache mMeowLikedCache;
    private UserContentCache mCommentLikedCache;
    private AppUserContext appUserContext;

    public SimpleMomentView(Context context) {
        super(context);
        mContext = context;
        // A vertical layout with a fixed id. setWillNotDraw(false) lets this ViewGroup draw itself
        // instead of only its children.
        setOrientation(VERTICAL);

        setId(R.id.simple_moment_view);
        setWillNotDraw(false);
    }

    /**
     * The body is empty, so calling it on this class changes nothing.
     */
    public void inflateMomentView() {}

    /**
     * attachToRoot is true, so the inflated children become children of this view and the
     * findViewById calls below can reach them.
     */
    public void setContentView(int resourceId) {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(resourceId, this, true);
    }

    /**
     * Both bindMomentData overloads are empty here. Binding happens through the protected helpers.
     */
    public void bindMomentData(Entity entity) {}

    public void bindMomentData(Moment moment) {}

    /**
     * Binds the counts, like icon, and comment, like and delete handlers for one entity. The order
     * matters: caches are loaded, then counts, then icon, then listeners.
     */
    protected void setMomentActionBar(Entity entity) {
        btnComment = (TextView) findViewById(R.id.btn_comment);
        btnLike = (TextView) findViewById(R.id.btn_like);

        // With either button absent, the caches are never loaded and no listeners are set, so the
        // like paths below cannot run.
        if (btnComment == null || btnLike == null) {
            return;
        }

        mCache = ACache.get(mContext);
        appUserContext = AppUserContext.sharedContext();

        // Each cache is read under a fixed key. A missing one is replaced by an empty in-memory
        // list that is written back only after a like request succeeds.
        mMomentLikedCache = (MomentLikedCache) mCache.getAsObject("momentLikedCache");
        if (mMomentLikedCache == null) {
            mMomentLikedCache = new MomentLikedCache();
            mMomentLikedCache.likedMoments = new ArrayList<>();
        }
        mMeowLikedCache = (MeowLikedCache) mCache.getAsObject("meowLikedCache");
        if (mMeowLikedCache == null) {
            mMeowLikedCache = new MeowLikedCache();
            mMeowLikedCache.likedMeows = new ArrayList<String>();
        }
        mCommentLikedCache = (UserContentCache) mCache.getAsObject("commentIdList");
        if (mCommentLikedCache == null) {
            mCommentLikedCache = new UserContentCache();
            mCommentLikedCache.commentIdList = new ArrayList<>();
        }
        // Both calls need the caches loaded just above. setLikeIcon looks the entity up in the
        // matching cache.
        setMomentNum(entity);
        setLikeIcon(entity);

        // The lambdas capture this entity. Binding again replaces them, so a reused view acts on
        // the latest entity.
        btnComment.setOnClickListener(view -> momentCommentClick(entity));
        btnLike.setOnClickListener(view -> likeClick(entity));

        TextView btnDelete = (TextView) findViewById(R.id.btn_delete);
        if (btnDelete != null) {
            User user = appUserContext.user();
            // The delete button shows only when the signed-in user equals the entity's action_user
            // under User.equals. Anonymous or other users get GONE.
            if (user != null && user.equals(entity.action_user)) {
                btnDelete.setVisibility(VISIBLE);
                btnDelete.setOnClickListener(view -> deleteMoment(entity));
            } else {
                btnDelete.setVisibility(GONE);
            }
        }
    }

    private void deleteMoment(Entity entity) {
        // Only the positive button calls delete. The negative button has a null listener and just
        // dismisses.
        new AlertDialog.Builder(mContext).setMessage("确定要删除这条广播吗？")
                .setPositiveButton("确定", (dialog, which) -> delete(entity))
                .setNegativeButton("取消", null)
                .show();

    }

    private void delete(Entity entity) {
        // The request is keyed by entity.uk, but the success event carries entity.moment_id. The
        // request runs on the io scheduler and its result on the main thread.
        ApiClient.init()
                .deleteMoment(entity.uk)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultCode -> {
                    if (resultCode.isSuccess()) {
                        ToastUtil.showMessage(mContext, "删除成功");
                        // This view does not remove itself. Any EventBus subscriber to MomentEvent
                        // decides what happens to the row. On failure only a log line is written.
                        EventBus.getDefault().post(new MomentEvent(entity.moment_id, MomentEvent.DELETE_MOMENT));
                    }
                }, new ErrorHandlerProxy(throwable -> {
                    Log.e("delete_moment", "delete: failure");
                }));

    }

    /**
     * entity的action: 1 meow, 3 comment, 其他是广播
     */
    private void likeClick(Entity entity) {
        // Anonymous users are sent to login and no request is made.
        if (appUserContext.isAnonymityUser()) {
            LoginActivity.launchLoginActivity(mContext);
            return;
        }

        // Uses the same three-way split as setMomentNum, setLikeIcon and momentCommentClick. Meow
        // ids are cached as String.valueOf(id), while comment and moment ids are stored and
        // compared as they are.
        if (entity.action == Moment.ACTION_PUBLISH) {
            if (entity.meow != null) {
                boolean hasLiked = mMeowLikedCache.likedMeows.contains(String.valueOf(entity.meow.id));
                meowLikeClick(entity.meow, hasLiked);
            }
        } else if (entity.action == Moment.ACTION_COMMENT) {
            if (entity.comment != null) {
                boolean hasLiked = mCommentLikedCache.commentIdList.contains(entity.comment.id);
                commentLikeClick(entity.comment, hasLiked);
            }
        } else {
            boolean hasLiked = mMomentLikedCache.likedMoments.contains(entity.moment_id);
            momentLikeClick(entity, hasLiked);
        }
    }

    private void meowLikeClick(Meow meow, boolean hasLiked) {
        // hasLiked is captured at tap time and picks bang or unbang. The cache and count change
        // only after the server reports success, so two quick taps before a reply send the same
        // action twice.
        String bangAction = hasLiked ? "unbang" : "bang";
        ApiClient.init().bang(new Action(meow.id, meow.getObjectType(), bangAction))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultCode -> {
                    if (resultCode.isSuccess()) {
                        if (hasLiked) {
                            mMeowLikedCache.likedMeows.remove(String.valueOf(meow.id));

                            // The count does not go below zero. When it is already 0, the label is
                            // left as it was.
                            if (meow.bang_count > 0)
                                setLikeNum(--meow.bang_count);
                            toggleLikeIcon(false);
                        } else {
                            // FIFO cap of 200. With 200 ids cached, liking another drops index 0
                            // first, so the size stays 200. A dropped meow later shows as unliked,
                            // and tapping it sends bang again.
                            if (mMeowLikedCache.likedMeows.size() >= 200) {
                                mMeowLikedCache.likedMeows.remove(0);
                            }
                            mMeowLikedCache.likedMeows.add(String.valueOf(meow.id));

                            setLikeNum(++meow.bang_count);
                            toggleLikeIcon(true);
                        }
                        // Written back after either branch, so the liked state survives rebinding
                        // and restarts.
                        mCache.put("meowLikedCache", mMeowLikedCache);
                    }
                }, new ErrorHandlerProxy(throwable -> {
                    Log.e("delete_moment", "meow like: failure");
                }));
    }

    /**
     * Same flow as meowLikeClick, but the switch is on the action string, the comment cap is 50,
     * and the cache is saved inside each branch. A failure shows a toast instead of a log line.
     */
    private void commentLikeClick(CommentItem commentItem, boolean hasLiked) {
        String bangAction = hasLiked ? "unbang" : "bang";
        ApiClient.init().bang(new ActionString(commentItem.id, CommentItem.OBJECT_TYPE_COMMENT, bangAction))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultCode -> {
                    if (resultCode.isSuccess()) {
                        switch (bangAction) {
                            case "bang":
                                // When 50 ids are cached, the oldest is dropped before the new one
                                // is appended.
                                if (mCommentLikedCache.commentIdList.size() >= 50) {
                                    mCommentLikedCache.commentIdList.remove(0);
                                }
                                mCommentLikedCache.commentIdList.add(commentItem.id);
                                mCache.put("commentIdList", mCommentLikedCache);

                                setLikeNum(++commentItem.bang_num);
                                toggleLikeIcon(true);
                                break;
                            case "unbang":
                                mCommentLikedCache.commentIdList.remove(commentItem.id);
                                mCache.put("commentIdList", mCommentLikedCache);

                                setLikeNum(--commentItem.bang_num);
                                toggleLikeIcon(false);
                                break;
                        }
                    }
                }, new ErrorHandlerProxy(throwable -> ToastUtil.showMessage(mContext, "操作失败")));
    }

    /**
     * Moment likes use a cap of 200 and change entity.bang_num in place, so rebinding the same
     * Entity object shows the updated count.
     */
    private void momentLikeClick(Entity entity, boolean hasLiked) {
        String bangAction = hasLiked ? "unbang" : "bang";
        ApiClient.init().bang(new ActionString(entity.moment_id, Moment.OBJECT_TYPE_MOMENT, bangAction))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultCode -> {
                    if (resultCode.isSuccess()) {
                        if (hasLiked) {
                            mMomentLikedCache.likedMoments.remove(entity.moment_id);
                            if (entity.bang_num > 0)
                                setLikeNum(--entity.bang_num);
                            toggleLikeIcon(false);
                        } else {
                            // When 200 moments are cached, index 0 is removed so the list never
                            // grows past 200.
                            if (mMomentLikedCache.likedMoments.size() >= 200) {
                                mMomentLikedCache.likedMoments.remove(0);
                            }
                            mMomentLikedCache.likedMoments.add(entity.moment_id);

                            setLikeNum(++entity.bang_num);
                            toggleLikeIcon(true);
                        }
                        mCache.put("momentLikedCache", mMomentLikedCache);
                    }
                }, new ErrorHandlerProxy(throwable -> ToastUtil.showMessage(mContext, "操作失败")));
    }

    private void momentCommentClick(Entity entity) {
        // A publish opens the meow's comments, and a comment opens its reply screen only if the
        // comment's meow is present. Any other action opens the moment detail by uk. A missing
        // meow or comment does nothing.
        if (entity.action == Moment.ACTION_PUBLISH) {
            if (entity.meow != null) {
                MeowDetailActivity.launchMeowCommentActivity(mContext, entity.meow, true);
            }
        } else if (entity.action == Moment.ACTION_COMMENT) {
            if (entity.comment != null) {
                if (entity.comment.meow != null) {
                    CommentReplyActivity.launchCommentReplyActivity(mContext,
                            entity.comment, entity.comment.meow, true);
                }
            }
        } else {
            MomentDetailActivity.launchMomentDetailActivity(mContext, entity.uk);
        }
    }

    protected void setActionUser(final User user) {
        if (user == null) {
            return;
        }

        // Saved for the header text that setAction builds later.
        actionUserName = user.name;
        ImageView userAvatar = (ImageView) findViewById(R.id.user_avatar);
        if (userAvatar != null) {
            ImageLoaderHelper.loadAvatarImage(user.avatar_url, userAvatar);
            // Tapping the avatar opens that user's line only when it is not the signed-in user.
            // With no one signed in it always opens.
            userAvatar.setOnClickListener(view -> {
                User currentUser = AppUserContext.sharedContext().user();
                if (currentUser == null || !currentUser.equals(user)) {
                    UserLineActivity.launchUserLine(mContext, user);
                }
            });
        }
    }

    protected void setActionTime(long timestamp) {
        // The timestamp is in seconds and is scaled to milliseconds before comparing with now, for
        // example 1,700,000,000 s becomes 1,700,000,000,000 ms. The "%s" format only turns the
        // result into a String.
        String actionTime = String.format("%s", DateUtil.formatTwoDistance(timestamp * 1000L, System.currentTimeMillis()));

        TextView userActionTime = (TextView) this.findViewById(R.id.user_action_time);
        // An empty result leaves the previous text in place.
        if (userActionTime != null && !TextUtils.isEmpty(actionTime)) {
            userActionTime.setText(actionTime);
        }
    }

    private void setMomentNum(Entity entity) {
        // Both counts stay 0 when the needed meow or comment is missing, which shows as blank
        // labels.
        int like, comment;
        like = comment = 0;
        if (entity.action == Moment.ACTION_PUBLISH) {
            if (entity.meow != null) {
                like = entity.meow.bang_count;
                comment = entity.meow.comment_count;
            }
        } else if (entity.action == Moment.ACTION_COMMENT) {
            if (entity.comment != null) {
                like = entity.comment.bang_num;
                comment = entity.comment.replies_num;
            }
        } else {
            like = entity.bang_num;
            comment = entity.comment_num;
        }

        if (btnComment != null) {
            String text = "";
            if (comment > 0) {
                // Zero or negative counts leave the label blank instead of showing "0".
                text = String.format(Locale.CHINA, "%d", comment);
            }

            btnComment.setText(text);
        }

        setLikeNum(like);
    }

    private void setLikeNum(int num) {
        if (btnLike == null)
            return;
        String text = "";
        // Example: 3 gives "3", while 0 or -1 gives "". Locale.CHINA fixes the digit formatting
        // whatever the device locale.
        if (num > 0)
            text = String.format(Locale.CHINA, "%d", num);

        btnLike.setText(text);
    }

    /**
     * Uses the same cache lookup as likeClick, so the icon matches the bang or unbang that the
     * next tap will send.
     */
    private void setLikeIcon(Entity entity) {
        if (entity.action == Moment.ACTION_PUBLISH) {
            if (entity.meow != null) {
                boolean hasLiked = mMeowLikedCache.likedMeows.contains(String.valueOf(entity.meow.id));
                toggleLikeIcon(hasLiked);
            }
        } else if (entity.action == Moment.ACTION_COMMENT) {
            if (entity.comment != null) {
                boolean hasLiked = mCommentLikedCache.commentIdList.contains(entity.comment.id);
                toggleLikeIcon(hasLiked);
            }
        } else {
            boolean hasLiked = mMomentLikedCache.likedMoments.contains(entity.moment_id);
            toggleLikeIcon(hasLiked);
        }
    }

    private void toggleLikeIcon(boolean liked) {
        // Looks the button up by id again rather than using the btnLike field, so it also works
        // before setMomentActionBar runs.
        TextView btnLike = (TextView) findViewById(R.id.btn_like);
        if (btnLike == null)
            return;
        if (liked) {
            // A liked item gets the fixed liked icon, otherwise the selector drawable is used.
            btnLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_bar_liked, 0, 0, 0);
        } else {
            btnLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_bar_like_selector, 0, 0, 0);
        }
        btnLike.invalidate();
    }

    protected void setAction(final Entity entity, final Moment moment) {
        // If both arguments are given, the entity wins. bindFromEntity records which source every
        // later field read uses.
        if (entity == null && moment == null)
            return;

        boolean bindFromEntity = entity != null ? true : false;
        int action = bindFromEntity ? entity.action : moment.action;

        // These lookups refresh the fields on every bind. The first four views are required and
        // userCommentLayout is optional.
        simpleTextLayout = (LinearLayout) findViewById(R.id.simple_text_layout);
        simpleFeedFrame = (FrameLayout) findViewById(R.id.simple_feed_frame);
        simpleImageView = (ImageView) findViewById(R.id.simple_image);
        simpleTextView = (TextView) findViewById(R.id.simpleText);
        userCommentLayout = (LinearLayout) findViewById(R.id.user_comment_layout);

        if (simpleTextLayout == null || simpleFeedFrame == null || simpleImageView == null ||
                simpleTextView == null)
            return;

        // load user_comment
        if (userCommentLayout != null) {
            // The user-comment block shows only for ACTION_COMMENT.
            if (action == Moment.ACTION_COMMENT) {
                userCommentLayout.setVisibility(VISIBLE);
            } else {
                userCommentLayout.setVisibility(GONE);
            }

            // Tapping the comment block does something only when bound from an entity whose
            // comment has a meow.
            userCommentLayout.setOnClickListener(view -> {
                if (bindFromEntity && entity.comment != null && entity.comment.meow != null) {
                    MeowDetailActivity.launchMeowCommentActivity(mContext, entity.comment.meow, true);
                }
            });
        }

        boolean simpleTextFrame = false;

        // JOIN and FOLLOW use the text frame with a thumbnail and a title. Every other action goes
        // to the feed-frame branch.
        if (action == Moment.ACTION_JOIN
                || action == Moment.ACTION_FOLLOW) {
            simpleTextFrame = true;
        }

        // The tag is reset and the title cleared before binding, so a reused view keeps no old
        // target. simpleTextClick chooses where to go from whatever tag is set below.
        simpleTextLayout.setOnClickListener(v -> simpleTextClick());
        simpleTextLayout.setTag(null);
        simpleTextView.setText("");
        // Text Frame
        if (simpleTextFrame) {
            simpleTextLayout.setVisibility(VISIBLE);
            simpleFeedFrame.setVisibility(GONE);
            // The thumbnail is 36dp here and 30dp in the feed branch.
            int pxSize = ViewUtil.dpToPx(36);

            if (action == Moment.ACTION_JOIN) {
                CampaignItem campaign_paricipant = bindFromEntity ? entity.campaign_paricipant : moment.campaign_paricipant;
                // A join without a campaign falls back to the unsupported-version layout and skips
                // the header.
                if (campaign_paricipant == null || campaign_paricipant.campaign == null) {
                    bindUnSupportLayout();
                    return;
                }
                Campaign campaign = campaign_paricipant.campaign;
                simpleTextLayout.setTag(campaign);

                String actionText = "参加了活动";

                // The header is the actor's name in blue followed by the fixed verb. No title span
                // is passed.
                setUserActionText(this.configActionText(actionUserName, actionText, null));

                simpleTextView.setText(campaign.title);
                // Without a thumb raw URL, the image view keeps whatever it showed before.
                if (campaign.thumb != null && !TextUtils.isEmpty(campaign.thumb.raw)) {
                    campaign.thumb.displayImageBySize(simpleImageView, pxSize, pxSize);
                }
            } else {
                // A followed user takes priority over group_member. For a group, the suffix added
                // to the verb depends on the group kind.
                User user = bindFromEntity ? entity.user : moment.user;
                GroupItem group_member = bindFromEntity ? entity.group_member : moment.group_member;
                String actionText = "关注了";

                if (user != null) {
                    if (!TextUtils.isEmpty(user.avatar_url)) {
                        ImageLoaderHelper.loadAvatarImage(user.avatar_url, simpleImageView);
                    }
                    actionText += "用户";

                    simpleTextView.setText(user.name);
                    simpleTextLayout.setTag(user);
                } else if (group_member != null) {
                    Group group = group_member.group;
                    if (group != null) {
                        if (group.isMonoVipGroup()) {
                            actionText += "造物主";
                        } else if (group.isDiscussGroup()) {
                            actionText += "小组";
                        } else {
                            actionText += "站";
                        }

                        if (!TextUtils.isEmpty(group.logo_url)) {
                            ImageLoaderHelper.displayCropImageBySize(group.logo_url, pxSize, pxSize, simpleImageView);
                        }

                        simpleTextView.setText(group.name);
                        simpleTextLayout.setTag(group);
                    }
                }

                // Only when both targets are missing is the row unsupported. A group_member whose
                // group is null still gets a header, but with an empty title and no tag.
                if (user == null && group_member == null) {
                    bindUnSupportLayout();
                } else {
                    setUserActionText(this.configActionText(actionUserName, actionText, null));
                }
            }
        }
        // Feed Frame
        else {
            // Only these six actions are shown. Any other value, such as a newer server action,
            // gets the unsupported layout.
            if (action != Moment.ACTION_PUBLISH
                    && action != Moment.ACTION_LIKE
                    && action != Moment.ACTION_SHARE
                    && action != Moment.ACTION_BANG
                    && action != Moment.ACTION_COMMENT
                    && action != Moment.ACTION_SHARE_MORE) {
                bindUnSupportLayout();
                return;
            }

            // SHARE and SHARE_MORE share a verb. The last branch can only be ACTION_COMMENT,
            // because the check above has already filtered the rest.
            String atString =
                    action == Moment.ACTION_PUBLISH ? "发布了" :
                            action == Moment.ACTION_LIKE ? "收藏了" :
                                    action == Moment.ACTION_SHARE || action == Moment.ACTION_SHARE_MORE ? "分享了" :
                                            action == Moment.ACTION_BANG ? "赞了" :
                                                    "评论了";

            int pxSize = ViewUtil.dpToPx(30);

            // 分享更多
            if (action == Moment.ACTION_SHARE_MORE) {
                // Share-more uses the text frame. Its image, title and type suffix come from the
                // entity or moment, and the whole object becomes the tag for simpleTextClick.
                simpleTextLayout.setVisibility(VISIBLE);
                simpleFeedFrame.setVisibility(GONE);
                String imageUrl = bindFromEntity ? entity.getShareMoreImageUrl() : moment.getShareMoreImageUrl();
                if (!TextUtils.isEmpty(imageUrl)) {
                    ImageLoaderHelper.displayCropImageBySize(imageUrl, pxSize, pxSize, simpleImageView);
                }
                simpleTextView.setText(bindFromEntity ? entity.getShareMoreTitle() : moment.getShareMoreTitle());
                simpleTextLayout.setTag(bindFromEntity ? entity : moment);

                atString += bindFromEntity ? entity.getShareMoreTypeText() : moment.getShareMoreTypeText();
            }
            // Comment Frame
            // 将微叨作为string显示
            else {
                // For a comment, the meow comes from the comment and the comment text goes into
                // user_comment. Otherwise the meow comes straight from the entity or moment.
                CommentItem comment = bindFromEntity ? entity.comment : moment.comment;
                Meow meow;
                if (action == Moment.ACTION_COMMENT && comment != null) {
                    meow = comment.meow;

                    TextView user_comment = (TextView) findViewById(R.id.user_comment);
                    // Without a user_comment view the method returns before setting any frame or
                    // header.
                    if (user_comment == null) {
                        return;
                    }
                    String comment_text = comment.text;
                    // 图片评论
                    if (comment.img != null && !TextUtils.isEmpty(comment.img.raw)) {
                        // An image comment gets a text marker appended after its text.
                        comment_text += " [图片]";
                    }

                    // has text link
                    if (comment.hasLink()) {
                        // Link text is replaced by its display form, and the links are made
                        // non-clickable so taps reach the row's own handlers.
                        user_comment.setText(comment.getReplacementText(mContext, comment_text));
                        user_comment.setLinksClickable(false);
                        user_comment.invalidate();
                    } else user_comment.setText(comment_text);
                } else {
                    meow = bindFromEntity ? entity.meow : moment.meow;
                }

                if (meow != null) {
                    int meowType = meow.meow_type;

                    // Pic Frame
                    boolean hasImage = meowType == Meow.PICS_MEOW && meow.pics != null && meow.pics.length > 0 &&
                            !TextUtils.isEmpty(meow.pics[0].raw);
                    // hasImage is true only for PICS_MEOW whose first pic has a raw URL. Such
                    // meows and the five rich types go to SimpleFeedView. NORMAL and DAILY go to
                    // the square view, and anything else goes to the text frame. Example: a
                    // PICS_MEOW with an empty pics array gets hasImage false, so it lands in the
                    // text frame with the avatar fallback.
                    if (!hasImage
                            && meowType != Meow.ARTICLE_MEOW
                            && meowType != Meow.MUSIC_MEOW
                            && meowType != Meow.VIDEO_MEOW
                            && meowType != Meow.GALLERY_MEOW
                            && meowType != Meow.POLL_MEOW) {
                        if (meowType == Meow.NORMAL_MEOW || meowType == Meow.DAILY_MEOW) {
                            simpleTextLayout.setVisibility(GONE);
                            simpleFeedFrame.setVisibility(VISIBLE);
                            SimpleFeedSquareView simpleFeedSquareView = new SimpleFeedSquareView(mContext);
                            simpleFeedSquareView.configureFeedSquareView(meow);
                            // The frame is cleared before adding, so it holds exactly one freshly
                            // built child per bind.
                            simpleFeedFrame.removeAllViews();
                            simpleFeedFrame.addView(simpleFeedSquareView);
                        } else {
                            simpleTextLayout.setVisibility(VISIBLE);
                            simpleFeedFrame.setVisibility(GONE);

                            ImageSubject imageSubject = meow.getMeowPicSubject();

                            // The picture subject is preferred. Only PICS_MEOW and REC_MEOW fall
                            // back to the author's avatar, and other types may keep a stale image.
                            if (imageSubject != null && !TextUtils.isEmpty(imageSubject.raw)) {
                                imageSubject.displayImageBySize(simpleImageView, pxSize, pxSize);
                            } else if ((meowType == Meow.PICS_MEOW || meowType == Meow.REC_MEOW)
                                    && meow.user != null && !TextUtils.isEmpty(meow.user.avatar_url)) {
                                ImageLoaderHelper.loadAvatarImage(meow.user.avatar_url, simpleImageView);
                            }

                            // has text link
                            if (meow.meow_type == Meow.PICS_MEOW && meow.hasLink()) {
                                simpleTextView.setText(meow.getReplacementText(mContext));
                            } else {
                                simpleTextView.setText(meow.getMeowText());
                            }

                            // The meow tag makes a tap open the meow detail or a web view,
                            // depending on its type.
                            simpleTextLayout.setTag(meow);
                        }
                    } else {
                        simpleTextLayout.setVisibility(GONE);
                        simpleFeedFrame.setVisibility(VISIBLE);
                        SimpleFeedView simpleFeedView = new SimpleFeedView(mContext);
                        simpleFeedView.bindFeedData(meow);
                        simpleFeedFrame.removeAllViews();
                        simpleFeedFrame.addView(simpleFeedView);
                    }

                    // The content-type text is appended to the verb, so the header reads as actor,
                    // verb and kind.
                    atString += meow.getMeowContentTypeText();
                } else {
                    // A missing meow, including a comment whose meow is null, turns the row into
                    // the unsupported layout.
                    bindUnSupportLayout();
                    return;
                }
            }

            // The header is set only after the content frame is bound successfully. Early returns
            // above leave it unchanged.
            setUserActionText(this.configActionText(actionUserName, atString, null));
        }
    }

    private void simpleTextClick() {
        // The tag is set by setAction, and its runtime type picks the destination. A null tag
        // means there is nothing to open.
        Object tag = simpleTextLayout.getTag();
        if (tag == null)
            return;

        if (tag instanceof User) {
            User currentUser = AppUserContext.sharedContext().user();
            // Same rule as the avatar tap: the signed-in user's own profile is not opened.
            if (currentUser == null || !currentUser.equals(tag)) {
                UserLineActivity.launchUserLine(mContext, (User) tag);
            }
        } else if (tag instanceof Campaign) {
            CampaignContentActivity.launchCampaignContentActivity(mContext, (Campaign) tag);
        } else if (tag instanceof Group) {
            MONORouter.startGroupActivity(mContext, (Group) tag, "mine_view");
        } else if (tag instanceof Entity) {
            Entity entry = (Entity) tag;
            // Share-more targets are checked in a fixed order: tea, group, campaign, then
            // collection. If none match, nothing happens.
            if (entry.isTea()) {
                TeaFeedActivity.launchTeaFeedActivity(mContext, entry.tea.id);
            } else if (entry.isGroup()) {
                MONORouter.startGroupActivity(mContext, entry.group, "mine_view");
            } else if (entry.isCampaign()) {
                CampaignContentActivity.launchCampaignContentActivity(mContext, entry.campaign);
            } else if (entry.isCollection()) {
                CollectionContentActivity.launchCollectionContentActivity(mContext, entry.collection.id, -1);
            }
        } else if (tag instanceof Moment) {
            Moment moment = (Moment) tag;
            if (moment.isTea()) {
                TeaFeedActivity.launchTeaFeedActivity(mContext, moment.tea.id);
            } else if (moment.isGroup()) {
                MONORouter.startGroupActivity(mContext, moment.group, "mine_view");
            } else if (moment.isCampaign()) {
                CampaignContentActivity.launchCampaignContentActivity(mContext, moment.campaign);
            } else if (moment.isCollection()) {
                CollectionContentActivity.launchCollectionContentActivity(mContext, moment.collection.id, -1);
            }
        } else if (tag instanceof Meow) {
            Meow meow = (Meow) tag;
            int meowType = meow.meow_type;
            // Daily, normal and picture meows open the native detail screen. Every other meow type
            // goes through the web-view dispatcher.
            if (meowType == Meow.DAILY_MEOW || meowType == Meow.NORMAL_MEOW || meowType == Meow.PICS_MEOW) {
                MeowDetailActivity.launchMeowCommentActivity(mContext, meow, false);
            } else {
                MONORouter.startWebViewDispatchByMeow(mContext, meow);
            }
        }
    }

    /**
     * Builds "name verb title" with a blue name, black verb and blue title, adding a space after
     * each non-empty part. Example: user "abc" and action "xy" give a blue span 0–3 and a black
     * span 4–6, with a trailing space and no title. This is the text "abc xy ".
     */
    private SpannableStringBuilder configActionText(String actionUser, String action, String actionTitle) {
        int blueTextColor = mContext.getResources().getColor(R.color.font_text_select_color);
        int blackTextColor = 0xff000000;

        int start = 0;
        // end is computed before the emptiness check. For an empty name it is 0, so the action
        // span starts at 0.
        int end = start + actionUser.length();

        SpannableStringBuilder builder = new SpannableStringBuilder();

        if (!TextUtils.isEmpty(actionUser)) {
            builder.append(actionUser);
            builder.setSpan(new ForegroundColorSpan(blueTextColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.append(" ");
            // The +1 skips the space just appended, so the next span starts on the verb's first
            // character.
            start = end + 1;
        } else {
            start = end;
        }

        if (!TextUtils.isEmpty(action)) {
            builder.append(action);
            end = start + action.length();
            builder.setSpan(new ForegroundColorSpan(blackTextColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end;

            builder.append(" ");
            start += 1;
        }

        if (!TextUtils.isEmpty(actionTitle)) {
            builder.append(actionTitle);
            end = start + actionTitle.length();
            builder.setSpan(new ForegroundColorSpan(blueTextColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    /**
     * The header view is found once and cached. A null builder or a missing view leaves the text
     * unchanged.
     */
    private void setUserActionText(SpannableStringBuilder builder) {
        if (userAction == null) {
            userAction = (TextView) findViewById(R.id.user_action);
        }
        if (builder != null && userAction != null) {
            userAction.setText(builder);
        }
    }

    /**
     * Hides every content area and shows a fixed upgrade message in the header. It needs
     * simpleTextLayout and simpleFeedFrame already resolved by setAction and a user_action view in
     * the layout.
     */
    private void bindUnSupportLayout() {
        if (userCommentLayout != null) {
            userCommentLayout.setVisibility(GONE);
        }

        simpleTextLayout.setVisibility(GONE);
        simpleFeedFrame.setVisibility(GONE);

        String actionText = "当前版本不支持查看此消息，请升级后查看。";
        if (userAction == null) {
            userAction = (TextView) findViewById(R.id.user_action);
        }
        userAction.setText(actionText);
    }
}
