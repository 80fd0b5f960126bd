package com.belvono.mono.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.belvono.mono.backend.MonoBackend.Auth;

/**
 * Launch configuration, domain categories, advertisements, statistics and the ad monitor pings.
 */
final class AppConfig {
    /** The ad lists of AdvertisementsResponseModel; an ad's "placement" names its list. */
    private static final String[] PLACEMENTS = {"banner_ad", "rec_feed_video_ad", "splash_image_ad", "splash_video_ad"};
    private static final Pattern CLIENT_VERSION = Pattern.compile("com\\.belvono\\.mono/([0-9][0-9.]*)");

    private AppConfig() {
    }

    static void register(MonoBackend backend) {
        backend.get("/api/v3/app_default", Auth.OPTIONAL, AppConfig::appDefault);
        backend.get("/api/v3/domain_category", Auth.OPTIONAL, AppConfig::domainCategories);
        backend.get("/api/v3/new_ads/recent", Auth.OPTIONAL, AppConfig::recentAds);
        backend.post("/api/v3/stats", Auth.OPTIONAL, AppConfig::stat);
        backend.post("/api/v3/stats/batch", Auth.OPTIONAL, AppConfig::statBatch);
        backend.get("/monitor/{kind}/{ad_id}", Auth.NONE, AppConfig::monitor);
    }

    /**
     * The stored app_default document. update_info is sent only to a client older than the
     * version it offers (the client's version is read from MONO-USER-AGENT).
     */
    static Object appDefault(Call call) {
        JsonObject stored = call.store().first("app_default");
        if (stored == null) {
            throw new Call.HttpError(404, "no app_default in the store");
        }
        JsonObject config = stored.deepCopy();
        JsonObject update = config.has("update_info") && config.get("update_info").isJsonObject()
                ? config.getAsJsonObject("update_info") : null;
        String client = clientVersion(call);
        if (update != null && client != null && compareVersions(client, Store.str(update, "version")) >= 0) {
            config.remove("update_info");
        }
        return config;
    }

    static String clientVersion(Call call) {
        String agent = call.header("MONO-USER-AGENT");
        if (agent == null) {
            agent = call.header("User-Agent");
        }
        Matcher matcher = agent == null ? null : CLIENT_VERSION.matcher(agent);
        return matcher != null && matcher.find() ? matcher.group(1) : null;
    }

    /** Compares dotted versions number by number ("4.0.4" < "4.1"). */
    static int compareVersions(String a, String b) {
        String[] left = a == null ? new String[0] : a.split("\\.");
        String[] right = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length && !left[i].isEmpty() ? Integer.parseInt(left[i]) : 0;
            int r = i < right.length && !right[i].isEmpty() ? Integer.parseInt(right[i]) : 0;
            if (l != r) {
                return Integer.compare(l, r);
            }
        }
        return 0;
    }

    /** CategoryInfo: {category_list: [CategoryItem]} from "categories". */
    static Object domainCategories(Call call) {
        JsonArray list = new JsonArray();
        for (JsonObject category : call.store().list("categories")) {
            list.add(category.deepCopy());
        }
        JsonObject info = new JsonObject();
        info.add("category_list", list);
        return info;
    }

    /**
     * AdvertisementsResponseModel: the stored ads that are not over yet, in store order (the app
     * takes the first one inside its window), each in its list. An ad with "variants" gets the
     * image whose shape is closest to the width x height the app asks with.
     */
    static Object recentAds(Call call) {
        Integer width = call.intQuery("width");
        Integer height = call.intQuery("height");
        JsonObject response = new JsonObject();
        for (String placement : PLACEMENTS) {
            response.add(placement, new JsonArray());
        }
        long now = Store.now();
        for (JsonObject ad : call.store().list("ads")) {
            String placement = Store.str(ad, "placement");
            if (placement == null || !response.has(placement) || Store.num(ad, "end", 0) < now) {
                continue;
            }
            JsonObject out = ad.deepCopy();
            JsonElement variants = out.remove("variants");
            out.remove("placement");
            if (variants != null && variants.isJsonArray()) {
                double wanted = width != null && height != null && width > 0 ? height / (double) width : -1;
                JsonObject chosen = null;
                for (JsonElement element : variants.getAsJsonArray()) {
                    JsonObject variant = element.getAsJsonObject();
                    if (chosen == null || (wanted > 0 && Math.abs(shape(variant) - wanted) < Math.abs(shape(chosen) - wanted))) {
                        chosen = variant;
                    }
                }
                if (chosen != null) {
                    out.addProperty("image_url", Store.str(chosen, "image_url"));
                    out.addProperty("width", Store.num(chosen, "width", 0));
                    out.addProperty("height", Store.num(chosen, "height", 0));
                }
            }
            response.getAsJsonArray(placement).add(out);
        }
        return response;
    }

    /** Height over width of an ad image. */
    private static double shape(JsonObject image) {
        return Store.num(image, "height", 0) / (double) Math.max(1, Store.num(image, "width", 1));
    }

    /** StatEvent {event, data}: stored in "stats"; {r: 0}, or {r: 1} without an event name. */
    static Object stat(Call call) {
        String event = Store.str(call.body(), "event");
        if (event == null || event.isEmpty()) {
            return MonoBackend.result(1);
        }
        record(call, event, call.body().get("data"));
        return MonoBackend.result(0);
    }

    /** StatEventList {event, data_list}: one "stats" entry per item. */
    static Object statBatch(Call call) {
        String event = Store.str(call.body(), "event");
        JsonElement items = call.body().get("data_list");
        if (event == null || event.isEmpty() || items == null || !items.isJsonArray()) {
            return MonoBackend.result(1);
        }
        for (JsonElement item : items.getAsJsonArray()) {
            record(call, event, item);
        }
        return MonoBackend.result(0);
    }

    private static void record(Call call, String event, JsonElement data) {
        JsonObject entry = new JsonObject();
        entry.addProperty("event", event);
        if (data != null) {
            entry.add("data", data.deepCopy());
        }
        entry.addProperty("user_id", call.userId());
        entry.addProperty("time", Store.now());
        call.store().insert("stats", entry);
    }

    /**
     * The ad monitor URLs of the seed (monitor_pv_url, monitor_click_url) point here: each ping
     * is kept in "ad_monitor" with its query.
     */
    static Object monitor(Call call) {
        JsonObject ping = new JsonObject();
        ping.addProperty("kind", call.param("kind"));
        ping.addProperty("ad_id", call.param("ad_id"));
        JsonObject query = new JsonObject();
        for (java.util.Map.Entry<String, String> field : call.query.entrySet()) {
            query.addProperty(field.getKey(), field.getValue());
        }
        ping.add("query", query);
        ping.addProperty("time", Store.now());
        call.store().insert("ad_monitor", ping);
        return MonoBackend.result(0);
    }
}
