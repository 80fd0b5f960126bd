package com.belvono.mono.backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static com.belvono.mono.backend.MonoBackend.Auth;

/**
 * Devices, users and tokens. Tokens are opaque random strings kept in "tokens" with their user,
 * device and expire_at (epoch seconds, sent to the app as token_expire_in).
 */
final class Accounts {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long DEFAULT_TOKEN_TTL = 30L * 24 * 3600;
    /** The secret the app's util.Encrypt shares with the server; the AES key is its MD5. */
    private static final String TS_SECRET = "com.belvono.mono/ts";

    private Accounts() {
    }

    static void register(MonoBackend backend) {
        backend.post("/api/v3/accountsv2/welcome/{device_id}", Auth.NONE, Accounts::welcome);
        backend.post("/api/v3/accountsv2/refresh_my_token", Auth.ACCOUNT, Accounts::refreshToken);
    }

    /**
     * Registers a device: the device keeps one anonymous user (created on its first call), and
     * every call hands out a new token for it. The body {ts} must be the device id signed by the
     * app (see {@link #signedText}); a call without it is refused with 403.
     */
    static Object welcome(Call call) {
        Store store = call.store();
        String deviceId = call.param("device_id");
        if (!deviceId.equals(signedText(Store.str(call.body(), "ts")))) {
            throw new Call.HttpError(403, "bad device signature");
        }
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

    /**
     * The text inside a "ts" token of the app (util.Encrypt): Base64 of a 16-byte IV followed by
     * AES/CBC/PKCS5Padding cipher text under the MD5 of the shared secret. Null when the token is
     * missing or does not decrypt.
     */
    static String signedText(String ts) {
        if (ts == null || ts.isEmpty()) {
            return null;
        }
        try {
            byte[] token = Base64.getDecoder().decode(ts.trim());
            if (token.length <= 16) {
                return null;
            }
            byte[] key = MessageDigest.getInstance("MD5").digest(TS_SECRET.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(token, 16)));
            return new String(cipher.doFinal(token, 16, token.length - 16), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            return null;
        }
    }
}
