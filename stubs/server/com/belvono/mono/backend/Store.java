package com.belvono.mono.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend's memory: named collections of JSON objects ("users", "tokens", "groups", "meows",
 * "notices", "stats", ...). A collection is created on first use. Callers lock on the store
 * while they read and write (MonoBackend does so around every handler).
 */
public final class Store {
    private static final Pattern NOW = Pattern.compile("\\{now([+-]\\d+)?\\}");

    private final Map<String, List<JsonObject>> mCollections = new LinkedHashMap<>();

    /**
     * Fills the store from a seed document: every top-level array becomes a collection of its
     * objects, a top-level object becomes a collection holding that one object. String values
     * "{now}", "{now+N}" and "{now-N}" become epoch seconds (N in seconds), and "{root}" inside a
     * string becomes the given root.
     */
    synchronized void load(JsonObject seed, String root) {
        for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
            List<JsonObject> list = list(entry.getKey());
            JsonElement value = resolve(entry.getValue(), root);
            if (value.isJsonArray()) {
                for (JsonElement element : value.getAsJsonArray()) {
                    if (element.isJsonObject()) {
                        list.add(element.getAsJsonObject());
                    }
                }
            } else if (value.isJsonObject()) {
                list.add(value.getAsJsonObject());
            }
        }
    }

    private static JsonElement resolve(JsonElement element, String root) {
        if (element.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                out.add(entry.getKey(), resolve(entry.getValue(), root));
            }
            return out;
        }
        if (element.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                out.add(resolve(item, root));
            }
            return out;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            String text = element.getAsString();
            Matcher matcher = NOW.matcher(text);
            if (matcher.matches()) {
                long offset = matcher.group(1) == null ? 0 : Long.parseLong(matcher.group(1).replace("+", ""));
                return new JsonPrimitive(now() + offset);
            }
            return new JsonPrimitive(text.replace("{root}", root));
        }
        return element;
    }

    /** The live list of a collection, created empty if absent. */
    public synchronized List<JsonObject> list(String collection) {
        List<JsonObject> list = mCollections.get(collection);
        if (list == null) {
            list = new ArrayList<>();
            mCollections.put(collection, list);
        }
        return list;
    }

    /** Copies of every object in a collection, safe to read on any thread. */
    public synchronized List<JsonObject> copyOf(String collection) {
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject object : list(collection)) {
            copies.add(object.deepCopy());
        }
        return copies;
    }

    public synchronized List<JsonObject> filter(String collection, Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject object : list(collection)) {
            if (test.test(object)) {
                found.add(object);
            }
        }
        return found;
    }

    public synchronized int count(String collection, Predicate<JsonObject> test) {
        return filter(collection, test).size();
    }

    /** The first object whose field equals the value (compared as text), or null. */
    public synchronized JsonObject find(String collection, String field, Object value) {
        if (value == null) {
            return null;
        }
        String wanted = String.valueOf(value);
        for (JsonObject object : list(collection)) {
            if (wanted.equals(str(object, field))) {
                return object;
            }
        }
        return null;
    }

    /** The single object of a one-object collection (app_default, config), or null. */
    public synchronized JsonObject first(String collection) {
        List<JsonObject> list = list(collection);
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized JsonObject insert(String collection, JsonObject object) {
        list(collection).add(object);
        return object;
    }

    public synchronized int remove(String collection, Predicate<JsonObject> test) {
        List<JsonObject> list = list(collection);
        int before = list.size();
        list.removeIf(test);
        return before - list.size();
    }

    /** One more than the largest numeric value of the field in the collection, at least 1. */
    public synchronized long nextId(String collection, String field) {
        long max = 0;
        for (JsonObject object : list(collection)) {
            try {
                max = Math.max(max, Long.parseLong(str(object, field)));
            } catch (NumberFormatException ignored) {
            }
        }
        return max + 1;
    }

    /** The items from offset, at most count of them; used by the paged lists. */
    public static <T> List<T> slice(List<T> items, int offset, int count) {
        int from = Math.max(0, Math.min(offset, items.size()));
        return new ArrayList<>(items.subList(from, Math.min(items.size(), from + count)));
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The field as text, or null when absent or JSON null. */
    public static String str(JsonObject object, String field) {
        JsonElement element = object == null ? null : object.get(field);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    public static long num(JsonObject object, String field, long fallback) {
        try {
            String text = str(object, field);
            return text == null ? fallback : new java.math.BigDecimal(text).longValue();
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static boolean bool(JsonObject object, String field) {
        String text = str(object, field);
        return "true".equals(text) || "1".equals(text);
    }
}
