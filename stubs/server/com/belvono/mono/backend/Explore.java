package com.belvono.mono.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import static com.belvono.mono.backend.MonoBackend.Auth;

/**
 * The explore tab and what it opens: the modules, the "more" pages of a module, the groups guessed
 * for the user, the rankings, the groups of a category, and a category's tags with their groups
 * and meows.
 * <p>
 * "explore_mods" {id, name, type, position, show?, top?, entities: [ref]} are the modules in
 * position order; top marks the one sent as top_banner; show is how many of its entities the tab
 * shows (the rest are behind "more"). A ref names one stored object: {group_id}, {campaign_id},
 * {collection_id}, {meow_id}, {category_id}, or carries a card {rank_card | feedback_card:
 * {name, img}}; banner_img_url on a ref is the picture the banner shows for it.
 * "category_tags" {id, category_id, name}: a tag holds the groups of its category whose tags name
 * it, and their meows. "ranks" {id, object_type, order members|newest} rank the open groups.
 * Group id 100022 in the category lists stands for the certified groups (造物主).
 */
final class Explore {
    /** Modules per page of the explore tab. */
    static final int MOD_PAGE = 4;
    /** Entities per page of a module's "more" page, a ranking, a category's groups. */
    static final int PAGE = 3;
    /** Meows per page of a category or tag. */
    static final int MEOW_PAGE = 3;
    /** Groups a tag page shows before its "more" row. */
    static final int TAG_GROUPS = 3;
    static final int CREATOR_CATEGORY_ID = 100022;
    static final int GROUP_OBJECT_TYPE = 5;

    private Explore() {
    }

    static void register(MonoBackend backend) {
        backend.get("/api/v3/explore_v5", Auth.OPTIONAL, Explore::explore);
        backend.get("/api/v3/explore/mod/{mod_id}", Auth.OPTIONAL, call -> more(call, false));
        backend.get("/api/v3/explore/mod/{mod_id}/shuffled", Auth.OPTIONAL, call -> more(call, true));
        backend.get("/api/v3/explore/guess_me", Auth.OPTIONAL, Explore::guessMe);
        backend.get("/api/v3/rank", Auth.OPTIONAL, Explore::rank);
        backend.get("/api/v3/sorted/group", Auth.OPTIONAL, Explore::sortedGroups);
        backend.get("/api/v3/sorted/group_category", Auth.OPTIONAL, Explore::sortedGroupCategories);
        backend.get("/api/v3/domain_category/{category_id}", Auth.OPTIONAL, Explore::category);
    }

    /**
     * ExploreResponse: a page of MOD_PAGE modules from offset start (the top banner with the first
     * page only), each with the entities the tab shows; a module's start is where its "more" page
     * goes on and has_more tells whether there is one.
     */
    static Object explore(Call call) {
        Store store = call.store();
        Integer start = call.intQuery("start");
        int offset = start == null ? 0 : Math.max(0, start);
        List<JsonObject> mods = new ArrayList<>();
        JsonObject top = null;
        for (JsonObject mod : store.list("explore_mods")) {
            if (Store.bool(mod, "top")) {
                top = top == null ? mod : top;
            } else {
                mods.add(mod);
            }
        }
        mods.sort(Comparator.comparingLong(m -> Store.num(m, "position", 0)));
        JsonObject response = new JsonObject();
        if (offset == 0 && top != null) {
            response.add("top_banner", modView(store, top, entities(store, top, call.user()), 0, call.user()));
        }
        JsonArray list = new JsonArray();
        for (JsonObject mod : Store.slice(mods, offset, MOD_PAGE)) {
            List<JsonObject> entities = entities(store, mod, call.user());
            int shown = mod.has("show") ? (int) Math.min(entities.size(), Store.num(mod, "show", 0)) : entities.size();
            list.add(modView(store, mod, entities, shown, call.user()));
        }
        response.add("mod_list", list);
        int next = Math.min(mods.size(), offset + MOD_PAGE);
        response.addProperty("start", next);
        response.addProperty("is_last_page", next >= mods.size());
        return response;
    }

    /**
     * Mod: a page of PAGE of the module's entities from start (0 when left out); shuffled gives
     * them in an order of their own for the caller that stays the same from page to page.
     */
    static Object more(Call call, boolean shuffled) {
        Store store = call.store();
        JsonObject mod = store.find("explore_mods", "id", call.intParam("mod_id"));
        if (mod == null) {
            throw new Call.HttpError(404, "no such module: " + call.param("mod_id"));
        }
        List<JsonObject> entities = entities(store, mod, call.user());
        if (shuffled) {
            String caller = call.userId() == null ? "" : call.userId();
            Collections.shuffle(entities, new Random(Store.num(mod, "id", 0) * 31 + caller.hashCode()));
        }
        return page(mod, entities, call.intQuery("start"));
    }

    /**
     * Mod: a page of PAGE of the open groups the caller has not joined (all of them for a caller
     * not signed in), most members first, from start (0 when left out).
     */
    static Object guessMe(Call call) {
        Store store = call.store();
        List<JsonObject> groups = openGroups(store, g -> Groups.membership(store, Store.num(g, "id", -1), call.userId()) == null);
        byMembers(store, groups);
        JsonObject mod = new JsonObject();
        mod.addProperty("name", "猜你喜欢");
        mod.addProperty("type", "group");
        List<JsonObject> entities = new ArrayList<>();
        for (JsonObject group : groups) {
            entities.add(groupEntity(store, group, call.user()));
        }
        return page(mod, entities, call.intQuery("start"));
    }

    /**
     * RankResponse: a page of the ranking's open groups from the text cursor start, most members
     * first (order members) or newest first (order newest); each entity carries its place.
     */
    static Object rank(Call call) {
        Store store = call.store();
        JsonObject rank = store.find("ranks", "id", call.intQuery("rank_id"));
        if (rank == null) {
            throw new Call.HttpError(404, "no such ranking: " + call.query("rank_id"));
        }
        List<JsonObject> groups = openGroups(store, g -> true);
        if ("newest".equals(Store.str(rank, "order"))) {
            groups.sort(Comparator.comparingLong((JsonObject g) -> -Store.num(g, "created_at", 0))
                    .thenComparingLong(g -> -Store.num(g, "id", 0)));
        } else {
            byMembers(store, groups);
        }
        int offset = cursor(call.query("start"));
        JsonArray list = new JsonArray();
        int place = offset;
        for (JsonObject group : Store.slice(groups, offset, PAGE)) {
            JsonObject entity = groupEntity(store, group, call.user());
            entity.addProperty("rank", ++place);
            list.add(entity);
        }
        JsonObject response = new JsonObject();
        response.add("entity_list", list);
        response.addProperty("start", String.valueOf(place));
        response.addProperty("is_last_page", place >= groups.size());
        response.addProperty("rank_object_type", Store.num(rank, "object_type", GROUP_OBJECT_TYPE));
        return response;
    }

    /**
     * CategoryResponse: a page of the open groups of the category cat_id (the certified groups for
     * 造物主), most members first, from the text cursor start.
     */
    static Object sortedGroups(Call call) {
        Store store = call.store();
        Integer categoryId = call.intQuery("cat_id");
        if (categoryId == null || (categoryId != CREATOR_CATEGORY_ID && store.find("categories", "id", categoryId) == null)) {
            throw new Call.HttpError(404, "no such category: " + call.query("cat_id"));
        }
        List<JsonObject> groups = openGroups(store, g -> categoryId == CREATOR_CATEGORY_ID
                ? Store.num(g, "cert_kind_id", 0) == 1 : Store.num(g, "category_id", -1) == categoryId);
        byMembers(store, groups);
        int offset = cursor(call.query("start"));
        JsonArray list = new JsonArray();
        for (JsonObject group : Store.slice(groups, offset, PAGE)) {
            list.add(groupEntity(store, group, call.user()));
        }
        int next = Math.min(groups.size(), offset + PAGE);
        JsonObject response = new JsonObject();
        response.add("entity_list", list);
        response.addProperty("start", String.valueOf(next));
        response.addProperty("is_last_page", next >= groups.size());
        return response;
    }

    /** CategorySortInfoList {category_list}: each category with its first PAGE open groups by members. */
    static Object sortedGroupCategories(Call call) {
        Store store = call.store();
        JsonArray categories = new JsonArray();
        for (JsonObject category : store.list("categories")) {
            long categoryId = Store.num(category, "id", -1);
            List<JsonObject> groups = openGroups(store, g -> Store.num(g, "category_id", -1) == categoryId);
            byMembers(store, groups);
            JsonArray list = new JsonArray();
            for (JsonObject group : Store.slice(groups, 0, PAGE)) {
                list.add(groupEntity(store, group, call.user()));
            }
            JsonObject info = new JsonObject();
            info.addProperty("id", categoryId);
            info.addProperty("name", Store.str(category, "name"));
            info.add("entity_list", list);
            categories.add(info);
        }
        JsonObject response = new JsonObject();
        response.add("category_list", categories);
        return response;
    }

    /**
     * domain_category/{id}/ with tag_id, kind and start. With kind 5: a Mod with a page of the
     * open groups of the tag (or of the category). Otherwise a CategoryResponse: the category's
     * tags and a page of MEOW_PAGE meows of the tag (or of the category), newest first, from the
     * text cursor start; for a tag the first page also carries a Mod of its first groups.
     */
    static Object category(Call call) {
        Store store = call.store();
        int categoryId = call.intParam("category_id");
        JsonObject category = store.find("categories", "id", categoryId);
        if (category == null) {
            throw new Call.HttpError(404, "no such category: " + categoryId);
        }
        Integer tagId = call.intQuery("tag_id");
        JsonObject tag = null;
        if (tagId != null) {
            tag = store.find("category_tags", "id", tagId);
            if (tag == null || Store.num(tag, "category_id", -1) != categoryId) {
                throw new Call.HttpError(404, "no such tag: " + tagId);
            }
        }
        String tagName = Store.str(tag, "name");
        List<JsonObject> groups = openGroups(store, g -> Store.num(g, "category_id", -1) == categoryId
                && (tagName == null || hasTag(g, tagName)));
        byMembers(store, groups);
        Integer kind = call.intQuery("kind");
        if (kind != null && kind == GROUP_OBJECT_TYPE) {
            JsonObject mod = new JsonObject();
            mod.addProperty("id", tag != null ? Store.num(tag, "id", 0) : categoryId);
            mod.addProperty("name", tag != null ? tagName : Store.str(category, "name"));
            mod.addProperty("type", "group");
            List<JsonObject> entities = new ArrayList<>();
            for (JsonObject group : groups) {
                entities.add(groupEntity(store, group, call.user()));
            }
            return page(mod, entities, call.intQuery("start"));
        }

        List<Long> groupIds = new ArrayList<>();
        groups.forEach(g -> groupIds.add(Store.num(g, "id", -1)));
        List<JsonObject> meows = store.filter("meows", m -> !"D".equals(Store.str(m, "meow_status"))
                && groupIds.contains(Store.num(m, "group_id", -1)));
        meows.sort(Comparator.comparingLong((JsonObject m) -> -Store.num(m, "create_time", 0))
                .thenComparingLong(m -> -Store.num(m, "id", 0)));
        String start = call.query("start");
        int offset = cursor(start);

        JsonObject response = new JsonObject();
        JsonArray tags = new JsonArray();
        for (JsonObject item : store.filter("category_tags", t -> Store.num(t, "category_id", -1) == categoryId)) {
            JsonObject view = new JsonObject();
            view.addProperty("id", Store.num(item, "id", 0));
            view.addProperty("name", Store.str(item, "name"));
            tags.add(view);
        }
        response.add("tags", tags);
        if (tag != null && start == null) {
            JsonObject mod = new JsonObject();
            mod.addProperty("id", Store.num(tag, "id", 0));
            mod.addProperty("name", tagName);
            mod.addProperty("type", "group");
            JsonArray list = new JsonArray();
            for (JsonObject group : Store.slice(groups, 0, TAG_GROUPS)) {
                list.add(groupEntity(store, group, call.user()));
            }
            mod.add("entity_list", list);
            mod.addProperty("has_more", groups.size() > TAG_GROUPS);
            response.add("groups", mod);
        }
        JsonArray list = new JsonArray();
        for (JsonObject meow : Store.slice(meows, offset, MEOW_PAGE)) {
            JsonObject entity = new JsonObject();
            entity.add("meow", Views.meow(store, meow, call.user()));
            list.add(entity);
        }
        response.add("meows", list);
        int next = Math.min(meows.size(), offset + MEOW_PAGE);
        response.addProperty("start", String.valueOf(next));
        response.addProperty("is_last_page", next >= meows.size());
        return response;
    }

    /** The module's entities that name an object the store holds, in their order. */
    static List<JsonObject> entities(Store store, JsonObject mod, JsonObject caller) {
        List<JsonObject> entities = new ArrayList<>();
        JsonElement refs = mod.get("entities");
        if (refs != null && refs.isJsonArray()) {
            for (JsonElement ref : refs.getAsJsonArray()) {
                JsonObject entity = entity(store, ref.getAsJsonObject(), caller);
                if (entity != null) {
                    entities.add(entity);
                }
            }
        }
        return entities;
    }

    /** The Entity a ref stands for, or null when it names nothing the store holds. */
    static JsonObject entity(Store store, JsonObject ref, JsonObject caller) {
        JsonObject entity = new JsonObject();
        if (ref.has("group_id")) {
            JsonObject group = store.find("groups", "id", Store.str(ref, "group_id"));
            if (group == null) {
                return null;
            }
            entity.add("group", Views.group(store, group, caller));
        } else if (ref.has("campaign_id")) {
            JsonObject campaign = store.find("campaigns", "id", Store.str(ref, "campaign_id"));
            if (campaign == null) {
                return null;
            }
            entity.add("campaign", Community.campaignView(store, campaign, null, caller));
        } else if (ref.has("collection_id")) {
            JsonObject collection = store.find("collections", "id", Store.str(ref, "collection_id"));
            if (collection == null) {
                return null;
            }
            entity.add("collection", collection(store, collection));
        } else if (ref.has("meow_id")) {
            JsonObject meow = store.find("meows", "id", Store.str(ref, "meow_id"));
            if (meow == null || "D".equals(Store.str(meow, "meow_status"))) {
                return null;
            }
            entity.add("meow", Views.meow(store, meow, caller));
        } else if (ref.has("category_id")) {
            JsonObject category = store.find("categories", "id", Store.str(ref, "category_id"));
            if (category == null) {
                return null;
            }
            entity.add("category", category.deepCopy());
        } else if (ref.has("rank_card")) {
            entity.add("rank_card", ref.get("rank_card").deepCopy());
        } else if (ref.has("feedback_card")) {
            entity.add("feedback_card", ref.get("feedback_card").deepCopy());
        } else {
            return null;
        }
        if (ref.has("banner_img_url")) {
            entity.addProperty("banner_img_url", Store.str(ref, "banner_img_url"));
        }
        return entity;
    }

    /** A collection as lists show it: its fields and the number of its meows the store holds. */
    static JsonObject collection(Store store, JsonObject collection) {
        JsonObject view = collection.deepCopy();
        JsonElement ids = view.remove("meow_ids");
        int count = 0;
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                JsonObject meow = store.find("meows", "id", id.getAsString());
                if (meow != null && !"D".equals(Store.str(meow, "meow_status"))) {
                    count++;
                }
            }
        }
        view.addProperty("content_num", count);
        return view;
    }

    private static JsonObject modView(Store store, JsonObject mod, List<JsonObject> entities, int shown, JsonObject caller) {
        JsonObject view = new JsonObject();
        view.addProperty("id", Store.num(mod, "id", 0));
        view.addProperty("name", Store.str(mod, "name"));
        view.addProperty("type", Store.str(mod, "type"));
        JsonArray list = new JsonArray();
        for (JsonObject entity : shown > 0 ? entities.subList(0, shown) : entities) {
            list.add(entity);
        }
        view.add("entity_list", list);
        view.addProperty("start", list.size());
        view.addProperty("has_more", entities.size() > list.size());
        view.addProperty("is_last_page", entities.size() <= list.size());
        return view;
    }

    /** A Mod holding the page of PAGE entities from offset start. */
    private static JsonObject page(JsonObject mod, List<JsonObject> entities, Integer start) {
        int offset = start == null ? 0 : Math.max(0, start);
        JsonObject view = new JsonObject();
        view.addProperty("id", Store.num(mod, "id", 0));
        view.addProperty("name", Store.str(mod, "name"));
        view.addProperty("type", Store.str(mod, "type"));
        JsonArray list = new JsonArray();
        Store.slice(entities, offset, PAGE).forEach(list::add);
        view.add("entity_list", list);
        int next = Math.min(entities.size(), offset + PAGE);
        view.addProperty("start", next);
        view.addProperty("is_last_page", next >= entities.size());
        view.addProperty("has_more", next < entities.size());
        return view;
    }

    private static JsonObject groupEntity(Store store, JsonObject group, JsonObject caller) {
        JsonObject entity = new JsonObject();
        entity.add("group", Views.group(store, group, caller));
        return entity;
    }

    /** Groups open to all (status A) that pass the test. */
    static List<JsonObject> openGroups(Store store, java.util.function.Predicate<JsonObject> test) {
        return store.filter("groups", g -> "A".equals(Store.str(g, "status")) && test.test(g));
    }

    /** Sorts groups most members first, then by id. */
    static void byMembers(Store store, List<JsonObject> groups) {
        groups.sort(Comparator.comparingLong((JsonObject g) -> -store.count("group_members",
                m -> Store.num(m, "group_id", -2) == Store.num(g, "id", -1)))
                .thenComparingLong(g -> Store.num(g, "id", 0)));
    }

    static boolean hasTag(JsonObject object, String tag) {
        JsonElement tags = object.get("tags");
        if (tags != null && tags.isJsonArray()) {
            for (JsonElement item : tags.getAsJsonArray()) {
                if (item.isJsonPrimitive() && tag.toLowerCase(Locale.ROOT).equals(item.getAsString().toLowerCase(Locale.ROOT))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A numeric text cursor (an offset); none or one that is not a number starts at 0. */
    static int cursor(String start) {
        try {
            return start == null || start.isEmpty() ? 0 : Math.max(0, Integer.parseInt(start));
        } catch (NumberFormatException e) {
            throw new Call.HttpError(400, "bad start: " + start);
        }
    }
}
