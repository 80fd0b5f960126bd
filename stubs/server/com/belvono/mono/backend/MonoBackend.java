package com.belvono.mono.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend, which can't be had here: a small working HTTP server on
 * 127.0.0.1 that answers the app's API (/api/v3/..., /api/v4/...) from an in-memory store seeded
 * from stubs/server/backend/seed.json, and serves the files under stubs/server/backend/static/.
 * It stores what the app posts, builds every answer from the store and the request, hands out
 * and checks tokens, and fails the way the app expects (HTTP 401 for a token it never issued).
 *
 * <pre>
 * MonoBackend backend = MonoBackend.start();               // free port
 * System.setProperty("mono.api.root", backend.root());    // read by ApiClient
 * ...
 * backend.all("stats");                                   // what the app posted
 * backend.stop();
 * </pre>
 *
 * Endpoints live in small classes by resource (Accounts, AppConfig, Notices, Feeds, Groups,
 * Meows); each registers its routes in {@link #routes()}. A route is a method and a path pattern
 * whose segments are literals, "{name}", "{name:a|b}" (one of the listed values) or a final
 * "{name*}" (the rest of the path); a trailing slash is optional. The first matching route wins.
 */
public final class MonoBackend {
    public static final String DATA_DIR_PROPERTY = "mono.backend.data";
    private static final String DATA_DIR = "stubs/server/backend";

    /** Who may call a route. */
    public enum Auth {
        /** No token is looked at (device registration, static files). */
        NONE,
        /** A token may be left out; one that is sent must be one the server handed out. */
        OPTIONAL,
        /** A valid token is required (anonymous users included). */
        USER,
        /** A valid token of a registered (non-anonymous) user is required. */
        ACCOUNT
    }

    public interface Handler {
        /** Returns what to send: a JSON element or any object Gson can write, or a {@link Raw}. */
        Object handle(Call call);
    }

    /** A non-JSON answer (static files). */
    public static final class Raw {
        final byte[] bytes;
        final String contentType;

        public Raw(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Auth auth;
        final Handler handler;

        Route(String method, String pattern, Auth auth, Handler handler) {
            this.method = method;
            this.parts = split(pattern);
            this.auth = auth;
            this.handler = handler;
        }

        Map<String, String> match(String[] segments) {
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                String part = parts[i];
                boolean isParam = part.startsWith("{") && part.endsWith("}");
                if (isParam && part.endsWith("*}")) {
                    if (i >= segments.length) {
                        return null;
                    }
                    params.put(part.substring(1, part.length() - 2),
                            String.join("/", java.util.Arrays.copyOfRange(segments, i, segments.length)));
                    return params;
                }
                if (i >= segments.length) {
                    return null;
                }
                if (!isParam) {
                    if (!part.equals(segments[i])) {
                        return null;
                    }
                    continue;
                }
                String name = part.substring(1, part.length() - 1);
                int colon = name.indexOf(':');
                if (colon >= 0) {
                    List<String> allowed = java.util.Arrays.asList(name.substring(colon + 1).split("\\|"));
                    if (!allowed.contains(segments[i])) {
                        return null;
                    }
                    name = name.substring(0, colon);
                }
                params.put(name, segments[i]);
            }
            return parts.length == segments.length ? params : null;
        }
    }

    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<Route> mRoutes = new ArrayList<>();
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<>());
    private final Store mStore = new Store();
    private final Path mDataDir;
    private HttpServer mServer;
    private ExecutorService mExecutor;
    private String mRoot;

    private MonoBackend(Path dataDir) {
        mDataDir = dataDir;
        routes();
    }

    /** Registers every endpoint; a new area adds its class here. */
    private void routes() {
        get("/static/{file*}", Auth.NONE, this::staticFile);
        Accounts.register(this);
        AppConfig.register(this);
        Notices.register(this);
        Feeds.register(this);
        Tea.register(this);
        Groups.register(this);
        Campaigns.register(this);
        Meows.register(this);
        Comments.register(this);
        Actions.register(this);
        Reading.register(this);
        Community.register(this);
        People.register(this);
        Explore.register(this);
        Search.register(this);
        Legacy.register(this);
        LegacyB.register(this);
        Ugc.register(this);
        Feedback.register(this);
        OldScreens.register(this);
        LegacyTab.register(this);
        LegacyHome.register(this);
        LegacyPast.register(this);
        LegacyScreens.register(this);
    }

    public void get(String pattern, Auth auth, Handler handler) {
        mRoutes.add(new Route("GET", pattern, auth, handler));
    }

    public void post(String pattern, Auth auth, Handler handler) {
        mRoutes.add(new Route("POST", pattern, auth, handler));
    }

    public void delete(String pattern, Auth auth, Handler handler) {
        mRoutes.add(new Route("DELETE", pattern, auth, handler));
    }

    /** Starts on a free port of 127.0.0.1, seeded from the data file. */
    public static MonoBackend start() {
        return start(0);
    }

    /** Starts on the given port of 127.0.0.1 (0 = a free one), seeded from the data file. */
    public static MonoBackend start(int port) {
        MonoBackend backend = new MonoBackend(dataDir());
        try {
            backend.listen(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the backend on port " + port, e);
        }
        return backend;
    }

    private void listen(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mRoot = "http://127.0.0.1:" + mServer.getAddress().getPort();
        byte[] seed = read("seed.json");
        if (seed == null) {
            throw new IOException("seed.json not found (looked in " + mDataDir + " and on the class path)");
        }
        mStore.load(JsonParser.parseString(new String(seed, StandardCharsets.UTF_8)).getAsJsonObject(), mRoot);
        // Each area's data stands in a seed-<area>.json of its own beside seed.json.
        if (mDataDir != null) {
            try (java.util.stream.Stream<Path> files = Files.list(mDataDir)) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.getFileName().toString().matches("seed-.+\\.json")).sorted()::iterator) {
                    mStore.load(JsonParser.parseString(Files.readString(file)).getAsJsonObject(), mRoot);
                }
            }
        }
        mExecutor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "mono-backend");
            thread.setDaemon(true);
            return thread;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::exchange);
        mServer.start();
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mExecutor.shutdownNow();
            mServer = null;
        }
    }

    /** "http://127.0.0.1:port", the value for the mono.api.root setting. */
    public String root() {
        return mRoot;
    }

    public Store store() {
        return mStore;
    }

    /** Copies of what a collection holds now, e.g. all("stats"). */
    public List<JsonObject> all(String collection) {
        return mStore.copyOf(collection);
    }

    /** "METHOD /path?query" of every request served so far, in order. */
    public List<String> requests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    private void exchange(HttpExchange exchange) throws IOException {
        int status = 200;
        Object result;
        try {
            String method = exchange.getRequestMethod();
            String rawPath = exchange.getRequestURI().getRawPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            mRequests.add(method + " " + rawPath + (rawQuery == null ? "" : "?" + rawQuery));
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            String[] segments = split(rawPath);
            for (int i = 0; i < segments.length; i++) {
                segments[i] = Call.decode(segments[i].replace("+", "%2B"));
            }
            Route route = null;
            Map<String, String> params = null;
            boolean pathKnown = false;
            for (Route candidate : mRoutes) {
                Map<String, String> matched = candidate.match(segments);
                if (matched != null) {
                    pathKnown = true;
                    if (candidate.method.equals(method)) {
                        route = candidate;
                        params = matched;
                        break;
                    }
                }
            }
            if (route == null) {
                throw new Call.HttpError(pathKnown ? 405 : 404, (pathKnown ? "method not allowed: " : "no such endpoint: ") + method + " " + rawPath);
            }
            Call call = new Call(this, method, rawPath, params, rawQuery, exchange.getRequestHeaders(), body);
            synchronized (mStore) {
                authorize(call, route.auth);
                result = route.handler.handle(call);
            }
        } catch (Call.HttpError e) {
            status = e.status;
            result = error(e.status, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            result = error(500, String.valueOf(e));
        }
        byte[] bytes;
        String contentType;
        if (result instanceof Raw) {
            bytes = ((Raw) result).bytes;
            contentType = ((Raw) result).contentType;
        } else {
            JsonElement json = result instanceof JsonElement ? (JsonElement) result : mGson.toJsonTree(result);
            bytes = mGson.toJson(json).getBytes(StandardCharsets.UTF_8);
            contentType = "application/json; charset=utf-8";
            if ("GET".equals(exchange.getRequestMethod()) && status == 200) {
                // Lets the app's response cache keep the answer for offline reading while
                // every online read still comes here.
                exchange.getResponseHeaders().set("Cache-Control", "public, max-age=0");
            }
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Resolves HTTP-AUTHORIZATION to the token record and its user. A token the server never
     * handed out, or one past its expire_at, is answered with 401, which the app's
     * ErrorHandlerProxy turns into re-registration or the login screen.
     */
    private void authorize(Call call, Auth auth) {
        if (auth == Auth.NONE) {
            return;
        }
        String token = call.header("HTTP-AUTHORIZATION");
        if (token != null && !token.isEmpty()) {
            JsonObject record = mStore.find("tokens", "access_token", token);
            if (record == null || Store.num(record, "expire_at", 0) < Store.now()) {
                throw new Call.HttpError(401, "invalid or expired token");
            }
            call.token = record;
            call.user = mStore.find("users", "user_id", Store.str(record, "user_id"));
            if (call.user == null) {
                throw new Call.HttpError(401, "token of an unknown user");
            }
        }
        if (auth == Auth.OPTIONAL) {
            return;
        }
        if (call.user == null) {
            throw new Call.HttpError(401, "login required");
        }
        if (auth == Auth.ACCOUNT && Store.bool(call.user, "is_anonymous")) {
            throw new Call.HttpError(401, "a registered account is required");
        }
    }

    static JsonObject error(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("r", status);
        error.addProperty("msg", message);
        return error;
    }

    /** {r: code}, the app's ResultCode. */
    public static JsonObject result(int code) {
        JsonObject result = new JsonObject();
        result.addProperty("r", code);
        return result;
    }

    private Object staticFile(Call call) {
        String file = call.param("file");
        byte[] bytes = file.contains("..") ? null : read("static/" + file);
        if (bytes == null) {
            throw new Call.HttpError(404, "no such file: " + file);
        }
        return new Raw(bytes, contentType(file));
    }

    private static String contentType(String file) {
        String name = file.toLowerCase();
        if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (name.endsWith(".gif")) {
            return "image/gif";
        } else if (name.endsWith(".webp")) {
            return "image/webp";
        } else if (name.endsWith(".mp4")) {
            return "video/mp4";
        } else if (name.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (name.endsWith(".js")) {
            return "application/javascript; charset=utf-8";
        } else if (name.endsWith(".html")) {
            return "text/html; charset=utf-8";
        } else if (name.endsWith(".json")) {
            return "application/json; charset=utf-8";
        }
        return "application/octet-stream";
    }

    /** A data file from the data folder, else from the class path under backend/; null if none. */
    byte[] read(String relative) {
        try {
            if (mDataDir != null) {
                Path file = mDataDir.resolve(relative);
                if (Files.isRegularFile(file)) {
                    return Files.readAllBytes(file);
                }
            }
            try (InputStream in = MonoBackend.class.getClassLoader().getResourceAsStream("backend/" + relative)) {
                return in == null ? null : in.readAllBytes();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** The mono.backend.data folder, else stubs/server/backend under the working directory or a parent. */
    private static Path dataDir() {
        String configured = System.getProperty(DATA_DIR_PROPERTY);
        if (configured != null) {
            return Paths.get(configured);
        }
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            if (Files.isRegularFile(dir.resolve(DATA_DIR).resolve("seed.json"))) {
                return dir.resolve(DATA_DIR);
            }
        }
        return null;
    }

    private static String[] split(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments.toArray(new String[0]);
    }

    /** Runs the backend alone: java ... MonoBackend [port] (default 9480). */
    public static void main(String[] args) throws InterruptedException {
        MonoBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 9480);
        System.out.println("MONO backend at " + backend.root() + " (data: " + backend.mDataDir + ")");
        Thread.currentThread().join();
    }
}
