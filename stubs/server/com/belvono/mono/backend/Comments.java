package com.belvono.mono.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

import static com.belvono.mono.backend.MonoBackend.Auth;

/**
 * Comments and replies on meows, and what readers do to meows and comments: bang (like), down,
 * report, favourite, delete. "comments": {id, object_type, object_id, user_id, text, img,
 * magazine_id, create_time}; "replies": {id, comment_id, user_id, text, reply_id, create_time};
 * "bangs", "downs", "favs": {object_type, object_id, user_id}; "reports": {object_type,
 * object_id, user_id, create_time}. Comment and reply ids are strings, as the app reads them.
 */
final class Comments {
    static final int OBJECT_TYPE_COMMENT = 10;
    static final int OBJECT_TYPE_REPLY = 11;
    static final int COMMENT_PAGE_SIZE = 10;
    static final int REPLY_PAGE_SIZE = 10;
    /** Hot comments shown on the first page; more are listed by hot_comment/. */
    static final int HOT_ON_FIRST_PAGE = 3;
    /** Latest replies a comment carries in a comment list. */
    static final int REPLIES_IN_LIST = 3;

    private Comments() {
    }

    static void register(MonoBackend backend) {
        backend.get("/api/v3/comment", Auth.OPTIONAL, Comments::list);
        backend.post("/api/v3/comment", Auth.ACCOUNT, Comments::create);
        backend.delete("/api/v3/comment/{comment_id}", Auth.ACCOUNT, Comments::deleteComment);
        backend.get("/api/v3/hot_comment", Auth.OPTIONAL, Comments::hot);
        backend.get("/api/v3/reply", Auth.OPTIONAL, Comments::replies);
        backend.post("/api/v3/reply", Auth.ACCOUNT, Comments::reply);
        backend.delete("/api/v3/reply/{reply_id}", Auth.ACCOUNT, Comments::deleteReply);
        backend.delete("/api/v3/{source:p|g|c}/meow/{meow_id}", Auth.ACCOUNT, Comments::deleteMeow);
        backend.post("/api/v3/bang", Auth.ACCOUNT, call -> toggle(call, "bangs", "bang", "unbang"));
        backend.post("/api/v3/new_fav", Auth.ACCOUNT, call -> toggle(call, "favs", "like", "unlike"));
        backend.post("/api/v3/down", Auth.ACCOUNT, call -> toggle(call, "downs", "down", null));
        backend.post("/api/v3/report", Auth.ACCOUNT, Comments::report);
    }

    /** CommentListResponse: a 1-based page of a meow's comments, newest first; page 1 also carries the hot ones. */
    static Object list(Call call) {
        Store store = call.store();
        int page = call.pageNo();
        List<JsonObject> comments = commentsOf(call);
        comments.sort(Comparator.comparingLong((JsonObject c) -> Store.num(c, "create_time", 0)).reversed());
        JsonObject response = new JsonObject();
        response.addProperty("page", page);
        response.addProperty("comment_count", comments.size());
        response.add("comment_list", views(store, Store.slice(comments, (page - 1) * COMMENT_PAGE_SIZE, COMMENT_PAGE_SIZE), call.user()));
        if (page == 1) {
            List<JsonObject> hot = hot(store, comments);
            JsonObject hotComments = new JsonObject();
            hotComments.add("hot_comment_list", views(store, Store.slice(hot, 0, HOT_ON_FIRST_PAGE), call.user()));
            hotComments.addProperty("more_hot_comments", hot.size() > HOT_ON_FIRST_PAGE);
            response.add("hot_comments", hotComments);
        }
        return response;
    }

    /** CommentListResponse with every hot comment of the meow in comment_list. */
    static Object hot(Call call) {
        List<JsonObject> comments = commentsOf(call);
        JsonObject response = new JsonObject();
        response.addProperty("page", 1);
        response.addProperty("comment_count", comments.size());
        response.add("comment_list", views(call.store(), hot(call.store(), comments), call.user()));
        return response;
    }

    /** CommentAction {object_id, object_type, text, magazine_id, img_url}: the created CommentItem. */
    static Object create(Call call) {
        Store store = call.store();
        JsonObject body = call.body();
        String text = Store.str(body, "text");
        // A moment (42) is commented on as long as it is not deleted.
        JsonObject meow = Store.num(body, "object_type", -1) == People.OBJECT_TYPE_MOMENT ? Actions.liveMoment(store, Store.str(body, "object_id"))
                : meowOf(store, (int) Store.num(body, "object_type", -1), Store.num(body, "object_id", -1));
        if (meow == null || "D".equals(Store.str(meow, "meow_status"))) {
            throw new Call.HttpError(404, "no such meow or moment");
        }
        if ((text == null || text.trim().isEmpty()) && Store.str(body, "img_url") == null) {
            throw new Call.HttpError(400, "empty comment");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", String.valueOf(store.nextId("comments", "id")));
        comment.addProperty("object_type", Store.num(body, "object_type", -1));
        comment.addProperty("object_id", Store.num(body, "object_id", -1));
        comment.addProperty("user_id", call.userId());
        comment.addProperty("text", text == null ? "" : text);
        String image = Store.str(body, "img_url");
        if (image != null && !image.isEmpty()) {
            JsonObject img = new JsonObject();
            img.addProperty("raw", image);
            comment.add("img", img);
        }
        if (Store.num(body, "magazine_id", 0) > 0) {
            comment.addProperty("magazine_id", Store.num(body, "magazine_id", 0));
        }
        comment.addProperty("create_time", Store.now());
        store.insert("comments", comment);
        return comment(store, comment, call.user());
    }

    /** ReplyListResponse: a 1-based page of a comment's replies, oldest first. */
    static Object replies(Call call) {
        Store store = call.store();
        String commentId = call.query("comment_id");
        int page = call.pageNo();
        if (store.find("comments", "id", commentId) == null) {
            throw new Call.HttpError(404, "no such comment: " + commentId);
        }
        List<JsonObject> replies = repliesOf(store, commentId);
        JsonObject response = new JsonObject();
        response.addProperty("page", page);
        response.addProperty("reply_count", replies.size());
        JsonArray list = new JsonArray();
        for (JsonObject reply : Store.slice(replies, (page - 1) * REPLY_PAGE_SIZE, REPLY_PAGE_SIZE)) {
            list.add(reply(store, reply, call.user()));
        }
        response.add("reply_list", list);
        return response;
    }

    /** ReplyAction {text, comment_id, reply_id?}: the created ReplyItem, to the comment or to one of its replies. */
    static Object reply(Call call) {
        Store store = call.store();
        JsonObject body = call.body();
        String commentId = Store.str(body, "comment_id");
        String replyId = Store.str(body, "reply_id");
        String text = Store.str(body, "text");
        if (store.find("comments", "id", commentId) == null) {
            throw new Call.HttpError(404, "no such comment: " + commentId);
        }
        JsonObject target = replyId == null ? null : store.find("replies", "id", replyId);
        if (replyId != null && (target == null || !commentId.equals(Store.str(target, "comment_id")))) {
            throw new Call.HttpError(404, "no such reply: " + replyId);
        }
        if (text == null || text.trim().isEmpty()) {
            throw new Call.HttpError(400, "empty reply");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("id", String.valueOf(store.nextId("replies", "id")));
        reply.addProperty("comment_id", commentId);
        reply.addProperty("user_id", call.userId());
        reply.addProperty("text", text);
        if (target != null) {
            reply.addProperty("reply_id", replyId);
        }
        reply.addProperty("create_time", Store.now());
        store.insert("replies", reply);
        return reply(store, reply, call.user());
    }

    /** Deletes a comment and its replies: its author, or a master or admin of the meow's group, may. */
    static Object deleteComment(Call call) {
        Store store = call.store();
        JsonObject comment = store.find("comments", "id", call.param("comment_id"));
        if (comment == null) {
            throw new Call.HttpError(404, "no such comment");
        }
        JsonObject meow = meowOf(store, (int) Store.num(comment, "object_type", -1), Store.num(comment, "object_id", -1));
        if (!call.userId().equals(Store.str(comment, "user_id")) && !moderates(store, meow, call.userId())) {
            throw new Call.HttpError(403, "not your comment");
        }
        String id = Store.str(comment, "id");
        store.remove("comments", c -> id.equals(Store.str(c, "id")));
        store.remove("replies", r -> id.equals(Store.str(r, "comment_id")));
        return MonoBackend.result(0);
    }

    /** Deletes a reply: its author, the comment's author, or a master or admin of the meow's group, may. */
    static Object deleteReply(Call call) {
        Store store = call.store();
        JsonObject reply = store.find("replies", "id", call.param("reply_id"));
        if (reply == null) {
            throw new Call.HttpError(404, "no such reply");
        }
        JsonObject comment = store.find("comments", "id", Store.str(reply, "comment_id"));
        JsonObject meow = comment == null ? null
                : meowOf(store, (int) Store.num(comment, "object_type", -1), Store.num(comment, "object_id", -1));
        String userId = call.userId();
        if (!userId.equals(Store.str(reply, "user_id")) && !userId.equals(Store.str(comment, "user_id"))
                && !moderates(store, meow, userId)) {
            throw new Call.HttpError(403, "not your reply");
        }
        String id = Store.str(reply, "id");
        store.remove("replies", r -> id.equals(Store.str(r, "id")));
        return MonoBackend.result(0);
    }

    /** Marks a meow deleted (meow_status "D"): its author, or a master or admin of its group, may. */
    static Object deleteMeow(Call call) {
        Store store = call.store();
        JsonObject meow = meowOf(store, Views.meowObjectType(call.param("source")), call.intParam("meow_id"));
        if (meow == null || !call.param("source").equals(Store.str(meow, "source"))) {
            throw new Call.HttpError(404, "no such meow");
        }
        if (!call.userId().equals(Store.str(meow, "user_id")) && !moderates(store, meow, call.userId())) {
            throw new Call.HttpError(403, "not your meow");
        }
        meow.addProperty("meow_status", "D");
        return MonoBackend.result(0);
    }

    /**
     * Action {object_id, object_type, action}: the "on" action records the caller's mark on the
     * object once, the "off" action (if any) removes it; anything else is refused with r 1.
     */
    static Object toggle(Call call, String collection, String on, String off) {
        Store store = call.store();
        JsonObject body = call.body();
        String action = Store.str(body, "action");
        String objectId = Store.str(body, "object_id");
        long objectType = Store.num(body, "object_type", -1);
        String userId = call.userId();
        if (objectId == null || objectType < 0 || !(on.equals(action) || action != null && action.equals(off))) {
            return MonoBackend.result(1);
        }
        store.remove(collection, m -> userId.equals(Store.str(m, "user_id"))
                && objectId.equals(Store.str(m, "object_id")) && Store.num(m, "object_type", -2) == objectType);
        if (on.equals(action)) {
            JsonObject mark = new JsonObject();
            mark.addProperty("object_type", objectType);
            mark.add("object_id", body.get("object_id"));
            mark.addProperty("user_id", userId);
            mark.addProperty("create_time", Store.now());
            store.insert(collection, mark);
        }
        return MonoBackend.result(0);
    }

    /** ReportAction / Action {object_id, object_type}: one report per caller and object. */
    static Object report(Call call) {
        Store store = call.store();
        JsonObject body = call.body();
        String objectId = Store.str(body, "object_id");
        long objectType = Store.num(body, "object_type", -1);
        String userId = call.userId();
        if (objectId == null || objectType < 0) {
            return MonoBackend.result(1);
        }
        if (store.count("reports", r -> userId.equals(Store.str(r, "user_id"))
                && objectId.equals(Store.str(r, "object_id")) && Store.num(r, "object_type", -2) == objectType) == 0) {
            JsonObject report = new JsonObject();
            report.addProperty("object_type", objectType);
            report.addProperty("object_id", objectId);
            report.addProperty("user_id", userId);
            report.addProperty("create_time", Store.now());
            store.insert("reports", report);
        }
        return MonoBackend.result(0);
    }

    /** The meow a comment's object_type (2 p, 3 g, 4 c) and object_id name, or null. */
    static JsonObject meowOf(Store store, int objectType, long meowId) {
        for (JsonObject meow : store.list("meows")) {
            if (Store.num(meow, "id", -1) == meowId && Views.meowObjectType(Store.str(meow, "source")) == objectType) {
                return meow;
            }
        }
        return null;
    }

    /** Whether the user is master or admin of the meow's group. */
    static boolean moderates(Store store, JsonObject meow, String userId) {
        long groupId = Store.num(meow, "group_id", -1);
        return groupId >= 0 && store.count("group_members", m -> Store.num(m, "group_id", -2) == groupId
                && userId.equals(Store.str(m, "user_id"))
                && ("master".equals(Store.str(m, "role")) || "admin".equals(Store.str(m, "role")))) > 0;
    }

    private static List<JsonObject> commentsOf(Call call) {
        Integer objectType = call.intQuery("object_type");
        Integer objectId = call.intQuery("object_id");
        if (objectType == null || objectId == null) {
            throw new Call.HttpError(400, "object_id and object_type are required");
        }
        return call.store().filter("comments", c -> Store.num(c, "object_type", -1) == objectType
                && Store.num(c, "object_id", -1) == objectId);
    }

    /** The comments someone banged, most banged first (then newest). */
    private static List<JsonObject> hot(Store store, List<JsonObject> comments) {
        List<JsonObject> hot = new java.util.ArrayList<>();
        for (JsonObject comment : comments) {
            if (bangs(store, comment) > 0) {
                hot.add(comment);
            }
        }
        hot.sort(Comparator.comparingInt((JsonObject c) -> bangs(store, c)).reversed()
                .thenComparing(Comparator.comparingLong((JsonObject c) -> Store.num(c, "create_time", 0)).reversed()));
        return hot;
    }

    private static int bangs(Store store, JsonObject comment) {
        String id = Store.str(comment, "id");
        return store.count("bangs", b -> Store.num(b, "object_type", -1) == OBJECT_TYPE_COMMENT && id.equals(Store.str(b, "object_id")));
    }

    private static List<JsonObject> repliesOf(Store store, String commentId) {
        List<JsonObject> replies = store.filter("replies", r -> commentId.equals(Store.str(r, "comment_id")));
        replies.sort(Comparator.comparingLong((JsonObject r) -> Store.num(r, "create_time", 0)));
        return replies;
    }

    private static JsonArray views(Store store, List<JsonObject> comments, JsonObject caller) {
        JsonArray list = new JsonArray();
        for (JsonObject comment : comments) {
            list.add(comment(store, comment, caller));
        }
        return list;
    }

    /** CommentItem: author, bang count, reply count and the latest replies. */
    static JsonObject comment(Store store, JsonObject comment, JsonObject caller) {
        JsonObject view = comment.deepCopy();
        view.remove("user_id");
        view.remove("object_type");
        view.addProperty("object_id", Store.str(comment, "object_id"));
        view.addProperty("action", "meow");
        JsonObject user = Views.userById(store, Store.str(comment, "user_id"), caller);
        if (user != null) {
            view.add("user", user);
        }
        view.addProperty("bang_num", bangs(store, comment));
        List<JsonObject> replies = repliesOf(store, Store.str(comment, "id"));
        view.addProperty("replies_num", replies.size());
        JsonArray latest = new JsonArray();
        for (JsonObject reply : replies.subList(Math.max(0, replies.size() - REPLIES_IN_LIST), replies.size())) {
            latest.add(reply(store, reply, caller));
        }
        view.add("reply_list", latest);
        return view;
    }

    /** ReplyItem: author and, for a reply to a reply, the user it answers (reply_type 2). */
    static JsonObject reply(Store store, JsonObject reply, JsonObject caller) {
        JsonObject view = reply.deepCopy();
        view.remove("user_id");
        view.remove("reply_id");
        JsonObject user = Views.userById(store, Store.str(reply, "user_id"), caller);
        if (user != null) {
            view.add("user", user);
        }
        JsonObject target = store.find("replies", "id", Store.str(reply, "reply_id"));
        view.addProperty("reply_type", target == null ? 1 : 2);
        if (target != null) {
            view.addProperty("ref_reply_id", Store.str(target, "id"));
            JsonObject mentioned = Views.userById(store, Store.str(target, "user_id"), caller);
            if (mentioned != null) {
                view.add("mentioned_user", mentioned);
            }
        }
        return view;
    }
}
