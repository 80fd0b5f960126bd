package com.belvono.mono.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.belvono.mono.backend.MonoBackend.Auth;

/**
 * The feedback chat with support ("feedback_chats": FeedbackChat fields {id, user_id, fb_type,
 * direction, text, img, create_time, admin_id}). direction "I" is what the user sent, "O" a reply
 * of support (admin_id names the replying user). Each user has one chat per feedback type
 * (1 help and feedback, 2 wished-for groups).
 */
final class Feedback {
    /** Messages per page of the chat. */
    static final int PAGE = 10;

    private Feedback() {
    }

    static void register(MonoBackend backend) {
        backend.get("/api/v3/my_feedback/uptoken", Auth.USER, Feedback::uploadToken);
        backend.get("/api/v3/my_feedback/type/{feedback_type}", Auth.USER, Feedback::messages);
        backend.post("/api/v3/my_feedback/type/{feedback_type}", Auth.USER, Feedback::send);
    }

    /** The caller's chat of the type, oldest first. */
    static List<JsonObject> chat(Call call, int type) {
        String userId = call.userId();
        List<JsonObject> chats = new ArrayList<>(call.store().filter("feedback_chats",
                c -> userId.equals(Store.str(c, "user_id")) && Store.num(c, "fb_type", -1) == type));
        chats.sort(Comparator.comparingLong((JsonObject c) -> Store.num(c, "create_time", 0))
                .thenComparingLong(c -> Store.num(c, "id", 0)));
        return chats;
    }

    /**
     * FeedbackResponse {chats, next_start, is_last_page}: start counts back from the newest
     * message; a page holds the PAGE messages before that, oldest first, and next_start is where
     * the older page begins.
     */
    static Object messages(Call call) {
        int type = call.intParam("feedback_type");
        Integer start = call.intQuery("start");
        int skip = start == null ? 0 : Math.max(0, start);
        List<JsonObject> chats = chat(call, type);
        int end = Math.max(0, chats.size() - skip);
        int from = Math.max(0, end - PAGE);
        JsonArray page = new JsonArray();
        for (JsonObject chat : chats.subList(from, end)) {
            page.add(view(call, chat));
        }
        JsonObject response = new JsonObject();
        response.add("chats", page);
        response.addProperty("next_start", skip + (end - from));
        response.addProperty("is_last_page", from == 0);
        return response;
    }

    /**
     * FeedBackMessage {text | img_url, img_width, img_height}: stored as the caller's next message
     * and answered {chat: FeedbackChat}; a message without text or picture is 400.
     */
    static Object send(Call call) {
        int type = call.intParam("feedback_type");
        JsonObject body = call.body();
        String text = Store.str(body, "text");
        String img = Store.str(body, "img_url");
        if ((text == null || text.trim().isEmpty()) && (img == null || img.isEmpty())) {
            throw new Call.HttpError(400, "empty message");
        }
        JsonObject chat = new JsonObject();
        chat.addProperty("id", String.valueOf(call.store().nextId("feedback_chats", "id")));
        chat.addProperty("user_id", call.userId());
        chat.addProperty("fb_type", type);
        chat.addProperty("direction", "I");
        if (text != null) {
            chat.addProperty("text", text);
        }
        if (img != null) {
            chat.addProperty("img", img);
            chat.addProperty("img_width", Store.num(body, "img_width", 0));
            chat.addProperty("img_height", Store.num(body, "img_height", 0));
        }
        chat.addProperty("create_time", Store.now());
        call.store().insert("feedback_chats", chat);
        JsonObject response = new JsonObject();
        response.add("chat", view(call, chat));
        return response;
    }

    /**
     * QiniuResponse {token, uptoken, prefix, url_prefix}: a storage upload token for a feedback
     * photo, with the put policy (scope and deadline) the storage reads, kept as the caller's.
     */
    static Object uploadToken(Call call) {
        String token = Ugc.issueUploadToken(call, "feedback");
        JsonObject response = new JsonObject();
        response.addProperty("token", token);
        response.addProperty("uptoken", token);
        response.addProperty("prefix", call.root() + "/media");
        response.addProperty("url_prefix", call.root() + "/media/");
        return response;
    }

    /** FeedbackChat with the user who sent it (user_info) or the support member who answered (admin_info). */
    static JsonObject view(Call call, JsonObject chat) {
        JsonObject view = chat.deepCopy();
        view.remove("user_id");
        view.remove("admin_id");
        view.remove("img_width");
        view.remove("img_height");
        boolean fromSupport = "O".equals(Store.str(chat, "direction"));
        String who = fromSupport ? Store.str(chat, "admin_id") : Store.str(chat, "user_id");
        JsonObject user = who == null ? null : Views.userById(call.store(), who, call.user());
        if (user != null) {
            view.add(fromSupport ? "admin_info" : "user_info", user);
        }
        return view;
    }
}
