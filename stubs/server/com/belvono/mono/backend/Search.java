package com.belvono.mono.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static com.belvono.mono.backend.MonoBackend.Auth;

/**
 * Search by keyword over what the store holds: open groups (name, slogan, description, tags),
 * collections (title, description), meows that are not deleted (title, text, description) and
 * campaigns (title, slogan, description). A match holds the keyword in any case.
 * <p>
 * kind all: the first few groups, collections and meows. group, discuss_group (kind 2 groups),
 * collection_meow (collections then meows, as entities) and campaign (each campaign in a meow of
 * type 6 as its ref_campaign) are paged: start is the page number as text, "1" the first, and the
 * answer's start is the next one; a page past the end is empty. discuss_group_campaign: the first
 * few discuss groups and campaigns.
 */
final class Search {
    /** Results per page of one kind. */
    static final int PAGE = 4;
    /** Results of each kind in a mixed answer (all, discuss_group_campaign). */
    static final int MIXED = 3;

    private Search() {
    }

    static void register(MonoBackend backend) {
        backend.get("/api/v3/search/{kind}", Auth.OPTIONAL, Search::search);
    }

    /** SearchResponse {q, start, groups, collections, meows, entity_list} for the kind. */
    static Object search(Call call) {
        Store store = call.store();
        String kind = call.param("kind");
        String q = call.query("q") == null ? "" : call.query("q").trim();
        int page = page(call.query("start"));
        JsonObject caller = call.user();
        JsonObject response = new JsonObject();
        response.addProperty("q", q);
        switch (kind) {
            case "all":
                response.add("groups", groups(store, q, false, 0, MIXED, caller));
                response.add("collections", collections(store, q, 0, MIXED));
                response.add("meows", meows(store, q, 0, MIXED, caller));
                break;
            case "discuss_group_campaign":
                response.add("groups", groups(store, q, true, 0, MIXED, caller));
                response.add("meows", campaigns(store, q, 0, MIXED, caller));
                break;
            case "group":
            case "discuss_group":
                response.add("groups", groups(store, q, "discuss_group".equals(kind), (page - 1) * PAGE, PAGE, caller));
                break;
            case "campaign":
                response.add("meows", campaigns(store, q, (page - 1) * PAGE, PAGE, caller));
                break;
            case "collection_meow": {
                JsonArray entities = new JsonArray();
                for (JsonElement collection : collections(store, q, 0, Integer.MAX_VALUE)) {
                    JsonObject entity = new JsonObject();
                    entity.add("collection", collection);
                    entities.add(entity);
                }
                for (JsonElement meow : meows(store, q, 0, Integer.MAX_VALUE, caller)) {
                    JsonObject entity = new JsonObject();
                    entity.add("meow", meow);
                    entities.add(entity);
                }
                JsonArray slice = new JsonArray();
                for (int i = (page - 1) * PAGE; i < Math.min(entities.size(), page * PAGE); i++) {
                    slice.add(entities.get(i));
                }
                response.add("entity_list", slice);
                break;
            }
            default:
                throw new Call.HttpError(404, "no such search kind: " + kind);
        }
        response.addProperty("start", String.valueOf(page + 1));
        return response;
    }

    private static JsonArray groups(Store store, String q, boolean discussOnly, int offset, int count, JsonObject caller) {
        List<JsonObject> found = Explore.openGroups(store, g -> (!discussOnly || Store.num(g, "kind", 0) == Community.DISCUSS_KIND)
                && matches(g, q, "name", "slogan", "description", "tags"));
        Explore.byMembers(store, found);
        JsonArray list = new JsonArray();
        for (JsonObject group : Store.slice(found, offset, count)) {
            list.add(Views.group(store, group, caller));
        }
        return list;
    }

    private static JsonArray collections(Store store, String q, int offset, int count) {
        List<JsonObject> found = store.filter("collections", c -> matches(c, q, "title", "description"));
        JsonArray list = new JsonArray();
        for (JsonObject collection : Store.slice(found, offset, count)) {
            list.add(Explore.collection(store, collection));
        }
        return list;
    }

    private static JsonArray meows(Store store, String q, int offset, int count, JsonObject caller) {
        List<JsonObject> found = store.filter("meows", m -> !"D".equals(Store.str(m, "meow_status"))
                && matches(m, q, "title", "text", "description"));
        found.sort(Comparator.comparingLong((JsonObject m) -> -Store.num(m, "create_time", 0))
                .thenComparingLong(m -> -Store.num(m, "id", 0)));
        JsonArray list = new JsonArray();
        for (JsonObject meow : Store.slice(found, offset, count)) {
            list.add(Views.meow(store, meow, caller));
        }
        return list;
    }

    /** Campaigns, newest first, each as the ref_campaign of a meow of type 6. */
    private static JsonArray campaigns(Store store, String q, int offset, int count, JsonObject caller) {
        List<JsonObject> found = store.filter("campaigns", c -> matches(c, q, "title", "slogan", "description"));
        found.sort(Comparator.comparingLong((JsonObject c) -> -Store.num(c, "create_time", 0))
                .thenComparingLong(c -> Store.num(c, "id", 0)));
        JsonArray list = new JsonArray();
        for (JsonObject campaign : Store.slice(found, offset, count)) {
            list.add(Campaigns.refMeow(store, campaign, caller));
        }
        return list;
    }

    /** Whether one of the fields (text, or a list of texts) holds q in any case; a blank q matches nothing. */
    static boolean matches(JsonObject object, String q, String... fields) {
        if (q.isEmpty()) {
            return false;
        }
        String wanted = q.toLowerCase(Locale.ROOT);
        for (String field : fields) {
            JsonElement value = object.get(field);
            if (value == null || value.isJsonNull()) {
                continue;
            }
            if (value.isJsonArray()) {
                for (JsonElement item : value.getAsJsonArray()) {
                    if (item.isJsonPrimitive() && item.getAsString().toLowerCase(Locale.ROOT).contains(wanted)) {
                        return true;
                    }
                }
            } else if (value.isJsonPrimitive() && value.getAsString().toLowerCase(Locale.ROOT).contains(wanted)) {
                return true;
            }
        }
        return false;
    }

    /** The page number a text cursor names; none is the first page. */
    private static int page(String start) {
        try {
            return start == null || start.isEmpty() ? 1 : Math.max(1, Integer.parseInt(start));
        } catch (NumberFormatException e) {
            throw new Call.HttpError(400, "bad start: " + start);
        }
    }
}
