package com.belvono.mono.backend;

import com.google.gson.JsonObject;

import static com.belvono.mono.backend.MonoBackend.Auth;

/**
 * Endpoints of the old home line (the tea package reader HomeLineActivity and the action bars of
 * its old item cards), which call them through the app's loopj client: the tea package by id,
 * as Tea answers it under /api/v4, and the favourite of an old item ("item_favs" {item_id,
 * user_id, created_at}, the ones LegacyB lists).
 */
final class LegacyHome {
    private LegacyHome() {
    }

    static void register(MonoBackend backend) {
        backend.get("/api/v3/tea/{tea_id}", Auth.OPTIONAL, Tea::teaInfo);
        backend.post("/api/v3/item/{item_id}/fav", Auth.USER, LegacyHome::fav);
        backend.delete("/api/v3/item/{item_id}/fav", Auth.USER, LegacyHome::unfav);
    }

    /** Favours the item for the caller. r: 0 done (also when already favoured), 1 no such item. */
    static Object fav(Call call) {
        Store store = call.store();
        long itemId = call.intParam("item_id");
        if (store.find("legacy_items", "id", itemId) == null) {
            return MonoBackend.result(1);
        }
        if (store.count("item_favs", f -> Store.num(f, "item_id", -1) == itemId
                && call.userId().equals(Store.str(f, "user_id"))) == 0) {
            JsonObject fav = new JsonObject();
            fav.addProperty("item_id", itemId);
            fav.addProperty("user_id", call.userId());
            fav.addProperty("created_at", Store.now());
            store.insert("item_favs", fav);
        }
        return MonoBackend.result(0);
    }

    /** Takes the caller's favourite of the item back. r: 0 done, 1 the item was not favoured. */
    static Object unfav(Call call) {
        long itemId = call.intParam("item_id");
        int removed = call.store().remove("item_favs", f -> Store.num(f, "item_id", -1) == itemId
                && call.userId().equals(Store.str(f, "user_id")));
        return MonoBackend.result(removed > 0 ? 0 : 1);
    }
}
