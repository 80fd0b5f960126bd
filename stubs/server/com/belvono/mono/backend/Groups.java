package com.belvono.mono.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.belvono.mono.backend.MonoBackend.Auth;

/**
 * Groups ("groups": Group fields plus master_id; "group_members": {group_id, user_id, role
 * master|admin|member, allow_push}). Group meows are "meows" of source g with a group_id and a
 * kind (1 topic, 2 discussion); one of a kind may be pinned (is_top). A group's playlist names it
 * by ref_object_type 5 and ref_object_id, and holds its songs as "audios" [Audio].
 * "console_logins" are web-console logins waiting for a QR scan ({token, status
 * waiting|bound|confirmed, expire_at, group_id, user_id}).
 */
final class Groups {
    /** Page sizes of the group feeds and of the member list. */
    static final int CONTENT_PAGE = 5;
    static final int MEMBER_PAGE = 5;
    /** How many groups one user may join when config holds no group_join_limit. */
    private static final long DEFAULT_JOIN_LIMIT = 500;

    private Groups() {
    }

    static void register(MonoBackend backend) {
        backend.get("/api/v3/group/{group_id}/info", Auth.OPTIONAL, Groups::info);
        backend.post("/api/v3/group/batch_check_join", Auth.USER, Groups::batchCheckJoin);
        backend.post("/api/v3/group/{group_id}/info", Auth.ACCOUNT, Groups::update);
        backend.get("/api/v3/group/{group_id}/content/kind/{kind:1|2}", Auth.OPTIONAL, Groups::content);
        backend.get("/api/v3/group/{group_id}/my_content/kind/{kind:1|2}", Auth.USER, Groups::myContent);
        backend.get("/api/v3/group/{group_id}/campaigns", Auth.OPTIONAL, Groups::campaigns);
        backend.get("/api/v3/group/{group_id}/admins_members", Auth.OPTIONAL, Groups::members);
        backend.post("/api/v3/group/{group_id}/{action:promote_user|demote_user|expel_user}/{user_id}", Auth.ACCOUNT, Groups::manage);
        backend.post("/api/v3/group/{group_id}/join_with_push", Auth.USER, Groups::join);
        backend.post("/api/v3/group/{group_id}/quit", Auth.USER, Groups::quit);
        backend.post("/api/v3/group/{group_id}/{action:enable_push|disable_push}", Auth.USER, Groups::push);
        backend.post("/api/v3/qrcode_login/bind", Auth.ACCOUNT, Groups::bindConsoleLogin);
        backend.post("/api/v3/qrcode_login/confirm", Auth.ACCOUNT, Groups::confirmConsoleLogin);
        backend.get("/api/v3/playlist", Auth.OPTIONAL, Groups::playlist);
        backend.get("/api/v3/group/{group_id}/check_join", Auth.OPTIONAL, Groups::checkJoin);
    }

    /** JoinStatus {has_joined: 0|1}: whether the caller is a member of the group. */
    static Object checkJoin(Call call) {
        int groupId = call.intParam("group_id");
        if (call.store().find("groups", "id", groupId) == null) {
            throw new Call.HttpError(404, "no such group: " + groupId);
        }
        String userId = call.userId();
        JsonObject status = new JsonObject();
        status.addProperty("has_joined", userId != null && call.store().count("group_members",
                m -> Store.num(m, "group_id", -1) == groupId && userId.equals(Store.str(m, "user_id"))) > 0 ? 1 : 0);
        return status;
    }

    /** Group, as seen by the caller; 404 for a group the store does not hold. */
    static Object info(Call call) {
        JsonObject group = call.store().find("groups", "id", call.intParam("group_id"));
        if (group == null) {
            throw new Call.HttpError(404, "no such group: " + call.param("group_id"));
        }
        return view(call.store(), group, call.user());
    }

    /** The stored group of the path, or 404. */
    static JsonObject group(Call call) {
        JsonObject group = call.store().find("groups", "id", call.intParam("group_id"));
        if (group == null) {
            throw new Call.HttpError(404, "no such group: " + call.param("group_id"));
        }
        return group;
    }

    /** The membership record of a user in a group, or null. */
    static JsonObject membership(Store store, long groupId, String userId) {
        if (userId == null) {
            return null;
        }
        for (JsonObject member : store.list("group_members")) {
            if (Store.num(member, "group_id", -1) == groupId && userId.equals(Store.str(member, "user_id"))) {
                return member;
            }
        }
        return null;
    }

    /** The master or an admin of the group. */
    static boolean isManager(Store store, long groupId, String userId) {
        String role = Store.str(membership(store, groupId, userId), "role");
        return "master".equals(role) || "admin".equals(role);
    }

    /** Views.group plus what the group pages count: contents by kind, campaigns, a playlist. */
    static JsonObject view(Store store, JsonObject group, JsonObject caller) {
        JsonObject view = Views.group(store, group, caller);
        long groupId = Store.num(group, "id", -1);
        view.addProperty("topic_content_num", meows(store, groupId, 1).size());
        view.addProperty("discuss_content_num", meows(store, groupId, 2).size());
        view.addProperty("campaign_num", store.count("campaigns", c -> Store.num(c, "group_id", -1) == groupId));
        view.addProperty("has_playlist", playlistOf(store, 5, String.valueOf(groupId)) != null);
        return view;
    }

    /**
     * Edits a group (CreateGroup body). Only its master or an admin may; the name and kind stay
     * as they are. r: 0 saved, 1 not allowed, 2 a required field is missing or the category is
     * unknown.
     */
    static Object update(Call call) {
        Store store = call.store();
        JsonObject group = group(call);
        if (!isManager(store, Store.num(group, "id", -1), call.userId())) {
            return MonoBackend.result(1);
        }
        JsonObject body = call.body();
        JsonObject category = store.find("categories", "id", Store.str(body, "category_id"));
        String description = Store.str(body, "description");
        String logo = Store.str(body, "logo_url");
        String thumb = Store.str(body, "thumb_url");
        if (category == null || isEmpty(description) || isEmpty(logo) || isEmpty(thumb)) {
            return MonoBackend.result(2);
        }
        group.addProperty("description", description);
        group.addProperty("category_id", Store.num(category, "id", 0));
        group.addProperty("category", Store.str(category, "name"));
        group.addProperty("logo_url", logo);
        if (!thumb.equals(Store.str(group.getAsJsonObject("thumb"), "raw"))) {
            group.add("thumb", image(store, thumb));
        }
        JsonArray tags = new JsonArray();
        if (body.has("tags") && body.get("tags").isJsonArray()) {
            for (JsonElement tag : body.getAsJsonArray("tags")) {
                String text = tag.isJsonNull() ? "" : tag.getAsString().trim();
                if (!text.isEmpty()) {
                    tags.add(text);
                }
            }
        }
        group.add("tags", tags);
        if (body.has("other_social_account")) {
            group.add("other_social_account", body.get("other_social_account"));
        }
        return MonoBackend.result(0);
    }

    /** An ImageSubject for a URL: the stored background of that URL, else the bare URL. */
    private static JsonObject image(Store store, String url) {
        JsonObject known = store.find("group_backgrounds", "raw", url);
        if (known != null) {
            return known.deepCopy();
        }
        JsonObject image = new JsonObject();
        image.addProperty("raw", url);
        String name = url.toLowerCase();
        image.addProperty("format", name.endsWith(".gif") ? "gif" : name.endsWith(".png") ? "png" : "jpg");
        return image;
    }

    /** The group's live meows of a kind (1 topic, 2 discussion), newest first. */
    static List<JsonObject> meows(Store store, long groupId, int kind) {
        List<JsonObject> meows = store.filter("meows", m -> "g".equals(Store.str(m, "source"))
                && Store.num(m, "group_id", -1) == groupId && Store.num(m, "kind", -1) == kind
                && !"D".equals(Store.str(m, "meow_status")));
        meows.sort(newestFirst("create_time"));
        return meows;
    }

    static Comparator<JsonObject> newestFirst(String field) {
        return (a, b) -> Long.compare(Store.num(b, field, 0), Store.num(a, field, 0));
    }

    /** The offset the start cursor names; the first page has none. */
    static int offset(Call call) {
        Integer start = call.intQuery("start");
        return start == null ? 0 : Math.max(0, start);
    }

    /**
     * GroupContent of one page of a group feed: the group, the page, the cursor and the caller's
     * membership. The first page also carries the pinned meow (is_top), the newest members and
     * other groups of the same category.
     */
    static Object content(Call call) {
        Store store = call.store();
        JsonObject group = group(call);
        long groupId = Store.num(group, "id", -1);
        int offset = offset(call);
        List<JsonObject> meows = meows(store, groupId, call.intParam("kind"));
        JsonObject top = null;
        for (JsonObject meow : meows) {
            if (Store.bool(meow, "is_top")) {
                top = meow;
            }
        }
        meows.remove(top);
        JsonObject content = page(call, group, meows, offset);
        if (offset == 0) {
            if (top != null) {
                content.add("top_meow", Views.meow(store, top, call.user()));
            }
            JsonArray recent = new JsonArray();
            List<JsonObject> members = store.filter("group_members", m -> Store.num(m, "group_id", -1) == groupId);
            for (int i = members.size() - 1; i >= 0 && recent.size() < 5; i--) {
                JsonObject user = Views.userById(store, Store.str(members.get(i), "user_id"), call.user());
                if (user != null) {
                    recent.add(user);
                }
            }
            content.add("recent_member", recent);
            JsonArray related = new JsonArray();
            for (JsonObject other : store.list("groups")) {
                if (Store.num(other, "id", -1) != groupId && related.size() < 3
                        && Store.num(other, "category_id", -1) == Store.num(group, "category_id", -2)) {
                    related.add(Views.group(store, other, call.user()));
                }
            }
            content.add("recommendate_groups", related);
        }
        return content;
    }

    /** The caller's own live meows of a kind in the group, as a GroupContent page. */
    static Object myContent(Call call) {
        JsonObject group = group(call);
        String userId = call.userId();
        List<JsonObject> meows = meows(call.store(), Store.num(group, "id", -1), call.intParam("kind"));
        meows.removeIf(m -> !userId.equals(Store.str(m, "user_id")));
        return page(call, group, meows, offset(call));
    }

    /**
     * The group's campaigns, newest first, as a GroupContent page whose meows are ref meows
     * (meow_type 6) carrying the campaign, the way the group pages list them.
     */
    static Object campaigns(Call call) {
        Store store = call.store();
        JsonObject group = group(call);
        long groupId = Store.num(group, "id", -1);
        List<JsonObject> campaigns = store.filter("campaigns", c -> Store.num(c, "group_id", -1) == groupId);
        campaigns.sort(newestFirst("create_time"));
        int offset = offset(call);
        List<JsonObject> page = Store.slice(campaigns, offset, CONTENT_PAGE);
        JsonArray list = new JsonArray();
        for (JsonObject campaign : page) {
            list.add(Campaigns.refMeow(store, campaign, call.user()));
        }
        return pageOf(call, group, list, offset + page.size(), offset + page.size() >= campaigns.size());
    }

    private static JsonObject page(Call call, JsonObject group, List<JsonObject> meows, int offset) {
        List<JsonObject> page = Store.slice(meows, offset, CONTENT_PAGE);
        JsonArray list = new JsonArray();
        for (JsonObject meow : page) {
            list.add(Views.meow(call.store(), meow, call.user()));
        }
        return pageOf(call, group, list, offset + page.size(), offset + page.size() >= meows.size());
    }

    private static JsonObject pageOf(Call call, JsonObject group, JsonArray list, int next, boolean last) {
        JsonObject groupView = view(call.store(), group, call.user());
        JsonObject content = new JsonObject();
        content.add("group", groupView);
        content.add("meow_list", list);
        content.addProperty("start", String.valueOf(next));
        content.addProperty("is_last_page", last ? 1 : 0);
        content.addProperty("has_joined", Store.num(groupView, "has_joined", 0));
        content.addProperty("allow_push", Store.num(groupView, "allow_push", 0));
        return content;
    }

    /**
     * GroupMember: the master then the admins (first page only), and one page of the other
     * members in the order they joined.
     */
    static Object members(Call call) {
        Store store = call.store();
        long groupId = Store.num(group(call), "id", -1);
        int offset = offset(call);
        List<JsonObject> managers = new ArrayList<>();
        List<JsonObject> others = new ArrayList<>();
        for (JsonObject member : store.filter("group_members", m -> Store.num(m, "group_id", -1) == groupId)) {
            String role = Store.str(member, "role");
            if ("master".equals(role)) {
                managers.add(0, member);
            } else if ("admin".equals(role)) {
                managers.add(member);
            } else {
                others.add(member);
            }
        }
        JsonArray admins = new JsonArray();
        if (offset == 0) {
            for (JsonObject member : managers) {
                JsonObject user = Views.userById(store, Store.str(member, "user_id"), call.user());
                if (user != null) {
                    admins.add(user);
                }
            }
        }
        List<JsonObject> page = Store.slice(others, offset, MEMBER_PAGE);
        JsonArray members = new JsonArray();
        for (JsonObject member : page) {
            JsonObject user = Views.userById(store, Store.str(member, "user_id"), call.user());
            if (user != null) {
                members.add(user);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("admins", admins);
        answer.add("members", members);
        answer.addProperty("start", String.valueOf(offset + page.size()));
        return answer;
    }

    /**
     * The master promotes a member to admin, demotes an admin, or expels anyone but themselves.
     * r: 0 done, 1 the caller is not the master, 2 the user is not a member in the role the
     * action needs.
     */
    static Object manage(Call call) {
        Store store = call.store();
        long groupId = Store.num(group(call), "id", -1);
        if (!"master".equals(Store.str(membership(store, groupId, call.userId()), "role"))) {
            return MonoBackend.result(1);
        }
        JsonObject target = membership(store, groupId, call.param("user_id"));
        String role = Store.str(target, "role");
        switch (call.param("action")) {
            case "promote_user":
                if (!"member".equals(role)) {
                    return MonoBackend.result(2);
                }
                target.addProperty("role", "admin");
                break;
            case "demote_user":
                if (!"admin".equals(role)) {
                    return MonoBackend.result(2);
                }
                target.addProperty("role", "member");
                break;
            default:
                if (target == null || "master".equals(role)) {
                    return MonoBackend.result(2);
                }
                store.list("group_members").remove(target);
                break;
        }
        return MonoBackend.result(0);
    }

    /**
     * Joins the caller, with push as AllowPush asks. r: 0 joined (or already a member), 1 the
     * caller has joined as many groups as config's group_join_limit allows.
     */
    static Object join(Call call) {
        Store store = call.store();
        long groupId = Store.num(group(call), "id", -1);
        String userId = call.userId();
        if (membership(store, groupId, userId) != null) {
            return MonoBackend.result(0);
        }
        long limit = DEFAULT_JOIN_LIMIT;
        for (JsonObject config : store.list("config")) {
            limit = Store.num(config, "group_join_limit", limit);
        }
        if (store.count("group_members", m -> userId.equals(Store.str(m, "user_id"))) >= limit) {
            return MonoBackend.result(1);
        }
        JsonObject member = new JsonObject();
        member.addProperty("group_id", groupId);
        member.addProperty("user_id", userId);
        member.addProperty("role", "member");
        member.addProperty("allow_push", Store.num(call.body(), "allow_push", 0) == 1 ? 1 : 0);
        member.addProperty("joined_at", Store.now());
        store.insert("group_members", member);
        return MonoBackend.result(0);
    }

    /** Leaves the group. r: 0 left, 1 not a member, 2 the master can't leave their group. */
    static Object quit(Call call) {
        Store store = call.store();
        JsonObject member = membership(store, Store.num(group(call), "id", -1), call.userId());
        if (member == null) {
            return MonoBackend.result(1);
        }
        if ("master".equals(Store.str(member, "role"))) {
            return MonoBackend.result(2);
        }
        store.list("group_members").remove(member);
        return MonoBackend.result(0);
    }

    /** Turns the group's push on (enable_push) or off (disable_push). r: 0 done, 1 not a member. */
    static Object push(Call call) {
        JsonObject member = membership(call.store(), Store.num(group(call), "id", -1), call.userId());
        if (member == null) {
            return MonoBackend.result(1);
        }
        member.addProperty("allow_push", "enable_push".equals(call.param("action")) ? 1 : 0);
        return MonoBackend.result(0);
    }

    /** [GroupJoinStateResponse] for CheckGroupJoinRequest's group_ids, in the order asked. */
    static Object batchCheckJoin(Call call) {
        JsonElement ids = call.body().get("group_ids");
        if (ids == null || !ids.isJsonArray()) {
            throw new Call.HttpError(400, "group_ids required");
        }
        JsonArray answer = new JsonArray();
        for (JsonElement id : ids.getAsJsonArray()) {
            JsonObject state = new JsonObject();
            state.addProperty("group_id", id.getAsLong());
            state.addProperty("has_joined", membership(call.store(), id.getAsLong(), call.userId()) != null ? 1 : 0);
            answer.add(state);
        }
        return answer;
    }

    /** A playlist by the object it belongs to (ref_object_type, ref_object_id), or null. */
    static JsonObject playlistOf(Store store, int objectType, String objectId) {
        for (JsonObject playlist : store.list("playlists")) {
            if (Store.num(playlist, "ref_object_type", -1) == objectType && objectId.equals(Store.str(playlist, "ref_object_id"))) {
                return playlist;
            }
        }
        return null;
    }

    /**
     * Playlist by playlist_id, or by the object it belongs to (object_type, object_id; a group is
     * 5): its stored fields with song_num and its songs as [Entity {audio}]; 404 when none.
     */
    static Object playlist(Call call) {
        Store store = call.store();
        Integer objectType = call.intQuery("object_type");
        JsonObject playlist = call.query("playlist_id") != null ? store.find("playlists", "id", call.intQuery("playlist_id"))
                : objectType != null && call.query("object_id") != null ? playlistOf(store, objectType, call.query("object_id")) : null;
        if (playlist == null) {
            throw new Call.HttpError(404, "no such playlist");
        }
        JsonObject view = playlist.deepCopy();
        view.remove("audios");
        JsonArray songs = new JsonArray();
        if (playlist.has("audios")) {
            for (JsonElement audio : playlist.getAsJsonArray("audios")) {
                JsonObject entity = new JsonObject();
                entity.add("audio", audio.deepCopy());
                songs.add(entity);
            }
        }
        view.addProperty("song_num", songs.size());
        view.add("all_audio_list", songs);
        view.add("entity_list", songs.deepCopy());
        return view;
    }

    /**
     * Binds a scanned web-console login (QrCode {group_id, token}) to the caller for the group.
     * A code the console never showed, or one past its expiry or already used, is answered 400
     * (the app offers a new scan); r 1 when the caller does not manage the group.
     */
    static Object bindConsoleLogin(Call call) {
        Store store = call.store();
        JsonObject body = call.body();
        JsonObject login = store.find("console_logins", "token", Store.str(body, "token"));
        if (login == null || !"waiting".equals(Store.str(login, "status")) || Store.num(login, "expire_at", 0) < Store.now()) {
            throw new Call.HttpError(400, "unknown or expired login code");
        }
        long groupId = Store.num(body, "group_id", -1);
        if (store.find("groups", "id", groupId) == null || !isManager(store, groupId, call.userId())) {
            return MonoBackend.result(1);
        }
        login.addProperty("status", "bound");
        login.addProperty("group_id", groupId);
        login.addProperty("user_id", call.userId());
        return MonoBackend.result(0);
    }

    /** Confirms a login the caller bound (QrCodeConfirm {token}); anything else is 400. */
    static Object confirmConsoleLogin(Call call) {
        JsonObject login = call.store().find("console_logins", "token", Store.str(call.body(), "token"));
        if (login == null || !"bound".equals(Store.str(login, "status")) || !call.userId().equals(Store.str(login, "user_id"))
                || Store.num(login, "expire_at", 0) < Store.now()) {
            throw new Call.HttpError(400, "no login waiting for this user");
        }
        login.addProperty("status", "confirmed");
        login.addProperty("confirmed_at", Store.now());
        return MonoBackend.result(0);
    }

    static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
