package com.belvono.mono.backend;

import com.google.gson.JsonObject;

import java.security.SecureRandom;

import static com.belvono.mono.backend.MonoBackend.Auth;

/**
 * Devices, users and tokens. Tokens are opaque random strings kept in "tokens" with their user,
 * device and expire_at (epoch seconds, sent to the app as token_expire_in).
 */
final class Accounts {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long DEFAULT_TOKEN_TTL = 30L * 24 * 3600;

    private Accounts() {
    }

    static void register(MonoBackend backend) {
        backend.post("/api/v3/accountsv2/welcome/{device_id}", Auth.NONE, Accounts::welcome);
        backend.post("/api/v3/accountsv2/refresh_my_token", Auth.ACCOUNT, Accounts::refreshToken);
    }

    /**
     * Registers a device: the device keeps one anonymous user (created on its first call), and
     * every call hands out a new token for it. The body {ts} is kept with the device.
     */
    static Object welcome(Call call) {
        Store store = call.store();
        String deviceId = call.param("device_id");
        JsonObject device = store.find("devices", "device_id", deviceId);
        JsonObject user = device == null ? null : store.find("users", "user_id", Store.str(device, "user_id"));
        if (user == null) {
            user = new JsonObject();
            user.addProperty("user_id", String.valueOf(store.nextId("users", "user_id")));
            user.addProperty("is_anonymous", true);
            user.addProperty("is_old_user", false);
            store.insert("users", user);
            if (device == null) {
                device = new JsonObject();
                device.addProperty("device_id", deviceId);
                store.insert("devices", device);
            }
            device.addProperty("user_id", Store.str(user, "user_id"));
        }
        device.addProperty("ts", Store.str(call.body(), "ts"));
        device.addProperty("registered_at", Store.now());
        return Views.self(store, user, issueToken(store, user, deviceId));
    }

    /**
     * A new token for the caller's account. The token it called with stays valid until its own
     * expiry, since the app keeps sending it until the process restarts.
     */
    static Object refreshToken(Call call) {
        JsonObject token = issueToken(call.store(), call.user(), Store.str(call.token(), "device_id"));
        return Views.self(call.store(), call.user(), token);
    }

    static JsonObject issueToken(Store store, JsonObject user, String deviceId) {
        byte[] bytes = new byte[20];
        RANDOM.nextBytes(bytes);
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        long now = Store.now();
        JsonObject token = new JsonObject();
        token.addProperty("access_token", text.toString());
        token.addProperty("user_id", Store.str(user, "user_id"));
        token.addProperty("device_id", deviceId);
        token.addProperty("created_at", now);
        token.addProperty("expire_at", now + Store.num(store.first("config"), "token_ttl_seconds", DEFAULT_TOKEN_TTL));
        return store.insert("tokens", token);
    }
}
