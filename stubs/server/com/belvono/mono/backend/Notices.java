package com.belvono.mono.backend;

import com.google.gson.JsonObject;

import static com.belvono.mono.backend.MonoBackend.Auth;

/**
 * Notices ("notices": {id, to_user_id, notice_type, is_read, create_time, ...}; to_user_id is the
 * user the notice is for).
 */
final class Notices {
    private Notices() {
    }

    static void register(MonoBackend backend) {
        backend.get("/api/v3/notice/unread_num", Auth.USER, Notices::unreadNum);
    }

    /** UnReadNum: the caller's notices not yet read. */
    static Object unreadNum(Call call) {
        String userId = call.userId();
        JsonObject count = new JsonObject();
        count.addProperty("unread_num", call.store().count("notices",
                n -> userId.equals(Store.str(n, "to_user_id")) && !Store.bool(n, "is_read")));
        return count;
    }
}
