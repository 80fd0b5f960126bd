package com.belvono.mono.backend;

import com.google.gson.JsonObject;

import static com.belvono.mono.backend.MonoBackend.Auth;

/**
 * Groups ("groups": Group fields plus master_id; "group_members": {group_id, user_id, role
 * master|admin|member, allow_push}).
 */
final class Groups {
    private Groups() {
    }

    static void register(MonoBackend backend) {
        backend.get("/api/v3/group/{group_id}/info", Auth.OPTIONAL, Groups::info);
    }

    /** Group, as seen by the caller; 404 for a group the store does not hold. */
    static Object info(Call call) {
        JsonObject group = call.store().find("groups", "id", call.intParam("group_id"));
        if (group == null) {
            throw new Call.HttpError(404, "no such group: " + call.param("group_id"));
        }
        return Views.group(call.store(), group, call.user());
    }
}
