package com.belvono.mono.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

/**
 * Builds the JSON the app reads (model/User, Group, Meow) from stored objects: references such as
 * user_id, master_id and group_id become nested objects, counts are counted from the store, and
 * flags (is_followed, has_joined) are worked out for the caller.
 */
final class Views {
    /** Stored only for the server itself; never sent. */
    private static final List<String> INTERNAL = Arrays.asList("password", "feed_read_at");
    /** Sent to the owner alone. */
    private static final List<String> PRIVATE = Arrays.asList("phone_number", "phone_bound",
            "weibo_bound", "weibo_user_name", "wechat_bound", "wechat_user_name", "qq_bound", "qq_user_name");

    private Views() {
    }

    /** A user as another caller (or nobody) sees them. */
    static JsonObject user(Store store, JsonObject user, JsonObject caller) {
        JsonObject view = user.deepCopy();
        String userId = Store.str(user, "user_id");
        boolean self = caller != null && userId != null && userId.equals(Store.str(caller, "user_id"));
        for (String field : INTERNAL) {
            view.remove(field);
        }
        if (!self) {
            for (String field : PRIVATE) {
                view.remove(field);
            }
        }
        view.addProperty("follower_num", store.count("follows", f -> userId != null && userId.equals(Store.str(f, "target_id"))));
        view.addProperty("following_num", store.count("follows", f -> userId != null && userId.equals(Store.str(f, "user_id"))));
        String callerId = Store.str(caller, "user_id");
        view.addProperty("is_followed", callerId != null && store.count("follows",
                f -> callerId.equals(Store.str(f, "user_id")) && userId != null && userId.equals(Store.str(f, "target_id"))) > 0 ? 1 : 0);
        return view;
    }

    /** The owner's own user with the token it calls with (registration, refresh, login). */
    static JsonObject self(Store store, JsonObject user, JsonObject token) {
        JsonObject view = user(store, user, user);
        view.addProperty("access_token", Store.str(token, "access_token"));
        view.addProperty("token_expire_in", Store.num(token, "expire_at", 0));
        return view;
    }

    static JsonObject userById(Store store, String userId, JsonObject caller) {
        JsonObject user = store.find("users", "user_id", userId);
        return user == null ? null : user(store, user, caller);
    }

    /** A group with its master, admins, member count and the caller's membership. */
    static JsonObject group(Store store, JsonObject group, JsonObject caller) {
        JsonObject view = group.deepCopy();
        long groupId = Store.num(group, "id", -1);
        List<JsonObject> members = store.filter("group_members", m -> Store.num(m, "group_id", -2) == groupId);
        JsonObject master = userById(store, Store.str(group, "master_id"), caller);
        if (master != null) {
            view.add("master_info", master);
        }
        JsonArray admins = new JsonArray();
        JsonArray adminIds = new JsonArray();
        String callerId = Store.str(caller, "user_id");
        JsonObject membership = null;
        for (JsonObject member : members) {
            String memberId = Store.str(member, "user_id");
            if ("admin".equals(Store.str(member, "role"))) {
                JsonObject admin = userById(store, memberId, caller);
                if (admin != null) {
                    admins.add(admin);
                    adminIds.add(memberId);
                }
            }
            if (memberId != null && memberId.equals(callerId)) {
                membership = member;
            }
        }
        view.add("admin_data", admins);
        view.add("admin_list", adminIds);
        view.addProperty("member_num", members.size());
        view.addProperty("has_joined", membership != null ? 1 : 0);
        view.addProperty("allow_push", membership != null ? (int) Store.num(membership, "allow_push", 0) : 0);
        return view;
    }

    /** The object_type of a meow by its source letter: p 2, g 3, c 4. */
    static int meowObjectType(String source) {
        return "g".equals(source) ? 3 : "c".equals(source) ? 4 : 2;
    }

    /** A meow with its author, its group (g meows) and its comment and bang counts. */
    static JsonObject meow(Store store, JsonObject meow, JsonObject caller) {
        JsonObject view = meow.deepCopy();
        long meowId = Store.num(meow, "id", -1);
        int objectType = meowObjectType(Store.str(meow, "source"));
        JsonObject author = userById(store, Store.str(meow, "user_id"), caller);
        if (author != null) {
            view.add("user", author);
        }
        JsonObject group = store.find("groups", "id", Store.str(meow, "group_id"));
        if (group != null) {
            JsonObject groupView = group(store, group, caller);
            view.add("group", groupView);
            view.addProperty("has_joined_group", (int) Store.num(groupView, "has_joined", 0));
        }
        view.addProperty("comment_count", store.count("comments",
                c -> Store.num(c, "object_type", -1) == objectType && Store.num(c, "object_id", -1) == meowId));
        view.addProperty("bang_count", store.count("bangs",
                b -> Store.num(b, "object_type", -1) == objectType && Store.num(b, "object_id", -1) == meowId));
        return view;
    }
}
