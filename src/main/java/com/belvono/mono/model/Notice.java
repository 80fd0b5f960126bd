/*
 * Model for one notification. notice_type holds one of the integer codes declared below, and the
 * object fields carry whatever related entities arrive with the notice. getCommentReplyText builds
 * display text from whichever of reply or comment is attached, with reply taking priority.
 */
package com.belvono.mono.model;

public class Notice {
    public static final int NOTICE_TYPE_BANG                 = 1;
    public static final int NOTICE_TYPE_REPLY                = 2;
    public static final int NOTICE_TYPE_COMMENT              = 3;
    public static final int NOTICE_TYPE_GROUP_INVITE         = 4;
    public static final int NOTICE_TYPE_GROUP_PUSH           = 5;
    public static final int NOTICE_TYPE_GROUP_EXIT           = 6;
    public static final int NOTICE_TYPE_USER_MEOW_DELETE     = 7;
    public static final int NOTICE_TYPE_GROUP_MEOW_DELETE    = 8;
    public static final int NOTICE_TYPE_CAMPAIGN_MEOW_DELETE = 9;
    public static final int NOTICE_TYPE_REPLY_DELETE         = 10;
    public static final int NOTICE_TYPE_COMMENT_DELETE       = 11;
    public static final int NOTICE_TYPE_FOLLOWER             = 12;
    public static final int NOTICE_TYPE_CAMPAIGN_NEW_MEOW    = 13;
    public static final int NOTICE_TYPE_USER_GROUP_PASS      = 14;
    public static final int NOTICE_TYPE_GROUP_NEW_MEOW       = 15;
    public static final int NOTICE_TYPE_USER_GROUP_DENY      = 16;

    /**
     * A second range of codes starts at 104; no codes are declared between 17 and 103, so checks
     * must match exact values rather than assume one contiguous range.
     */
    public static final int NOTICE_TYPE_CONTENT_PUSH = 104;
    public static final int NOTICE_TYPE_OFFICIAL = 105;
    public static final int NOTICE_TYPE_GROUP_BE_FOLLOWED = 106;
    public static final int NOTICE_TYPE_BANG_MOMENT = 107;
    public static final int NOTICE_TYPE_COMMENT_MOMENT = 108;
    public static final int NOTICE_TYPE_FEEDBACK = 109;

    public int           id;
    public String user_id;
    public boolean       is_read;
    public int           notice_type;
    public String        notice_text;
    public long          create_time;
    public Meow          meow;
    public User          follower;
    public Campaign      campaign;
    public Group         group;
    public ReplyItem     reply;
    public CommentItem   comment;
    public ReplyItem to_reply;
    public String group_name;
    public BangNotice bang;
    public Moment moment;
    public int object_type;
    public String object_id;
    public FeedbackNotice feedback;

    /**
     * Returns reply.text when a reply is attached, else comment.text, else an empty string; the
     * reply wins when both are set. The result can still be null when the chosen item's own text
     * is null.
     */
    public String getCommentReplyText() {
        String commentReplyText = "";
        if (reply != null) {
            commentReplyText = reply.text;
        } else if (comment != null) {
            commentReplyText = comment.text;
        }

        return commentReplyText;
    }
}
