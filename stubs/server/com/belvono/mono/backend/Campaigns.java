package com.belvono.mono.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import static com.belvono.mono.backend.MonoBackend.Auth;

/**
 * Campaigns of a group ("campaigns", as Community describes them: Campaign fields plus group_id,
 * start_time and end_time, whose status is worked out from them), their participants
 * ("campaign_members" {campaign_id, user_id, joined_at}), their posts ("meows" of source c with a
 * campaign_id), and the applications a group's admins file for new ones ("campaign_applications":
 * ApplyCampaign fields plus id, user_id, status R under review | D not passed | O passed,
 * create_time; start_time and end_time in epoch seconds).
 */
final class Campaigns {
    static final int CONTENT_PAGE = 5;
    private static final int RECENT_PARTICIPANTS = 5;

    private Campaigns() {
    }

    static void register(MonoBackend backend) {
        backend.post("/api/v3/campaign/apply", Auth.ACCOUNT, Campaigns::apply);
        backend.get("/api/v3/campaign/my_campaigns", Auth.USER, Campaigns::mine);
        backend.get("/api/v3/campaign/get_applications/in_group/{group_id}", Auth.ACCOUNT, Campaigns::applications);
        backend.get("/api/v3/campaign/{campaign_id}/content", Auth.OPTIONAL, Campaigns::content);
        backend.post("/api/v3/campaign/{campaign_id}/join", Auth.ACCOUNT, Campaigns::join);
        backend.post("/api/v3/campaign/{campaign_id}/quit", Auth.ACCOUNT, Campaigns::quit);
    }

    /** The stored campaign of the path, or 404. */
    private static JsonObject campaign(Call call) {
        JsonObject campaign = call.store().find("campaigns", "id", call.intParam("campaign_id"));
        if (campaign == null) {
            throw new Call.HttpError(404, "no such campaign: " + call.param("campaign_id"));
        }
        return campaign;
    }

    private static List<JsonObject> participants(Store store, long campaignId) {
        List<JsonObject> members = store.filter("campaign_members", m -> Store.num(m, "campaign_id", -1) == campaignId);
        members.sort(Groups.newestFirst("joined_at"));
        return members;
    }

    private static JsonObject participation(Store store, long campaignId, String userId) {
        for (JsonObject member : participants(store, campaignId)) {
            if (userId != null && userId.equals(Store.str(member, "user_id"))) {
                return member;
            }
        }
        return null;
    }

    /** Community's campaign view plus the newest participants, as the campaign pages show them. */
    static JsonObject view(Store store, JsonObject campaign, JsonObject caller) {
        JsonObject view = Community.campaignView(store, campaign, null, caller);
        JsonArray recent = new JsonArray();
        for (JsonObject member : participants(store, Store.num(campaign, "id", -1))) {
            JsonObject user = Views.userById(store, Store.str(member, "user_id"), caller);
            if (user != null && recent.size() < RECENT_PARTICIPANTS) {
                recent.add(user);
            }
        }
        view.add("recent_participant_info", recent);
        return view;
    }

    /** The ref meow (meow_type 6) a group page lists for one of its campaigns. */
    static JsonObject refMeow(Store store, JsonObject campaign, JsonObject caller) {
        JsonObject ref = view(store, campaign, caller);
        JsonObject meow = new JsonObject();
        meow.addProperty("id", Store.num(campaign, "id", 0));
        meow.addProperty("kind", 1);
        meow.addProperty("meow_type", 6);
        meow.addProperty("title", Store.str(campaign, "title"));
        meow.addProperty("text", Store.str(campaign, "slogan"));
        meow.addProperty("create_time", Store.num(campaign, "create_time", 0));
        meow.add("ref_campaign", ref);
        if (ref.has("group_info")) {
            meow.add("group", ref.get("group_info"));
        }
        JsonObject author = Views.userById(store, Store.str(campaign, "user_id"), caller);
        if (author != null) {
            meow.add("user", author);
        }
        return meow;
    }

    /**
     * CampaignContent: the campaign, one page of its live posts (newest first), the cursor, and
     * whether the caller takes part in it and has joined its group. The first page also carries
     * the newest participants and the campaign's preset images.
     */
    static Object content(Call call) {
        Store store = call.store();
        JsonObject campaign = campaign(call);
        long campaignId = Store.num(campaign, "id", -1);
        List<JsonObject> meows = store.filter("meows", m -> "c".equals(Store.str(m, "source"))
                && Store.num(m, "campaign_id", -1) == campaignId && !"D".equals(Store.str(m, "meow_status")));
        meows.sort(Groups.newestFirst("create_time"));
        int offset = Groups.offset(call);
        List<JsonObject> page = Store.slice(meows, offset, CONTENT_PAGE);
        JsonObject view = view(store, campaign, call.user());
        JsonArray list = new JsonArray();
        for (JsonObject meow : page) {
            JsonObject meowView = Views.meow(store, meow, call.user());
            meowView.add("campaign", view);
            list.add(meowView);
        }
        JsonObject content = new JsonObject();
        content.add("campaign", view);
        content.add("meow_list", list);
        content.addProperty("start", String.valueOf(offset + page.size()));
        content.addProperty("has_joined", participation(store, campaignId, call.userId()) != null ? 1 : 0);
        content.addProperty("has_joined_group", Groups.membership(store, Store.num(campaign, "group_id", -1), call.userId()) != null ? 1 : 0);
        if (offset == 0) {
            content.add("recent_member", view.get("recent_participant_info"));
            if (campaign.has("pre_set_imgs")) {
                content.add("pre_set_imgs", campaign.get("pre_set_imgs"));
            }
        }
        return content;
    }

    /** Takes part in a campaign. r: 0 joined (or already in), 1 the campaign is not in progress. */
    static Object join(Call call) {
        Store store = call.store();
        JsonObject campaign = campaign(call);
        long campaignId = Store.num(campaign, "id", -1);
        if (participation(store, campaignId, call.userId()) != null) {
            return MonoBackend.result(0);
        }
        if (!"I".equals(Community.status(campaign))) {
            return MonoBackend.result(1);
        }
        JsonObject member = new JsonObject();
        member.addProperty("campaign_id", campaignId);
        member.addProperty("user_id", call.userId());
        member.addProperty("joined_at", Store.now());
        store.insert("campaign_members", member);
        return MonoBackend.result(0);
    }

    /** Stops taking part. r: 0 left, 1 the caller was not taking part. */
    static Object quit(Call call) {
        Store store = call.store();
        JsonObject member = participation(store, Store.num(campaign(call), "id", -1), call.userId());
        if (member == null) {
            return MonoBackend.result(1);
        }
        store.list("campaign_members").remove(member);
        return MonoBackend.result(0);
    }

    /** UserCampaigns {campaign_list}: the campaigns the caller joined, the latest joined first. */
    static Object mine(Call call) {
        Store store = call.store();
        List<JsonObject> joined = store.filter("campaign_members", m -> call.userId().equals(Store.str(m, "user_id")));
        joined.sort((a, b) -> Long.compare(Store.num(b, "joined_at", 0), Store.num(a, "joined_at", 0)));
        JsonArray list = new JsonArray();
        for (JsonObject member : joined) {
            JsonObject campaign = store.find("campaigns", "id", Store.str(member, "campaign_id"));
            if (campaign != null) {
                list.add(view(store, campaign, call.user()));
            }
        }
        JsonObject response = new JsonObject();
        response.add("campaign_list", list);
        return response;
    }

    /**
     * Files an application (ApplyCampaign) for review (status R). r: 0 filed; 1 the caller does
     * not manage the group, a field is missing, a time can't be read, or the campaign would end
     * before it starts.
     */
    static Object apply(Call call) {
        Store store = call.store();
        JsonObject body = call.body();
        long groupId = Store.num(body, "group_id", -1);
        if (store.find("groups", "id", groupId) == null || !Groups.isManager(store, groupId, call.userId())) {
            return MonoBackend.result(1);
        }
        for (String field : new String[]{"title", "slogan", "description", "rules", "logo_url", "thumb_url", "start_time", "end_time"}) {
            if (Groups.isEmpty(Store.str(body, field))) {
                return MonoBackend.result(1);
            }
        }
        long publisherType = Store.num(body, "publisher_type", 0);
        Long start = time(Store.str(body, "start_time"));
        Long end = time(Store.str(body, "end_time"));
        if (publisherType < 1 || publisherType > 5 || start == null || end == null || end <= start) {
            return MonoBackend.result(1);
        }
        JsonObject application = body.deepCopy();
        application.addProperty("id", store.nextId("campaign_applications", "id"));
        application.addProperty("group_id", groupId);
        application.addProperty("user_id", call.userId());
        application.addProperty("start_time", start);
        application.addProperty("end_time", end);
        application.addProperty("status", "R");
        application.addProperty("create_time", Store.now());
        store.insert("campaign_applications", application);
        return MonoBackend.result(0);
    }

    /** "yyyy-MM-dd HH:mm:ss" as the form writes it (China time), in epoch seconds; null if unreadable. */
    private static Long time(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        format.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
        format.setLenient(false);
        try {
            return format.parse(text.trim()).getTime() / 1000;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * CampaignApplicationStatus: the group's applications, newest first, for its master and
     * admins; 403 for anyone else.
     */
    static Object applications(Call call) {
        Store store = call.store();
        JsonObject group = Groups.group(call);
        long groupId = Store.num(group, "id", -1);
        if (!Groups.isManager(store, groupId, call.userId())) {
            throw new Call.HttpError(403, "only the group's admins see its applications");
        }
        List<JsonObject> applications = store.filter("campaign_applications", a -> Store.num(a, "group_id", -1) == groupId);
        applications.sort(Groups.newestFirst("create_time"));
        JsonArray list = new JsonArray();
        for (JsonObject application : applications) {
            JsonObject status = application.deepCopy();
            status.addProperty("group_name", Store.str(group, "name"));
            JsonObject thumb = new JsonObject();
            thumb.addProperty("raw", Store.str(application, "thumb_url"));
            thumb.addProperty("width", Store.num(application, "thumb_width", 0));
            thumb.addProperty("height", Store.num(application, "thumb_height", 0));
            status.add("thumb", thumb);
            list.add(status);
        }
        JsonObject answer = new JsonObject();
        answer.add("application_list", list);
        return answer;
    }
}
