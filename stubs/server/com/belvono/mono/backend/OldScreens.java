package com.belvono.mono.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import static com.belvono.mono.backend.MonoBackend.Auth;

/**
 * Endpoints of the screens no menu reaches any more (private messages, the link meow, the
 * recommended playlists): recent chat partners ("recent_chats": {user_id, partner_id, time}),
 * the chat service token of a user ("im_tokens": {user_id, token}), the words a chat message may
 * not carry ("spam_words": {word}) and the pages a shared link is known by ("link_pages":
 * {url, title}; the replacement reaches no web site, so other links resolve to no title).
 */
final class OldScreens {
    private OldScreens() {
    }

    static void register(MonoBackend backend) {
        backend.get("/api/v3/recent_chat", Auth.USER, OldScreens::recentChats);
        backend.post("/api/v3/recent_chat", Auth.USER, OldScreens::recordChats);
        backend.post("/api/v3/check_spam/from_chat", Auth.USER, OldScreens::checkSpam);
        backend.get("/api/v3/im/token", Auth.USER, OldScreens::imToken);
        backend.post("/api/v3/extract/url", Auth.USER, OldScreens::resolveLink);
        backend.get("/api/v3/playlist/recommendation", Auth.OPTIONAL, OldScreens::recommendedPlaylists);
    }

    /** RecentChatResponse {users}: the caller's chat partners, the latest first. */
    static Object recentChats(Call call) {
        Store store = call.store();
        List<JsonObject> chats = store.filter("recent_chats", c -> call.userId().equals(Store.str(c, "user_id")));
        chats.sort((a, b) -> Long.compare(Store.num(b, "time", 0), Store.num(a, "time", 0)));
        JsonArray users = new JsonArray();
        for (JsonObject chat : chats) {
            JsonObject user = Views.userById(store, Store.str(chat, "partner_id"), call.user());
            if (user != null) {
                users.add(user);
            }
        }
        JsonObject response = new JsonObject();
        response.add("users", users);
        return response;
    }

    /**
     * ConversationUser {action, user_ids}: no action records the users as the caller's partners
     * (a known partner moves to the top), "delete" removes them. r 1 for a user the store does
     * not hold (nothing is recorded then).
     */
    static Object recordChats(Call call) {
        Store store = call.store();
        JsonObject body = call.body();
        JsonElement ids = body == null ? null : body.get("user_ids");
        if (ids == null || !ids.isJsonArray()) {
            return MonoBackend.result(1);
        }
        String userId = call.userId();
        boolean delete = "delete".equals(Store.str(body, "action"));
        if (!delete) {
            for (JsonElement id : ids.getAsJsonArray()) {
                if (store.find("users", "user_id", id.getAsString()) == null) {
                    return MonoBackend.result(1);
                }
            }
        }
        long time = Store.now();
        for (JsonElement id : ids.getAsJsonArray()) {
            String partnerId = id.getAsString();
            store.remove("recent_chats", c -> userId.equals(Store.str(c, "user_id")) && partnerId.equals(Store.str(c, "partner_id")));
            if (!delete) {
                JsonObject chat = new JsonObject();
                chat.addProperty("user_id", userId);
                chat.addProperty("partner_id", partnerId);
                chat.addProperty("time", time);
                store.insert("recent_chats", chat);
            }
        }
        return MonoBackend.result(0);
    }

    /** SpamText {text}: SpamResponse {r, is_spam}, spam when the text holds one of the spam words. */
    static Object checkSpam(Call call) {
        String text = Store.str(call.body(), "text");
        if (text == null) {
            throw new Call.HttpError(400, "no text");
        }
        boolean spam = call.store().count("spam_words", w -> {
            String word = Store.str(w, "word");
            return word != null && !word.isEmpty() && text.contains(word);
        }) > 0;
        JsonObject response = new JsonObject();
        response.addProperty("r", 0);
        response.addProperty("is_spam", spam);
        return response;
    }

    /** IMToken {r, token}: the caller's chat token, made on first ask and made anew with refresh=1. */
    static Object imToken(Call call) {
        Store store = call.store();
        String userId = call.userId();
        JsonObject token = store.find("im_tokens", "user_id", userId);
        if (token == null || "1".equals(call.query("refresh"))) {
            store.remove("im_tokens", t -> userId.equals(Store.str(t, "user_id")));
            token = new JsonObject();
            token.addProperty("user_id", userId);
            token.addProperty("token", "im-" + userId + "-" + Long.toHexString(Double.doubleToLongBits(Math.random())));
            store.insert("im_tokens", token);
        }
        JsonObject response = new JsonObject();
        response.addProperty("r", 0);
        response.addProperty("token", Store.str(token, "token"));
        return response;
    }

    /** UrlRequest {url}: ResolveLinkResponse {title}, empty for a link no page is known by. */
    static Object resolveLink(Call call) {
        String url = Store.str(call.body(), "url");
        if (url == null) {
            throw new Call.HttpError(400, "no url");
        }
        JsonObject page = call.store().find("link_pages", "url", url.trim());
        JsonObject response = new JsonObject();
        response.addProperty("title", page == null ? "" : Store.str(page, "title"));
        return response;
    }

    /** [Entity {playlist}]: the playlists marked recommended, each with its song count. */
    static Object recommendedPlaylists(Call call) {
        JsonArray list = new JsonArray();
        for (JsonObject playlist : call.store().filter("playlists", p -> Store.bool(p, "recommended"))) {
            JsonObject view = playlist.deepCopy();
            view.remove("audios");
            view.addProperty("song_num", playlist.has("audios") ? playlist.getAsJsonArray("audios").size() : 0);
            JsonObject entity = new JsonObject();
            entity.add("playlist", view);
            list.add(entity);
        }
        return list;
    }
}
