/*
 * Registers handlers for the old item comments, favourite-group order, provider item lists,
 * specials (subscribe, read, per-user and per-category lists, the tab, update checks), the memo
 * wall and favourite items, each reading and writing Store collections as JSON objects. Most lists
 * are sorted newest first by a timestamp, then paged with Store.slice in pages of three.
 * specialView counts a special's items and those created after the subscription's read_at (or its
 * created_at when unread); the list, category, tab and update-check handlers all use it.
 * sortFavGroups rewrites the pins' created_at so that myGroups returns the favourites in the order
 * that was sent.
 */
package com.belvono.mono.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.belvono.mono.backend.MonoBackend.Auth;

/**
 * Endpoints of the older screens of part B (the old item comment screen, the old "my groups" with
 * its favourites and their order), called through the app's loopj client. "item_comments" {id,
 * item_id, user_id, text, create_time, bang_num} are the comments of the old items; favourite
 * groups are Community's "fav_groups". The old personal feed and friend circle read People's
 * personal_feed and follow_feed. "content_providers" are ContentProvider fields plus the
 * category_key of the provider list they stand in. "legacy_items" hold Item fields (cp.id names
 * their provider). "specials" hold Special fields; "special_items" {special_id, item_id} are a
 * special's contents, "special_cps" {special_id, cp_id} its providers,
 * "special_subscriptions" {special_id, user_id, created_at, read_at} who subscribes to it;
 * "special_categories" {category_id, category_name, category_ename} group specials by their
 * category_id (specials with is_recommended are the tab's tops). "item_reads" {item_id, user_id,
 * read_at} are who read an old item; "item_favs" {item_id, user_id, created_at} the favourites.
 */
final class LegacyB {
    /** Page sizes of the comment list and of a special's contents. */
    static final int COMMENT_PAGE = 3;
    static final int SPECIAL_PAGE = 3;

    private LegacyB() {
    }

    static void register(MonoBackend backend) {
        backend.get("/api/v3/item/{item_id}/comment/{list:normal_list|list}", Auth.OPTIONAL, LegacyB::comments);
        backend.post("/api/v3/item/{item_id}/comment", Auth.USER, LegacyB::comment);
        backend.get("/api/v3/group/my_groups", Auth.USER, LegacyB::myGroups);
        backend.get("/api/v3/cp/{cp_id}/list", Auth.OPTIONAL, LegacyB::providerItems);
        backend.get("/api/v3/special/{special_id}/content", Auth.OPTIONAL, LegacyB::specialContent);
        backend.post("/api/v3/special/{special_id}/{action:subscribe|unsubscribe}", Auth.USER, LegacyB::subscribe);
        backend.post("/api/v3/special/my_subscribes/read/{special_id}", Auth.USER, LegacyB::readSpecial);
        backend.get("/api/v3/special/my_subscribes", Auth.USER, LegacyB::mySpecials);
        backend.get("/api/v3/special/user/{user_id}/subscribes", Auth.OPTIONAL, LegacyB::userSpecials);
        backend.get("/api/v3/special/category/{category_id}/specials", Auth.OPTIONAL, LegacyB::categorySpecials);
        backend.get("/api/v3/special/check_special_update", Auth.USER, LegacyB::checkSpecialUpdate);
        backend.get("/api/v3/special/get_updated_item", Auth.USER, LegacyB::updatedItems);
        backend.get("/api/v3/special/special_tab", Auth.OPTIONAL, LegacyB::specialTab);
        backend.get("/api/v3/item/{item_id}/memo_wall", Auth.OPTIONAL, LegacyB::memoWall);
        backend.get("/api/v3/item/fav/list", Auth.USER, LegacyB::favItems);
        backend.post("/api/v3/group/update_my_fav_group", Auth.USER, LegacyB::sortFavGroups);
    }

    /** The stored special of the path, or 404. */
    private static JsonObject special(Call call) {
        JsonObject special = call.store().find("specials", "id", call.intParam("special_id"));
        if (special == null) {
            throw new Call.HttpError(404, "no such special: " + call.param("special_id"));
        }
        return special;
    }

    private static List<JsonObject> subscriptions(Store store, long specialId) {
        List<JsonObject> subscriptions = store.filter("special_subscriptions", s -> Store.num(s, "special_id", -1) == specialId);
        subscriptions.sort(Comparator.comparingLong((JsonObject s) -> Store.num(s, "created_at", 0)).reversed());
        return subscriptions;
    }

    /**
     * SpecialContent {special (with content_num and subscriber_num), is_subscribed, cp_list,
     * recent_subscribers, item_list, page}: a page of the special's contents, latest first.
     */
    static Object specialContent(Call call) {
        Store store = call.store();
        JsonObject stored = special(call);
        long specialId = Store.num(stored, "id", -1);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject link : store.filter("special_items", i -> Store.num(i, "special_id", -1) == specialId)) {
            JsonObject item = store.find("legacy_items", "id", Store.num(link, "item_id", -1));
            if (item != null) {
                items.add(item);
            }
        }
        items.sort(Comparator.comparingLong((JsonObject i) -> Store.num(i, "create_at", 0)).reversed());
        List<JsonObject> subscriptions = subscriptions(store, specialId);

        JsonObject special = stored.deepCopy();
        special.addProperty("content_num", items.size());
        special.addProperty("subscriber_num", subscriptions.size());
        int pageNo = call.pageNo();
        JsonArray itemList = new JsonArray();
        for (JsonObject item : Store.slice(items, (pageNo - 1) * SPECIAL_PAGE, SPECIAL_PAGE)) {
            itemList.add(item);
        }
        JsonArray cps = new JsonArray();
        for (JsonObject link : store.filter("special_cps", c -> Store.num(c, "special_id", -1) == specialId)) {
            JsonObject cp = store.find("content_providers", "id", Store.num(link, "cp_id", -1));
            if (cp != null) {
                JsonObject view = cp.deepCopy();
                view.remove("category_key");
                cps.add(view);
            }
        }
        JsonArray subscribers = new JsonArray();
        for (JsonObject subscription : subscriptions) {
            subscribers.add(Views.userById(store, Store.str(subscription, "user_id"), call.user()));
        }
        JsonObject answer = new JsonObject();
        answer.add("special", special);
        answer.addProperty("is_subscribed", call.userId() != null && subscriptions.stream()
                .anyMatch(s -> call.userId().equals(Store.str(s, "user_id"))) ? 1 : 0);
        answer.add("cp_list", cps);
        answer.add("recent_subscribers", subscribers);
        answer.add("item_list", itemList);
        answer.addProperty("page", pageNo);
        return answer;
    }

    /** Subscribes the caller to the special, or ends the subscription. r: 0 done, 1 nothing to change. */
    static Object subscribe(Call call) {
        Store store = call.store();
        long specialId = Store.num(special(call), "id", -1);
        String userId = call.userId();
        boolean subscribed = store.count("special_subscriptions",
                s -> Store.num(s, "special_id", -1) == specialId && userId.equals(Store.str(s, "user_id"))) > 0;
        if ("unsubscribe".equals(call.param("action"))) {
            if (!subscribed) {
                return MonoBackend.result(1);
            }
            store.remove("special_subscriptions", s -> Store.num(s, "special_id", -1) == specialId && userId.equals(Store.str(s, "user_id")));
            return MonoBackend.result(0);
        }
        if (subscribed) {
            return MonoBackend.result(1);
        }
        JsonObject subscription = new JsonObject();
        subscription.addProperty("special_id", specialId);
        subscription.addProperty("user_id", userId);
        subscription.addProperty("created_at", Store.now());
        store.insert("special_subscriptions", subscription);
        return MonoBackend.result(0);
    }

    /** The special as lists show it: with content_num and update_content_num (contents since read_at). */
    private static JsonObject specialView(Store store, JsonObject special, JsonObject subscription) {
        long specialId = Store.num(special, "id", -1);
        long readAt = subscription == null ? Long.MAX_VALUE : Store.num(subscription, "read_at", Store.num(subscription, "created_at", 0));
        int contents = 0;
        int updates = 0;
        for (JsonObject link : store.filter("special_items", i -> Store.num(i, "special_id", -1) == specialId)) {
            JsonObject item = store.find("legacy_items", "id", Store.num(link, "item_id", -1));
            if (item != null) {
                contents++;
                if (Store.num(item, "create_at", 0) > readAt) {
                    updates++;
                }
            }
        }
        JsonObject view = special.deepCopy();
        view.addProperty("content_num", contents);
        view.addProperty("update_content_num", updates);
        view.addProperty("subscriber_num", subscriptions(store, specialId).size());
        return view;
    }

    /** SpecialCategory {special_num, special_list, page}: a page of the user's subscriptions, latest first. */
    private static JsonObject subscribedPage(Call call, String userId) {
        Store store = call.store();
        List<JsonObject> subscriptions = store.filter("special_subscriptions", s -> userId.equals(Store.str(s, "user_id")));
        subscriptions.sort(Comparator.comparingLong((JsonObject s) -> Store.num(s, "created_at", 0)).reversed());
        int pageNo = call.pageNo();
        JsonArray list = new JsonArray();
        for (JsonObject subscription : Store.slice(subscriptions, (pageNo - 1) * SPECIAL_PAGE, SPECIAL_PAGE)) {
            JsonObject special = store.find("specials", "id", Store.num(subscription, "special_id", -1));
            if (special != null) {
                list.add(specialView(store, special, subscription));
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("special_num", subscriptions.size());
        answer.add("special_list", list);
        answer.addProperty("page", pageNo);
        return answer;
    }

    static Object mySpecials(Call call) {
        return subscribedPage(call, call.userId());
    }

    static Object userSpecials(Call call) {
        if (call.store().find("users", "user_id", call.param("user_id")) == null) {
            throw new Call.HttpError(404, "no such user: " + call.param("user_id"));
        }
        return subscribedPage(call, call.param("user_id"));
    }

    /** SpecialCategory of the path with a page of its specials, by id; 404 for an unknown category. */
    static Object categorySpecials(Call call) {
        Store store = call.store();
        JsonObject category = store.find("special_categories", "category_id", call.intParam("category_id"));
        if (category == null) {
            throw new Call.HttpError(404, "no such category: " + call.param("category_id"));
        }
        long categoryId = Store.num(category, "category_id", -1);
        List<JsonObject> specials = store.filter("specials", s -> Store.num(s, "category_id", -1) == categoryId);
        specials.sort(Comparator.comparingLong((JsonObject s) -> Store.num(s, "id", 0)));
        int pageNo = call.pageNo();
        JsonArray list = new JsonArray();
        for (JsonObject special : Store.slice(specials, (pageNo - 1) * SPECIAL_PAGE, SPECIAL_PAGE)) {
            list.add(specialView(store, special, null));
        }
        JsonObject answer = category.deepCopy();
        answer.addProperty("special_num", specials.size());
        answer.add("special_list", list);
        answer.addProperty("page", pageNo);
        return answer;
    }

    /**
     * SpecialUpdate {user_subscribe_num, updated_special_num, updated_special_content_num}: how many
     * specials the caller subscribes to, and how many of them (and contents) came since last read.
     */
    static Object checkSpecialUpdate(Call call) {
        Store store = call.store();
        int specials = 0;
        int contents = 0;
        List<JsonObject> subscriptions = store.filter("special_subscriptions", s -> call.userId().equals(Store.str(s, "user_id")));
        for (JsonObject subscription : subscriptions) {
            JsonObject special = store.find("specials", "id", Store.num(subscription, "special_id", -1));
            if (special != null) {
                int updates = (int) Store.num(specialView(store, special, subscription), "update_content_num", 0);
                if (updates > 0) {
                    specials++;
                    contents += updates;
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("user_subscribe_num", subscriptions.size());
        answer.addProperty("updated_special_num", specials);
        answer.addProperty("updated_special_content_num", contents);
        return answer;
    }

    /**
     * SpecialUpdateResponse {updates_list: [{special_id, special_name, update_time, item}], page}:
     * the contents added to the caller's specials since each was last read, latest first.
     */
    static Object updatedItems(Call call) {
        Store store = call.store();
        List<JsonObject> updates = new ArrayList<>();
        for (JsonObject subscription : store.filter("special_subscriptions", s -> call.userId().equals(Store.str(s, "user_id")))) {
            long specialId = Store.num(subscription, "special_id", -1);
            JsonObject special = store.find("specials", "id", specialId);
            long readAt = Store.num(subscription, "read_at", Store.num(subscription, "created_at", 0));
            for (JsonObject link : store.filter("special_items", i -> Store.num(i, "special_id", -1) == specialId)) {
                JsonObject item = store.find("legacy_items", "id", Store.num(link, "item_id", -1));
                if (special != null && item != null && Store.num(item, "create_at", 0) > readAt) {
                    JsonObject update = new JsonObject();
                    update.addProperty("special_id", String.valueOf(specialId));
                    update.addProperty("special_name", Store.str(special, "title"));
                    update.addProperty("update_time", String.valueOf(Store.num(item, "create_at", 0)));
                    update.add("item", item);
                    updates.add(update);
                }
            }
        }
        updates.sort(Comparator.comparingLong((JsonObject u) -> Store.num(u.getAsJsonObject("item"), "create_at", 0)).reversed());
        JsonArray list = new JsonArray();
        updates.forEach(list::add);
        JsonObject answer = new JsonObject();
        answer.add("updates_list", list);
        answer.addProperty("page", 1);
        return answer;
    }

    /** SpecialTabResponse {tops: [recommended specials], category_list: [SpecialCategory with its specials]}. */
    static Object specialTab(Call call) {
        Store store = call.store();
        JsonArray tops = new JsonArray();
        for (JsonObject special : store.filter("specials", s -> s.has("is_recommended") && s.get("is_recommended").getAsBoolean())) {
            tops.add(specialView(store, special, null));
        }
        JsonArray categories = new JsonArray();
        for (JsonObject category : store.list("special_categories")) {
            long categoryId = Store.num(category, "category_id", -1);
            JsonArray specials = new JsonArray();
            for (JsonObject special : store.filter("specials", s -> Store.num(s, "category_id", -1) == categoryId)) {
                specials.add(specialView(store, special, null));
            }
            JsonObject view = category.deepCopy();
            view.addProperty("special_num", specials.size());
            view.add("special_list", specials);
            categories.add(view);
        }
        JsonObject answer = new JsonObject();
        answer.add("tops", tops);
        answer.add("category_list", categories);
        return answer;
    }

    /** {recent_read_users, recent_action_list, read_count}: who read the item (latest first) and its comments. */
    static Object memoWall(Call call) {
        Store store = call.store();
        long itemId = call.intParam("item_id");
        List<JsonObject> reads = store.filter("item_reads", r -> Store.num(r, "item_id", -1) == itemId);
        reads.sort(Comparator.comparingLong((JsonObject r) -> Store.num(r, "read_at", 0)).reversed());
        JsonArray readers = new JsonArray();
        for (JsonObject read : reads) {
            readers.add(Views.userById(store, Store.str(read, "user_id"), call.user()));
        }
        List<JsonObject> comments = store.filter("item_comments", c -> Store.num(c, "item_id", -1) == itemId);
        comments.sort(Comparator.comparingLong((JsonObject c) -> Store.num(c, "create_time", 0)).reversed());
        JsonArray actions = new JsonArray();
        for (JsonObject comment : comments) {
            actions.add(commentView(call, comment));
        }
        JsonObject answer = new JsonObject();
        answer.add("recent_read_users", readers);
        answer.add("recent_action_list", actions);
        answer.addProperty("read_count", reads.size());
        return answer;
    }

    /** ItemsResponse {items, page}: a page of the caller's favourite items, latest favourite first. */
    static Object favItems(Call call) {
        Store store = call.store();
        List<JsonObject> favs = store.filter("item_favs", f -> call.userId().equals(Store.str(f, "user_id")));
        favs.sort(Comparator.comparingLong((JsonObject f) -> Store.num(f, "created_at", 0)).reversed());
        int pageNo = call.pageNo();
        JsonArray items = new JsonArray();
        for (JsonObject fav : Store.slice(favs, (pageNo - 1) * SPECIAL_PAGE, SPECIAL_PAGE)) {
            JsonObject item = store.find("legacy_items", "id", Store.num(fav, "item_id", -1));
            if (item != null) {
                JsonObject view = item.deepCopy();
                view.addProperty("faved", true);
                items.add(view);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        answer.addProperty("page", pageNo);
        return answer;
    }

    /** Marks the caller's subscription read now. r: 0 done, 1 not subscribed. */
    static Object readSpecial(Call call) {
        long specialId = Store.num(special(call), "id", -1);
        for (JsonObject subscription : call.store().filter("special_subscriptions",
                s -> Store.num(s, "special_id", -1) == specialId && call.userId().equals(Store.str(s, "user_id")))) {
            subscription.addProperty("read_at", Store.now());
            return MonoBackend.result(0);
        }
        return MonoBackend.result(1);
    }

    /** ItemsResponse {items, page}: a page of a provider's items, latest first; 404 for an unknown provider. */
    static Object providerItems(Call call) {
        Store store = call.store();
        long cpId = call.intParam("cp_id");
        if (store.find("content_providers", "id", cpId) == null) {
            throw new Call.HttpError(404, "no such provider: " + cpId);
        }
        List<JsonObject> items = store.filter("legacy_items", i -> i.has("cp") && Store.num(i.getAsJsonObject("cp"), "id", -1) == cpId);
        items.sort(Comparator.comparingLong((JsonObject i) -> Store.num(i, "create_at", 0)).reversed());
        int pageNo = call.pageNo();
        JsonArray list = new JsonArray();
        for (JsonObject item : Store.slice(items, (pageNo - 1) * SPECIAL_PAGE, SPECIAL_PAGE)) {
            list.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("items", list);
        answer.addProperty("page", pageNo);
        return answer;
    }

    /** ProvidersResponse {providers: [ContentProvider]}: the providers of a category, by id. */
    static Object providers(Call call) {
        String key = call.param("key");
        List<JsonObject> providers = call.store().filter("content_providers", p -> key.equals(Store.str(p, "category_key")));
        providers.sort(Comparator.comparingLong((JsonObject p) -> Store.num(p, "id", 0)));
        JsonArray list = new JsonArray();
        for (JsonObject provider : providers) {
            JsonObject view = provider.deepCopy();
            view.remove("category_key");
            list.add(view);
        }
        JsonObject answer = new JsonObject();
        answer.add("providers", list);
        return answer;
    }

    /** {comment_count, page, comment_list: [CommentItem]}: an item's comments, latest first. */
    static Object comments(Call call) {
        Store store = call.store();
        long itemId = call.intParam("item_id");
        List<JsonObject> comments = store.filter("item_comments", c -> Store.num(c, "item_id", -1) == itemId);
        comments.sort(Comparator.comparingLong((JsonObject c) -> Store.num(c, "create_time", 0)).reversed());
        int pageNo = call.pageNo();
        JsonArray list = new JsonArray();
        for (JsonObject comment : Store.slice(comments, (pageNo - 1) * COMMENT_PAGE, COMMENT_PAGE)) {
            list.add(commentView(call, comment));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("comment_count", comments.size());
        answer.addProperty("page", pageNo);
        answer.add("comment_list", list);
        return answer;
    }

    /** {text}: stores the caller's comment on the item and returns it; 400 for an empty text. */
    static Object comment(Call call) {
        Store store = call.store();
        String text = call.body() == null ? null : Store.str(call.body(), "text");
        if (text == null || text.trim().isEmpty()) {
            throw new Call.HttpError(400, "text is required");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", store.nextId("item_comments", "id"));
        comment.addProperty("item_id", call.intParam("item_id"));
        comment.addProperty("user_id", call.userId());
        comment.addProperty("text", text);
        comment.addProperty("create_time", Store.now());
        comment.addProperty("bang_num", 0);
        store.insert("item_comments", comment);
        return commentView(call, comment);
    }

    private static JsonObject commentView(Call call, JsonObject comment) {
        JsonObject item = new JsonObject();
        item.addProperty("id", Store.str(comment, "id"));
        item.addProperty("text", Store.str(comment, "text"));
        item.addProperty("create_time", Store.num(comment, "create_time", 0));
        item.addProperty("bang_num", Store.num(comment, "bang_num", 0));
        item.add("user", Views.userById(call.store(), Store.str(comment, "user_id"), call.user()));
        return item;
    }

    /**
     * GroupList {fav_group_list, group_list, mastered_group_list}: the caller's favourite groups in
     * their order (latest pin first), the other joined groups, and the groups the caller masters.
     */
    static Object myGroups(Call call) {
        Store store = call.store();
        String userId = call.userId();
        List<JsonObject> pins = store.filter("fav_groups", f -> userId.equals(Store.str(f, "user_id")));
        pins.sort(Comparator.comparingLong((JsonObject f) -> Store.num(f, "created_at", 0)).reversed());
        JsonArray fav = new JsonArray();
        JsonArray others = new JsonArray();
        JsonArray mastered = new JsonArray();
        for (JsonObject pin : pins) {
            JsonObject group = store.find("groups", "id", Store.num(pin, "group_id", -1));
            if (group != null && Groups.membership(store, Store.num(group, "id", -1), userId) != null) {
                fav.add(Views.group(store, group, call.user()));
            }
        }
        for (JsonObject member : store.filter("group_members", m -> userId.equals(Store.str(m, "user_id")))) {
            JsonObject group = store.find("groups", "id", Store.num(member, "group_id", -1));
            if (group == null) {
                continue;
            }
            long groupId = Store.num(group, "id", -1);
            if ("master".equals(Store.str(member, "role"))) {
                mastered.add(Views.group(store, group, call.user()));
            }
            if (pins.stream().noneMatch(p -> Store.num(p, "group_id", -1) == groupId)) {
                others.add(Views.group(store, group, call.user()));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("fav_group_list", fav);
        answer.add("group_list", others);
        answer.add("mastered_group_list", mastered);
        return answer;
    }

    /**
     * {fav_group_ids: [..]}: puts the caller's favourite groups in this order (the first becomes
     * the latest pin). r: 0 done, 1 no list or an id that is not one of the caller's favourites.
     */
    static Object sortFavGroups(Call call) {
        Store store = call.store();
        String userId = call.userId();
        JsonElement ids = call.body() == null ? null : call.body().get("fav_group_ids");
        if (ids == null || !ids.isJsonArray()) {
            return MonoBackend.result(1);
        }
        List<JsonObject> pins = store.filter("fav_groups", f -> userId.equals(Store.str(f, "user_id")));
        JsonArray order = ids.getAsJsonArray();
        for (JsonElement id : order) {
            if (pins.stream().noneMatch(p -> Store.num(p, "group_id", -1) == id.getAsLong())) {
                return MonoBackend.result(1);
            }
        }
        long now = Store.now();
        for (int i = 0; i < order.size(); i++) {
            long groupId = order.get(i).getAsLong();
            for (JsonObject pin : pins) {
                if (Store.num(pin, "group_id", -1) == groupId) {
                    pin.addProperty("created_at", now - i);
                }
            }
        }
        return MonoBackend.result(0);
    }
}
