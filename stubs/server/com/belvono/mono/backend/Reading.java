package com.belvono.mono.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.belvono.mono.backend.MonoBackend.Auth;

/**
 * Reading content: the meow web pages the app's web views load ("/{p|g|c}/meow/{id}/"), the link
 * check before an outside page opens ("link_domains": {domain, redirection_type}), curated
 * collections and magazines ("collections": Collection fields plus meow_ids), magazine orders
 * ("orders": {bill_id, magazine_id, user_id, prepay_id, amount, status unpaid|paid}) and album
 * photos ("albums": {album_id, user_id, pic_url}).
 */
final class Reading {
    static final int COLLECTION_PAGE_SIZE = 10;
    static final int OBJECT_TYPE_COLLECTION = 28;
    /** redirection_type of a link whose domain the store does not name: open it in the app. */
    static final int OPEN_IN_APP = 1;

    private Reading() {
    }

    static void register(MonoBackend backend) {
        backend.get("/{source:p|g|c}/meow/{meow_id}", Auth.NONE, Reading::meowPage);
        backend.get("/{source:p|g|c}/meow/{meow_id}/get_video", Auth.NONE, Reading::videoPage);
        backend.post("/api/v3/url_domain_check", Auth.OPTIONAL, Reading::checkUrl);
        backend.get("/api/v3/collection/{collection_id}", Auth.OPTIONAL, Reading::collection);
        backend.post("/api/v4/wechat_pay/magazine/{mid}/create_order", Auth.ACCOUNT, Reading::createOrder);
        backend.post("/api/v4/wechat_pay/magazine/{mid}/inquire_order", Auth.ACCOUNT, Reading::queryOrder);
        backend.delete("/api/v3/people/delete_feed_album/{album_id}", Auth.ACCOUNT, Reading::deleteAlbum);
    }

    /** The meow's web page, built from the stored meow; 404 for one the store does not hold or that was deleted. */
    static Object meowPage(Call call) {
        JsonObject meow = Comments.meowOf(call.store(), Views.meowObjectType(call.param("source")), call.intParam("meow_id"));
        if (meow == null || !call.param("source").equals(Store.str(meow, "source")) || "D".equals(Store.str(meow, "meow_status"))) {
            throw new Call.HttpError(404, "no such meow");
        }
        JsonObject view = Views.meow(call.store(), meow, null);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>");
        html.append(escape(Store.str(view, "title"))).append("</title></head><body>");
        html.append("<h1>").append(escape(Store.str(view, "title"))).append("</h1>");
        JsonObject author = view.getAsJsonObject("user");
        if (author != null) {
            html.append("<p class=\"author\">").append(escape(Store.str(author, "name"))).append("</p>");
        }
        for (String field : new String[]{"text", "link_text"}) {
            String text = Store.str(view, field);
            if (text != null) {
                for (String paragraph : text.split("\n")) {
                    html.append("<p>").append(escape(paragraph)).append("</p>");
                }
            }
        }
        for (String field : new String[]{"pics", "link_pics"}) {
            JsonElement pics = view.get(field);
            if (pics != null && pics.isJsonArray()) {
                for (JsonElement pic : pics.getAsJsonArray()) {
                    html.append("<img src=\"").append(escape(Store.str(pic.getAsJsonObject(), "raw"))).append("\">");
                }
            }
        }
        JsonObject video = view.getAsJsonObject("link_video");
        if (video != null) {
            html.append("<video controls src=\"").append(escape(Store.str(video, "video_url"))).append("\"></video>");
        }
        html.append("<p class=\"counts\">").append(Store.num(view, "comment_count", 0)).append(" 评论 · ")
                .append(Store.num(view, "bang_count", 0)).append(" 赞</p></body></html>");
        return new MonoBackend.Raw(html.toString().getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    /**
     * The page the player loads to learn where a video meow's file is: once the app has put its
     * bridge into the page, the page hands the address over through the bridge's playVideo.
     */
    static Object videoPage(Call call) {
        JsonObject meow = Comments.meowOf(call.store(), Views.meowObjectType(call.param("source")), call.intParam("meow_id"));
        JsonObject video = meow == null ? null : meow.getAsJsonObject("link_video");
        if (video == null || !call.param("source").equals(Store.str(meow, "source")) || "D".equals(Store.str(meow, "meow_status"))) {
            throw new Call.HttpError(404, "no such video");
        }
        JsonObject data = new JsonObject();
        data.addProperty("video_url", Store.str(video, "video_url"));
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><script>"
                + "(function send() {"
                + " if (window.WebViewJavascriptBridge) { WebViewJavascriptBridge.callHandler('playVideo', "
                + data.toString().replace("</", "<\\/") + "); }"
                + " else { setTimeout(send, 100); } })();"
                + "</script></body></html>";
        return new MonoBackend.Raw(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    /** CheckUrl {origin_url}: DomainType of the link's host, by the longest stored domain it ends with. */
    static Object checkUrl(Call call) {
        String url = Store.str(call.body(), "origin_url");
        String host;
        try {
            host = url == null ? null : new URI(url.trim()).getHost();
        } catch (Exception e) {
            host = null;
        }
        if (host == null) {
            throw new Call.HttpError(400, "not a link: " + url);
        }
        host = host.toLowerCase(Locale.ROOT);
        JsonObject found = null;
        for (JsonObject domain : call.store().list("link_domains")) {
            String name = Store.str(domain, "domain");
            if (name != null && (host.equals(name) || host.endsWith("." + name))
                    && (found == null || name.length() > Store.str(found, "domain").length())) {
                found = domain;
            }
        }
        JsonObject type = new JsonObject();
        type.addProperty("domain_string", host);
        type.addProperty("domain_type", found == null ? 0 : 1);
        type.addProperty("redirection_type", found == null ? OPEN_IN_APP : (int) Store.num(found, "redirection_type", OPEN_IN_APP));
        return type;
    }

    /**
     * Collection with a page of its entities from the numeric cursor start; a magazine is paid
     * for the caller once one of their orders for it is paid.
     */
    static Object collection(Call call) {
        Store store = call.store();
        JsonObject collection = store.find("collections", "id", call.intParam("collection_id"));
        if (collection == null) {
            throw new Call.HttpError(404, "no such collection: " + call.param("collection_id"));
        }
        int start = call.intQuery("start") == null ? 0 : Math.max(0, call.intQuery("start"));
        List<JsonObject> meows = new ArrayList<>();
        JsonElement ids = collection.get("meow_ids");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                JsonObject meow = store.find("meows", "id", id.getAsString());
                if (meow != null && !"D".equals(Store.str(meow, "meow_status"))) {
                    meows.add(meow);
                }
            }
        }
        JsonObject view = collection.deepCopy();
        view.remove("meow_ids");
        long collectionId = Store.num(collection, "id", -1);
        view.addProperty("content_num", meows.size());
        view.addProperty("fav_num", store.count("favs", f -> Store.num(f, "object_type", -1) == OBJECT_TYPE_COLLECTION
                && Store.num(f, "object_id", -1) == collectionId));
        view.addProperty("paid", Store.bool(collection, "is_magazine") && paid(store, collectionId, call.userId()));
        JsonArray entities = new JsonArray();
        for (JsonObject meow : Store.slice(meows, start, COLLECTION_PAGE_SIZE)) {
            JsonObject entity = new JsonObject();
            entity.add("meow", Views.meow(store, meow, call.user()));
            entities.add(entity);
        }
        view.add("entity_list", entities);
        view.addProperty("start", Math.min(meows.size(), start + COLLECTION_PAGE_SIZE));
        view.addProperty("is_last_page", start + COLLECTION_PAGE_SIZE >= meows.size());
        return view;
    }

    /**
     * OrderResponse: a new unpaid order for the magazine and the signed request the payment app
     * is handed; r 1 with a message when the caller has already bought it.
     */
    static Object createOrder(Call call) {
        Store store = call.store();
        JsonObject magazine = magazine(store, call.intParam("mid"));
        long magazineId = Store.num(magazine, "id", -1);
        JsonObject response = new JsonObject();
        if (paid(store, magazineId, call.userId())) {
            response.addProperty("r", 1);
            response.addProperty("msg", "已购买");
            return response;
        }
        long billId = store.nextId("orders", "bill_id");
        // The prepay id is made up here from a random number and the bill id, with no request to
        // the payment service; WeChat Pay issues the prepay_id itself from its own order call, and
        // the app must hand that issued id back to it.
        String prepayId = "wx" + Long.toHexString(Double.doubleToLongBits(Math.random())) + billId;
        JsonObject order = new JsonObject();
        order.addProperty("bill_id", billId);
        order.addProperty("magazine_id", magazineId);
        order.addProperty("user_id", call.userId());
        order.addProperty("prepay_id", prepayId);
        JsonObject props = magazine.getAsJsonObject("magazine_props");
        order.addProperty("amount", props == null ? 0 : props.get("price_amount").getAsDouble());
        order.addProperty("status", "unpaid");
        order.addProperty("create_time", Store.now());
        store.insert("orders", order);

        JsonObject clientOrder = new JsonObject();
        // partnerid is a fixed text in this stub, whereas WeChat Pay expects the merchant number
        // it assigned to the seller.
        clientOrder.addProperty("partnerid", "mono-magazine");
        clientOrder.addProperty("prepayid", prepayId);
        clientOrder.addProperty("packageValue", "Sign=WXPay");
        clientOrder.addProperty("noncestr", Long.toHexString(Double.doubleToLongBits(Math.random())));
        clientOrder.addProperty("timestamp", String.valueOf(Store.now()));
        clientOrder.addProperty("sign", sign(clientOrder));
        response.addProperty("r", 0);
        response.addProperty("bill_id", billId);
        response.add("client_order", clientOrder);
        return response;
    }

    /**
     * OrderPayResponse for QueryOrder {bill_id}: r 0 once the order is paid, else r 1. Only the
     * payment service marks an order paid, and it can't be reached here, so orders stay unpaid.
     */
    static Object queryOrder(Call call) {
        Store store = call.store();
        long magazineId = Store.num(magazine(store, call.intParam("mid")), "id", -1);
        long billId = Store.num(call.body(), "bill_id", -1);
        String userId = call.userId();
        List<JsonObject> orders = store.filter("orders", o -> Store.num(o, "bill_id", -2) == billId
                && Store.num(o, "magazine_id", -2) == magazineId && userId.equals(Store.str(o, "user_id")));
        if (orders.isEmpty()) {
            throw new Call.HttpError(404, "no such order: " + billId);
        }
        boolean paid = "paid".equals(Store.str(orders.get(0), "status"));
        JsonObject response = new JsonObject();
        response.addProperty("r", paid ? 0 : 1);
        response.addProperty("msg", paid ? "已支付" : "未支付");
        return response;
    }

    /** Deletes one of the caller's album photos. */
    static Object deleteAlbum(Call call) {
        Store store = call.store();
        JsonObject album = store.find("albums", "album_id", call.param("album_id"));
        if (album == null) {
            throw new Call.HttpError(404, "no such photo");
        }
        if (!call.userId().equals(Store.str(album, "user_id"))) {
            throw new Call.HttpError(403, "not your photo");
        }
        String albumId = Store.str(album, "album_id");
        store.remove("albums", a -> albumId.equals(Store.str(a, "album_id")));
        return MonoBackend.result(0);
    }

    private static JsonObject magazine(Store store, int magazineId) {
        JsonObject magazine = store.find("collections", "id", magazineId);
        if (magazine == null || !Store.bool(magazine, "is_magazine")) {
            throw new Call.HttpError(404, "no such magazine: " + magazineId);
        }
        return magazine;
    }

    private static boolean paid(Store store, long magazineId, String userId) {
        return userId != null && store.count("orders", o -> Store.num(o, "magazine_id", -2) == magazineId
                && userId.equals(Store.str(o, "user_id")) && "paid".equals(Store.str(o, "status"))) > 0;
    }

    /** The request's signature: MD5 over its fields in key order, as the payment service signs. */
    private static String sign(JsonObject request) {
        StringBuilder text = new StringBuilder();
        // WeChat Pay's MD5 signature appends "key=" and the merchant's API key to the sorted pairs
        // before hashing. Here the string ends with a bare '&' and no key is added, so this
        // signature would not match one the service computes for the same fields.
        request.keySet().stream().sorted().forEach(key -> text.append(key).append('=').append(Store.str(request, key)).append('&'));
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
