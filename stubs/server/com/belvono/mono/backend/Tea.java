package com.belvono.mono.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.belvono.mono.backend.MonoBackend.Auth;

/**
 * The daily "tea" issues ("teas": TeaItem fields plus release_day, the day counted from
 * today in UTC+8 (0 today, -1 yesterday, 1 tomorrow), and meows, the ids of the meows the issue
 * holds, in reading order). kind 0 is the morning tea, 2 the afternoon tea of the same day. An
 * issue whose day has not come is not released: only tea/future names it, with its reminder text
 * (push_msg).
 */
final class Tea {
    /** Issues the app's calendar days are counted in. */
    static final ZoneId CHINA = ZoneId.of("GMT+8");
    /** Issues per page of the history. */
    static final int HISTORY_PAGE = 6;

    private Tea() {
    }

    static void register(MonoBackend backend) {
        backend.get("/api/v4/tea/{date}/full", Auth.OPTIONAL, Tea::dayFull);
        backend.get("/api/v4/tea/{tea_id}", Auth.OPTIONAL, Tea::teaInfo);
        backend.get("/api/v3/tea/history", Auth.OPTIONAL, Tea::history);
        backend.get("/api/v3/tea/future", Auth.OPTIONAL, Tea::future);
    }

    /** The released issues, newest first (by day, then afternoon before morning). */
    static List<JsonObject> released(Store store) {
        List<JsonObject> teas = new ArrayList<>(store.filter("teas", t -> Store.num(t, "release_day", 1) <= 0));
        teas.sort(Comparator.comparingLong((JsonObject t) -> Store.num(t, "release_day", 0))
                .thenComparingLong(t -> Store.num(t, "kind", 0)).reversed());
        return teas;
    }

    static String releaseDate(JsonObject tea) {
        return LocalDate.now(CHINA).plusDays(Store.num(tea, "release_day", 0)).toString();
    }

    /** TeaItem: the stored issue with its release_date and, when asked, its entity_list of meows. */
    static JsonObject teaItem(Store store, JsonObject tea, JsonObject caller, boolean withEntities) {
        JsonObject item = tea.deepCopy();
        item.remove("release_day");
        item.remove("meows");
        item.addProperty("release_date", releaseDate(tea));
        if (withEntities) {
            JsonArray entities = new JsonArray();
            if (tea.has("meows") && tea.get("meows").isJsonArray()) {
                for (com.google.gson.JsonElement id : tea.getAsJsonArray("meows")) {
                    JsonObject meow = store.find("meows", "id", id.getAsString());
                    if (meow != null && !"D".equals(Store.str(meow, "meow_status"))) {
                        JsonObject entity = new JsonObject();
                        entity.add("meow", Views.meow(store, meow, caller));
                        entities.add(entity);
                    }
                }
            }
            item.add("entity_list", entities);
        }
        return item;
    }

    /**
     * TeaItemResponse {tea}: tea_id 0 is the latest released issue, any other id that issue once
     * it is released; 404 otherwise.
     */
    static Object teaInfo(Call call) {
        int teaId = call.intParam("tea_id");
        List<JsonObject> teas = released(call.store());
        JsonObject tea = null;
        if (teaId == 0) {
            tea = teas.isEmpty() ? null : teas.get(0);
        } else {
            for (JsonObject candidate : teas) {
                if (Store.num(candidate, "id", -1) == teaId) {
                    tea = candidate;
                }
            }
        }
        if (tea == null) {
            throw new Call.HttpError(404, "no such tea: " + teaId);
        }
        JsonObject response = new JsonObject();
        response.add("tea", teaItem(call.store(), tea, call.user(), true));
        return response;
    }

    /**
     * TeaItemResponse {morning_tea, afternoon_tea}: the released issues of a day (yyyy-MM-dd);
     * a day without issues gives an empty object, a date that does not parse 400.
     */
    static Object dayFull(Call call) {
        LocalDate day;
        try {
            day = LocalDate.parse(call.param("date"));
        } catch (DateTimeParseException e) {
            throw new Call.HttpError(400, "bad date: " + call.param("date"));
        }
        JsonObject response = new JsonObject();
        for (JsonObject tea : released(call.store())) {
            if (!releaseDate(tea).equals(day.toString())) {
                continue;
            }
            long kind = Store.num(tea, "kind", 0);
            String field = kind == 0 ? "morning_tea" : kind == 2 ? "afternoon_tea" : null;
            if (field != null && !response.has(field)) {
                response.add(field, teaItem(call.store(), tea, call.user(), true));
            }
        }
        return response;
    }

    /**
     * TeaHistoryItem {recent_tea, start}: a page of released issues (without their entities),
     * newest first, from the offset start; start in the answer is the offset of the next page.
     */
    static Object history(Call call) {
        Integer start = call.intQuery("start");
        int offset = start == null ? 0 : Math.max(0, start);
        List<JsonObject> page = Store.slice(released(call.store()), offset, HISTORY_PAGE);
        JsonArray recent = new JsonArray();
        for (JsonObject tea : page) {
            recent.add(teaItem(call.store(), tea, call.user(), false));
        }
        JsonObject response = new JsonObject();
        response.add("recent_tea", recent);
        response.addProperty("start", offset + page.size());
        return response;
    }

    /**
     * TeaFutureItem {future_tea}: the issues of today and the days to come, earliest first, with
     * what the reminder of each says (release_date, kind, title, push_msg; no entities).
     */
    static Object future(Call call) {
        List<JsonObject> teas = new ArrayList<>(call.store().filter("teas", t -> Store.num(t, "release_day", -1) >= 0));
        teas.sort(Comparator.comparingLong((JsonObject t) -> Store.num(t, "release_day", 0))
                .thenComparingLong(t -> Store.num(t, "kind", 0)));
        JsonArray future = new JsonArray();
        for (JsonObject tea : teas) {
            JsonObject item = new JsonObject();
            item.addProperty("id", Store.num(tea, "id", 0));
            item.addProperty("kind", Store.num(tea, "kind", 0));
            item.addProperty("title", Store.str(tea, "title"));
            item.addProperty("push_msg", Store.str(tea, "push_msg"));
            item.addProperty("release_date", releaseDate(tea));
            future.add(item);
        }
        JsonObject response = new JsonObject();
        response.add("future_tea", future);
        return response;
    }
}
