/*
 * Shows notices in a RecyclerView behind one extra header row at adapter position 0. The header
 * shows a like count and opens the like-notice screen; every later position p shows mNoticeList
 * element p-1. onBindViewHolder picks a bind method from notice_type, and each fills the avatar,
 * message and click listeners on the recycled holder, colouring parts of the text with
 * configRemindSpan, configMessageSpan or configNotificationSpan. Tapping an unread row hides its
 * dot and calls setNoticeRead, which marks the notice read locally and posts its id. Some types
 * also call notifyNoticeDot, which rebinds the row and asks NoticeUpdateManager to update 200 ms
 * later.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.BangNotice;
import com.belvono.mono.model.Campaign;
import com.belvono.mono.model.CommentItem;
import com.belvono.mono.model.FeedbackNotice;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.Moment;
import com.belvono.mono.model.Notice;
import com.belvono.mono.model.ReplyItem;
import com.belvono.mono.model.ResultCode;
import com.belvono.mono.model.User;
import com.belvono.mono.model.request.NoticeMarkRead;
import com.belvono.mono.ui.campaign.CampaignContentActivity;
import com.belvono.mono.ui.comment.activity.BangNoticeActivity;
import com.belvono.mono.ui.comment.activity.CommentReplyActivity;
import com.belvono.mono.ui.comment.activity.MeowDetailActivity;
import com.belvono.mono.ui.comment.activity.NoticeMeowDetailActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.feedback.FeedbackActivity;
import com.belvono.mono.ui.manager.NoticeUpdateManager;
import com.belvono.mono.ui.moment.MomentCommentReplyActivity;
import com.belvono.mono.ui.moment.MomentDetailActivity;
import com.belvono.mono.ui.tabMono.activity.UserLineActivity;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class NoticeRecyclerAdapter extends RecyclerView.Adapter<NoticeRecyclerAdapter.NoticeViewHolder> {
    private Activity mContext;
    private List<Notice> mNoticeList;
    /**
     * Count shown in the header badge. It changes only through setBangNum, and zero or below hides
     * the badge.
     */
    private int mBangNum = 0;
    /**
     * Highlight colour for the name part in configRemindSpan and the middle part in
     * configMessageSpan.
     */
    private int mHighLightColor;
    /**
     * Grey used only for the trailing content part built by configRemindSpan.
     */
    private int mContentTextColor;

    /**
     * The list is kept as given, not copied, so getNoticeList and the caller share it. It must not
     * be null, because getItemCount calls size on it. Both colours are resolved once here rather
     * than on every bind.
     */
    public NoticeRecyclerAdapter(Activity context, List<Notice> notices){
        mContext = context;
        mNoticeList = notices;
        mHighLightColor = mContext.getResources().getColor(R.color.font_text_select_color);
        mContentTextColor = mContext.getResources().getColor(R.color.user_profile_text_gray);
    }

    @Override
    public NoticeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View noticeItemView = View.inflate(parent.getContext(), R.layout.view_item_notice, null);
        // The holder constructor runs ButterKnife, so every view field is set before
        // onBindViewHolder sees the holder.
        return new NoticeViewHolder(noticeItemView);
    }

    @Override
    public void onBindViewHolder(NoticeViewHolder holder, int position) {
        // Position 0 is the header even when the list is empty, because getItemCount always adds
        // one.
        if (position == 0) {
            // 第一项为点赞入口
            if (mBangNum > 0) {
                holder.praiseNum.setVisibility(View.VISIBLE);
                // A fixed locale keeps the digits the same on every device. For example, a count
                // of 12 shows as "12".
                holder.praiseNum.setText(String.format(Locale.CHINA, "%d", mBangNum));
            } else {
                holder.praiseNum.setVisibility(View.GONE);
            }

            // Holders are recycled between the header and notice rows, so each branch resets the
            // visibility the other branch may have changed. A holder last used for a null notice
            // arrives here with itemView GONE.
            holder.itemView.setVisibility(View.VISIBLE);
            holder.noticeLayout.setVisibility(View.GONE);
            holder.praiseLayout.setVisibility(View.VISIBLE);
            // Opens the like-notice screen with the adapter's activity, not the parent view's
            // context.
            holder.praiseLayout.setOnClickListener(v -> {
                BangNoticeActivity.launchBangNoticeActivity(mContext);
            });
        } else {
            // Hides the like entry a recycled header holder may still show. Clickable is cleared
            // first; bind methods that later call setOnClickListener make the layout clickable
            // again.
            holder.praiseLayout.setVisibility(View.GONE);
            holder.noticeLayout.setClickable(false);

            // Shifts by one for the header. For example, adapter position 3 reads list index 2.
            Notice notice = mNoticeList.get(position-1);
            // A null entry keeps its slot in the count, but its whole row is hidden.
            if (notice != null) {
                holder.itemView.setVisibility(View.VISIBLE);
                holder.noticeLayout.setVisibility(View.VISIBLE);

                // belong name
                String noticeBelongName = "";
                if (notice.group_name != null) {
                    noticeBelongName =  notice.group_name;
                }

                // The type suffix is added to whatever name was found. If group_name was null, the
                // text is just the suffix with its leading space.
                if (notice.meow != null && notice.meow.group != null) {
                    int kind = notice.meow.group.kind;
                    if (kind == Group.GROUP_KIND_CONTENT) {
                        noticeBelongName += " 主题站";
                    } else if (kind == Group.GROUP_KIND_MEOW) {
                        noticeBelongName += " 小组";
                    }
                }

                // Non-empty names get a trailing space. Several bind methods overwrite this text
                // later; the others keep it.
                holder.noticeBelong.setText(TextUtils.isEmpty(noticeBelongName) ? "" : String.format("%s ", noticeBelongName));

                // The unread dot follows is_read. Taps hide it at once, before any rebind.
                holder.noticeDot.setVisibility(notice.is_read ? View.GONE : View.VISIBLE);

                // create_time is treated as seconds. Multiplying by 1000L makes the product a
                // long, so 1,500,000,000 seconds becomes 1,500,000,000,000 ms without int
                // overflow.
                String createTime = DateUtil.getDefaultFormatDate(notice.create_time * 1000L);
                holder.noticeTime.setText(createTime != null ? createTime : "");

                // Codes not listed here fall to bindUnSupportView. The position is passed only to
                // bind methods whose tap calls notifyNoticeDot.
                switch (notice.notice_type) {
                    // 2: 评论回复
                    case 2:
                        bindReplyView(holder, notice);
                        break;
                    // 3: 发布评论
                    case 3:
                        bindCommentView(holder, notice);
                        break;
                    // 4: 站邀请关注
                    case 4:
                        bindGroupInviteView(holder, notice);
                        break;
                    // 5: 站推送内容
                    // 15: 站新帖子
                    case 5:
                    case 15:
                        // Types 5 and 15 share one method; the type argument chooses between push
                        // wording and new-post wording.
                        bindGroupNewMeowView(holder, notice, notice.notice_type);
                        break;
                    // 6: 退出站点提醒
                    case 6:
                        bindGroupExitView(holder, notice, position);
                        break;
                    // 7, 8, 9: 帖子被删除
                    case 7:
                    case 8:
                    case 9:
                        bindMeowDeleteView(holder, notice, "帖子", position) ;
                        break;
                    // 10: 回复被删除
                    case 10:
                        bindMeowDeleteView(holder, notice, "回复", position);
                        break;
                    // 11: 评论被删除
                    case 11:
                        bindMeowDeleteView(holder, notice, "评论", position);
                        break;
                    // 12: 粉丝通知
                    case 12:
                        bindFollowerView(holder, notice);
                        break;
                    // 13: 活动有新帖子
                    case 13:
                        bindCampaignNewMeowView(holder, notice);
                        break;
                    // 14: 过审通知
                    case 14:
                        bindGroupPassView(holder, notice, position);
                        break;
                    // 16: 拒审通知
                    case 16:
                        bindGroupDenyView(holder, notice, position);
                        break;
                    // 104, 105: 官方通知
                    case 104:
                    case 105:
                        bindMonoOfficialNotice(holder, notice);
                        break;
                    // 106: 站被其他人关注提醒
                    case 106:
                        bindGroupBeFollowedView(holder, notice);
                        break;
                    // 107: 广播被用户点赞提醒
                    case 107:
                        bindBangMomentView(holder, notice);
                        break;
                    // 108：广播被用户评论提醒
                    case 108:
                        bindCommentMomentView(holder, notice);
                        break;
                    // 109：反馈回复
                    case 109:
                        bindFeedBackView(holder, notice);
                        break;
                    default:
                        bindUnSupportView(holder);
                        break;
                }
            } else {
                // Hides a null slot entirely, so no stale content from a previous bind shows.
                holder.itemView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the adapter's own list. Changes made to it reach the rows once a notify call
     * follows.
     */
    public List<Notice> getNoticeList() {
        return mNoticeList;
    }

    // notice type 7-11: meow, reply or comment deleted.
    private void bindMeowDeleteView(NoticeViewHolder holder, Notice notice, String text, int position) {
        holder.noticeUserAvatar.setImageResource(R.drawable.icon_notice_official);
        holder.noticeMessage.setText(notice.notice_text);
        holder.noticeUserAvatar.setClickable(false);
        holder.noticeLayout.setOnClickListener(v -> {
            if (!notice.is_read) {
                holder.noticeDot.setVisibility(View.GONE);
                setNoticeRead(notice.id);
                notifyNoticeDot(position);
            }
        });
    }

    /**
     * Type 13. Nothing is set unless both campaign and meow are present.
     */
    private void bindCampaignNewMeowView(NoticeViewHolder holder, Notice notice) {
        Campaign campaign = notice.campaign;
        Meow meow = notice.meow;
        if (campaign != null && meow != null) {
            holder.noticeUserAvatar.setImageResource(R.drawable.icon_campaign_black);
            // The title already carries spaces, and configMessageSpan adds its own. For example,
            // parts "A", " T ", "B" become "A  T  B", with the title set off by double spaces.
            holder.noticeMessage.setText(configMessageSpan("你参与的活动",
                    String.format(" %s ", campaign.title),
                    "有了新的帖子"));

            holder.noticeUserAvatar.setClickable(false);
            // Marks the notice read and hides the dot without calling notifyNoticeDot, then opens
            // the campaign screen.
            holder.noticeLayout.setOnClickListener(v -> {
                if (!notice.is_read) {
                    setNoticeRead(notice.id);
                    holder.noticeDot.setVisibility(View.GONE);
                }
                CampaignContentActivity.launchCampaignContentActivity(mContext, campaign);
            });
        }
    }

    // notice type 12: follow.
    private void bindFollowerView(NoticeViewHolder holder, Notice notice) {
        // Type 12 uses the follower as both the avatar source and the highlighted name.
        User user = notice.follower;
        if (user != null) {
            ImageLoaderHelper.loadAvatarImage(user.avatar_url, holder.noticeUserAvatar);
            holder.noticeMessage.setText(configRemindSpan(user.name,
                    " 关注了你，快去和他成为朋友", null));

            holder.noticeUserAvatar.setClickable(false);
            holder.noticeLayout.setOnClickListener(v -> {
                if (!notice.is_read) {
                    setNoticeRead(notice.id);
                    holder.noticeDot.setVisibility(View.GONE);
                }
                // Opens the follower's user line whether or not the notice was already read.
                UserLineActivity.launchUserLine(mContext, user);
            });
        }
    }

    /**
     * Type 106. Without a group, the official icon is shown and a tap only marks the notice read.
     */
    private void bindGroupBeFollowedView(NoticeViewHolder holder, Notice notice) {
        if (notice.group != null) {
            ImageLoaderHelper.loadAvatarImage(notice.group.logo_url, holder.noticeUserAvatar);
        } else {
            holder.noticeUserAvatar.setImageResource(R.drawable.icon_notice_official);
        }

        holder.noticeMessage.setText(notice.notice_text != null ? notice.notice_text : "");
        holder.noticeUserAvatar.setClickable(false);
        holder.noticeLayout.setOnClickListener(v -> {
            if (!notice.is_read) {
                setNoticeRead(notice.id);
                holder.noticeDot.setVisibility(View.GONE);
            }

            if (notice.group != null) {
                MONORouter.startGroupActivity(mContext, notice.group, "other");   // 启动站点
            }
        });
    }

    // notice type 104, 105: official notice
    private void bindMonoOfficialNotice(NoticeViewHolder holder, Notice notice) {
        // Picks the avatar and the group for the belong text from the first source present:
        // notice.group, then data on the meow, then the official icon.
        Group belongToGroup = null;
        if (notice.group != null) {
            belongToGroup = notice.group;
            ImageLoaderHelper.loadAvatarImage(notice.group.logo_url, holder.noticeUserAvatar);
        } else if (notice.meow != null) {
            Meow meow = notice.meow;

            // A reference meow tied to a campaign shows the campaign icon and sets no belong
            // group.
            if (meow.meow_type == Meow.REF_MEOW && meow.ref_campaign != null) {
                holder.noticeUserAvatar.setImageResource(R.drawable.icon_campaign_black);
            } else if (meow.group != null && ! TextUtils.isEmpty(meow.group.logo_url)) {
                belongToGroup = meow.group;
                ImageLoaderHelper.loadAvatarImage(meow.group.logo_url, holder.noticeUserAvatar);
            } else if (meow.campaign != null){
                belongToGroup = meow.campaign.group_info;
                holder.noticeUserAvatar.setImageResource(R.drawable.icon_campaign_black);
            } else {
                holder.noticeUserAvatar.setImageResource(R.drawable.icon_notice_official);
            }
        } else {
            holder.noticeUserAvatar.setImageResource(R.drawable.icon_notice_official);
        }

        // Overwrites the belong text from onBindViewHolder with this group's name plus its type
        // suffix. With no group found, the earlier text stays.
        if (belongToGroup != null) {
            String noticeBelongName = belongToGroup.name;
            int kind = belongToGroup.kind;
            if (kind == Group.GROUP_KIND_CONTENT) {
                noticeBelongName += " 主题站";
            } else if (kind == Group.GROUP_KIND_MEOW) {
                noticeBelongName += " 小组";
            }
            holder.noticeBelong.setText(TextUtils.isEmpty(noticeBelongName) ? "" : String.format("%s ", noticeBelongName));
        }

        holder.noticeMessage.setText(notice.notice_text != null ? notice.notice_text : "");
        holder.noticeUserAvatar.setClickable(false);
        holder.noticeLayout.setOnClickListener(v -> {
            if (!notice.is_read) {
                setNoticeRead(notice.id);
                holder.noticeDot.setVisibility(View.GONE);
            }

            // Tap routing follows the same priority as the avatar: the notice's group first, then
            // its meow. With neither, the tap only marks the notice read.
            if (notice.group != null) {
                MONORouter.startGroupActivity(mContext, notice.group, "other");   // 启动站点
            } else if (notice.meow != null) {
                Meow meow = notice.meow;

                // A meow_status of "D" stops with a toast before any screen opens. The notice has
                // already been marked read above.
                if ("D".equals(meow.meow_status)) {
                    ToastUtil.showMessage(mContext, "猫贴已被删除");
                    return;
                }

                // Daily, normal and picture meows open the native detail screen. Every other meow
                // type goes through the web view router.
                switch (meow.meow_type) {
                    case Meow.DAILY_MEOW:
                    case Meow.NORMAL_MEOW:
                    case Meow.PICS_MEOW:
                        MeowDetailActivity.launchMeowCommentActivity(mContext, meow, false);
                        break;
                    default:
                        MONORouter.startWebViewDispatchByMeow(mContext, meow);
                        break;
                }
            }
        });
    }
    // notice type 5, 15: group new meow
    private void bindGroupNewMeowView(NoticeViewHolder holder, Notice notice, int type) {
        // Types 5 and 15. Nothing is set without a group. The message quotes either notice_text or
        // the meow text, or names the kind of post when the meow has no text.
        Group group = notice.group;
        if (group != null) {
            ImageLoaderHelper.loadAvatarImage(group.logo_url, holder.noticeUserAvatar);
            String siteTypeSuffix = "";
            if (group.kind == Group.GROUP_KIND_CONTENT) {
                siteTypeSuffix = " 主题站";
            } else if (group.kind == Group.GROUP_KIND_MEOW) {
                siteTypeSuffix = " 小组";
            }
            // Only a null name gives empty belong text. An empty name still shows the suffix.
            holder.noticeBelong.setText(group.name != null ? group.name + siteTypeSuffix : "");

            String groupFullName;
            // Builds the highlighted name from the group name plus a fixed suffix, or uses a fixed
            // fallback when the name is empty.
            if (TextUtils.isEmpty(group.name)) {
                groupFullName = "小站";
            } else {
                groupFullName = group.name + "站";
            }

            Meow meow = notice.meow;
            if (meow != null) {
                String meowText = meow.getMeowText();
                // When type equals Notice.NOTICE_TYPE_GROUP_PUSH, the quoted part is notice_text
                // rather than the meow's own text.
                if (type == Notice.NOTICE_TYPE_GROUP_PUSH) {
                    String subText = notice.notice_text;
                    holder.noticeMessage.setText(configRemindSpan(groupFullName, "推送内容:", String.format("“%s”", subText)));
                } else if (!TextUtils.isEmpty(meowText)) {
                    holder.noticeMessage.setText(configRemindSpan(groupFullName, "发布内容:", String.format("“%s”", meowText)));
                } else {
                    String meowTypeText = "新的帖子";
                    // Picks a label by meow_type for the fallback message used when the meow has
                    // no text.
                    if (Meow.NORMAL_MEOW == meow.meow_type) {
                        meowTypeText = "新的海报";
                    } else if (Meow.DAILY_MEOW == meow.meow_type) {
                        meowTypeText = "新的日签";
                    }
                    holder.noticeMessage.setText(configRemindSpan(groupFullName, "发布了" + meowTypeText, null));
                }

                holder.noticeLayout.setOnClickListener(v -> {
                    if (!notice.is_read) {
                        setNoticeRead(notice.id);
                        holder.noticeDot.setVisibility(View.GONE);
                    }
                    MeowDetailActivity.launchMeowCommentActivity(mContext, meow, false);
                });
            } else {
                // Without a meow, the notice content is hidden while the row itself stays visible.
                holder.noticeLayout.setVisibility(View.GONE);
            }

            // The avatar opens the group whether or not a meow was present.
            holder.noticeUserAvatar.setOnClickListener(v ->
                    MONORouter.startGroupActivity(mContext, group, "other"));
        }
    }

    // notice type 6: group exit notice
    private void bindGroupExitView(NoticeViewHolder holder, Notice notice, int position) {
        // Type 6 always shows the official icon. The message uses the group name when one is
        // known.
        holder.noticeUserAvatar.setImageResource(R.drawable.icon_notice_official);

        String groupName = null;
        Group group = notice.group;
        if (group != null) {
            String siteTypeSuffix = "";
            if (group.kind == Group.GROUP_KIND_CONTENT) {
                siteTypeSuffix = " 主题站";
            } else if (group.kind == Group.GROUP_KIND_MEOW) {
                siteTypeSuffix = " 小组";
            }
            holder.noticeBelong.setText(group.name != null ? group.name + siteTypeSuffix : "");
            // groupName stays null when the group is absent or its name is empty. The message then
            // uses the fixed fallback word.
            if (!TextUtils.isEmpty(group.name)) {
                groupName = group.name;
            }
        }

        // configNotificationSpan colours the whole sentence black, so nothing in it is
        // highlighted.
        holder.noticeMessage.setText(configNotificationSpan("因为作风问题，你被管理员请出了" +
                (TextUtils.isEmpty(groupName) ? "小站" : groupName)));
        holder.noticeLayout.setOnClickListener(v -> {
            if (!notice.is_read) {
                holder.noticeDot.setVisibility(View.GONE);
                setNoticeRead(notice.id);
                notifyNoticeDot(position);
            }
        });

        // Set after the listener, but on the avatar only; the notice layout stays clickable
        // through its listener.
        holder.noticeUserAvatar.setClickable(false);
    }

    // notice type 4: group invite.
    private void bindGroupInviteView(NoticeViewHolder holder, Notice notice) {
        // Type 4. Nothing is set without a group.
        Group group = notice.group;
        if (group != null) {
            ImageLoaderHelper.loadAvatarImage(group.logo_url, holder.noticeUserAvatar);
            // An empty group name is skipped by configRemindSpan, so the message then starts at
            // the description.
            holder.noticeMessage.setText(configRemindSpan(group.name, "站邀请你关注", null));

            holder.noticeUserAvatar.setClickable(false);
            holder.noticeLayout.setOnClickListener(v -> {
                if (!notice.is_read) {
                    setNoticeRead(notice.id);
                    holder.noticeDot.setVisibility(View.GONE);
                }
                MONORouter.startGroupActivity(mContext, group, "other"); // 启动站点
            });
        }
    }

    // notice type 14: group pass
    private void bindGroupPassView(NoticeViewHolder holder, Notice notice, int position) {
        // Type 14. The name is quoted only when non-empty; an empty or null name makes
        // configMessageSpan drop the middle part. A content-kind group named Art gives 你创建的 “Art”
        // 主题站通过了审核。
        holder.noticeUserAvatar.setImageResource(R.drawable.icon_notice_official);
        Group group = notice.group;
        if (group != null) {
            String groupTypeSuffixName = "";
            if (group.kind == Group.GROUP_KIND_CONTENT) {
                groupTypeSuffixName = "主题站";
            } else if (group.kind == Group.GROUP_KIND_MEOW) {
                groupTypeSuffixName = "小组";
            }
            String groupName = group.name;
            holder.noticeMessage.setText(configMessageSpan("你创建的",
                    !TextUtils.isEmpty(groupName) ? String.format("“%s”", groupName) : groupName,
                    groupTypeSuffixName + "通过了审核。"));
            holder.noticeUserAvatar.setClickable(false);
            // Marks the notice read, rebinds the row via notifyNoticeDot, then opens the group
            // even when it was already read.
            holder.noticeLayout.setOnClickListener(v -> {
                if (!notice.is_read) {
                    holder.noticeDot.setVisibility(View.GONE);
                    setNoticeRead(notice.id);
                    notifyNoticeDot(position);
                }
                MONORouter.startGroupActivity(mContext, group, "other"); // 启动站点
            });
        }
    }

    // notice type 16: group deny
    private void bindGroupDenyView(NoticeViewHolder holder, Notice notice, int position) {
        // Type 16 is built like type 14, but a tap only marks the notice read and opens nothing.
        holder.noticeUserAvatar.setImageResource(R.drawable.icon_notice_official);
        Group group = notice.group;
        if (group != null) {
            String groupTypeSuffixName = "";
            if (group.kind == Group.GROUP_KIND_CONTENT) {
                groupTypeSuffixName = "主题站";
            } else if (group.kind == Group.GROUP_KIND_MEOW) {
                groupTypeSuffixName = "小组";
            }
            String groupName = group.name;
            holder.noticeMessage.setText(configMessageSpan("你创建的",
                    !TextUtils.isEmpty(groupName) ? String.format("“%s”", groupName) : groupName,
                    groupTypeSuffixName + "没有通过审核。"));
            holder.noticeUserAvatar.setClickable(false);
            holder.noticeLayout.setOnClickListener(v -> {
                if (!notice.is_read) {
                    holder.noticeDot.setVisibility(View.GONE);
                    setNoticeRead(notice.id);
                    notifyNoticeDot(position);
                }
            });
        }
    }

    // unsupported notice type
    private void bindUnSupportView(NoticeViewHolder holder) {
        // Hides the dot and clears the time, so these rows never look unread. No listener is added
        // here, and the layout is left non-clickable.
        holder.noticeUserAvatar.setImageResource(R.drawable.icon_notice_official);
        holder.noticeMessage.setText("当前版本不支持此消息类型，请升级后查看。");
        holder.noticeDot.setVisibility(View.GONE);
        holder.noticeTime.setText("");

        holder.noticeUserAvatar.setClickable(false);
        holder.noticeLayout.setClickable(false);
    }

    // reply view.
    private void bindReplyView(NoticeViewHolder holder, Notice notice) {
        // Type 2. Nothing is set without a reply. The message and avatar need the reply's user;
        // the tap target needs the notice's comment.
        ReplyItem reply = notice.reply;
        if (reply != null) {
            User user = reply.user;
            if (user != null) {
                // getCommentReplyText must not return null here, because isEmpty is called on it.
                // Non-empty text is wrapped in quotes.
                String text = notice.getCommentReplyText();
                holder.noticeMessage.setText(configRemindSpan(user.name, "回复了你的评论:",
                        !text.isEmpty() ? String.format("“%s”", text) : text));
                if (!TextUtils.isEmpty(user.avatar_url)) {
                    ImageLoaderHelper.loadAvatarImage(user.avatar_url,
                            holder.noticeUserAvatar);
                } else {
                    ImageLoaderHelper.loadAvatarImage("drawable://" + R.drawable.default_user_avatar_nine,
                            holder.noticeUserAvatar);
                }

                holder.noticeUserAvatar.setOnClickListener(v -> {
                    UserLineActivity.launchUserLine(mContext, user);
                });
            }

            // Without a comment, a tap does nothing, not even marking the notice read. A comment
            // on a moment opens the moment reply screen; otherwise the meow reply screen opens if
            // the notice has a meow.
            holder.noticeLayout.setOnClickListener(v -> {
                CommentItem comment = notice.comment;
                if (comment != null) {
                    if (!notice.is_read) {
                        setNoticeRead(notice.id);
                        holder.noticeDot.setVisibility(View.GONE);
                    }
                    if (comment.moment != null) {
                        MomentCommentReplyActivity.launchMomentCommentReplyActivity(mContext,
                                comment, comment.moment, true);
                    } else if (notice.meow!= null) {
                        CommentReplyActivity.launchCommentReplyActivity(mContext,
                                comment, notice.meow, true);
                    }
                }
            });
        }
    }

    // comment view.
    private void bindCommentView(NoticeViewHolder holder, Notice notice) {
        // Type 3. The message is set only when the notice has a meow, and an image on the comment
        // appends a tag after the text.
        CommentItem comment = notice.comment;
        if (comment != null) {
            User user = comment.user;
            if (user != null) {
                String text = "";

                if (notice.meow != null) {
                    text = comment.text;
                    if (comment.img != null && ! TextUtils.isEmpty(comment.img.raw)) {
                        text += " [图片]";
                    }
                    holder.noticeMessage.setText(configRemindSpan(user.name,
                            "评论了你的帖子:", text));
                }

                if (!TextUtils.isEmpty(user.avatar_url)) {
                    ImageLoaderHelper.loadAvatarImage(user.avatar_url,
                            holder.noticeUserAvatar);
                } else {
                    ImageLoaderHelper.loadAvatarImage("drawable://" + R.drawable.default_user_avatar_seven,
                            holder.noticeUserAvatar);
                }

                holder.noticeUserAvatar.setOnClickListener(v -> {
                    UserLineActivity.launchUserLine(mContext, user);
                });
            }

            holder.noticeLayout.setOnClickListener(v -> {
                if (!notice.is_read) {
                    setNoticeRead(notice.id);
                    holder.noticeDot.setVisibility(View.GONE);
                }
                if (notice.meow != null) {
                    // Opens the detail screen by meow id and object type rather than passing the
                    // meow itself.
                    NoticeMeowDetailActivity.launchNoticeMeowDetailActivity(mContext, notice.meow.id, notice.meow.getObjectType());
                }
            });
        }
    }

    // comment moment view.
    private void bindCommentMomentView(NoticeViewHolder holder, Notice notice) {
        // Type 108. The moment is required. The comment and its user feed only the message and the
        // avatar.
        CommentItem comment = notice.comment;
        Moment moment = notice.moment;
        if (moment != null) {
            User user = comment != null ? comment.user : null;
            if (user != null) {
                String commentStr = comment.text;
                if (comment.img != null && ! TextUtils.isEmpty(comment.img.raw)) {
                    commentStr += " [图片]";
                }

                holder.noticeMessage.setText(configRemindSpan(user.name,
                        "评论了你的广播:", commentStr));

                if (!TextUtils.isEmpty(user.avatar_url)) {
                    ImageLoaderHelper.loadAvatarImage(user.avatar_url,
                            holder.noticeUserAvatar);
                } else {
                    ImageLoaderHelper.loadAvatarImage("drawable://" + R.drawable.default_user_avatar_seven,
                            holder.noticeUserAvatar);
                }

                holder.noticeUserAvatar.setOnClickListener(v -> {
                    UserLineActivity.launchUserLine(mContext, user);
                });
            }

            holder.noticeLayout.setOnClickListener(v -> {
                if (!notice.is_read) {
                    setNoticeRead(notice.id);
                    holder.noticeDot.setVisibility(View.GONE);
                }
                // Opens the moment by its uk key. This happens even when the comment or its user
                // was absent above.
                MomentDetailActivity.launchMomentDetailActivity(mContext, moment.uk);
            });
        }
    }

    // broadcast's bang notice
    private void bindBangMomentView(NoticeViewHolder holder, Notice notice) {
        // Type 107. Nothing is set without the like payload.
        BangNotice bangNotice = notice.bang;
        if (bangNotice != null) {
            User user = bangNotice.user;
            if (user != null) {
                // Empty content makes configRemindSpan stop after the description, leaving its
                // trailing space.
                holder.noticeMessage.setText(configRemindSpan(user.name, "赞了你的广播", ""));

                if (!TextUtils.isEmpty(user.avatar_url)) {
                    ImageLoaderHelper.loadAvatarImage(user.avatar_url, holder.noticeUserAvatar);
                } else {
                    ImageLoaderHelper.loadAvatarImage("drawable://" + R.drawable.default_user_avatar_seven,
                            holder.noticeUserAvatar);
                }

                holder.noticeUserAvatar.setOnClickListener(v -> {
                    UserLineActivity.launchUserLine(mContext, user);
                });
            }

            holder.noticeLayout.setOnClickListener(v -> {
                if (!notice.is_read) {
                    setNoticeRead(notice.id);
                    holder.noticeDot.setVisibility(View.GONE);
                }
                // Opens the liked moment through the moment held on the like payload, not
                // notice.moment.
                MomentDetailActivity.launchMomentDetailActivity(mContext, bangNotice.moment.uk); // 启动详情
            });
        }
    }

    // system feedback notice
    private void bindFeedBackView(NoticeViewHolder holder, Notice notice) {
        // Type 109. The message uses the admin name, then the feedback text, or an image tag when
        // there is no text, or nothing.
        FeedbackNotice feedbackNotice = notice.feedback;
        if (feedbackNotice != null) {
            if (!TextUtils.isEmpty(feedbackNotice.admin_avatar_url)) {
                ImageLoaderHelper.loadAvatarImage(feedbackNotice.admin_avatar_url,
                        holder.noticeUserAvatar);
            } else {
                ImageLoaderHelper.loadAvatarImage("drawable://" + R.drawable.default_user_avatar_seven,
                        holder.noticeUserAvatar);
            }

            String content = "";
            if (! TextUtils.isEmpty(feedbackNotice.text)) {
                content = feedbackNotice.text;
            } else if (! TextUtils.isEmpty(feedbackNotice.img)) {
                content = "[图片]";
            }
            holder.noticeMessage.setText(configRemindSpan(feedbackNotice.admin_name,
                    "回复了你的反馈:", content));

            String createTime = DateUtil.getDefaultFormatDate(notice.create_time * 1000L);
            holder.noticeTime.setText(createTime != null ? createTime : "");

            holder.noticeLayout.setOnClickListener(v -> {
                if (!notice.is_read) {
                    setNoticeRead(notice.id);
                    holder.noticeDot.setVisibility(View.GONE);
                }

                // Opens the feedback screen with the notice's fb_type.
                FeedbackActivity.sendBugFeedback(mContext, feedbackNotice.fb_type);
            });
        }
    }

    /**
     * The position is the adapter position given at bind time, so list index position - 1 is
     * marked read. For example, position 4 updates list item 3 and rebinds row 4. It must be at
     * least 1 and still point at the same notice, or another row changes or get throws.
     */
    private void notifyNoticeDot(int position) {
        int realPos = position - 1;
        mNoticeList.get(realPos).is_read = true;
        // adapter position is offset by the header item
        notifyItemChanged(position);

        // With total and interval both 200 ms, the timer runs onFinish once after about 200 ms;
        // onTick does nothing.
        new CountDownTimer(200, 200) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                NoticeUpdateManager.instance().update();
            }
        }.start();
    }

    /**
     * Joins name, description and content, giving each its own colour and separating them with one
     * space. A null or empty part is skipped along with its space. start and end track character
     * offsets, so ("Ann", "liked", "x") gives "Ann liked x" with spans 0–3, 4–9 and 10–11.
     */
    private SpannableStringBuilder configRemindSpan(String userName, String desc,
                                                    String content) {
        int start = 0;
        int end = 0;

        SpannableStringBuilder style = new SpannableStringBuilder();

        if (!TextUtils.isEmpty(userName)) {
            start = end;
            style.append(userName);
            end += userName.length();
            style.setSpan(new ForegroundColorSpan(mHighLightColor), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.append(" ");
            // end moves past the space so the next span does not include it.
            end += 1;
        }

        if (!TextUtils.isEmpty(desc)) {
            start = end;
            style.append(desc);
            end += desc.length();
            style.setSpan(new ForegroundColorSpan(Color.BLACK), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.append(" ");
            end += 1;
        }

        if (! TextUtils.isEmpty(content)) {
            start = end;
            style.append(content);
            end += content.length();
            // The content part gets no trailing space. When content is empty, the space after the
            // description remains.
            style.setSpan(new ForegroundColorSpan(mContentTextColor), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return style;
    }

    /**
     * Colours the whole text black. fullText must not be null, because its length is read.
     */
    private SpannableStringBuilder configNotificationSpan(String fullText) {
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(fullText);

        style.setSpan(new ForegroundColorSpan(Color.BLACK), 0, fullText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return style;
    }

    /**
     * Uses the same layout as configRemindSpan, but only the middle part is highlighted and the
     * outer parts are black. ("You made", "“X”", "passed.") gives spans 0–8, 9–12 and 13–20.
     */
    private SpannableStringBuilder configMessageSpan(String firstPart, String secondPart, String thirdPart) {
        int start = 0;
        int end = 0;

        SpannableStringBuilder style = new SpannableStringBuilder();

        if (!TextUtils.isEmpty(firstPart)) {
            start = end;
            style.append(firstPart);
            end += firstPart.length();
            style.setSpan(new ForegroundColorSpan(Color.BLACK), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.append(" ");
            end += 1;
        }

        if (!TextUtils.isEmpty(secondPart)) {
            start = end;
            style.append(secondPart);
            end += secondPart.length();
            style.setSpan(new ForegroundColorSpan(mHighLightColor), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.append(" ");
            end += 1;
        }

        if (!TextUtils.isEmpty(thirdPart)) {
            start = end;
            style.append(thirdPart);
            end += thirdPart.length();
            style.setSpan(new ForegroundColorSpan(Color.BLACK), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return style;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header, so an empty list still shows one item.
        return mNoticeList.size() + 1;
    }

    /**
     * Notifies the whole data set, so every row is rebound just to update the header badge.
     */
    public void setBangNum(int bangNum) {
        mBangNum = bangNum;
        notifyDataSetChanged();
    }

    /**
     * Fields are package-private so the binding class can assign them. They stay null until
     * ButterKnife.bind runs in the constructor.
     */
    public class NoticeViewHolder extends RecyclerView.ViewHolder {
        LinearLayout noticeLayout;
        RelativeLayout praiseLayout;
        TextView praiseNum;

        ImageView noticeUserAvatar;
        ImageView noticeDot;
        TextView noticeMessage;
        TextView noticeTime;
        TextView noticeBelong;

        public NoticeViewHolder(View itemView) {
            super(itemView);
            // The Unbinder returned here is not kept, so the view fields stay set for the holder's
            // whole life.
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Sends one id per request. The request runs on the io scheduler and its result comes back on
     * the main thread. The matching notice in the list is marked read at once, so a rebound row
     * keeps its dot hidden. Success and failure are only logged.
     */
    public void setNoticeRead(int noticeId) {
        List<Integer> ids = new ArrayList<>();
        ids.add(noticeId);
        // Marks every entry with this id, not just the first, and skips null slots.
        for (Notice n : mNoticeList) {
            if (n != null && n.id == noticeId) {
                n.is_read = true;
            }
        }
        NoticeMarkRead noticeMarkRead = new NoticeMarkRead(ids);

        // The request is built per call. Its result reaches the callbacks below on the main
        // thread, after the local flag is already set.
        ApiClient.init().markNoticeRead(noticeMarkRead)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResultCode>() {
                    @Override
                    public void call(ResultCode resultCode) {
                        // A result that is not a success is dropped without a log.
                        if (resultCode.isSuccess()) {
                            Log.i("notice", "setNoticeRead: success");
                        }
                    }
                }, new ErrorHandlerProxy(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e("notice", "setNoticeRead: failure");
                    }
                }));
    }
}
