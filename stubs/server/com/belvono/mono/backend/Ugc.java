package com.belvono.mono.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.belvono.mono.backend.MonoBackend.Auth;

/**
 * What users create: meows posted to their own page, a group or a campaign ("meows" of source
 * p|g|c), the preset poster backgrounds ("pre_imgs" {publisher_type 1 personal|2 group|3 campaign,
 * obj_id, kind texture|pic, raw, width, height}), and the upload service of the storage SDK:
 * qiniu_token/ hands out an upload token ("upload_tokens" {id, token, user_id, deadline}, shared
 * with the feedback tokens), the SDK posts the file as a multipart form to "/" with that token,
 * and the file is kept in "uploads" {key, user_id, size, mime, data (base64)} and served at
 * /media/{key}.
 */
final class Ugc {
    /** How long an upload token stays good, in seconds. */
    private static final long TOKEN_LIFETIME = 3600;

    private Ugc() {
    }

    static void register(MonoBackend backend) {
        backend.get("/api/v3/qiniu_token", Auth.USER, Ugc::uploadToken);
        backend.post("/", Auth.NONE, Ugc::upload);
        backend.get("/media/{key*}", Auth.NONE, Ugc::media);
        backend.get("/api/v3/personal_meow_pre_img", Auth.OPTIONAL, Ugc::personalPreImages);
        backend.get("/api/v3/pre_img/publisher/{type:2|3}/obj/{id}", Auth.OPTIONAL, Ugc::preImages);
        backend.post("/api/v3/personal/meow", Auth.ACCOUNT, Ugc::createPersonal);
        backend.post("/api/v3/group/{group_id}/meow/kind/{kind:1|2}", Auth.ACCOUNT, Ugc::createGroup);
        backend.post("/api/v3/campaign/{campaign_id}/meow", Auth.ACCOUNT, Ugc::createCampaign);
    }

    /**
     * QiniuResponse {uptoken, url_prefix}. The SDK reads the token itself before it uploads:
     * "access:sign:urlsafe-base64 of {scope, deadline}".
     */
    static Object uploadToken(Call call) {
        JsonObject response = new JsonObject();
        response.addProperty("uptoken", issueUploadToken(call, "mono-ugc"));
        response.addProperty("url_prefix", call.root() + "/media/");
        return response;
    }

    /** Issues and keeps the caller's upload token for the scope, as the uploads endpoint checks it. */
    static String issueUploadToken(Call call, String scope) {
        long deadline = Store.now() + TOKEN_LIFETIME;
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", scope);
        policy.addProperty("deadline", deadline);
        long id = call.store().nextId("upload_tokens", "id");
        String uptoken = "mono:" + id + ":"
                + Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject record = new JsonObject();
        record.addProperty("id", id);
        record.addProperty("token", uptoken);
        record.addProperty("user_id", call.userId());
        record.addProperty("deadline", deadline);
        call.store().insert("upload_tokens", record);
        return uptoken;
    }

    /**
     * The SDK's form upload: fields token, optional key, file. The file is stored under the key
     * given, else under the hash of its bytes, and answered {hash, key}; a token never handed out
     * or past its deadline is answered 401.
     */
    static Object upload(Call call) {
        Map<String, byte[]> form = multipart(call);
        String token = form.containsKey("token") ? new String(form.get("token"), StandardCharsets.UTF_8) : null;
        JsonObject record = call.store().find("upload_tokens", "token", token);
        if (record == null || Store.num(record, "deadline", 0) < Store.now()) {
            throw new Call.HttpError(401, "invalid upload token");
        }
        byte[] file = form.get("file");
        if (file == null || file.length == 0) {
            throw new Call.HttpError(400, "file is empty");
        }
        String hash = hash(file);
        String key = form.containsKey("key") ? new String(form.get("key"), StandardCharsets.UTF_8) : hash;
        call.store().remove("uploads", u -> key.equals(Store.str(u, "key")));
        JsonObject stored = new JsonObject();
        stored.addProperty("key", key);
        stored.addProperty("user_id", Store.str(record, "user_id"));
        stored.addProperty("size", file.length);
        stored.addProperty("mime", mime(file));
        stored.addProperty("data", Base64.getEncoder().encodeToString(file));
        stored.addProperty("created_at", Store.now());
        call.store().insert("uploads", stored);
        JsonObject response = new JsonObject();
        response.addProperty("hash", hash);
        response.addProperty("key", key);
        return new MonoBackend.Raw(response.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    /** An uploaded file, as it was stored. */
    static Object media(Call call) {
        JsonObject stored = call.store().find("uploads", "key", call.param("key"));
        if (stored == null) {
            throw new Call.HttpError(404, "no such file: " + call.param("key"));
        }
        return new MonoBackend.Raw(Base64.getDecoder().decode(Store.str(stored, "data")), Store.str(stored, "mime"));
    }

    /** {textures: [ImageSubject], pics: [ImageSubject]}: the poster backgrounds offered to a user. */
    static Object personalPreImages(Call call) {
        return preImages(call.store(), 1, 0);
    }

    /** The poster backgrounds a group (2) or a campaign (3) offers. */
    static Object preImages(Call call) {
        int type = Integer.parseInt(call.param("type"));
        int id = call.intParam("id");
        if (call.store().find(type == 2 ? "groups" : "campaigns", "id", id) == null) {
            throw new Call.HttpError(404, "no such " + (type == 2 ? "group" : "campaign") + ": " + id);
        }
        return preImages(call.store(), type, id);
    }

    private static JsonObject preImages(Store store, int type, int id) {
        JsonArray textures = new JsonArray();
        JsonArray pics = new JsonArray();
        for (JsonObject image : store.list("pre_imgs")) {
            if (Store.num(image, "publisher_type", -1) == type && Store.num(image, "obj_id", 0) == id) {
                JsonObject subject = new JsonObject();
                for (String field : new String[]{"raw", "format", "width", "height"}) {
                    if (image.has(field)) {
                        subject.add(field, image.get(field));
                    }
                }
                ("texture".equals(Store.str(image, "kind")) ? textures : pics).add(subject);
            }
        }
        JsonObject response = new JsonObject();
        response.add("textures", textures);
        response.add("pics", pics);
        return response;
    }

    static Object createPersonal(Call call) {
        return create(call, "p", null, null, 1);
    }

    /** A group meow: the group must exist and the caller be one of its members. */
    static Object createGroup(Call call) {
        int groupId = call.intParam("group_id");
        if (call.store().find("groups", "id", groupId) == null) {
            throw new Call.HttpError(404, "no such group: " + groupId);
        }
        String userId = call.userId();
        if (call.store().count("group_members", m -> Store.num(m, "group_id", -1) == groupId
                && userId.equals(Store.str(m, "user_id"))) == 0) {
            throw new Call.HttpError(403, "only members post in a group");
        }
        return create(call, "g", "group_id", groupId, Integer.parseInt(call.param("kind")));
    }

    /** A campaign meow: the campaign must exist and the caller have joined it. */
    static Object createCampaign(Call call) {
        int campaignId = call.intParam("campaign_id");
        if (call.store().find("campaigns", "id", campaignId) == null) {
            throw new Call.HttpError(404, "no such campaign: " + campaignId);
        }
        String userId = call.userId();
        if (call.store().count("campaign_members", m -> Store.num(m, "campaign_id", -1) == campaignId
                && userId.equals(Store.str(m, "user_id"))) == 0) {
            throw new Call.HttpError(403, "only those who joined post in a campaign");
        }
        return create(call, "c", "campaign_id", campaignId, 1);
    }

    /**
     * Stores the meow the CreateMeow body describes, by meow_type: 1 daily card (img_url and its
     * size, word, pinyin, sentence, orator, date), 2 poster (text over bg_url, font_id), 3 pictures
     * with text (title, text, pics), 5 link (text, url, titled by its known page). Answers PostMeowEvent {r: 0, meow}; a body that lacks what
     * its type needs is answered 400.
     */
    private static Object create(Call call, String source, String ownerField, Integer ownerId, int kind) {
        JsonObject body = call.body();
        long type = Store.num(body, "meow_type", -1);
        JsonObject meow = new JsonObject();
        meow.addProperty("id", call.store().nextId("meows", "id"));
        meow.addProperty("source", source);
        if (ownerField != null) {
            meow.addProperty(ownerField, ownerId);
        }
        meow.addProperty("user_id", call.userId());
        meow.addProperty("kind", kind);
        meow.addProperty("meow_type", type);
        JsonArray pics = new JsonArray();
        if (type == 1) {
            require(body, "img_url", "word", "sentence", "orator");
            for (String field : new String[]{"word", "pinyin", "sentence", "orator", "date"}) {
                copy(body, meow, field);
            }
            pics.add(picture(Store.str(body, "img_url"), Store.num(body, "img_width", 0), Store.num(body, "img_height", 0)));
        } else if (type == 2) {
            require(body, "text", "bg_url");
            copy(body, meow, "text");
            copy(body, meow, "font_id");
            pics.add(picture(Store.str(body, "bg_url"), Store.num(body, "bg_width", 0), Store.num(body, "bg_height", 0)));
        } else if (type == 3) {
            copy(body, meow, "title");
            copy(body, meow, "text");
            if (body.has("pics") && body.get("pics").isJsonArray()) {
                for (JsonElement pic : body.getAsJsonArray("pics")) {
                    JsonObject info = pic.getAsJsonObject();
                    pics.add(picture(Store.str(info, "raw"), Store.num(info, "width", 0), Store.num(info, "height", 0)));
                }
            }
            if (Store.str(meow, "title") == null && Store.str(meow, "text") == null && pics.size() == 0) {
                throw new Call.HttpError(400, "nothing to post");
            }
        } else if (type == 5) {
            require(body, "text", "url");
            copy(body, meow, "text");
            copy(body, meow, "url");
            JsonObject page = call.store().find("link_pages", "url", Store.str(body, "url"));
            if (page != null) {
                meow.addProperty("title", Store.str(page, "title"));
            }
        } else {
            throw new Call.HttpError(400, "unknown meow_type: " + type);
        }
        meow.add("pics", pics);
        meow.addProperty("image_count", pics.size());
        if (pics.size() > 0) {
            meow.add("thumb", pics.get(0).deepCopy());
        }
        meow.addProperty("create_time", Store.now());
        call.store().insert("meows", meow);
        JsonObject response = MonoBackend.result(0);
        response.add("meow", Views.meow(call.store(), meow, call.user()));
        response.addProperty("kind", kind);
        return response;
    }

    private static void require(JsonObject body, String... fields) {
        for (String field : fields) {
            String value = Store.str(body, field);
            if (value == null || value.trim().isEmpty()) {
                throw new Call.HttpError(400, field + " is required");
            }
        }
    }

    private static void copy(JsonObject from, JsonObject to, String field) {
        if (from.has(field) && !from.get(field).isJsonNull()) {
            to.add(field, from.get(field).deepCopy());
        }
    }

    private static JsonObject picture(String raw, long width, long height) {
        if (raw == null || raw.isEmpty()) {
            throw new Call.HttpError(400, "a picture without its url");
        }
        JsonObject picture = new JsonObject();
        picture.addProperty("raw", raw);
        picture.addProperty("format", raw.toLowerCase().endsWith(".png") ? "png" : "jpg");
        picture.addProperty("width", width);
        picture.addProperty("height", height);
        return picture;
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> multipart(Call call) {
        String type = call.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            throw new Call.HttpError(400, "not a multipart form");
        }
        String boundary = type.substring(at + "boundary=".length()).replace("\"", "").split(";")[0].trim();
        byte[] body = call.rawBody;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0 || headersStart >= body.length) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                int contentStart = headersEnd + 4;
                int contentEnd = next - 2;
                byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
                System.arraycopy(body, contentStart, content, 0, content.length);
                parts.put(name, content);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String hash(byte[] data) {
        try {
            return Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String mime(byte[] data) {
        if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            return "image/png";
        } else if (data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }
}
