package com.belvono.mono.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.belvono.mono.backend.MonoBackend.Auth;

/**
 * Notices ("notices": {id, to_user_id, notice_type, is_read, create_time, ...}; to_user_id is the
 * user the notice is for). What a notice is about is named by reference: from_user_id (who acted),
 * object_type/object_id (the meow 2|3|4, comment 10 or moment 42 acted on), comment_id, reply_id,
 * group_id, campaign_id; the lists send those as the objects the app reads. Likes (notice_type 1)
 * are listed apart by notice/bang/; the notice list counts the unread ones as bang_num.
 */
final class Notices {
    static final int NOTICE_TYPE_BANG = 1;
    static final int NOTICE_TYPE_FOLLOWER = 12;
    static final int NOTICE_TYPE_BANG_MOMENT = 107;
    /** Notices per page of the notice list and of the like list. */
    static final int PAGE = 5;

    private Notices() {
    }

    static void register(MonoBackend backend) {
        backend.get("/api/v3/notice/unread_num", Auth.USER, Notices::unreadNum);
        backend.get("/api/v3/notice", Auth.USER, Notices::list);
        backend.get("/api/v3/notice/bang", Auth.USER, Notices::bangs);
        backend.post("/api/v3/notice/bang/mark_read", Auth.USER, Notices::markBangsRead);
        backend.post("/api/v3/notice/mark_read", Auth.USER, Notices::markRead);
        backend.get("/api/v3/notification/reply", Auth.USER, Notices::replies);
        backend.post("/api/v3/notification/mark_read", Auth.USER, Notices::markRepliesRead);
    }

    /** UnReadNum: the caller's notices not yet read. */
    static Object unreadNum(Call call) {
        String userId = call.userId();
        JsonObject count = new JsonObject();
        count.addProperty("unread_num", call.store().count("notices",
                n -> userId.equals(Store.str(n, "to_user_id")) && !Store.bool(n, "is_read")));
        return count;
    }

    /** NoticeResponse {notices, bang_num, page}: a 1-based page of the caller's notices but likes, newest first. */
    static Object list(Call call) {
        Store store = call.store();
        int page = call.pageNo();
        JsonObject response = new JsonObject();
        response.add("notices", views(call, Store.slice(notices(call, false), (page - 1) * PAGE, PAGE)));
        response.addProperty("bang_num", store.count("notices", n -> call.userId().equals(Store.str(n, "to_user_id"))
                && Store.num(n, "notice_type", -1) == NOTICE_TYPE_BANG && !Store.bool(n, "is_read")));
        response.addProperty("page", page);
        return response;
    }

    /** BangNoticeListResponse {page, notices}: a 1-based page of the caller's likes, newest first. */
    static Object bangs(Call call) {
        int page = call.pageNo();
        JsonObject response = new JsonObject();
        response.addProperty("page", page);
        response.add("notices", views(call, Store.slice(notices(call, true), (page - 1) * PAGE, PAGE)));
        return response;
    }

    /**
     * NoticeListResponse {replies, bang_num}: the caller's unread notices of a reply, newest first,
     * each as ReplyNotice {id, content, reply_id, user, meow, comment}; bang_num counts unread likes.
     */
    static Object replies(Call call) {
        Store store = call.store();
        String userId = call.userId();
        List<JsonObject> notices = store.filter("notices", n -> userId.equals(Store.str(n, "to_user_id"))
                && n.has("reply_id") && !Store.bool(n, "is_read"));
        notices.sort(Comparator.comparingLong((JsonObject n) -> Store.num(n, "create_time", 0)).reversed());
        JsonArray replies = new JsonArray();
        for (JsonObject notice : notices) {
            JsonObject view = view(store, notice, call.user());
            JsonObject reply = store.find("replies", "id", Store.str(notice, "reply_id"));
            JsonObject replyNotice = new JsonObject();
            replyNotice.addProperty("id", Store.num(notice, "id", 0));
            replyNotice.addProperty("reply_id", Store.str(notice, "reply_id"));
            replyNotice.addProperty("content", reply == null ? "" : Store.str(reply, "text"));
            JsonObject from = Views.userById(store, Store.str(notice, "from_user_id"), call.user());
            if (from != null) {
                replyNotice.add("user", from);
            }
            for (String field : new String[]{"meow", "comment"}) {
                if (view.has(field)) {
                    replyNotice.add(field, view.get(field));
                }
            }
            replies.add(replyNotice);
        }
        JsonObject response = new JsonObject();
        response.add("replies", replies);
        response.addProperty("bang_num", store.count("notices", n -> userId.equals(Store.str(n, "to_user_id"))
                && Store.num(n, "notice_type", -1) == NOTICE_TYPE_BANG && !Store.bool(n, "is_read")));
        return response;
    }

    /** NotificationIds {notificationIds}: marks those of the caller's notices read. r 1 without ids. */
    static Object markRepliesRead(Call call) {
        JsonElement ids = call.body() == null ? null : call.body().get("notificationIds");
        if (ids == null || !ids.isJsonArray()) {
            return MonoBackend.result(1);
        }
        Set<String> wanted = new HashSet<>();
        for (JsonElement id : ids.getAsJsonArray()) {
            wanted.add(id.getAsString());
        }
        for (JsonObject notice : call.store().filter("notices", n -> call.userId().equals(Store.str(n, "to_user_id"))
                && wanted.contains(Store.str(n, "id")))) {
            notice.addProperty("is_read", true);
        }
        return MonoBackend.result(0);
    }

    /** Marks every like of the caller read. */
    static Object markBangsRead(Call call) {
        for (JsonObject notice : notices(call, true)) {
            notice.addProperty("is_read", true);
        }
        return MonoBackend.result(0);
    }

    /**
     * NoticeMarkRead {notice_ids} marks those of the caller's notices read; MarkAllNotice
     * {mark_all_read: true} marks all of them, likes included. r 1 for a body with neither.
     */
    static Object markRead(Call call) {
        JsonObject body = call.body();
        String userId = call.userId();
        Set<String> ids = new HashSet<>();
        if (body.has("notice_ids") && body.get("notice_ids").isJsonArray()) {
            for (JsonElement id : body.getAsJsonArray("notice_ids")) {
                ids.add(id.getAsString());
            }
        }
        boolean all = Store.bool(body, "mark_all_read");
        if (!all && ids.isEmpty()) {
            return MonoBackend.result(1);
        }
        for (JsonObject notice : call.store().filter("notices", n -> userId.equals(Store.str(n, "to_user_id")))) {
            if (all || ids.contains(Store.str(notice, "id"))) {
                notice.addProperty("is_read", true);
            }
        }
        return MonoBackend.result(0);
    }

    /** The caller's likes, or the caller's other notices, newest first. */
    private static List<JsonObject> notices(Call call, boolean bangs) {
        String userId = call.userId();
        List<JsonObject> notices = call.store().filter("notices", n -> userId.equals(Store.str(n, "to_user_id"))
                && (Store.num(n, "notice_type", -1) == NOTICE_TYPE_BANG) == bangs);
        notices.sort(Comparator.comparingLong((JsonObject n) -> Store.num(n, "create_time", 0))
                .thenComparingLong(n -> Store.num(n, "id", 0)).reversed());
        return notices;
    }

    private static JsonArray views(Call call, List<JsonObject> notices) {
        JsonArray list = new JsonArray();
        for (JsonObject notice : notices) {
            list.add(view(call.store(), notice, call.user()));
        }
        return list;
    }

    /**
     * Notice: its own fields with what it refers to as the app reads it: the follower (type 12),
     * the comment (with its moment when it was made on one), the reply, the meow, moment, group
     * and campaign, and for a like (types 1 and 107) the bang {id, object_type, to_user_id, user,
     * meow, comment, moment}.
     */
    static JsonObject view(Store store, JsonObject notice, JsonObject caller) {
        JsonObject view = new JsonObject();
        view.addProperty("id", Store.num(notice, "id", 0));
        view.addProperty("user_id", Store.str(notice, "to_user_id"));
        view.addProperty("is_read", Store.bool(notice, "is_read"));
        int type = (int) Store.num(notice, "notice_type", 0);
        view.addProperty("notice_type", type);
        if (Store.str(notice, "notice_text") != null) {
            view.addProperty("notice_text", Store.str(notice, "notice_text"));
        }
        view.addProperty("create_time", Store.num(notice, "create_time", 0));
        JsonObject from = Views.userById(store, Store.str(notice, "from_user_id"), caller);
        if (type == NOTICE_TYPE_FOLLOWER && from != null) {
            view.add("follower", from);
        }
        int objectType = (int) Store.num(notice, "object_type", -1);
        String objectId = Store.str(notice, "object_id");
        if (objectId != null) {
            view.addProperty("object_type", objectType);
            view.addProperty("object_id", objectId);
        }
        JsonObject comment = store.find("comments", "id",
                notice.has("comment_id") ? Store.str(notice, "comment_id") : objectType == Comments.OBJECT_TYPE_COMMENT ? objectId : null);
        JsonObject meow = objectId == null ? null : Comments.meowOf(store, objectType, Store.num(notice, "object_id", -1));
        JsonObject moment = objectType == People.OBJECT_TYPE_MOMENT ? store.find("moments", "moment_id", objectId) : null;
        JsonObject commentView = null;
        if (comment != null) {
            commentView = Comments.comment(store, comment, caller);
            int commentOn = (int) Store.num(comment, "object_type", -1);
            if (commentOn == People.OBJECT_TYPE_MOMENT) {
                JsonObject on = store.find("moments", "moment_id", Store.str(comment, "object_id"));
                if (on != null) {
                    commentView.add("moment", moment(store, on, caller));
                }
            } else if (meow == null) {
                meow = Comments.meowOf(store, commentOn, Store.num(comment, "object_id", -1));
            }
            view.add("comment", commentView);
        }
        JsonObject reply = store.find("replies", "id", Store.str(notice, "reply_id"));
        if (reply != null) {
            view.add("reply", Comments.reply(store, reply, caller));
        }
        JsonObject meowView = meow == null ? null : Views.meow(store, meow, caller);
        if (meowView != null) {
            view.add("meow", meowView);
            if (meowView.has("group")) {
                view.addProperty("group_name", Store.str(meowView.getAsJsonObject("group"), "name"));
            }
        }
        JsonObject momentView = moment == null ? null : moment(store, moment, caller);
        if (momentView != null) {
            view.add("moment", momentView);
        }
        JsonObject group = store.find("groups", "id", Store.str(notice, "group_id"));
        if (group != null) {
            view.add("group", Views.group(store, group, caller));
            view.addProperty("group_name", Store.str(group, "name"));
        }
        JsonObject campaign = store.find("campaigns", "id", Store.str(notice, "campaign_id"));
        if (campaign != null) {
            view.add("campaign", campaign.deepCopy());
        }
        if (type == NOTICE_TYPE_BANG || type == NOTICE_TYPE_BANG_MOMENT) {
            JsonObject bang = new JsonObject();
            bang.addProperty("id", Store.num(notice, "id", 0));
            bang.addProperty("object_type", objectType);
            bang.addProperty("to_user_id", Store.str(notice, "to_user_id"));
            if (from != null) {
                bang.add("user", from);
            }
            if (meowView != null) {
                bang.add("meow", meowView);
            }
            if (commentView != null) {
                bang.add("comment", commentView);
            }
            if (momentView != null) {
                bang.add("moment", momentView);
            }
            view.add("bang", bang);
        }
        return view;
    }

    /** A moment as its page reads it, with the status "P" of a shown one or "D" of a deleted one. */
    private static JsonObject moment(Store store, JsonObject moment, JsonObject caller) {
        JsonObject view = People.moment(store, moment, caller);
        view.addProperty("user_id", Store.str(moment, "user_id"));
        view.addProperty("status", "D".equals(Store.str(moment, "status")) ? "D" : "P");
        return view;
    }
}
