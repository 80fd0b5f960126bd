package com.belvono.mono.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static com.belvono.mono.backend.MonoBackend.Auth;

/**
 * Devices, users and tokens. Tokens are opaque random strings kept in "tokens" with their user,
 * device and expire_at (epoch seconds, sent to the app as token_expire_in). Accounts log in with
 * a phone number and password (kept salted and hashed in the user's "password") or with a QQ,
 * Weibo or WeChat open id (kept in "open_ids"); verify codes "sent" by SMS are kept in
 * "verify_codes". Business failures are answered as {error_code, user_info} the way the app reads
 * them.
 */
final class Accounts {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long DEFAULT_TOKEN_TTL = 30L * 24 * 3600;
    /** The secret the app's util.Encrypt shares with the server; the AES key is its MD5. */
    private static final String TS_SECRET = "com.belvono.mono/ts";
    /** Seconds a verify code stays valid. */
    private static final long CODE_TTL = 10L * 60;
    private static final String PURPOSE_REGISTER = "register";
    private static final String PURPOSE_FIND_PASSWORD = "find_password";
    private static final List<String> OPEN_ID_KINDS = Arrays.asList("qq", "weibo", "wechat");

    private Accounts() {
    }

    static void register(MonoBackend backend) {
        backend.post("/api/v3/accountsv2/welcome/{device_id}", Auth.NONE, Accounts::welcome);
        backend.post("/api/v3/accountsv2/refresh_my_token", Auth.ACCOUNT, Accounts::refreshToken);
        backend.post("/api/v3/accountsv2/phone_login", Auth.OPTIONAL, Accounts::phoneLogin);
        backend.post("/api/v3/accountsv2/register_verify_code", Auth.OPTIONAL, Accounts::registerVerifyCode);
        backend.post("/api/v3/accountsv2/register", Auth.OPTIONAL, Accounts::registerPhone);
        backend.post("/api/v3/accountsv2/find_password_verify_code", Auth.OPTIONAL, Accounts::findPasswordVerifyCode);
        backend.post("/api/v3/accountsv2/find_password", Auth.OPTIONAL, Accounts::findPassword);
        backend.post("/api/v3/accountsv2/phone_bind", Auth.ACCOUNT, Accounts::bindPhone);
        backend.post("/api/v3/accountsv2/unbind", Auth.ACCOUNT, Accounts::unbind);
        backend.post("/api/v3/accountsv2/update", Auth.ACCOUNT, Accounts::updateInfo);
        backend.post("/api/v3/accountsv2/{vender:qq_login|weibo_login|wechat_login}/{open_id}", Auth.OPTIONAL, Accounts::openIdLogin);
        backend.post("/api/v3/accountsv2/{vender:qq_bind|weibo_bind|wechat_bind}/{open_id}", Auth.ACCOUNT, Accounts::openIdBind);
        backend.post("/api/v3/people/account", Auth.ACCOUNT, Accounts::updateNickName);
        backend.post("/api/v3/accountsv2/match_phone_relations", Auth.ACCOUNT, Accounts::matchPhoneRelations);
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

    /**
     * Phone and password. error_code 1: no account holds the number; 2: wrong password. A login
     * hands out a new token on the device the caller calls from.
     */
    static Object phoneLogin(Call call) {
        Store store = call.store();
        JsonObject user = phoneOwner(store, Store.str(call.body(), "phone_number"));
        if (user == null) {
            return userResponse(1, null);
        }
        if (!passwordMatches(user, Store.str(call.body(), "password"))) {
            return userResponse(2, null);
        }
        return userResponse(0, Views.self(store, user, issueToken(store, user, callerDevice(call))));
    }

    /**
     * Sends a code for registering or binding the number (the same code serves both). error_code
     * 1: another account holds the number; 2: the caller's own account holds it already.
     */
    static Object registerVerifyCode(Call call) {
        String phone = Store.str(call.body(), "phone_number");
        JsonObject owner = phoneOwner(call.store(), phone);
        if (owner != null) {
            return userResponse(isCaller(call, owner) ? 2 : 1, null);
        }
        sendCode(call.store(), phone, PURPOSE_REGISTER);
        return userResponse(0, null);
    }

    /**
     * A new account with the number, its password and the code sent to it. error_code 1: another
     * account holds the number; 2: the caller's own does; 3: bad or expired code; 4: a password
     * outside the rule (6-16 visible ASCII characters).
     */
    static Object registerPhone(Call call) {
        Store store = call.store();
        JsonObject body = call.body();
        String phone = Store.str(body, "phone_number");
        JsonObject owner = phoneOwner(store, phone);
        if (owner != null) {
            return userResponse(isCaller(call, owner) ? 2 : 1, null);
        }
        JsonObject code = validCode(store, phone, PURPOSE_REGISTER, Store.str(body, "verify_code"));
        if (code == null) {
            return userResponse(3, null);
        }
        String password = Store.str(body, "password");
        if (!validPassword(password)) {
            return userResponse(4, null);
        }
        store.remove("verify_codes", c -> c == code);
        JsonObject user = new JsonObject();
        user.addProperty("user_id", String.valueOf(store.nextId("users", "user_id")));
        user.addProperty("name", "");
        user.addProperty("is_anonymous", false);
        user.addProperty("is_old_user", false);
        user.addProperty("gender", 0);
        user.addProperty("horoscope", 0);
        user.addProperty("phone_number", phone);
        user.addProperty("phone_bound", true);
        for (String kind : OPEN_ID_KINDS) {
            user.addProperty(kind + "_bound", false);
        }
        user.addProperty("password", hashPassword(password));
        store.insert("users", user);
        return userResponse(0, Views.self(store, user, issueToken(store, user, callerDevice(call))));
    }

    /** Sends a code for a new password. error_code 1: no account holds the number. */
    static Object findPasswordVerifyCode(Call call) {
        String phone = Store.str(call.body(), "phone_number");
        if (phoneOwner(call.store(), phone) == null) {
            return userResponse(1, null);
        }
        sendCode(call.store(), phone, PURPOSE_FIND_PASSWORD);
        return userResponse(0, null);
    }

    /**
     * Sets a new password with the code sent to the number, and logs its account in. error_code
     * 1: bad or expired code (or no account holds the number); 2: a password outside the rule.
     */
    static Object findPassword(Call call) {
        Store store = call.store();
        JsonObject body = call.body();
        String phone = Store.str(body, "phone_number");
        JsonObject user = phoneOwner(store, phone);
        JsonObject code = validCode(store, phone, PURPOSE_FIND_PASSWORD, Store.str(body, "verify_code"));
        if (user == null || code == null) {
            return userResponse(1, null);
        }
        String password = Store.str(body, "password");
        if (!validPassword(password)) {
            return userResponse(2, null);
        }
        store.remove("verify_codes", c -> c == code);
        user.addProperty("password", hashPassword(password));
        return userResponse(0, Views.self(store, user, issueToken(store, user, callerDevice(call))));
    }

    /**
     * Binds the number to the caller's account, with the code sent to it and a password for
     * phone login. error_code 1: another account holds the number; 2: the caller has a number
     * bound already; 3: bad or expired code; 4: a password outside the rule.
     */
    static Object bindPhone(Call call) {
        Store store = call.store();
        JsonObject body = call.body();
        JsonObject user = call.user();
        String phone = Store.str(body, "phone_number");
        JsonObject owner = phoneOwner(store, phone);
        if (owner != null && !isCaller(call, owner)) {
            return userResponse(1, null);
        }
        if (Store.bool(user, "phone_bound")) {
            return userResponse(2, null);
        }
        JsonObject code = validCode(store, phone, PURPOSE_REGISTER, Store.str(body, "verify_code"));
        if (code == null) {
            return userResponse(3, null);
        }
        String password = Store.str(body, "password");
        if (!validPassword(password)) {
            return userResponse(4, null);
        }
        store.remove("verify_codes", c -> c == code);
        user.addProperty("phone_number", phone);
        user.addProperty("phone_bound", true);
        user.addProperty("password", hashPassword(password));
        return userResponse(0, Views.self(store, user, call.token()));
    }

    /**
     * Logs in with a QQ, Weibo or WeChat account: the account that has the open id bound, or a
     * new one made for it (is_old_user false). The body's ts must be the open id signed by the
     * app; a call without it is refused with 403.
     */
    static Object openIdLogin(Call call) {
        Store store = call.store();
        String kind = openIdKind(call);
        JsonObject binding = openIdBinding(store, kind, call.param("open_id"));
        JsonObject user = binding == null ? null : store.find("users", "user_id", Store.str(binding, "user_id"));
        if (user == null) {
            user = new JsonObject();
            user.addProperty("user_id", String.valueOf(store.nextId("users", "user_id")));
            user.addProperty("name", "");
            user.addProperty("is_anonymous", false);
            user.addProperty("is_old_user", false);
            user.addProperty("gender", 0);
            user.addProperty("horoscope", 0);
            user.addProperty("phone_bound", false);
            for (String other : OPEN_ID_KINDS) {
                user.addProperty(other + "_bound", false);
            }
            store.insert("users", user);
            bindOpenId(store, user, kind, call);
        }
        return userResponse(0, Views.self(store, user, issueToken(store, user, callerDevice(call))));
    }

    /**
     * Binds a QQ, Weibo or WeChat account to the caller's. error_code 1: another account has it
     * bound; 2: the caller has an account of that kind bound already.
     */
    static Object openIdBind(Call call) {
        Store store = call.store();
        String kind = openIdKind(call);
        JsonObject binding = openIdBinding(store, kind, call.param("open_id"));
        if (binding != null && !isCaller(call, store.find("users", "user_id", Store.str(binding, "user_id")))) {
            return userResponse(1, null);
        }
        if (Store.bool(call.user(), kind + "_bound")) {
            return userResponse(2, null);
        }
        bindOpenId(store, call.user(), kind, call);
        return userResponse(0, Views.self(store, call.user(), call.token()));
    }

    /**
     * Unbinds the caller's QQ, Weibo or WeChat account (bind_type qq|weibo|wechat). error_code 1:
     * it is the only way left to log in to the account; 2: no account of that kind is bound.
     */
    static Object unbind(Call call) {
        Store store = call.store();
        JsonObject user = call.user();
        String kind = Store.str(call.body(), "bind_type");
        if (!OPEN_ID_KINDS.contains(kind)) {
            throw new Call.HttpError(400, "bad bind_type: " + kind);
        }
        if (!Store.bool(user, kind + "_bound")) {
            return userResponse(2, null);
        }
        int ways = Store.bool(user, "phone_bound") ? 1 : 0;
        for (String other : OPEN_ID_KINDS) {
            ways += Store.bool(user, other + "_bound") ? 1 : 0;
        }
        if (ways <= 1) {
            return userResponse(1, null);
        }
        String userId = call.userId();
        store.remove("open_ids", b -> kind.equals(Store.str(b, "kind")) && userId.equals(Store.str(b, "user_id")));
        user.addProperty(kind + "_bound", false);
        user.remove(kind + "_user_name");
        return userResponse(0, Views.self(store, user, call.token()));
    }

    /**
     * The profile editor: sets the fields the body holds (name, self_description, avatar_url,
     * gender and horoscope as text, coordinate). A saved profile makes the account an old user.
     */
    static Object updateInfo(Call call) {
        JsonObject body = call.body();
        JsonObject user = call.user();
        for (String field : new String[]{"name", "self_description", "avatar_url"}) {
            if (body.has(field) && !body.get(field).isJsonNull()) {
                user.addProperty(field, body.get(field).getAsString());
            }
        }
        for (String field : new String[]{"gender", "horoscope"}) {
            if (body.has(field) && !body.get(field).isJsonNull()) {
                try {
                    user.addProperty(field, Integer.parseInt(body.get(field).getAsString()));
                } catch (NumberFormatException e) {
                    throw new Call.HttpError(400, "bad " + field);
                }
            }
        }
        if (body.has("coordinate") && body.get("coordinate").isJsonObject()) {
            user.add("coordinate", body.getAsJsonObject("coordinate").deepCopy());
        }
        user.addProperty("is_old_user", true);
        return Views.self(call.store(), user, call.token());
    }

    /** The name and avatar a QQ, Weibo or WeChat account brings to a new account; empty ones are left. */
    static Object updateNickName(Call call) {
        JsonObject user = call.user();
        for (String field : new String[]{"name", "avatar_url"}) {
            String value = Store.str(call.body(), field);
            if (value != null && !value.isEmpty()) {
                user.addProperty(field, value);
            }
        }
        return Views.self(call.store(), user, call.token());
    }

    /**
     * The address book's friends: of the body's phone_numbers, those bound to another account, as
     * a list of those users as the caller sees them, each with the number it was found by.
     */
    static Object matchPhoneRelations(Call call) {
        JsonArray users = new JsonArray();
        JsonElement numbers = call.body().get("phone_numbers");
        if (numbers != null && numbers.isJsonArray()) {
            for (JsonElement number : numbers.getAsJsonArray()) {
                JsonObject owner = phoneOwner(call.store(), number.getAsString());
                if (owner != null && !isCaller(call, owner)) {
                    JsonObject user = Views.user(call.store(), owner, call.user());
                    user.addProperty("phone_number", number.getAsString());
                    users.add(user);
                }
            }
        }
        return users;
    }

    private static JsonObject userResponse(int errorCode, JsonObject user) {
        JsonObject response = new JsonObject();
        response.addProperty("error_code", errorCode);
        if (user != null) {
            response.add("user_info", user);
        }
        return response;
    }

    private static JsonObject phoneOwner(Store store, String phone) {
        if (phone == null || phone.isEmpty()) {
            return null;
        }
        for (JsonObject user : store.list("users")) {
            if (phone.equals(Store.str(user, "phone_number")) && Store.bool(user, "phone_bound")) {
                return user;
            }
        }
        return null;
    }

    private static boolean isCaller(Call call, JsonObject user) {
        return call.user() != null && user != null && call.userId().equals(Store.str(user, "user_id"));
    }

    private static String callerDevice(Call call) {
        return call.token() == null ? null : Store.str(call.token(), "device_id");
    }

    /**
     * "Sends" a code: a new random 6-digit code for the number and purpose replaces the last one,
     * and is kept in "verify_codes" (where the tests read it, as a user reads the SMS).
     */
    private static void sendCode(Store store, String phone, String purpose) {
        store.remove("verify_codes", c -> phone.equals(Store.str(c, "phone_number")) && purpose.equals(Store.str(c, "purpose")));
        JsonObject code = new JsonObject();
        code.addProperty("phone_number", phone);
        code.addProperty("purpose", purpose);
        code.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
        code.addProperty("sent_at", Store.now());
        code.addProperty("expire_at", Store.now() + CODE_TTL);
        store.insert("verify_codes", code);
    }

    /** The unexpired code sent to the number for the purpose, if it is the one given; else null. */
    private static JsonObject validCode(Store store, String phone, String purpose, String given) {
        for (JsonObject code : store.list("verify_codes")) {
            if (phone != null && phone.equals(Store.str(code, "phone_number")) && purpose.equals(Store.str(code, "purpose"))
                    && Store.str(code, "code").equals(given) && Store.num(code, "expire_at", 0) >= Store.now()) {
                return code;
            }
        }
        return null;
    }

    static boolean validPassword(String password) {
        return password != null && password.matches("[\\x21-\\x7E]{6,16}");
    }

    /** "salt$hex(SHA-256(salt + password))". */
    static String hashPassword(String password) {
        byte[] salt = new byte[8];
        RANDOM.nextBytes(salt);
        StringBuilder text = new StringBuilder();
        for (byte b : salt) {
            text.append(String.format("%02x", b));
        }
        return text + "$" + sha256(text + password);
    }

    private static boolean passwordMatches(JsonObject user, String password) {
        String stored = Store.str(user, "password");
        int dollar = stored == null ? -1 : stored.indexOf('$');
        return dollar > 0 && password != null
                && MessageDigest.isEqual(stored.substring(dollar + 1).getBytes(StandardCharsets.UTF_8),
                sha256(stored.substring(0, dollar) + password).getBytes(StandardCharsets.UTF_8));
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** qq, weibo or wechat from the path's vender; the body's ts must sign the open id. */
    private static String openIdKind(Call call) {
        if (!call.param("open_id").equals(signedText(Store.str(call.body(), "ts")))) {
            throw new Call.HttpError(403, "bad open id signature");
        }
        String vender = call.param("vender");
        return vender.substring(0, vender.indexOf('_'));
    }

    private static JsonObject openIdBinding(Store store, String kind, String openId) {
        for (JsonObject binding : store.list("open_ids")) {
            if (kind.equals(Store.str(binding, "kind")) && openId.equals(Store.str(binding, "open_id"))) {
                return binding;
            }
        }
        return null;
    }

    /** Keeps the open id for the user, with the vendor's access token and the account's name there. */
    private static void bindOpenId(Store store, JsonObject user, String kind, Call call) {
        JsonObject binding = new JsonObject();
        binding.addProperty("kind", kind);
        binding.addProperty("open_id", call.param("open_id"));
        binding.addProperty("user_id", Store.str(user, "user_id"));
        binding.addProperty("token", Store.str(call.body(), "token"));
        binding.addProperty("bound_at", Store.now());
        store.insert("open_ids", binding);
        user.addProperty(kind + "_bound", true);
        String name = Store.str(call.body(), kind + "_user_name");
        if (name != null) {
            user.addProperty(kind + "_user_name", name);
        }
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
