package com.belvono.mono.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.belvono.mono.backend.MonoBackend.Auth;

/**
 * Endpoints of the old home tabs, called through the app's loopj client: the category tabs of
 * the app defaults' category_info, the waterfall of suggested items, the home banners and the
 * subscribed feed. "programs" hold Program fields plus the category_key of the tab they stand
 * in; "waterfall" {item_id | special_id, current_date} puts an old item (LegacyB's
 * "legacy_items") or a special on the waterfall of that day; "home_banners" {item_id, tutor,
 * exposure_url} are the home banners, tutor ones for a first use. The category answer carries
 * LegacyB's providers.
 */
final class LegacyTab {
    /** Page sizes of a category's items and of the waterfall. */
    static final int ITEMS_PAGE = 10;
    static final int WATERFALL_PAGE = 4;

    private LegacyTab() {
    }

    static void register(MonoBackend backend) {
        backend.get("/api/v3/category/{key}", Auth.OPTIONAL, LegacyTab::category);
        backend.get("/api/v3/waterfall", Auth.OPTIONAL, LegacyTab::waterfall);
        backend.get("/api/v3/banner/home_stickie", Auth.OPTIONAL, LegacyTab::homeBanners);
        backend.get("/api/v3/home_feed", Auth.USER, Feeds::followingFeed);
    }

    /**
     * What a category tab shows, by the key of the category: {providers} (the providers of the
     * category), {programs} (the programs stored with that key) and {items, page}: a page of the
     * items of the category's providers, every item for "all", latest first.
     */
    static Object category(Call call) {
        Store store = call.store();
        String key = call.param("key");
        JsonObject answer = (JsonObject) LegacyB.providers(call);
        Set<Long> providers = new HashSet<>();
        for (JsonElement provider : answer.getAsJsonArray("providers")) {
            providers.add(Store.num(provider.getAsJsonObject(), "id", -1));
        }
        JsonArray programs = new JsonArray();
        for (JsonObject program : store.filter("programs", p -> key.equals(Store.str(p, "category_key")))) {
            JsonObject view = program.deepCopy();
            view.remove("category_key");
            programs.add(view);
        }
        List<JsonObject> items = store.filter("legacy_items", i -> "all".equals(key)
                || i.has("cp") && providers.contains(Store.num(i.getAsJsonObject("cp"), "id", -1)));
        items.sort(Comparator.comparingLong((JsonObject i) -> Store.num(i, "create_at", 0)).reversed());
        int pageNo = call.pageNo();
        JsonArray list = new JsonArray();
        for (JsonObject item : Store.slice(items, (pageNo - 1) * ITEMS_PAGE, ITEMS_PAGE)) {
            list.add(item);
        }
        answer.add("programs", programs);
        answer.add("items", list);
        answer.addProperty("page", pageNo);
        return answer;
    }

    /**
     * WaterFallResponse {waterfall: [Entity {item | special, current_date}], next: {page,
     * w_datetime}}: a page of the waterfall, latest day first. The first page fixes w_datetime
     * (now); later pages list only what was there by then, so nothing added since shifts them.
     * next is left out on the page that reaches the end.
     */
    static Object waterfall(Call call) {
        Store store = call.store();
        String datetime = call.query("w_datetime");
        long until;
        try {
            until = datetime == null || datetime.isEmpty() ? Store.now() : Long.parseLong(datetime);
        } catch (NumberFormatException e) {
            throw new Call.HttpError(400, "bad w_datetime");
        }
        List<JsonObject> entries = store.filter("waterfall", w -> Store.num(w, "current_date", 0) <= until);
        entries.sort(Comparator.comparingLong((JsonObject w) -> Store.num(w, "current_date", 0)).reversed()
                .thenComparingLong(w -> Store.num(w, "id", 0)));
        int pageNo = call.pageNo();
        JsonArray list = new JsonArray();
        for (JsonObject entry : Store.slice(entries, (pageNo - 1) * WATERFALL_PAGE, WATERFALL_PAGE)) {
            JsonObject entity = new JsonObject();
            if (entry.has("special_id")) {
                JsonObject special = store.find("specials", "id", Store.num(entry, "special_id", -1));
                if (special == null) {
                    continue;
                }
                entity.add("special", special);
            } else {
                JsonObject item = store.find("legacy_items", "id", Store.num(entry, "item_id", -1));
                if (item == null) {
                    continue;
                }
                entity.add("item", item);
            }
            entity.addProperty("current_date", Store.num(entry, "current_date", 0));
            list.add(entity);
        }
        JsonObject answer = new JsonObject();
        answer.add("waterfall", list);
        if (pageNo * WATERFALL_PAGE < entries.size()) {
            JsonObject next = new JsonObject();
            next.addProperty("page", pageNo + 1);
            next.addProperty("w_datetime", String.valueOf(until));
            answer.add("next", next);
        }
        return answer;
    }

    /**
     * BannerResponse {data: [Entity {item, exposure_url}]}: the home banners in their stored
     * order; with tutor=1 (a first use) the tutor banners come first, otherwise they are left out.
     */
    static Object homeBanners(Call call) {
        Store store = call.store();
        boolean tutor = "1".equals(call.query("tutor"));
        List<JsonObject> banners = new ArrayList<>();
        if (tutor) {
            banners.addAll(store.filter("home_banners", b -> Store.bool(b, "tutor")));
        }
        banners.addAll(store.filter("home_banners", b -> !Store.bool(b, "tutor")));
        JsonArray data = new JsonArray();
        for (JsonObject banner : banners) {
            JsonObject item = store.find("legacy_items", "id", Store.num(banner, "item_id", -1));
            if (item != null) {
                JsonObject entity = new JsonObject();
                entity.add("item", item);
                if (banner.has("exposure_url")) {
                    entity.addProperty("exposure_url", Store.str(banner, "exposure_url"));
                }
                data.add(entity);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }
}
