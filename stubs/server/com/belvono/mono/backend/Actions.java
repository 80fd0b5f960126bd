package com.belvono.mono.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

import static com.belvono.mono.backend.MonoBackend.Auth;

/**
 * Acting on content, besides what Comments.java answers (bang, new_fav, down, report, comment,
 * reply and meow deletes): the favourite state of several objects at once, pinning a meow in a
 * group (is_top on the meow, one per group and kind) and a moment as its detail page reads it.
 */
final class Actions {
    private Actions() {
    }

    static void register(MonoBackend backend) {
        backend.post("/api/v3/check_fav", Auth.OPTIONAL, Actions::checkFav);
        backend.post("/api/v3/group/{group_id}/top_meow_opt", Auth.ACCOUNT, Actions::topMeow);
        backend.get("/api/v3/moment/{uk}", Auth.OPTIONAL, Actions::moment);
    }

    /**
     * A bare array [{object_id, object_type}] answered in the same order with
     * {object_id, object_type, favourite}: whether the caller has the object among their
     * favourites (always false for a call without a token).
     */
    static Object checkFav(Call call) {
        JsonElement body;
        try {
            body = JsonParser.parseString(new String(call.rawBody, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            throw new Call.HttpError(400, "malformed JSON body");
        }
        if (!body.isJsonArray()) {
            throw new Call.HttpError(400, "body is not a JSON array");
        }
        String userId = call.userId();
        JsonArray answer = new JsonArray();
        for (JsonElement element : body.getAsJsonArray()) {
            JsonObject asked = element.getAsJsonObject();
            String objectId = Store.str(asked, "object_id");
            long objectType = Store.num(asked, "object_type", -1);
            JsonObject state = new JsonObject();
            state.addProperty("object_id", objectId);
            state.addProperty("object_type", Store.str(asked, "object_type"));
            state.addProperty("favourite", userId != null && objectId != null && call.store().count("favs",
                    f -> userId.equals(Store.str(f, "user_id")) && objectId.equals(Store.str(f, "object_id"))
                            && Store.num(f, "object_type", -2) == objectType) > 0);
            answer.add(state);
        }
        return answer;
    }

    /**
     * TopMeowAction {meow_kind, group_meow_id, action set|cancel}: a master or admin of the group
     * pins one of its live meows, taking the pin from the meow of that kind that had it, or takes
     * the pin off. 403 for anyone else, 404 for a meow the group does not hold, r 1 for another
     * action.
     */
    static Object topMeow(Call call) {
        Store store = call.store();
        long groupId = Store.num(Groups.group(call), "id", -1);
        if (!Groups.isManager(store, groupId, call.userId())) {
            throw new Call.HttpError(403, "only a master or admin pins meows");
        }
        JsonObject body = call.body();
        long meowId = Store.num(body, "group_meow_id", -1);
        String action = Store.str(body, "action");
        JsonObject meow = null;
        for (JsonObject candidate : store.list("meows")) {
            if ("g".equals(Store.str(candidate, "source")) && Store.num(candidate, "id", -1) == meowId
                    && Store.num(candidate, "group_id", -1) == groupId && !"D".equals(Store.str(candidate, "meow_status"))) {
                meow = candidate;
            }
        }
        if (meow == null) {
            throw new Call.HttpError(404, "no such meow in the group: " + meowId);
        }
        if ("set".equals(action)) {
            long kind = Store.num(meow, "kind", -1);
            for (JsonObject other : store.filter("meows", m -> "g".equals(Store.str(m, "source"))
                    && Store.num(m, "group_id", -1) == groupId && Store.num(m, "kind", -2) == kind)) {
                other.remove("is_top");
            }
            meow.addProperty("is_top", true);
        } else if ("cancel".equals(action)) {
            meow.remove("is_top");
        } else {
            return MonoBackend.result(1);
        }
        return MonoBackend.result(0);
    }

    /**
     * MomentResponse {r, moment}: the moment with its author, object and counts, status "P" (shown);
     * r 1 for a moment that was deleted or never was.
     */
    static Object moment(Call call) {
        JsonObject moment = liveMoment(call.store(), call.param("uk"));
        if (moment == null) {
            return MonoBackend.result(1);
        }
        JsonObject view = People.moment(call.store(), moment, call.user());
        view.addProperty("user_id", Store.str(moment, "user_id"));
        view.addProperty("status", "P");
        JsonObject response = MonoBackend.result(0);
        response.add("moment", view);
        return response;
    }

    /** The stored moment of the uk (or moment id) unless it was deleted, or null. */
    static JsonObject liveMoment(Store store, String uk) {
        JsonObject moment = store.find("moments", "uk", uk);
        if (moment == null) {
            moment = store.find("moments", "moment_id", uk);
        }
        return moment == null || "D".equals(Store.str(moment, "status")) ? null : moment;
    }
}
