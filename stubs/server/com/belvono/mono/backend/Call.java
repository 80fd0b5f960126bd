package com.belvono.mono.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.Headers;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request as a handler sees it: path parameters, query, body, headers and the caller (the
 * user behind the HTTP-AUTHORIZATION token, null when no token was sent).
 */
public final class Call {
    public final MonoBackend backend;
    public final String method;
    public final String path;
    public final Map<String, String> params;
    public final Map<String, String> query;
    final Headers headers;
    final byte[] rawBody;
    JsonObject token;
    JsonObject user;
    private JsonObject body;

    Call(MonoBackend backend, String method, String path, Map<String, String> params, String rawQuery,
         Headers headers, byte[] rawBody) {
        this.backend = backend;
        this.method = method;
        this.path = path;
        this.params = params;
        this.query = parseForm(rawQuery);
        this.headers = headers;
        this.rawBody = rawBody;
    }

    public Store store() {
        return backend.store();
    }

    public String root() {
        return backend.root();
    }

    /** The calling user (a live store object), or null on a call without a token. */
    public JsonObject user() {
        return user;
    }

    public String userId() {
        return Store.str(user, "user_id");
    }

    /** The caller's token record ({access_token, user_id, device_id, expire_at}), or null. */
    public JsonObject token() {
        return token;
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    public String param(String name) {
        return params.get(name);
    }

    /** A numeric path parameter; anything else names nothing here, so 404. */
    public int intParam(String name) {
        try {
            return Integer.parseInt(params.get(name));
        } catch (NumberFormatException e) {
            throw new HttpError(404, "no such " + name + ": " + params.get(name));
        }
    }

    public String query(String name) {
        return query.get(name);
    }

    public Integer intQuery(String name) {
        try {
            String value = query.get(name);
            return value == null || value.isEmpty() ? null : Integer.valueOf(value);
        } catch (NumberFormatException e) {
            throw new HttpError(400, "bad " + name);
        }
    }

    /** The 1-based page the query asks for: 1 without one or below 1. */
    public int pageNo() {
        Integer page = intQuery("page");
        return page == null || page < 1 ? 1 : page;
    }

    /**
     * The body as a JSON object: the app posts Gson JSON; a form body is read into an object of
     * strings. An empty body gives an empty object.
     */
    public JsonObject body() {
        if (body == null) {
            String text = new String(rawBody, StandardCharsets.UTF_8).trim();
            String type = header("Content-Type");
            if (text.isEmpty()) {
                body = new JsonObject();
            } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                body = new JsonObject();
                for (Map.Entry<String, String> field : parseForm(text).entrySet()) {
                    body.addProperty(field.getKey(), field.getValue());
                }
            } else {
                try {
                    JsonElement element = JsonParser.parseString(text);
                    if (!element.isJsonObject()) {
                        throw new HttpError(400, "body is not a JSON object");
                    }
                    body = element.getAsJsonObject();
                } catch (JsonSyntaxException e) {
                    throw new HttpError(400, "malformed JSON body");
                }
            }
        }
        return body;
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return fields;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(decode(key), decode(value));
        }
        return fields;
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    /** An HTTP failure; MonoBackend answers it with {r: status, msg}. */
    public static final class HttpError extends RuntimeException {
        public final int status;

        public HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
