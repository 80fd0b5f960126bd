package com.belvono.mono.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.belvono.mono.backend.MonoBackend.Auth;

/**
 * Endpoints of the older screens (the welcome pages, the old home timeline, the tea package
 * reader and its history), which call them through the app's loopj client or, for the same
 * paths, through Retrofit.
 */
final class Legacy {
    private Legacy() {
    }

    static void register(MonoBackend backend) {
        backend.get("/api/v3/group/choices", Auth.OPTIONAL, Legacy::groupChoices);
        backend.post("/api/v3/group/multi_join", Auth.USER, Legacy::multiJoin);
    }

    /** EntityList {entity_list: [{group}]}: the groups the caller has not joined, to pick from. */
    static Object groupChoices(Call call) {
        Store store = call.store();
        JsonArray list = new JsonArray();
        for (JsonObject group : store.list("groups")) {
            if (call.userId() != null && Groups.membership(store, Store.num(group, "id", -1), call.userId()) != null) {
                continue;
            }
            JsonObject entity = new JsonObject();
            entity.add("group", Views.group(store, group, call.user()));
            list.add(entity);
        }
        JsonObject answer = new JsonObject();
        answer.add("entity_list", list);
        return answer;
    }

    /**
     * MultiJoinGroup {group_ids, allow_push_group_ids (optional)}: joins the caller to each group,
     * with push on for the groups of allow_push_group_ids. r: 0 done, 1 no group_ids or a group the
     * store does not hold (nothing is joined then).
     */
    static Object multiJoin(Call call) {
        Store store = call.store();
        JsonElement ids = call.body() == null ? null : call.body().get("group_ids");
        if (ids == null || !ids.isJsonArray()) {
            return MonoBackend.result(1);
        }
        for (JsonElement id : ids.getAsJsonArray()) {
            if (store.find("groups", "id", id.getAsLong()) == null) {
                return MonoBackend.result(1);
            }
        }
        JsonElement push = call.body().get("allow_push_group_ids");
        for (JsonElement id : ids.getAsJsonArray()) {
            if (Groups.membership(store, id.getAsLong(), call.userId()) == null) {
                JsonObject member = new JsonObject();
                member.addProperty("group_id", id.getAsLong());
                member.addProperty("user_id", call.userId());
                member.addProperty("role", "member");
                member.addProperty("allow_push", push != null && push.isJsonArray() && push.getAsJsonArray().contains(id) ? 1 : 0);
                member.addProperty("joined_at", Store.now());
                store.insert("group_members", member);
            }
        }
        return MonoBackend.result(0);
    }
}
