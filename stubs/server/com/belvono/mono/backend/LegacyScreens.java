package com.belvono.mono.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.belvono.mono.backend.MonoBackend.Auth;

/**
 * Endpoints of the explore v1 and old notice screens: the media meow pool of a channel
 * ("meow_pool": {channel, meow_id, time}, a meow put in a channel's pool; the newest first) and
 * one comment with all its replies. The collection page and the group content tabs use the
 * routes of Reading and Groups.
 */
final class LegacyScreens {
    static final int POOL_PAGE_SIZE = 10;

    private LegacyScreens() {
    }

    static void register(MonoBackend backend) {
        backend.get("/api/v3/meow/pool", Auth.OPTIONAL, LegacyScreens::meowPool);
        backend.get("/api/v3/comment/{comment_id}", Auth.OPTIONAL, LegacyScreens::comment);
    }

    /**
     * MeowPoolResponse {meows, meow_type, start, is_last_page}: the live meows of the given
     * meow_type (any type when left out) in the channel's pool, from the offset start (0 when
     * left out).
     */
    static Object meowPool(Call call) {
        Store store = call.store();
        String channel = call.query("channel");
        Integer meowType = call.intQuery("meow_type");
        int start = call.intQuery("start") == null ? 0 : Math.max(0, call.intQuery("start"));
        List<JsonObject> entries = store.filter("meow_pool", p -> channel == null || channel.equals(Store.str(p, "channel")));
        entries.sort(Comparator.comparingLong((JsonObject p) -> Store.num(p, "time", 0)).reversed());
        List<JsonObject> meows = new ArrayList<>();
        for (JsonObject entry : entries) {
            JsonObject meow = store.find("meows", "id", Store.num(entry, "meow_id", -1));
            if (meow != null && !"D".equals(Store.str(meow, "meow_status"))
                    && (meowType == null || Store.num(meow, "meow_type", -1) == meowType) && !meows.contains(meow)) {
                meows.add(meow);
            }
        }
        JsonArray page = new JsonArray();
        for (JsonObject meow : Store.slice(meows, start, POOL_PAGE_SIZE)) {
            page.add(Views.meow(store, meow, call.user()));
        }
        JsonObject response = new JsonObject();
        response.add("meows", page);
        if (meowType != null) {
            response.addProperty("meow_type", meowType);
        }
        response.addProperty("start", Math.min(meows.size(), start + POOL_PAGE_SIZE));
        response.addProperty("is_last_page", start + POOL_PAGE_SIZE >= meows.size());
        return response;
    }

    /** CommentItem of one comment, with every reply it has (the oldest first) and its meow. */
    static Object comment(Call call) {
        Store store = call.store();
        JsonObject comment = store.find("comments", "id", call.param("comment_id"));
        if (comment == null) {
            throw new Call.HttpError(404, "no such comment: " + call.param("comment_id"));
        }
        JsonObject view = Comments.comment(store, comment, call.user());
        String commentId = Store.str(comment, "id");
        List<JsonObject> replies = store.filter("replies", r -> commentId.equals(Store.str(r, "comment_id")));
        replies.sort(Comparator.comparingLong((JsonObject r) -> Store.num(r, "create_time", 0)));
        JsonArray all = new JsonArray();
        for (JsonObject reply : replies) {
            all.add(Comments.reply(store, reply, call.user()));
        }
        view.add("reply_list", all);
        JsonObject meow = Comments.meowOf(store, (int) Store.num(comment, "object_type", -1), Store.num(comment, "object_id", -1));
        if (meow != null) {
            view.add("meow", Views.meow(store, meow, call.user()));
        }
        return view;
    }
}
