package com.belvono.mono.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.belvono.mono.backend.MonoBackend.Auth;

/**
 * Timelines. "moments" holds activity records {moment_id, uk, action, user_id, created_at,
 * status}; "follows" holds {user_id, target_id} (user_id follows target_id). A user's
 * feed_read_at (epoch seconds) marks how far they have read the following feed.
 * The feed tab: the following feed holds the meows of the people the caller follows and of the
 * groups the caller joined; "recommendations" holds the editors' picks in order ({meow_id} or
 * {mod}); the media tabs list the meows whose meow_type is the tab id; "group_push_hits" keeps
 * the group pushes a user opened. The hot meows (most bangs first) are module 0 of
 * explore/mod/{id} (the other modules are Explore's) and the random card that ends the
 * following feed.
 */
final class Feeds {
    /** Entities per page of the following, recommended and media feeds. */
    static final int PAGE = 5;
    /** tab_type of the media tabs (video 7, music 8, gallery 9: the meow_type they list). */
    static final int TAB_TYPE_MEDIA = 3;
    /** Meows in the hot meow module, and in the random card that shows the first of them. */
    static final int HOT_MEOWS = 10;
    static final int RANDOM_CARD = 4;

    private Feeds() {
    }

    static void register(MonoBackend backend) {
        backend.get("/api/v3/follow_feed/check_update", Auth.USER, Feeds::checkUpdate);
        backend.get("/api/v3/home_feed/check_update", Auth.USER, Feeds::homeFeedCheckUpdate);
        backend.get("/api/v3/pure_home_feed", Auth.USER, Feeds::followingFeed);
        backend.get("/api/v3/group_update_glance_in_tea", Auth.USER, Feeds::groupUpdateGlance);
        backend.get("/api/v3/recommendation", Auth.OPTIONAL, Feeds::recommendation);
        backend.get("/api/v3/tab", Auth.OPTIONAL, Feeds::mediaTab);
        backend.post("/api/v3/group/group_push_active_user", Auth.USER, Feeds::groupPushHit);
        backend.get("/api/v3/explore/mod/{mod_id:0}", Auth.OPTIONAL, Feeds::hotMeowMod);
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

    /** The meows of the caller's following feed, newest first: by followed users or in joined groups, not the caller's own, not deleted. */
    static List<JsonObject> followingMeows(Store store, String userId) {
        Set<String> followed = new HashSet<>();
        for (JsonObject follow : store.filter("follows", f -> userId.equals(Store.str(f, "user_id")))) {
            followed.add(Store.str(follow, "target_id"));
        }
        Set<Long> joined = new HashSet<>();
        for (JsonObject member : store.filter("group_members", m -> userId.equals(Store.str(m, "user_id")))) {
            joined.add(Store.num(member, "group_id", -1));
        }
        List<JsonObject> meows = store.filter("meows", m -> !userId.equals(Store.str(m, "user_id"))
                && !"D".equals(Store.str(m, "meow_status"))
                && (followed.contains(Store.str(m, "user_id"))
                || ("g".equals(Store.str(m, "source")) && joined.contains(Store.num(m, "group_id", -1)))));
        meows.sort(Comparator.comparingLong((JsonObject m) -> Store.num(m, "create_time", 0)).reversed());
        return meows;
    }

    /** UpdateResponse for the feed tab: following-feed meows newer than feed_read_at. */
    static Object homeFeedCheckUpdate(Call call) {
        long readAt = Store.num(call.user(), "feed_read_at", 0);
        int unread = 0;
        for (JsonObject meow : followingMeows(call.store(), call.userId())) {
            if (Store.num(meow, "create_time", 0) > readAt) {
                unread++;
            }
        }
        JsonObject update = new JsonObject();
        update.addProperty("updated", unread > 0);
        update.addProperty("all_unread_num", unread);
        return update;
    }

    /**
     * FeedResponse {data, start, all_unread_num, topic_group_num}: a page of the following feed
     * from the offset start. The first page (no start) counts what was new since feed_read_at
     * (meows, and the groups they came in) and marks the feed read up to now. The page that
     * reaches the end of a feed ends with a random card of hot meows.
     */
    static Object followingFeed(Call call) {
        Store store = call.store();
        List<JsonObject> meows = followingMeows(store, call.userId());
        int offset = offset(call.query("start"));
        JsonObject response = new JsonObject();
        List<JsonObject> page = Store.slice(meows, offset, PAGE);
        JsonArray data = meowEntities(store, page, call.user());
        List<JsonObject> hot = hotMeows(store);
        if (!page.isEmpty() && offset + PAGE >= meows.size() && !hot.isEmpty()) {
            JsonArray random = new JsonArray();
            for (JsonObject meow : Store.slice(hot, 0, RANDOM_CARD)) {
                random.add(Views.meow(store, meow, call.user()));
            }
            JsonObject card = new JsonObject();
            card.add("random", random);
            data.add(card);
        }
        response.add("data", data);
        response.addProperty("start", String.valueOf(Math.min(meows.size(), offset + PAGE)));
        if (call.query("start") == null) {
            long readAt = Store.num(call.user(), "feed_read_at", 0);
            Set<Long> groups = new HashSet<>();
            int unread = 0;
            for (JsonObject meow : meows) {
                if (Store.num(meow, "create_time", 0) > readAt) {
                    unread++;
                    if ("g".equals(Store.str(meow, "source"))) {
                        groups.add(Store.num(meow, "group_id", -1));
                    }
                }
            }
            response.addProperty("all_unread_num", unread);
            response.addProperty("topic_group_num", groups.size());
            call.user().addProperty("feed_read_at", Store.now());
        }
        return response;
    }

    /**
     * Entity {glance: {all_unread_num, group_list, id}}: the joined groups with meows newer than
     * feed_read_at (by others), the group of the newest first, each with that meow as
     * last_topic_meow; an empty Entity when nothing is new.
     */
    static Object groupUpdateGlance(Call call) {
        Store store = call.store();
        String userId = call.userId();
        long readAt = Store.num(call.user(), "feed_read_at", 0);
        Set<Long> joined = new HashSet<>();
        for (JsonObject member : store.filter("group_members", m -> userId.equals(Store.str(m, "user_id")))) {
            joined.add(Store.num(member, "group_id", -1));
        }
        List<JsonObject> fresh = store.filter("meows", m -> "g".equals(Store.str(m, "source"))
                && joined.contains(Store.num(m, "group_id", -1)) && !userId.equals(Store.str(m, "user_id"))
                && !"D".equals(Store.str(m, "meow_status")) && Store.num(m, "create_time", 0) > readAt);
        fresh.sort(Comparator.comparingLong((JsonObject m) -> Store.num(m, "create_time", 0)).reversed());
        Map<Long, JsonObject> newest = new LinkedHashMap<>();
        for (JsonObject meow : fresh) {
            newest.putIfAbsent(Store.num(meow, "group_id", -1), meow);
        }
        JsonObject entity = new JsonObject();
        if (newest.isEmpty()) {
            return entity;
        }
        JsonArray groups = new JsonArray();
        for (Map.Entry<Long, JsonObject> entry : newest.entrySet()) {
            JsonObject group = store.find("groups", "id", entry.getKey());
            if (group != null) {
                JsonObject view = Views.group(store, group, call.user());
                view.add("last_topic_meow", Views.meow(store, entry.getValue(), call.user()));
                groups.add(view);
            }
        }
        JsonObject glance = new JsonObject();
        glance.addProperty("all_unread_num", fresh.size());
        glance.add("group_list", groups);
        glance.addProperty("id", "glance_" + userId);
        entity.add("glance", glance);
        return entity;
    }

    /**
     * RecommendResponse {entity_list, start, is_last_page}: a page of "recommendations" from the
     * offset start (init=1 starts over); is_last_page once the offset is past the end.
     */
    static Object recommendation(Call call) {
        Store store = call.store();
        List<JsonObject> entities = new ArrayList<>();
        for (JsonObject pick : store.list("recommendations")) {
            if (pick.has("mod")) {
                JsonObject entity = new JsonObject();
                entity.add("mod", pick.get("mod").deepCopy());
                entities.add(entity);
            } else {
                JsonObject meow = store.find("meows", "id", Store.str(pick, "meow_id"));
                if (meow != null && !"D".equals(Store.str(meow, "meow_status"))) {
                    JsonObject entity = new JsonObject();
                    entity.add("meow", Views.meow(store, meow, call.user()));
                    entities.add(entity);
                }
            }
        }
        Integer init = call.intQuery("init");
        int offset = init != null && init == 1 ? 0 : offset(call.query("start"));
        return page(entities, offset);
    }

    /**
     * RecommendResponse of a media tab (tab_type 3, tab_id the meow_type it lists): its meows,
     * newest first, a page from the offset start.
     */
    static Object mediaTab(Call call) {
        Integer tabType = call.intQuery("tab_type");
        Integer tabId = call.intQuery("tab_id");
        if (tabType == null || tabType != TAB_TYPE_MEDIA || tabId == null) {
            throw new Call.HttpError(400, "unknown tab: " + tabType + "/" + tabId);
        }
        Store store = call.store();
        List<JsonObject> meows = store.filter("meows", m -> Store.num(m, "meow_type", -1) == tabId
                && !"D".equals(Store.str(m, "meow_status")));
        meows.sort(Comparator.comparingLong((JsonObject m) -> Store.num(m, "create_time", 0)).reversed());
        List<JsonObject> entities = new ArrayList<>();
        for (JsonObject meow : meows) {
            JsonObject entity = new JsonObject();
            entity.add("meow", Views.meow(store, meow, call.user()));
            entities.add(entity);
        }
        return page(entities, offset(call.query("start")));
    }

    /** The meows with bangs, most bangs first, then the newest. */
    static List<JsonObject> hotMeows(Store store) {
        List<JsonObject> hot = new ArrayList<>();
        Map<JsonObject, Integer> bangs = new java.util.IdentityHashMap<>();
        for (JsonObject meow : store.list("meows")) {
            if ("D".equals(Store.str(meow, "meow_status"))) {
                continue;
            }
            long id = Store.num(meow, "id", -1);
            long objectType = Views.meowObjectType(Store.str(meow, "source"));
            int count = store.count("bangs", b -> Store.num(b, "object_type", -1) == objectType && Store.num(b, "object_id", -2) == id);
            if (count > 0) {
                bangs.put(meow, count);
                hot.add(meow);
            }
        }
        hot.sort(Comparator.comparingInt((JsonObject m) -> -bangs.get(m))
                .thenComparingLong(m -> -Store.num(m, "create_time", 0)));
        return hot;
    }

    /** Mod 0, the hot meows: the first HOT_MEOWS of them, in one page. */
    static Object hotMeowMod(Call call) {
        Store store = call.store();
        JsonArray list = new JsonArray();
        for (JsonObject meow : Store.slice(hotMeows(store), 0, HOT_MEOWS)) {
            JsonObject entity = new JsonObject();
            entity.add("meow", Views.meow(store, meow, call.user()));
            list.add(entity);
        }
        JsonObject mod = new JsonObject();
        mod.addProperty("id", 0);
        mod.addProperty("name", "热门喵");
        mod.addProperty("type", "meow_two_column");
        mod.add("entity_list", list);
        mod.addProperty("start", list.size());
        mod.addProperty("is_last_page", true);
        mod.addProperty("has_more", false);
        return mod;
    }

    /** GroupPushAction {object_id, object_type}: kept in "group_push_hits"; {r: 1} without an id. */
    static Object groupPushHit(Call call) {
        JsonObject body = call.body();
        long objectId = Store.num(body, "object_id", 0);
        if (objectId == 0) {
            return MonoBackend.result(1);
        }
        JsonObject hit = new JsonObject();
        hit.addProperty("user_id", call.userId());
        hit.addProperty("object_id", objectId);
        hit.addProperty("object_type", Store.str(body, "object_type"));
        hit.addProperty("time", Store.now());
        call.store().insert("group_push_hits", hit);
        return MonoBackend.result(0);
    }

    private static JsonArray meowEntities(Store store, List<JsonObject> meows, JsonObject caller) {
        JsonArray data = new JsonArray();
        for (JsonObject meow : meows) {
            JsonObject entity = new JsonObject();
            entity.add("meow", Views.meow(store, meow, caller));
            entity.addProperty("created_at", Store.num(meow, "create_time", 0));
            data.add(entity);
        }
        return data;
    }

    private static JsonObject page(List<JsonObject> entities, int offset) {
        JsonArray list = new JsonArray();
        for (JsonObject entity : Store.slice(entities, offset, PAGE)) {
            list.add(entity);
        }
        JsonObject response = new JsonObject();
        response.add("entity_list", list);
        response.addProperty("start", String.valueOf(Math.min(entities.size(), offset + PAGE)));
        response.addProperty("is_last_page", offset >= entities.size());
        return response;
    }

    /** A paging cursor: the offset it names, 0 when absent; anything else is a bad request. */
    private static int offset(String start) {
        if (start == null || start.isEmpty()) {
            return 0;
        }
        try {
            return Math.max(0, Integer.parseInt(start));
        } catch (NumberFormatException e) {
            throw new Call.HttpError(400, "bad start: " + start);
        }
    }
}
