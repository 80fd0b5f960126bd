package com.belvono.mono.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import static com.belvono.mono.backend.MonoBackend.Auth;

/**
 * Endpoints of the old past-package screens (the grid of past packages and the package reader),
 * which call them through the app's loopj client. A package ("packages": {id, kind, release_day,
 * meows}) is the morning ("D") or the evening (any other kind) issue of a day; release_day counts
 * the day from today in UTC+8 as Tea does (0 today, -1 yesterday), and a day to come is not
 * released. A user has opened a package once a "view_content" stat of one of its meows as an
 * item ({id, type "item"}, what the reader reports) stands in "stats" for that user.
 */
final class LegacyPast {
    private LegacyPast() {
    }

    static void register(MonoBackend backend) {
        backend.get("/api/v3/package/stats", Auth.OPTIONAL, LegacyPast::stats);
        backend.get("/api/v3/package", Auth.OPTIONAL, LegacyPast::pack);
    }

    static boolean isMorning(JsonObject pack) {
        return "D".equals(Store.str(pack, "kind"));
    }

    /** The released packages, newest first (by day, then the evening before the morning). */
    static List<JsonObject> released(Store store) {
        List<JsonObject> packs = new ArrayList<>(store.filter("packages", p -> Store.num(p, "release_day", 1) <= 0));
        packs.sort(Comparator.comparingLong((JsonObject p) -> Store.num(p, "release_day", 0))
                .thenComparing(p -> isMorning(p) ? 0 : 1).reversed());
        return packs;
    }

    static boolean opened(Store store, JsonObject pack, String userId) {
        List<String> meows = new ArrayList<>();
        for (JsonElement id : pack.getAsJsonArray("meows")) {
            meows.add(id.getAsString());
        }
        return store.count("stats", s -> "view_content".equals(Store.str(s, "event"))
                && userId.equals(Store.str(s, "user_id"))
                && s.has("data") && s.get("data").isJsonObject()
                && "item".equals(Store.str(s.getAsJsonObject("data"), "type"))
                && meows.contains(Store.str(s.getAsJsonObject("data"), "id"))) > 0;
    }

    /** {id, status}: "O" opened by the user, "U" not yet, "N" (id 0) no such package that day. */
    static JsonObject slot(Store store, JsonObject pack, String userId) {
        JsonObject slot = new JsonObject();
        slot.addProperty("id", pack == null ? 0 : Store.num(pack, "id", 0));
        slot.addProperty("status", pack == null ? "N" : opened(store, pack, userId) ? "O" : "U");
        return slot;
    }

    /**
     * inner PackageResponse {stats: [StatsItem {day, night, date_timestamp}]}: one entry a day that
     * has a released package, newest first, for the user of user_id (400 without it).
     * date_timestamp is the day's noon in UTC+8, in seconds.
     */
    static Object stats(Call call) {
        String userId = call.query("user_id");
        if (userId == null || userId.isEmpty()) {
            throw new Call.HttpError(400, "user_id is required");
        }
        Store store = call.store();
        List<JsonObject> packs = released(store);
        TreeSet<Long> days = new TreeSet<>(Comparator.reverseOrder());
        for (JsonObject pack : packs) {
            days.add(Store.num(pack, "release_day", 0));
        }
        JsonArray stats = new JsonArray();
        for (long day : days) {
            JsonObject morning = null;
            JsonObject evening = null;
            for (JsonObject pack : packs) {
                if (Store.num(pack, "release_day", 0) == day) {
                    if (isMorning(pack)) {
                        morning = pack;
                    } else {
                        evening = pack;
                    }
                }
            }
            JsonObject item = new JsonObject();
            item.add("day", slot(store, morning, userId));
            item.add("night", slot(store, evening, userId));
            item.addProperty("date_timestamp",
                    LocalDate.now(Tea.CHINA).plusDays(day).atTime(12, 0).atZone(Tea.CHINA).toEpochSecond());
            stats.add(item);
        }
        JsonObject response = new JsonObject();
        response.add("stats", stats);
        return response;
    }

    /** PackageInfo {id, kind, release_date}. */
    static JsonObject info(JsonObject pack) {
        JsonObject info = new JsonObject();
        info.addProperty("id", Store.num(pack, "id", 0));
        info.addProperty("kind", Store.str(pack, "kind"));
        info.addProperty("release_date", LocalDate.now(Tea.CHINA).plusDays(Store.num(pack, "release_day", 0)).toString());
        return info;
    }

    /**
     * PackageResponse {items: [{meow}], cur_package, pre_package}: the released package of
     * package_id with its meows in reading order (deleted ones left out) and the package released
     * before it (absent for the first); 404 for any other id.
     */
    static Object pack(Call call) {
        Integer packageId = call.intQuery("package_id");
        List<JsonObject> packs = released(call.store());
        for (int i = 0; i < packs.size(); i++) {
            JsonObject pack = packs.get(i);
            if (packageId == null || Store.num(pack, "id", -1) != packageId) {
                continue;
            }
            JsonArray items = new JsonArray();
            for (JsonElement id : pack.getAsJsonArray("meows")) {
                JsonObject meow = call.store().find("meows", "id", id.getAsString());
                if (meow != null && !"D".equals(Store.str(meow, "meow_status"))) {
                    JsonObject entity = new JsonObject();
                    entity.add("meow", Views.meow(call.store(), meow, call.user()));
                    items.add(entity);
                }
            }
            JsonObject response = new JsonObject();
            response.add("items", items);
            response.add("cur_package", info(pack));
            if (i + 1 < packs.size()) {
                response.add("pre_package", info(packs.get(i + 1)));
            }
            return response;
        }
        throw new Call.HttpError(404, "no such package: " + packageId);
    }
}
