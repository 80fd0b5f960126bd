package com.belvono.mono.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import static com.belvono.mono.backend.MonoBackend.Auth;

/**
 * The community tab: the caller's discuss groups and campaigns with their updates, pinned groups,
 * muted campaigns, the hot lists, and creating a group.
 * <p>
 * "fav_groups" {user_id, group_id, created_at} are pinned groups; "campaigns" hold Campaign fields
 * plus group_id, start_time and end_time, from which status is I (in progress), O (over) or D (due);
 * "campaign_members" {campaign_id, user_id, read_at}; "notice_mutes" {user_id, object_id, object_type} (object_type 7 = campaign).
 * A member's read_at (epoch seconds) marks how far they have read: meows by others that are newer
 * count as updates. recommended_at within the last day makes a group or campaign one of today's
 * picks. "community_banner" {id, name, type, entities: [{group_id | campaign_id,
 * banner_img_url}]}; "group_backgrounds" [ImageSubject]; "group_rules" {create_limit}.
 */
final class Community {
    /** Items per page of the hot lists. */
    static final int PAGE = 6;
    /** Groups and campaigns each in the strip of hot ones on the community tab. */
    static final int HOT_STRIP = 3;
    static final int CAMPAIGN_OBJECT_TYPE = 7;
    static final int DISCUSS_KIND = 2;
    private static final int DAILY_GROUP_ID = 100353;
    private static final int POSTER_GROUP_ID = 100354;
    private static final Random RANDOM = new Random();

    private Community() {
    }

    static void register(MonoBackend backend) {
        backend.get("/api/v3/my_updates_v2", Auth.USER, Community::updates);
        backend.get("/api/v3/all/{type:discuss_group|campaign}", Auth.OPTIONAL, Community::hot);
        backend.post("/api/v3/group/{action:add_fav_group|rm_fav_group}", Auth.USER, Community::favorite);
        backend.post("/api/v3/notice/mute_notice", Auth.USER, Community::mute);
        backend.get("/api/v3/my_closed_muted_campaigns", Auth.USER, Community::closedMuted);
        backend.post("/api/v3/group/check_name", Auth.OPTIONAL, Community::checkName);
        backend.post("/api/v3/group/create", Auth.ACCOUNT, Community::create);
        backend.get("/api/v3/group/bgs", Auth.USER, Community::background);
        backend.get("/api/v3/suggest", Auth.OPTIONAL, Community::suggest);
    }

    /**
     * CommunityResponse: the daily and poster groups, the caller's pinned discuss groups (latest
     * pin first), then dgroup_cam_list with the other joined discuss groups and the joined
     * campaigns in progress and not muted (most updates first), the banner and the hot strip.
     */
    static Object updates(Call call) {
        Store store = call.store();
        JsonObject caller = call.user();
        String userId = call.userId();
        JsonObject response = new JsonObject();
        JsonObject daily = store.find("groups", "id", DAILY_GROUP_ID);
        if (daily != null) {
            response.add("daily_group", Views.group(store, daily, caller));
        }
        JsonObject poster = store.find("groups", "id", POSTER_GROUP_ID);
        if (poster != null) {
            response.add("poster_group", Views.group(store, poster, caller));
        }

        List<JsonObject> pins = store.filter("fav_groups", f -> userId.equals(Store.str(f, "user_id")));
        pins.sort(Comparator.comparingLong((JsonObject f) -> Store.num(f, "created_at", 0)).reversed());
        Set<Long> pinned = new LinkedHashSet<>();
        JsonArray favList = new JsonArray();
        for (JsonObject pin : pins) {
            JsonObject group = store.find("groups", "id", Store.str(pin, "group_id"));
            JsonObject membership = membership(store, group, userId);
            if (group != null && membership != null && Store.num(group, "kind", 0) == DISCUSS_KIND) {
                pinned.add(Store.num(group, "id", -1));
                favList.add(groupWithUpdates(store, group, membership, caller));
            }
        }
        response.add("fav_discuss_group_list", favList);

        List<JsonObject> groupRows = new ArrayList<>();
        for (JsonObject membership : store.filter("group_members", m -> userId.equals(Store.str(m, "user_id")))) {
            JsonObject group = store.find("groups", "id", Store.str(membership, "group_id"));
            if (group != null && Store.num(group, "kind", 0) == DISCUSS_KIND
                    && !pinned.contains(Store.num(group, "id", -1))) {
                JsonObject row = new JsonObject();
                row.add("group", groupWithUpdates(store, group, membership, caller));
                groupRows.add(row);
            }
        }
        List<JsonObject> campaignRows = new ArrayList<>();
        boolean closedOrMuted = false;
        for (JsonObject joined : store.filter("campaign_members", m -> userId.equals(Store.str(m, "user_id")))) {
            JsonObject campaign = store.find("campaigns", "id", Store.str(joined, "campaign_id"));
            if (campaign == null) {
                continue;
            }
            if (isClosedOrMuted(store, campaign, userId)) {
                closedOrMuted = true;
                continue;
            }
            JsonObject row = new JsonObject();
            row.add("campaign", campaignView(store, campaign, joined, caller));
            campaignRows.add(row);
        }
        List<JsonObject> updated = new ArrayList<>(groupRows);
        updated.addAll(campaignRows);
        updated.sort(Comparator.comparingLong(Community::updateCount).reversed());
        JsonArray rows = new JsonArray();
        updated.forEach(rows::add);
        JsonObject updateList = new JsonObject();
        updateList.add("dgroup_cam_updates", rows);
        updateList.addProperty("has_closed_muted_campaigns", closedOrMuted);
        response.add("dgroup_cam_list", updateList);

        JsonObject banner = banner(store, caller);
        if (banner != null) {
            response.add("banner", banner);
        }
        JsonArray hot = new JsonArray();
        for (JsonObject group : Store.slice(hotGroups(store), 0, HOT_STRIP)) {
            JsonObject entity = new JsonObject();
            entity.add("group", Views.group(store, group, caller));
            hot.add(entity);
        }
        for (JsonObject campaign : Store.slice(hotCampaigns(store), 0, HOT_STRIP)) {
            JsonObject entity = new JsonObject();
            entity.add("campaign", campaignView(store, campaign, null, caller));
            hot.add(entity);
        }
        response.add("hot_dgroup_cam_list", hot);
        return response;
    }

    /**
     * HotGroupCampaignResponse: a page of the discuss groups (by members) or the campaigns in
     * progress (by participants) from offset start; the first page also carries today's picks.
     */
    static Object hot(Call call) {
        Store store = call.store();
        boolean groups = "discuss_group".equals(call.param("type"));
        Integer start = call.intQuery("start");
        int offset = start == null ? 0 : start;
        List<JsonObject> all = groups ? hotGroups(store) : hotCampaigns(store);
        JsonArray page = new JsonArray();
        for (JsonObject item : Store.slice(all, offset, PAGE)) {
            page.add(groups ? Views.group(store, item, call.user()) : campaignView(store, item, null, call.user()));
        }
        JsonObject response = new JsonObject();
        response.add(groups ? "groups" : "campaigns", page);
        if (offset == 0) {
            JsonArray today = new JsonArray();
            for (JsonObject item : all) {
                if (Store.num(item, "recommended_at", 0) > Store.now() - 86400) {
                    today.add(groups ? Views.group(store, item, call.user()) : campaignView(store, item, null, call.user()));
                }
            }
            response.add(groups ? "today_discuss_groups" : "today_campaigns", today);
        }
        response.addProperty("start", offset + page.size());
        response.addProperty("is_last_page", offset + page.size() >= all.size());
        return response;
    }

    /** Pins (add_fav_group) or unpins (rm_fav_group) a group: {r: 0}; 1 for an unknown group or one not pinned. */
    static Object favorite(Call call) {
        Store store = call.store();
        String userId = call.userId();
        long groupId = Store.num(call.body(), "fav_group_id", -1);
        if (store.find("groups", "id", groupId) == null) {
            return MonoBackend.result(1);
        }
        int removed = store.remove("fav_groups",
                f -> userId.equals(Store.str(f, "user_id")) && Store.num(f, "group_id", -2) == groupId);
        if ("rm_fav_group".equals(call.param("action"))) {
            return MonoBackend.result(removed > 0 ? 0 : 1);
        }
        JsonObject pin = new JsonObject();
        pin.addProperty("user_id", userId);
        pin.addProperty("group_id", groupId);
        pin.addProperty("created_at", Store.now());
        store.insert("fav_groups", pin);
        return MonoBackend.result(0);
    }

    /** Stops the caller's notices of an object (Action body): {r: 0}; 1 for a campaign the store does not hold. */
    static Object mute(Call call) {
        Store store = call.store();
        String userId = call.userId();
        JsonObject action = call.body();
        long objectId = Store.num(action, "object_id", -1);
        long objectType = Store.num(action, "object_type", -1);
        if (objectType == CAMPAIGN_OBJECT_TYPE && store.find("campaigns", "id", objectId) == null) {
            return MonoBackend.result(1);
        }
        store.remove("notice_mutes", m -> userId.equals(Store.str(m, "user_id"))
                && Store.num(m, "object_id", -2) == objectId && Store.num(m, "object_type", -2) == objectType);
        JsonObject mute = new JsonObject();
        mute.addProperty("user_id", userId);
        mute.addProperty("object_id", objectId);
        mute.addProperty("object_type", objectType);
        mute.addProperty("created_at", Store.now());
        store.insert("notice_mutes", mute);
        return MonoBackend.result(0);
    }

    /** Bare array of the campaigns the caller joined that are over or muted. */
    static Object closedMuted(Call call) {
        Store store = call.store();
        String userId = call.userId();
        JsonArray list = new JsonArray();
        for (JsonObject joined : store.filter("campaign_members", m -> userId.equals(Store.str(m, "user_id")))) {
            JsonObject campaign = store.find("campaigns", "id", Store.str(joined, "campaign_id"));
            if (campaign != null && isClosedOrMuted(store, campaign, userId)) {
                list.add(campaignView(store, campaign, joined, call.user()));
            }
        }
        return list;
    }

    /** {r}: 0 the name is free, 1 the caller is not signed in, 2 a group already has the name. */
    static Object checkName(Call call) {
        if (call.user() == null || Store.bool(call.user(), "is_anonymous")) {
            return MonoBackend.result(1);
        }
        return MonoBackend.result(nameTaken(call.store(), Store.str(call.body(), "name")) ? 2 : 0);
    }

    /**
     * Creates a group from a CreateGroup body, under review (status R) with the caller as master:
     * {r}: 0 created, 1 the caller already masters create_limit groups, 3 the name is taken,
     * 2 a required field (name, logo_url, thumb_url, a known category_id) is missing.
     */
    static Object create(Call call) {
        Store store = call.store();
        String userId = call.userId();
        JsonObject body = call.body();
        String name = Store.str(body, "name");
        JsonObject category = store.find("categories", "id", Store.str(body, "category_id"));
        if (name == null || name.trim().isEmpty() || Store.str(body, "logo_url") == null
                || Store.str(body, "thumb_url") == null || category == null) {
            return MonoBackend.result(2);
        }
        long limit = Store.num(store.first("group_rules"), "create_limit", 3);
        if (store.count("groups", g -> userId.equals(Store.str(g, "master_id"))) >= limit) {
            return MonoBackend.result(1);
        }
        if (nameTaken(store, name)) {
            return MonoBackend.result(3);
        }
        long groupId = store.nextId("groups", "id");
        JsonObject group = new JsonObject();
        group.addProperty("id", groupId);
        group.addProperty("kind", Store.num(body, "kind", 1));
        group.addProperty("name", name.trim());
        group.addProperty("category", Store.str(category, "name"));
        group.addProperty("category_id", Store.num(category, "id", 0));
        group.addProperty("description", Store.str(body, "description"));
        group.addProperty("other_social_account", Store.str(body, "other_social_account"));
        group.addProperty("logo_url", Store.str(body, "logo_url"));
        JsonObject thumb = new JsonObject();
        thumb.addProperty("raw", Store.str(body, "thumb_url"));
        group.add("thumb", thumb);
        group.add("tags", body.has("tags") && body.get("tags").isJsonArray() ? body.get("tags").deepCopy() : new JsonArray());
        group.addProperty("status", "R");
        group.addProperty("master_id", userId);
        group.addProperty("created_at", Store.now());
        store.insert("groups", group);
        JsonObject master = new JsonObject();
        master.addProperty("group_id", groupId);
        master.addProperty("user_id", userId);
        master.addProperty("role", "master");
        master.addProperty("allow_push", 1);
        store.insert("group_members", master);
        return MonoBackend.result(0);
    }

    /** One of the stored backgrounds, picked at random (ImageSubject). */
    static Object background(Call call) {
        List<JsonObject> backgrounds = call.store().list("group_backgrounds");
        if (backgrounds.isEmpty()) {
            throw new Call.HttpError(404, "no group backgrounds in the store");
        }
        return backgrounds.get(RANDOM.nextInt(backgrounds.size())).deepCopy();
    }

    /**
     * {suggestions: [string]} holding q (any case), at most PAGE of them: kind "tag" gives the tags
     * of the groups; "group" the names of the groups; "meow" the titles of collections and meows;
     * "all" all of these and the titles of the campaigns; any other kind the names of the groups
     * and the titles of the campaigns.
     */
    static Object suggest(Call call) {
        Store store = call.store();
        String q = call.query("q") == null ? "" : call.query("q").trim().toLowerCase(Locale.ROOT);
        Set<String> found = new LinkedHashSet<>();
        for (JsonObject group : store.list("groups")) {
            if ("tag".equals(call.query("kind"))) {
                if (group.has("tags") && group.get("tags").isJsonArray()) {
                    group.getAsJsonArray("tags").forEach(tag -> found.add(tag.getAsString()));
                }
            } else if (!"meow".equals(call.query("kind"))) {
                found.add(Store.str(group, "name"));
            }
        }
        if (!"tag".equals(call.query("kind")) && !"meow".equals(call.query("kind")) && !"group".equals(call.query("kind"))) {
            store.list("campaigns").forEach(c -> found.add(Store.str(c, "title")));
        }
        // Search (kind all or meow) also suggests the titles of collections and meows.
        if ("all".equals(call.query("kind")) || "meow".equals(call.query("kind"))) {
            store.list("collections").forEach(c -> found.add(Store.str(c, "title")));
            store.filter("meows", m -> !"D".equals(Store.str(m, "meow_status"))).forEach(m -> found.add(Store.str(m, "title")));
        }
        JsonArray suggestions = new JsonArray();
        for (String text : found) {
            if (text != null && !q.isEmpty() && text.toLowerCase(Locale.ROOT).contains(q) && suggestions.size() < PAGE) {
                suggestions.add(text);
            }
        }
        JsonObject response = new JsonObject();
        response.add("suggestions", suggestions);
        return response;
    }

    private static boolean nameTaken(Store store, String name) {
        String wanted = name == null ? "" : name.trim();
        return store.count("groups", g -> wanted.equalsIgnoreCase(Store.str(g, "name"))) > 0;
    }

    private static JsonObject membership(Store store, JsonObject group, String userId) {
        if (group == null) {
            return null;
        }
        long groupId = Store.num(group, "id", -1);
        List<JsonObject> found = store.filter("group_members",
                m -> Store.num(m, "group_id", -2) == groupId && userId.equals(Store.str(m, "user_id")));
        return found.isEmpty() ? null : found.get(0);
    }

    private static boolean isClosedOrMuted(Store store, JsonObject campaign, String userId) {
        long campaignId = Store.num(campaign, "id", -1);
        return "O".equals(status(campaign)) || store.count("notice_mutes",
                m -> userId.equals(Store.str(m, "user_id")) && Store.num(m, "object_type", -1) == CAMPAIGN_OBJECT_TYPE
                        && Store.num(m, "object_id", -2) == campaignId) > 0;
    }

    /** The update count of a dgroup_cam_updates row, group or campaign. */
    private static long updateCount(JsonObject row) {
        return row.has("group") ? Store.num(row.getAsJsonObject("group"), "updated_discuss_content_num", 0)
                : Store.num(row.getAsJsonObject("campaign"), "updated_campaign_content_num", 0);
    }

    /** Meows of the source (g or c) in the group or campaign, by others, newer than read_at. */
    private static int updatesSince(Store store, String source, String field, long id, long readAt, String userId) {
        return store.count("meows", m -> source.equals(Store.str(m, "source")) && Store.num(m, field, -1) == id
                && !userId.equals(Store.str(m, "user_id")) && Store.num(m, "create_time", 0) > readAt
                && !"D".equals(Store.str(m, "meow_status")));
    }

    private static JsonObject groupWithUpdates(Store store, JsonObject group, JsonObject membership, JsonObject caller) {
        JsonObject view = Views.group(store, group, caller);
        int updates = updatesSince(store, "g", "group_id", Store.num(group, "id", -1),
                Store.num(membership, "read_at", 0), Store.str(caller, "user_id"));
        view.addProperty("updated_discuss_content_num", updates);
        return view;
    }

    /** A campaign with its group, counts and, for a participant (joined), the updates since read_at. */
    static JsonObject campaignView(Store store, JsonObject campaign, JsonObject joined, JsonObject caller) {
        JsonObject view = campaign.deepCopy();
        long campaignId = Store.num(campaign, "id", -1);
        view.remove("recommended_at");
        view.addProperty("status", status(campaign));
        view.addProperty("participant_num", store.count("campaign_members", m -> Store.num(m, "campaign_id", -2) == campaignId));
        view.addProperty("content_num", store.count("meows",
                m -> "c".equals(Store.str(m, "source")) && Store.num(m, "campaign_id", -1) == campaignId));
        JsonObject group = store.find("groups", "id", Store.str(campaign, "group_id"));
        if (group != null) {
            view.add("group_info", Views.group(store, group, caller));
        }
        if (joined != null) {
            view.addProperty("updated_campaign_content_num", updatesSince(store, "c", "campaign_id", campaignId,
                    Store.num(joined, "read_at", 0), Store.str(caller, "user_id")));
        }
        return view;
    }

    /** Discuss groups open to all (status A), most members first. */
    static List<JsonObject> hotGroups(Store store) {
        List<JsonObject> groups = store.filter("groups",
                g -> Store.num(g, "kind", 0) == DISCUSS_KIND && "A".equals(Store.str(g, "status")));
        groups.sort(Comparator.comparingLong((JsonObject g) -> -memberCount(store, g))
                .thenComparingLong(g -> Store.num(g, "id", 0)));
        return groups;
    }

    /** Campaigns in progress, most participants first. */
    static List<JsonObject> hotCampaigns(Store store) {
        List<JsonObject> campaigns = store.filter("campaigns", c -> "I".equals(status(c)));
        campaigns.sort(Comparator.comparingLong((JsonObject c) -> -store.count("campaign_members",
                m -> Store.num(m, "campaign_id", -2) == Store.num(c, "id", -1)))
                .thenComparingLong(c -> Store.num(c, "id", 0)));
        return campaigns;
    }

    /** D before start_time, O after end_time, else I. */
    static String status(JsonObject campaign) {
        long now = Store.now();
        if (Store.num(campaign, "start_time", 0) > now) {
            return "D";
        }
        return Store.num(campaign, "end_time", Long.MAX_VALUE) < now ? "O" : "I";
    }

    private static long memberCount(Store store, JsonObject group) {
        long groupId = Store.num(group, "id", -1);
        return store.count("group_members", m -> Store.num(m, "group_id", -2) == groupId);
    }

    /** Banner {id, name, type, entity_list} from the stored community banner; null when none is stored. */
    private static JsonObject banner(Store store, JsonObject caller) {
        JsonObject stored = store.first("community_banner");
        if (stored == null) {
            return null;
        }
        JsonObject banner = new JsonObject();
        banner.addProperty("id", Store.num(stored, "id", 0));
        banner.addProperty("name", Store.str(stored, "name"));
        banner.addProperty("type", Store.str(stored, "type"));
        JsonArray entities = new JsonArray();
        if (stored.has("entities") && stored.get("entities").isJsonArray()) {
            for (int i = 0; i < stored.getAsJsonArray("entities").size(); i++) {
                JsonObject ref = stored.getAsJsonArray("entities").get(i).getAsJsonObject();
                JsonObject entity = new JsonObject();
                JsonObject group = store.find("groups", "id", Store.str(ref, "group_id"));
                JsonObject campaign = store.find("campaigns", "id", Store.str(ref, "campaign_id"));
                if (group != null) {
                    entity.add("group", Views.group(store, group, caller));
                } else if (campaign != null) {
                    entity.add("campaign", campaignView(store, campaign, null, caller));
                } else {
                    continue;
                }
                entity.addProperty("banner_img_url", Store.str(ref, "banner_img_url"));
                entities.add(entity);
            }
        }
        banner.add("entity_list", entities);
        return banner;
    }
}
