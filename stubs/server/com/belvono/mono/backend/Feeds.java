package com.belvono.mono.backend;

import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

import static com.belvono.mono.backend.MonoBackend.Auth;

/**
 * Timelines. "moments" holds activity records {moment_id, uk, action, user_id, created_at,
 * status}; "follows" holds {user_id, target_id} (user_id follows target_id). A user's
 * feed_read_at (epoch seconds) marks how far they have read the following feed.
 */
final class Feeds {
    private Feeds() {
    }

    static void register(MonoBackend backend) {
        backend.get("/api/v3/follow_feed/check_update", Auth.USER, Feeds::checkUpdate);
    }

    /** UpdateResponse: moments of the people the caller follows that are newer than feed_read_at. */
    static Object checkUpdate(Call call) {
        Store store = call.store();
        String userId = call.userId();
        long readAt = Store.num(call.user(), "feed_read_at", 0);
        Set<String> followed = new HashSet<>();
        for (JsonObject follow : store.filter("follows", f -> userId.equals(Store.str(f, "user_id")))) {
            followed.add(Store.str(follow, "target_id"));
        }
        int unread = store.count("moments", m -> followed.contains(Store.str(m, "user_id"))
                && Store.num(m, "created_at", 0) > readAt && !"D".equals(Store.str(m, "status")));
        JsonObject update = new JsonObject();
        update.addProperty("updated", unread > 0);
        update.addProperty("all_unread_num", unread);
        return update;
    }
}
