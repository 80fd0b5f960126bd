package com.belvono.mono.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.belvono.mono.backend.MonoBackend.Auth;

/**
 * People and what is theirs: profiles, follows, follower and member lists, the timelines of
 * moments, album photos, favourites, followed topic groups and bought magazines.
 * <p>
 * "follows" {user_id, target_id, created_at} (user_id follows target_id); "moments" {moment_id,
 * uk, action, user_id, object_type, object_id, created_at, status A|D}, where object_type names
 * what the moment is about (2/3/4 meow, 10 comment, 22 user, 5 group); "albums" {album_id,
 * user_id, pic_url, create_time}; "favs" {object_type, object_id, user_id, create_time};
 * "orders" {magazine_id, user_id, status paid}; "people_rules" {follow_limit}. A user's
 * feed_read_at (epoch seconds) marks how far they have read the following feed; a group
 * member's read_at how far they have read the group.
 * <p>
 * Lists page by a text cursor: the offset of the next page. The last page still carries a
 * cursor (past the end), so the next request gets an empty page, which is how the app stops.
 */
final class People {
    /** Items per page of the lists here. */
    static final int PAGE = 5;
    /** The magazine tab's name of the category that holds every magazine. */
    static final String ALL_MAGAZINES = "全部杂志";
    /**
     * Photos per page of an album: the album grid asks for more only when scrolled to its end, so
     * a page fills a phone screen (three to a row).
     */
    static final int ALBUM_PAGE = 24;
    /** Pictures of the album strip in a profile. */
    static final int ALBUM_STRIP = 6;
    static final int OBJECT_TYPE_USER = 22;
    static final int OBJECT_TYPE_GROUP = 5;
    static final int OBJECT_TYPE_COMMENT = 10;
    static final int OBJECT_TYPE_MOMENT = 42;
    static final int OBJECT_TYPE_COLLECTION = 28;
    static final int ACTION_FOLLOW = 7;
    static final int NOTICE_FOLLOW = 12;
    static final int TOPIC_KIND = 1;
    private static final int DEFAULT_FOLLOW_LIMIT = 1000;

    private People() {
    }

    static void register(MonoBackend backend) {
        backend.get("/api/v3/people/social_account/{user_id}", Auth.OPTIONAL, People::profile);
        backend.post("/api/v3/people/{action:follow|unfollow}", Auth.ACCOUNT, People::follow);
        backend.get("/api/v3/people/{user_id}/{kind:followers|followings}", Auth.OPTIONAL, People::follows);
        backend.get("/api/v3/group/{group_id}/members", Auth.OPTIONAL, People::groupMembers);
        backend.get("/api/v3/campaign/{campaign_id}/members", Auth.OPTIONAL, People::campaignMembers);
        backend.get("/api/v3/people/new_feed_album/{user_id}", Auth.OPTIONAL, People::album);
        backend.get("/api/v3/personal_feed/{user_id}", Auth.OPTIONAL, People::personalFeed);
        backend.get("/api/v3/follow_feed", Auth.USER, People::followFeed);
        backend.delete("/api/v3/moment/{uk}", Auth.ACCOUNT, People::deleteMoment);
        backend.get("/api/v3/new_favlist", Auth.USER, People::favorites);
        backend.get("/api/v3/follow_group_glance", Auth.USER, People::topicGroups);
        backend.get("/api/v4/magazine/mine", Auth.USER, People::mineMagazines);
        backend.get("/api/v4/magazine/{type}/explore", Auth.OPTIONAL, People::exploreMagazines);
    }

    /**
     * UserProfile: the user as the caller sees them, with counts, the first album photos, the
     * groups they are master of and (for the owner) the phone number; 404 for an unknown user.
     */
    static Object profile(Call call) {
        Store store = call.store();
        JsonObject user = store.find("users", "user_id", call.param("user_id"));
        if (user == null) {
            throw new Call.HttpError(404, "no such user: " + call.param("user_id"));
        }
        String userId = Store.str(user, "user_id");
        JsonObject info = Views.user(store, user, call.user());
        JsonObject profile = new JsonObject();
        profile.add("user_info", info);
        profile.addProperty("follower_num", Store.num(info, "follower_num", 0));
        profile.addProperty("following_num", Store.num(info, "following_num", 0));
        profile.addProperty("is_followed", Store.num(info, "is_followed", 0));
        if (info.has("phone_number")) {
            profile.addProperty("phone_number", Store.str(info, "phone_number"));
        }
        profile.add("album_pics", albumPics(store, userId, 0, ALBUM_STRIP));

        List<JsonObject> joined = joinedGroups(store, userId);
        profile.addProperty("joined_group_num", joined.size());
        profile.addProperty("joined_topic_group_num", joined.stream().filter(g -> Store.num(g, "kind", 0) == TOPIC_KIND).count());
        profile.addProperty("joined_campaign_num", store.count("campaign_members", m -> userId.equals(Store.str(m, "user_id"))));
        profile.addProperty("fav_num", favsOf(store, userId, 3).size() + favsOf(store, userId, OBJECT_TYPE_COLLECTION).size());
        JsonArray mastered = new JsonArray();
        for (JsonObject group : store.filter("groups", g -> userId.equals(Store.str(g, "master_id")))) {
            mastered.add(Views.group(store, group, call.user()));
        }
        profile.add("mastered_groups", mastered);
        return profile;
    }

    /**
     * FollowUserIds {target_ids}: follows (or unfollows) each target. A new follow tells the
     * target with a notice and becomes a moment of the caller. {r: 1} when following would pass
     * the follow limit; 404 when no target is a user the store holds.
     */
    static Object follow(Call call) {
        Store store = call.store();
        String userId = call.userId();
        List<String> targets = new ArrayList<>();
        JsonElement ids = call.body().get("target_ids");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                String targetId = id.getAsString();
                if (!targetId.equals(userId) && store.find("users", "user_id", targetId) != null) {
                    targets.add(targetId);
                }
            }
        }
        if (targets.isEmpty()) {
            throw new Call.HttpError(404, "no such user to " + call.param("action"));
        }
        if ("unfollow".equals(call.param("action"))) {
            for (String targetId : targets) {
                store.remove("follows", f -> userId.equals(Store.str(f, "user_id")) && targetId.equals(Store.str(f, "target_id")));
            }
            return MonoBackend.result(0);
        }
        List<String> fresh = new ArrayList<>();
        for (String targetId : targets) {
            if (!following(store, userId, targetId) && !fresh.contains(targetId)) {
                fresh.add(targetId);
            }
        }
        long limit = Store.num(store.first("people_rules"), "follow_limit", DEFAULT_FOLLOW_LIMIT);
        if (store.count("follows", f -> userId.equals(Store.str(f, "user_id"))) + fresh.size() > limit) {
            return MonoBackend.result(1);
        }
        long now = Store.now();
        for (String targetId : fresh) {
            JsonObject follow = new JsonObject();
            follow.addProperty("user_id", userId);
            follow.addProperty("target_id", targetId);
            follow.addProperty("created_at", now);
            store.insert("follows", follow);

            JsonObject notice = new JsonObject();
            notice.addProperty("id", store.nextId("notices", "id"));
            notice.addProperty("to_user_id", targetId);
            notice.addProperty("from_user_id", userId);
            notice.addProperty("notice_type", NOTICE_FOLLOW);
            notice.addProperty("notice_text", "关注了你");
            notice.addProperty("is_read", false);
            notice.addProperty("create_time", now);
            store.insert("notices", notice);

            String momentId = String.valueOf(store.nextId("moments", "moment_id"));
            JsonObject moment = new JsonObject();
            moment.addProperty("moment_id", momentId);
            moment.addProperty("uk", momentId);
            moment.addProperty("action", ACTION_FOLLOW);
            moment.addProperty("user_id", userId);
            moment.addProperty("object_type", OBJECT_TYPE_USER);
            moment.addProperty("object_id", targetId);
            moment.addProperty("created_at", now);
            moment.addProperty("status", "A");
            store.insert("moments", moment);
        }
        return MonoBackend.result(0);
    }

    /** UserMemberResponse {users, start}: who follows the user, or whom they follow, latest first. */
    static Object follows(Call call) {
        Store store = call.store();
        String userId = call.param("user_id");
        if (store.find("users", "user_id", userId) == null) {
            throw new Call.HttpError(404, "no such user: " + userId);
        }
        boolean followers = "followers".equals(call.param("kind"));
        List<JsonObject> follows = store.filter("follows",
                f -> userId.equals(Store.str(f, followers ? "target_id" : "user_id")));
        Collections.reverse(follows);
        follows.sort(Comparator.comparingLong((JsonObject f) -> -Store.num(f, "created_at", 0)));
        List<JsonObject> users = new ArrayList<>();
        for (JsonObject follow : follows) {
            JsonObject user = store.find("users", "user_id", Store.str(follow, followers ? "user_id" : "target_id"));
            if (user != null) {
                users.add(user);
            }
        }
        return userPage(call, users, "users");
    }

    /** UserMemberResponse {members, start}: the group's master, then its admins, then the others. */
    static Object groupMembers(Call call) {
        Store store = call.store();
        int groupId = call.intParam("group_id");
        if (store.find("groups", "id", groupId) == null) {
            throw new Call.HttpError(404, "no such group: " + groupId);
        }
        List<JsonObject> members = store.filter("group_members", m -> Store.num(m, "group_id", -1) == groupId);
        members.sort(Comparator.comparingInt((JsonObject m) -> rank(Store.str(m, "role"))));
        return userPage(call, users(store, members), "members");
    }

    /** UserMemberResponse {members, start}: the campaign's participants in the order they joined. */
    static Object campaignMembers(Call call) {
        Store store = call.store();
        int campaignId = call.intParam("campaign_id");
        if (store.find("campaigns", "id", campaignId) == null) {
            throw new Call.HttpError(404, "no such campaign: " + campaignId);
        }
        return userPage(call, users(store, store.filter("campaign_members", m -> Store.num(m, "campaign_id", -1) == campaignId)), "members");
    }

    /** The users the membership rows name, in their order; rows of users the store lacks are left out. */
    static List<JsonObject> users(Store store, List<JsonObject> members) {
        List<JsonObject> users = new ArrayList<>();
        for (JsonObject member : members) {
            JsonObject user = store.find("users", "user_id", Store.str(member, "user_id"));
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

    /** AlbumPics: a page of the user's album photos, latest first. */
    static Object album(Call call) {
        Store store = call.store();
        String userId = call.param("user_id");
        if (store.find("users", "user_id", userId) == null) {
            throw new Call.HttpError(404, "no such user: " + userId);
        }
        return albumPics(store, userId, offset(call), ALBUM_PAGE);
    }

    /** UserFeedResponse: the user's own moments, latest first. */
    static Object personalFeed(Call call) {
        Store store = call.store();
        String userId = call.param("user_id");
        if (store.find("users", "user_id", userId) == null) {
            throw new Call.HttpError(404, "no such user: " + userId);
        }
        return feedPage(call, moments(store, Collections.singleton(userId)));
    }

    /**
     * UserFeedResponse: the moments of the caller and of the people they follow, latest first.
     * Reading the first page marks the following feed read (feed_read_at), which clears the
     * update badge (follow_feed/check_update).
     */
    static Object followFeed(Call call) {
        Store store = call.store();
        String userId = call.userId();
        Set<String> authors = new HashSet<>();
        authors.add(userId);
        for (JsonObject follow : store.filter("follows", f -> userId.equals(Store.str(f, "user_id")))) {
            authors.add(Store.str(follow, "target_id"));
        }
        if (call.query("start") == null || call.query("start").isEmpty()) {
            call.user().addProperty("feed_read_at", Store.now());
        }
        return feedPage(call, moments(store, authors));
    }

    /** Deletes one of the caller's moments (status D): {r: 0}; {r: 1} for one already deleted; 403 for another's. */
    static Object deleteMoment(Call call) {
        JsonObject moment = call.store().find("moments", "uk", call.param("uk"));
        if (moment == null) {
            throw new Call.HttpError(404, "no such moment: " + call.param("uk"));
        }
        if (!call.userId().equals(Store.str(moment, "user_id"))) {
            throw new Call.HttpError(403, "not your moment");
        }
        if ("D".equals(Store.str(moment, "status"))) {
            return MonoBackend.result(1);
        }
        moment.addProperty("status", "D");
        return MonoBackend.result(0);
    }

    /**
     * FavoriteList: a page of the caller's favourites of a content_type, latest first: 3 meows
     * (object types 2, 3, 4), 28 collections. A deleted meow stays listed with ref_deleted.
     */
    static Object favorites(Call call) {
        Store store = call.store();
        Integer contentType = call.intQuery("content_type");
        if (contentType == null || contentType != 3 && contentType != OBJECT_TYPE_COLLECTION) {
            throw new Call.HttpError(400, "bad content_type");
        }
        List<JsonObject> entities = new ArrayList<>();
        for (JsonObject fav : favsOf(store, call.userId(), contentType)) {
            JsonObject entity = new JsonObject();
            entity.addProperty("uk", "fav-" + Store.str(fav, "object_type") + "-" + Store.str(fav, "object_id"));
            entity.addProperty("created_at", Store.num(fav, "create_time", 0));
            if (contentType == OBJECT_TYPE_COLLECTION) {
                JsonObject collection = store.find("collections", "id", Store.str(fav, "object_id"));
                if (collection == null) {
                    continue;
                }
                entity.add("collection", collection(store, collection));
            } else {
                JsonObject meow = Comments.meowOf(store, (int) Store.num(fav, "object_type", -1), Store.num(fav, "object_id", -1));
                if (meow == null) {
                    continue;
                }
                entity.add("meow", Views.meow(store, meow, call.user()));
                if ("D".equals(Store.str(meow, "meow_status"))) {
                    entity.addProperty("ref_deleted", true);
                    entity.addProperty("ref_deleted_reason", "该内容已被删除");
                }
            }
            entities.add(entity);
        }
        int start = offset(call);
        JsonObject list = new JsonObject();
        list.add("data", array(Store.slice(entities, start, PAGE)));
        list.addProperty("start", String.valueOf(Math.min(entities.size(), start + PAGE)));
        return list;
    }

    /**
     * FollowFeedResponse: the topic groups the caller has joined, each with its last meow and the
     * meows by others since the caller last read it; pinned ones (fav_groups, latest pin first)
     * under fav_group_list when with_fav_group is 1, the rest by latest update.
     */
    static Object topicGroups(Call call) {
        Store store = call.store();
        String userId = call.userId();
        boolean withFav = Integer.valueOf(1).equals(call.intQuery("with_fav_group"));
        List<JsonObject> pins = store.filter("fav_groups", f -> userId.equals(Store.str(f, "user_id")));
        pins.sort(Comparator.comparingLong((JsonObject f) -> -Store.num(f, "created_at", 0)));
        List<Long> pinned = new ArrayList<>();
        for (JsonObject pin : pins) {
            pinned.add(Store.num(pin, "group_id", -1));
        }
        JsonArray favList = new JsonArray();
        List<JsonObject> others = new ArrayList<>();
        int unread = 0;
        List<JsonObject> joined = joinedGroups(store, userId);
        if (withFav) {
            joined.sort(Comparator.comparingInt((JsonObject g) -> {
                int index = pinned.indexOf(Store.num(g, "id", -1));
                return index < 0 ? Integer.MAX_VALUE : index;
            }));
        }
        for (JsonObject group : joined) {
            if (Store.num(group, "kind", 0) != TOPIC_KIND) {
                continue;
            }
            JsonObject view = topicGroup(store, group, call.user());
            unread += Store.num(view, "updated_topic_content_num", 0);
            if (withFav && pinned.contains(Store.num(group, "id", -1))) {
                favList.add(view);
            } else {
                others.add(view);
            }
        }
        others.sort(Comparator.comparingLong((JsonObject g) -> -lastUpdate(g)));
        JsonObject response = new JsonObject();
        response.addProperty("all_unread_num", unread);
        if (withFav) {
            response.add("fav_group_list", favList);
        }
        response.add("group_list", array(others));
        return response;
    }

    /** MineMagazineResponse: a page of the magazines the caller has paid for, by numeric start. */
    static Object mineMagazines(Call call) {
        Store store = call.store();
        String userId = call.userId();
        List<JsonObject> magazines = new ArrayList<>();
        List<JsonObject> orders = store.filter("orders", o -> userId.equals(Store.str(o, "user_id")) && "paid".equals(Store.str(o, "status")));
        Collections.reverse(orders);
        for (JsonObject order : orders) {
            JsonObject magazine = store.find("collections", "id", Store.str(order, "magazine_id"));
            if (magazine != null && Store.bool(magazine, "is_magazine") && !magazines.contains(magazine)) {
                magazines.add(magazine);
            }
        }
        int start = offset(call);
        JsonArray page = new JsonArray();
        for (JsonObject magazine : Store.slice(magazines, start, PAGE)) {
            page.add(collection(store, magazine));
        }
        JsonObject response = new JsonObject();
        response.addProperty("r", 0);
        response.add("magazine_list", page);
        response.addProperty("next_start", Math.min(magazines.size(), start + PAGE));
        response.addProperty("is_last", start + PAGE >= magazines.size());
        return response;
    }

    /**
     * MagazineTabModel for the category {type} ("全部杂志" = every category) from start: cat_names
     * (that name, then each category the magazines carry), a page of the magazines (newest first)
     * and, on the first page, those marked recommended as rec_magazine.
     */
    static Object exploreMagazines(Call call) {
        Store store = call.store();
        String type = call.param("type");
        boolean all = ALL_MAGAZINES.equals(type);
        List<JsonObject> magazines = new ArrayList<>();
        JsonArray names = new JsonArray();
        names.add(ALL_MAGAZINES);
        for (JsonObject collection : store.list("collections")) {
            JsonObject props = collection.getAsJsonObject("magazine_props");
            if (!Store.bool(collection, "is_magazine") || props == null) {
                continue;
            }
            String category = Store.str(props, "category");
            if (category != null && !names.contains(new JsonPrimitive(category))) {
                names.add(category);
            }
            if (all || type.equals(category)) {
                magazines.add(collection);
            }
        }
        if (!all && !names.contains(new JsonPrimitive(type))) {
            throw new Call.HttpError(404, "no such magazine category: " + type);
        }
        Collections.reverse(magazines);
        int start = offset(call);
        JsonArray page = new JsonArray();
        for (JsonObject magazine : Store.slice(magazines, start, PAGE)) {
            page.add(collection(store, magazine));
        }
        JsonArray recommended = new JsonArray();
        if (start == 0) {
            for (JsonObject magazine : magazines) {
                if (Store.bool(magazine, "recommended")) {
                    recommended.add(collection(store, magazine));
                }
            }
        }
        JsonObject response = new JsonObject();
        response.add("cat_names", names);
        response.add("rec_magazine", recommended);
        response.add("magazine_list", page);
        response.addProperty("next_start", Math.min(magazines.size(), start + PAGE));
        response.addProperty("is_last", start + PAGE >= magazines.size());
        return response;
    }

    /**
     * A moment as the app's Entity: its author (action_user), what it is about, and its bang and
     * comment counts. A moment whose object is gone is marked ref_deleted.
     */
    static JsonObject moment(Store store, JsonObject moment, JsonObject caller) {
        JsonObject entity = new JsonObject();
        String momentId = Store.str(moment, "moment_id");
        entity.addProperty("moment_id", momentId);
        entity.addProperty("uk", Store.str(moment, "uk"));
        entity.addProperty("action", Store.num(moment, "action", 0));
        entity.addProperty("created_at", Store.num(moment, "created_at", 0));
        JsonObject author = Views.userById(store, Store.str(moment, "user_id"), caller);
        if (author != null) {
            entity.add("action_user", author);
            JsonArray actionUsers = new JsonArray();
            actionUsers.add(author);
            entity.add("action_users", actionUsers);
        }
        entity.addProperty("bang_num", store.count("bangs", b -> Store.num(b, "object_type", -1) == OBJECT_TYPE_MOMENT
                && momentId.equals(Store.str(b, "object_id"))));
        entity.addProperty("comment_num", store.count("comments", c -> Store.num(c, "object_type", -1) == OBJECT_TYPE_MOMENT
                && momentId.equals(Store.str(c, "object_id"))));
        int objectType = (int) Store.num(moment, "object_type", -1);
        String objectId = Store.str(moment, "object_id");
        JsonObject object = null;
        if (objectType == OBJECT_TYPE_USER) {
            object = Views.userById(store, objectId, caller);
            if (object != null) {
                entity.add("user", object);
            }
        } else if (objectType == OBJECT_TYPE_GROUP) {
            JsonObject group = store.find("groups", "id", objectId);
            if (group != null) {
                object = new JsonObject();
                object.add("group", Views.group(store, group, caller));
                object.addProperty("user_id", Store.str(moment, "user_id"));
                entity.add("group_member", object);
            }
        } else if (objectType == OBJECT_TYPE_COMMENT) {
            JsonObject comment = store.find("comments", "id", objectId);
            if (comment != null) {
                object = Comments.comment(store, comment, caller);
                JsonObject meow = Comments.meowOf(store, (int) Store.num(comment, "object_type", -1), Store.num(comment, "object_id", -1));
                if (meow != null) {
                    object.add("meow", Views.meow(store, meow, caller));
                }
                entity.add("comment", object);
            }
        } else if (objectId != null) {
            JsonObject meow = Comments.meowOf(store, objectType, Store.num(moment, "object_id", -1));
            if (meow != null) {
                object = Views.meow(store, meow, caller);
                entity.add("meow", object);
                if ("D".equals(Store.str(meow, "meow_status"))) {
                    object = null;
                }
            }
        }
        if (object == null) {
            entity.addProperty("ref_deleted", true);
            entity.addProperty("ref_deleted_reason", "该内容已被删除");
        }
        return entity;
    }

    /** Moments of the given users that are not deleted, latest first. */
    private static List<JsonObject> moments(Store store, Set<String> userIds) {
        List<JsonObject> moments = store.filter("moments",
                m -> userIds.contains(Store.str(m, "user_id")) && !"D".equals(Store.str(m, "status")));
        moments.sort(Comparator.comparingLong((JsonObject m) -> -Store.num(m, "created_at", 0)));
        return moments;
    }

    private static JsonObject feedPage(Call call, List<JsonObject> moments) {
        int start = offset(call);
        JsonArray data = new JsonArray();
        for (JsonObject moment : Store.slice(moments, start, PAGE)) {
            data.add(moment(call.store(), moment, call.user()));
        }
        JsonObject response = new JsonObject();
        response.add("data", data);
        response.addProperty("start", String.valueOf(Math.min(moments.size(), start + PAGE)));
        return response;
    }

    private static JsonObject userPage(Call call, List<JsonObject> users, String field) {
        int start = offset(call);
        JsonArray page = new JsonArray();
        for (JsonObject user : Store.slice(users, start, PAGE)) {
            page.add(Views.user(call.store(), user, call.user()));
        }
        JsonObject response = new JsonObject();
        response.add(field, page);
        response.addProperty("start", String.valueOf(Math.min(users.size(), start + PAGE)));
        return response;
    }

    /** AlbumPics {pics_num, pics_url, albums_data, start} of the photos from offset, at most count. */
    private static JsonObject albumPics(Store store, String userId, int offset, int count) {
        List<JsonObject> photos = store.filter("albums", a -> userId.equals(Store.str(a, "user_id")));
        Collections.reverse(photos);
        photos.sort(Comparator.comparingLong((JsonObject a) -> -Store.num(a, "create_time", 0)));
        JsonArray urls = new JsonArray();
        JsonArray data = new JsonArray();
        for (JsonObject photo : Store.slice(photos, offset, count)) {
            urls.add(Store.str(photo, "pic_url"));
            JsonObject item = new JsonObject();
            item.addProperty("album_id", Store.str(photo, "album_id"));
            item.addProperty("pic_url", Store.str(photo, "pic_url"));
            data.add(item);
        }
        JsonObject album = new JsonObject();
        album.addProperty("pics_num", photos.size());
        album.add("pics_url", urls);
        album.add("albums_data", data);
        album.addProperty("start", String.valueOf(Math.min(photos.size(), offset + count)));
        return album;
    }

    /** The user's favourites of a content_type (3: meows of types 2, 3, 4; else that object type), latest first. */
    private static List<JsonObject> favsOf(Store store, String userId, int contentType) {
        List<JsonObject> favs = store.filter("favs", f -> {
            long type = Store.num(f, "object_type", -1);
            return userId.equals(Store.str(f, "user_id")) && (contentType == 3 ? type >= 2 && type <= 4 : type == contentType);
        });
        Collections.reverse(favs);
        favs.sort(Comparator.comparingLong((JsonObject f) -> -Store.num(f, "create_time", 0)));
        return favs;
    }

    /** A collection or magazine as the app reads it: without its meow ids, with its counts. */
    private static JsonObject collection(Store store, JsonObject collection) {
        JsonObject view = collection.deepCopy();
        JsonElement ids = view.remove("meow_ids");
        long collectionId = Store.num(collection, "id", -1);
        view.addProperty("content_num", ids != null && ids.isJsonArray() ? ids.getAsJsonArray().size() : 0);
        view.addProperty("fav_num", store.count("favs", f -> Store.num(f, "object_type", -1) == OBJECT_TYPE_COLLECTION
                && Store.num(f, "object_id", -1) == collectionId));
        return view;
    }

    /** A joined topic group with its last meow and updated_topic_content_num for the caller. */
    private static JsonObject topicGroup(Store store, JsonObject group, JsonObject caller) {
        JsonObject view = Views.group(store, group, caller);
        long groupId = Store.num(group, "id", -1);
        String callerId = Store.str(caller, "user_id");
        long readAt = Store.num(membership(store, groupId, callerId), "read_at", 0);
        List<JsonObject> meows = store.filter("meows", m -> "g".equals(Store.str(m, "source"))
                && Store.num(m, "group_id", -1) == groupId && !"D".equals(Store.str(m, "meow_status")));
        meows.sort(Comparator.comparingLong((JsonObject m) -> -Store.num(m, "create_time", 0)));
        if (!meows.isEmpty()) {
            view.add("last_topic_meow", Views.meow(store, meows.get(0), caller));
        }
        view.addProperty("updated_topic_content_num", meows.stream().filter(m -> !callerId.equals(Store.str(m, "user_id"))
                && Store.num(m, "create_time", 0) > readAt).count());
        return view;
    }

    private static long lastUpdate(JsonObject groupView) {
        JsonObject last = groupView.getAsJsonObject("last_topic_meow");
        return last == null ? 0 : Store.num(last, "create_time", 0);
    }

    /** The groups the user is a member of (master and admins included), in the order joined. */
    private static List<JsonObject> joinedGroups(Store store, String userId) {
        List<JsonObject> groups = new ArrayList<>();
        for (JsonObject member : store.filter("group_members", m -> userId.equals(Store.str(m, "user_id")))) {
            JsonObject group = store.find("groups", "id", Store.str(member, "group_id"));
            if (group != null && !groups.contains(group)) {
                groups.add(group);
            }
        }
        return groups;
    }

    private static JsonObject membership(Store store, long groupId, String userId) {
        if (userId == null) {
            return null;
        }
        List<JsonObject> found = store.filter("group_members",
                m -> Store.num(m, "group_id", -2) == groupId && userId.equals(Store.str(m, "user_id")));
        return found.isEmpty() ? null : found.get(0);
    }

    private static boolean following(Store store, String userId, String targetId) {
        return store.count("follows", f -> userId.equals(Store.str(f, "user_id")) && targetId.equals(Store.str(f, "target_id"))) > 0;
    }

    private static int rank(String role) {
        return "master".equals(role) ? 0 : "admin".equals(role) ? 1 : 2;
    }

    /** The numeric start cursor of the request, 0 when none is sent. */
    private static int offset(Call call) {
        Integer start = call.intQuery("start");
        return start == null ? 0 : Math.max(0, start);
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        return array;
    }
}
