/*
 * Declares the app's HTTP API as a Retrofit interface, and Retrofit generates the implementation
 * at runtime. Each method maps one request. The annotation gives the verb and a path resolved
 * against the base URL. @Path and @Query values fill that path and query string, @QueryMap adds
 * parameters the caller builds, and @Body is serialized by the configured converter. Every method
 * returns an RxJava 1 Observable, so nothing is sent until something subscribes. Methods taking
 * @Url let the caller supply the whole address, and several endpoints are declared more than once
 * to take different argument types or to parse the same reply into different models.
 */
package com.belvono.mono.api;

import com.belvono.mono.model.AdvertisementsResponseModel;
import com.belvono.mono.model.AlbumPics;
import com.belvono.mono.model.AppDefault;
import com.belvono.mono.model.BangNoticeListResponse;
import com.belvono.mono.model.Banner;
import com.belvono.mono.model.Campaign;
import com.belvono.mono.model.CampaignApplicationStatus;
import com.belvono.mono.model.CampaignContent;
import com.belvono.mono.model.CategoryInfo;
import com.belvono.mono.model.CategoryResponse;
import com.belvono.mono.model.CategorySortInfoList;
import com.belvono.mono.model.Collection;
import com.belvono.mono.model.CollectionList;
import com.belvono.mono.model.CommentItem;
import com.belvono.mono.model.CommentListResponse;
import com.belvono.mono.model.CommunityResponse;
import com.belvono.mono.model.DomainType;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.EntityList;
import com.belvono.mono.model.ExploreResponse;
import com.belvono.mono.model.FavoriteList;
import com.belvono.mono.model.FeedResponse;
import com.belvono.mono.model.FeedbackChat;
import com.belvono.mono.model.FeedbackResponse;
import com.belvono.mono.model.FirUpdateResponse;
import com.belvono.mono.model.FollowFeedResponse;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.GroupContent;
import com.belvono.mono.model.GroupJoinStateResponse;
import com.belvono.mono.model.GroupMember;
import com.belvono.mono.model.HotGroupCampaignResponse;
import com.belvono.mono.model.HtmlContent;
import com.belvono.mono.model.IMToken;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.model.JoinStatus;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.MeowPoolResponse;
import com.belvono.mono.model.Mod;
import com.belvono.mono.model.MomentResponse;
import com.belvono.mono.model.NoticeListResponse;
import com.belvono.mono.model.NoticeResponse;
import com.belvono.mono.model.PatchModel;
import com.belvono.mono.model.PhoneRequest;
import com.belvono.mono.model.Playlist;
import com.belvono.mono.model.QiniuResponse;
import com.belvono.mono.model.RankResponse;
import com.belvono.mono.model.RecentChatResponse;
import com.belvono.mono.model.RecommendResponse;
import com.belvono.mono.model.RegisterRequest;
import com.belvono.mono.model.ReplyItem;
import com.belvono.mono.model.ReplyListResponse;
import com.belvono.mono.model.ResolveLinkResponse;
import com.belvono.mono.model.ResponseStatus;
import com.belvono.mono.model.ResultCode;
import com.belvono.mono.model.SearchResponse;
import com.belvono.mono.model.SpamResponse;
import com.belvono.mono.model.TagSuggestResponse;
import com.belvono.mono.model.TeaHistoryItem;
import com.belvono.mono.model.UnReadNum;
import com.belvono.mono.model.UpdateResponse;
import com.belvono.mono.model.User;
import com.belvono.mono.model.UserCampaigns;
import com.belvono.mono.model.UserFeedResponse;
import com.belvono.mono.model.UserGroups;
import com.belvono.mono.model.UserMemberResponse;
import com.belvono.mono.model.UserProfile;
import com.belvono.mono.model.UserResponse;
import com.belvono.mono.model.event.PostMeowEvent;
import com.belvono.mono.model.request.Action;
import com.belvono.mono.model.request.ActionString;
import com.belvono.mono.model.request.AllowPush;
import com.belvono.mono.model.request.ApplyCampaign;
import com.belvono.mono.model.request.CheckFavResponse;
import com.belvono.mono.model.request.CheckGroupJoinRequest;
import com.belvono.mono.model.request.CheckGroupName;
import com.belvono.mono.model.request.CheckUrl;
import com.belvono.mono.model.request.CommentAction;
import com.belvono.mono.model.request.CommentActionString;
import com.belvono.mono.model.request.ConversationUser;
import com.belvono.mono.model.request.CreateGroup;
import com.belvono.mono.model.request.CreateMeow;
import com.belvono.mono.model.request.DeviceSignature;
import com.belvono.mono.model.request.FavoriteGroup;
import com.belvono.mono.model.request.FeedBackMessage;
import com.belvono.mono.model.request.FollowUserIds;
import com.belvono.mono.model.request.GroupIds;
import com.belvono.mono.model.request.GroupPushAction;
import com.belvono.mono.model.request.MarkAllNotice;
import com.belvono.mono.model.request.MatchPhones;
import com.belvono.mono.model.request.MatchWeibo;
import com.belvono.mono.model.request.MultiJoinGroup;
import com.belvono.mono.model.request.NoticeMarkRead;
import com.belvono.mono.model.request.NotificationIds;
import com.belvono.mono.model.request.OpenId;
import com.belvono.mono.model.request.PatchInfo;
import com.belvono.mono.model.request.QrCode;
import com.belvono.mono.model.request.QrCodeConfirm;
import com.belvono.mono.model.request.ReplyAction;
import com.belvono.mono.model.request.ReportAction;
import com.belvono.mono.model.request.RequestObject;
import com.belvono.mono.model.request.SpamText;
import com.belvono.mono.model.request.Start;
import com.belvono.mono.model.request.StatEvent;
import com.belvono.mono.model.request.StatEventList;
import com.belvono.mono.model.request.TopMeowAction;
import com.belvono.mono.model.request.UnbindRequest;
import com.belvono.mono.model.request.UrlRequest;
import com.belvono.mono.model.request.UserInfo;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

public interface MonoService {
    /**
     * 用户
     */
    @GET("people/social_account/{user_id}/")
    Observable<UserProfile> userProfileInfo(@Path("user_id") String userId);

    /**
     * Posts the same UserInfo body type as updateUserInfo below but to a different path, and both
     * parse the reply into a User.
     */
    @POST("people/account/")
    Observable<User> updateUserNickName(@Body UserInfo userInfo);

    /**
     * The caller passes the full target address; Retrofit resolves a relative value against the
     * base URL and uses an absolute one unchanged, so which endpoint receives the FollowUserIds
     * body is decided at the call site.
     */
    @POST
    Observable<ResultCode> followUser(@Url String url, @Body FollowUserIds followUserIds);

    @POST("accountsv2/update/")
    Observable<User> updateUserInfo(@Body UserInfo userInfo);

    /**
     * Sends a PhoneRequest, the same body type that loginWithPhone and forgotPwdVerifyCode use,
     * whereas registerPhone, bindPhone and forgotPwd send a RegisterRequest; all six parse a
     * UserResponse.
     */
    @POST("accountsv2/register_verify_code/")
    Observable<UserResponse> registerOrBindPhoneVerifyCode(@Body PhoneRequest phoneRequest);

    @POST("accountsv2/register/")
    Observable<UserResponse> registerPhone(@Body RegisterRequest registerRequest);

    @POST("accountsv2/phone_bind/")
    Observable<UserResponse> bindPhone(@Body RegisterRequest registerRequest);

    @POST("accountsv2/phone_login/")
    Observable<UserResponse> loginWithPhone(@Body PhoneRequest phoneRequest);

    @POST("accountsv2/find_password_verify_code/")
    Observable<UserResponse> forgotPwdVerifyCode(@Body PhoneRequest phoneRequest);

    @POST("accountsv2/find_password/")
    Observable<UserResponse> forgotPwd(@Body RegisterRequest registerRequest);

    /**
     * The device id becomes a path segment, so it must not be null, or building the request fails
     * with IllegalArgumentException; the reply is an unparsed ResponseBody, which the subscriber
     * has to read and close.
     */
    @POST("accountsv2/welcome/{device_id}/")
    Observable<ResponseBody> registerDevice(@Path("device_id") String deviceId, @Body DeviceSignature deviceSignature);

    @POST("android_thermal_patch/")
    Observable<PatchModel> patchInfo(@Body PatchInfo patchInfo);

    @POST("group/group_push_active_user/")
    Observable<ResultCode> reportGroupPushToServer(@Body GroupPushAction request);

    /**
     * Both query values are nullable: Retrofit leaves a null query parameter out of the URL, so
     * recommendDate(null, null) requests plain "recommendation/" while recommendDate(1, "x")
     * requests "recommendation/?init=1&start=x".
     */
    @GET("recommendation/")
    Observable<RecommendResponse> recommendDate(@Query("init") Integer isInit, @Query("start") String start);

    /**
     * Differs from checkUpdate only in its path prefix; both parse the reply into UpdateResponse.
     */
    @GET("home_feed/check_update/")
    Observable<UpdateResponse> homeFeedCheckUpdate();

    @GET("follow_feed/check_update/")
    Observable<UpdateResponse> checkUpdate();

    /**
     * withFavGroup is a primitive, so with_fav_group is always sent, e.g. 0 yields
     * "follow_group_glance/?with_fav_group=0".
     */
    @GET("follow_group_glance/")
    Observable<FollowFeedResponse> topicFollowFeed(@Query("with_fav_group") int withFavGroup);

    @GET("group_update_glance_in_tea/")
    Observable<Entity> groupUpdateGlance();

    @GET("qiniu_token/")
    Observable<QiniuResponse> qiniuToken();

    @GET("my_updates_v2/")
    Observable<CommunityResponse> communityUpdate();

    @POST("my_updates_banner/shuffle/")
    Observable<Banner> shuffleBanner(@Body Start start);

    @GET("notice/unread_num/")
    Observable<UnReadNum> noticeUnReadNum();

    /**
     * A null start drops the parameter, giving "explore_v5/"; start 20 gives
     * "explore_v5/?start=20".
     */
    @GET("explore_v5/")
    Observable<ExploreResponse> exploreList(@Query("start") Integer start);

    @GET("rank/")
    Observable<RankResponse> exploreRankInfo(@Query("rank_id") Integer rankId, @Query("start") String start);

    /**
     * Shares its path with specialCollections and hotMeowListData, which parse the same endpoint
     * as CollectionList or call it without start. Because the String-taking overload below has the
     * same arity, a literal null first argument is ambiguous and needs a cast.
     */
    @GET("explore/mod/{mod_id}/")
    Observable<Mod> exploreMoreMod(@Path("mod_id") Integer modId, @Query("start") Integer start);

    @GET("explore/guess_me")
    Observable<Mod> moreGuessLikeMod(@Query("start") Integer start);

    /**
     * Appends start to the caller's address, e.g. ("explore/mod/7/", 20) becomes
     * "explore/mod/7/?start=20" relative to the base URL.
     */
    @GET
    Observable<Mod> exploreMoreMod(@Url String url, @Query("start") Integer start);

    @GET("sorted/group_category/")
    Observable<CategorySortInfoList> categorySortInfo();

    /**
     * Either argument may be null; a null one is left out of the query string.
     */
    @GET("sorted/group/")
    Observable<CategoryResponse> exploreSortGroup(@Query("cat_id") Integer cat_id, @Query("start") String start);

    @GET("domain_category/")
    Observable<CategoryInfo> categoryInfo();

    /**
     * Same path as categoryInfo(Integer, Map) below, parsed as CategoryResponse instead of Mod.
     * Every map entry becomes a query parameter, e.g. category 3 with {start=10} requests
     * "domain_category/3/?start=10"; a null key or value in the map makes Retrofit throw
     * IllegalArgumentException.
     */
    @GET("domain_category/{category_id}/")
    Observable<CategoryResponse> categoryTagInfo(@Path("category_id") Integer category_id, @QueryMap Map<String, Object> option);

    @GET("domain_category/{category_id}/")
    Observable<Mod> categoryInfo(@Path("category_id") Integer category_id, @QueryMap Map<String, Object> option);

    @GET("explore/mod/{mod_id}/")
    Observable<CollectionList> specialCollections(@Path("mod_id") Integer mod_id, @Query("start") String start);

    /**
     * Both values fill path segments, e.g. ("a", "42") requests "a/meow/42/"; neither may be null.
     */
    @GET("{meow_type}/meow/{meow_id}/")
    Observable<Meow> articleMeowInfo(@Path("meow_type") String meowType, @Path("meow_id") String meowId);

    @GET("moment/{entity_uk}/")
    Observable<MomentResponse> momentInfo(@Path("entity_uk") String entity_uk);

    /**
     * DELETE on the same path that momentInfo reads with GET.
     */
    @DELETE("moment/{entity_uk}/")
    Observable<ResultCode> deleteMoment(@Path("entity_uk") String entity_uk);

    @GET
    Observable<Meow> meowInfoByUrl(@Url String url);

    /**
     * Takes a caller-given address like meowInfoByUrl but returns the raw body, leaving parsing to
     * the subscriber, who must also close it; commonGetRequest below works the same way.
     */
    @GET
    Observable<ResponseBody> meowInfoByUrlWithResult(@Url String url);

    @GET
    Observable<ResponseBody> commonGetRequest(@Url String url);

    /**
     * The caller chooses the posting endpoint; the reply is parsed into PostMeowEvent rather than
     * a status object.
     */
    @POST
    Observable<PostMeowEvent> createMeow(@Url String url, @Body CreateMeow data);

    /**
     * Generic DELETE: the whole address comes from the caller and the reply is parsed as
     * ResultCode.
     */
    @DELETE
    Observable<ResultCode> deleteAction(@Url String url);

    @POST
    Observable<ResponseStatus> favoriteGroup(@Url String url, @Body FavoriteGroup favoriteGroup);

    @POST("campaign/{campaign_id}/join/")
    Observable<ResultCode> joinCampaign(@Path("campaign_id") Integer campaignId);

    @POST("campaign/apply/")
    Observable<ResultCode> applyCampaign(@Body ApplyCampaign applyCampaign);

    @GET("campaign/my_campaigns")
    Observable<UserCampaigns> myCampaigns();

    /**
     * The reply is parsed as a top-level list of Campaign rather than a wrapper object.
     */
    @GET("my_closed_muted_campaigns/")
    Observable<List<Campaign>> myClosedMutedCampaigns();

    @POST("campaign/{campaign_id}/quit/")
    Observable<ResultCode> quitCampaign(@Path("campaign_id") Integer campaignId);

    @GET("campaign/{campaign_id}/content/")
    Observable<CampaignContent> campaignContent(@Path("campaign_id") Integer campaignId, @Query("start") String start);

    @GET
    Observable<GroupContent> groupCampaignData(@Url String url, @Query("start") String start);

    /**
     * feedbackType is written into the path in decimal, e.g. 2 gives "my_feedback/type/2/"; the
     * reply is parsed as a map from string keys to FeedbackChat.
     */
    @POST("my_feedback/type/{feedback_type}/")
    Observable<Map<String, FeedbackChat>> sendFeedBack(@Path("feedback_type") int feedbackType,
                                                       @Body FeedBackMessage feedBackMessage);

    /**
     * start is a primitive, so it is always present in the query, even when 0.
     */
    @GET("my_feedback/type/{feedback_type}/")
    Observable<FeedbackResponse> feedbackMessage(@Path("feedback_type") int feedbackType,
                                                 @Query("start") int start);

    @GET("my_feedback/uptoken/")
    Observable<QiniuResponse> feedbackUploadToken();

    @GET("tea/future/")
    Observable<ResponseBody> afternoonTeaPushText();

    @GET("tea/history/")
    Observable<TeaHistoryItem> teaHistory();

    /**
     * Because a null query value is omitted, teaHistory(null) requests the same URL as the
     * no-argument overload above.
     */
    @GET("tea/history/")
    Observable<TeaHistoryItem> teaHistory(@Query("start") Integer teaIssue);

    @POST("stats/")
    Observable<ResultCode> statEvent(@Body StatEvent statEvent);

    /**
     * Batch form of statEvent: one request carries a StatEventList instead of one StatEvent per
     * call.
     */
    @POST("stats/batch/")
    Observable<ResultCode> statEventList(@Body StatEventList statEventList);

    @POST("check_spam/from_chat/")
    Observable<SpamResponse> checkSpamMessage(@Body SpamText spamText);

    /**
     * kind fills the path and the keyword is query-encoded, e.g. ("group", "cat", null) requests
     * "search/group/?q=cat".
     */
    @GET("search/{kind}/")
    Observable<SearchResponse> searchByKeyWord(@Path("kind") String kind,
                                               @Query("q") String keyWord,
                                               @Query("start") String start);

    @GET("suggest/")
    Observable<Map<String, List<String>>> searchSuggest(@Query("q") String keyWord, @Query("kind") String kind);

    /**
     * Same suggest endpoint as searchSuggest, but the reply is parsed into TagSuggestResponse
     * instead of a map of string lists.
     */
    @GET("suggest/")
    Observable<TagSuggestResponse> createGroupSuggest(@Query("q") String keyWord, @Query("kind") String kind);

    @GET("group/bgs/")
    Observable<ImageSubject> groupRandomBackgrounds();

    @POST("url_domain_check/")
    Observable<DomainType> checkUrl(@Body CheckUrl checkUrl);

    @POST("extract/url/")
    Observable<ResolveLinkResponse> resolveLink(@Body UrlRequest urlRequest);

    /**
     * POST and GET on the same recent_chat path: this one sends a ConversationUser and returns the
     * raw body, while getConversationUser issues a GET there and parses RecentChatResponse.
     */
    @POST("recent_chat/")
    Observable<ResponseBody> conversationUser(@Body ConversationUser conversationUser);

    @GET("recent_chat/")
    Observable<RecentChatResponse> getConversationUser();

    /**
     * The token endpoint address comes entirely from the caller.
     */
    @GET
    Observable<IMToken> refreshRongIMToken(@Url String url);

    /**
     * Body-less POST; Retrofit sends an empty body and parses the reply as User.
     */
    @POST("accountsv2/refresh_my_token/")
    Observable<User> refreshUserToken();

    @POST("group/check_name/")
    Observable<ResultCode> checkGroupName(@Body CheckGroupName checkGroupName);

    @POST("group/create/")
    Observable<ResultCode> createGroup(@Body CreateGroup data);

    /**
     * POST and GET share this path: updateGroup sends a CreateGroup body, groupInfoText returns
     * the raw reply, and the two groupInfo overloads parse Group. The String and int overloads
     * build the same URL for the same number, e.g. "12" and 12 both give "group/12/info/".
     */
    @POST("group/{group_id}/info/")
    Observable<ResultCode> updateGroup(@Path("group_id") int group_id, @Body CreateGroup data);

    @GET("group/{group_id}/info/")
    Observable<ResponseBody> groupInfoText(@Path("group_id") String group_id);

    @GET("group/{group_id}/info/")
    Observable<Group> groupInfo(@Path("group_id") String group_id);

    @GET("group/{group_id}/info/")
    Observable<Group> groupInfo(@Path("group_id") int group_id);

    @GET("group/user/{userId}/joined_groups/")
    Observable<UserGroups> myGroups(@Path("userId") String userId);

    /**
     * All three parameters are nullable, and each null one is dropped from the query.
     */
    @GET("meow/pool/")
    Observable<MeowPoolResponse> mediaMeowPool(@Query("meow_type") Integer meow_type,
                                               @Query("channel") String channel,
                                               @Query("start") Integer start);

    @GET("group/{groupId}/content/kind/{kind}/")
    Observable<GroupContent> groupContentData(@Path("groupId") int groupId,
                                              @Path("kind") int kind,
                                              @Query("start") String start);

    @GET("group/{groupId}/admins_members/")
    Observable<GroupMember> groupMember(@Path("groupId") int groupId,
                                        @Query("start") String start);

    /**
     * groupId and userId fill two path segments, e.g. (5, "u1") posts to "group/5/expel_user/u1/"
     * with an empty body; promoteUser and demoteUserManager follow the same pattern.
     */
    @POST("group/{groupId}/expel_user/{user_id}/")
    Observable<ResultCode> expelUser(@Path("groupId") int groupId,
                                     @Path("user_id") String userId);

    /**
     * Caller-supplied address with start appended as a query parameter.
     */
    @GET
    Observable<UserMemberResponse> userMember(@Url String url, @Query("start") String start);

    @POST("group/{groupId}/promote_user/{user_id}/")
    Observable<ResultCode> promoteUser(@Path("groupId") int groupId,
                                       @Path("user_id") String userId);

    @POST("group/{groupId}/demote_user/{user_id}/")
    Observable<ResultCode> demoteUserManager(@Path("groupId") int groupId,
                                             @Path("user_id") String userId);

    /**
     * Query parameters come entirely from the map; meowComment and replyList take the same form,
     * and a null key or value in it makes Retrofit throw.
     */
    @GET("hot_comment/")
    Observable<CommentListResponse> meowHotComment(@QueryMap Map<String, Object> options);

    @GET("comment/")
    Observable<CommentListResponse> meowComment(@QueryMap Map<String, Object> options);

    @GET("comment/{comment_id}/")
    Observable<CommentItem> singleCommentInfo(@Path("comment_id") String commentId);

    /**
     * Overloaded on body type only: Java picks CommentAction or CommentActionString by the
     * argument's static type, and both post to the same path and parse CommentItem.
     */
    @POST("comment/")
    Observable<CommentItem> commentAction(@Body CommentAction commentAction);

    @POST("comment/")
    Observable<CommentItem> commentAction(@Body CommentActionString commentAction);

    @POST("reply/")
    Observable<ReplyItem> replyAction(@Body ReplyAction replyAction);

    @GET("reply/")
    Observable<ReplyListResponse> replyList(@QueryMap Map<String, Object> options);

    /**
     * page is boxed, so null omits it; userNoticeInfo below takes a primitive page that is always
     * sent.
     */
    @GET("notice/bang/")
    Observable<BangNoticeListResponse> noticeBangData(@Query("page") Integer page);

    @POST("notice/bang/mark_read/")
    Observable<ResponseBody> noticeBangMarkRead();

    @POST("notification/mark_read/")
    Observable<ResultCode> notificationMarkRead(@Body NotificationIds ids);

    @GET("notification/reply/")
    Observable<NoticeListResponse> notificationReply();

    @POST("group/multi_join/")
    Observable<ResultCode> multiJoinGroup(@Body MultiJoinGroup multiJoinGroup);

    /**
     * Shares "report/" with reportMeow, which posts an Action body instead of a ReportAction.
     */
    @POST("report/")
    Observable<ResultCode> report(@Body ReportAction reportAction);

    /**
     * vender and openId are both path segments, so neither may be null; the OpenId body is sent
     * alongside them.
     */
    @POST("accountsv2/{vender}/{openId}/")
    Observable<UserResponse> bindOpenId(@Path("vender") String vender,
                                        @Path("openId") String openId,
                                        @Body OpenId openIdBody);

    @POST("accountsv2/match_phone_relations/")
    Observable<ResponseBody> matchPhoneRelations(@Body MatchPhones matchPhones);

    @POST("accountsv2/match_weibo_relations/")
    Observable<ResponseBody> matchWeiboRelations(@Body MatchWeibo matchWeibo);

    @POST("bang/")
    Observable<ResultCode> bang(@Body Action action);

    /**
     * Overload of bang above taking ActionString; same path and result type.
     */
    @POST("bang/")
    Observable<ResultCode> bang(@Body ActionString action);

    /**
     * downMeow, favoriteAction and reportMeow all post the same Action body type to different
     * paths.
     */
    @POST("down/")
    Observable<ResultCode> downMeow(@Body Action action);

    @POST("new_fav/")
    Observable<ResultCode> favoriteAction(@Body Action action);

    @POST("report/")
    Observable<ResultCode> reportMeow(@Body Action action);

    @GET("notice/")
    Observable<NoticeResponse> userNoticeInfo(@Query("page") int page);

    @POST("group/{group_id}/quit/")
    Observable<ResultCode> quitGroup(@Path("group_id") Integer groupId);

    @POST("group/{group_id}/top_meow_opt/")
    Observable<ResultCode> topMeow(@Path("group_id") int groupId, @Body TopMeowAction topMeowAction);

    /**
     * Same path as exploreMoreMod(Integer, Integer) but without start, so no query string is
     * added.
     */
    @GET("explore/mod/{mod_id}/")
    Observable<Mod> hotMeowListData(@Path("mod_id") Integer modId);

    @GET("tab/")
    Observable<RecommendResponse> recommendTabData(@QueryMap Map<String, Object> options);

    /**
     * type fills the path segment, e.g. ("x", null) requests "all/x/".
     */
    @GET("all/{type}/")
    Observable<HotGroupCampaignResponse> hotGroupOrCampaigns(@Path("type") String type, @Query("start") Integer start);

    @POST("notice/mute_notice/")
    Observable<ResultCode> muteNotice(@Body Action action);

    @GET("group/choices/")
    Observable<EntityList> welcomeRecommendGroups();

    /**
     * Both path values are boxed Integers; a null one makes building the request fail with
     * IllegalArgumentException.
     */
    @GET("link_meow/{object_type}/{object_id}/")
    Observable<HtmlContent> readModeHtml(@Path("object_type") Integer objectType,
                                         @Path("object_id") Integer objectId);

    @GET("personal_feed/{user_id}/")
    Observable<UserFeedResponse> userPersonalFeed(@Path("user_id") String userId,
                                                  @Query("start") String start);

    @GET("follow_feed/")
    Observable<UserFeedResponse> userFeed(@Query("start") String start);

    /**
     * The whole list is serialized as the request body, and the reply is parsed as a list of
     * CheckFavResponse.
     */
    @POST("check_fav/")
    Observable<List<CheckFavResponse>> batchCheckFav(@Body List<RequestObject> request);

    @POST("group/batch_check_join/")
    Observable<List<GroupJoinStateResponse>> batchCheckGroupJoin(@Body CheckGroupJoinRequest request);

    @GET("campaign/get_applications/in_group/{group_id}/")
    Observable<CampaignApplicationStatus> campaignApplicationStatus(@Path("group_id") int groupId);

    /**
     * url fills one path segment after the group id, so the caller picks the endpoint, e.g. (5,
     * "x") posts to "group/5/x/" with an empty body.
     */
    @POST("group/{group_id}/{url}/")
    Observable<ResultCode> enableGroupPush(@Path("group_id") int group_id, @Path("url") String url);

    @GET("group/{group_id}/check_join/")
    Observable<JoinStatus> checkJoinGroup(@Path("group_id") Integer group_id);

    @POST("group/{group_id}/join_with_push/")
    Observable<ResultCode> joinGroup(@Path("group_id") Integer group_id, @Body AllowPush allowPush);

    @GET("collection/{collection_id}/")
    Observable<Collection> collectionInfo(@Path("collection_id") Integer collection_id,
                                          @Query("start") Integer start);

    /**
     * content_type is primitive and always sent; start is dropped when null.
     */
    @GET("new_favlist/")
    Observable<FavoriteList> userCollectionList(@Query("content_type") int content_type,
                                                @Query("start") String start);

    /**
     * Same endpoint as markAllNoticeRead below; the two differ only in the body type posted.
     */
    @POST("notice/mark_read/")
    Observable<ResultCode> markNoticeRead(@Body NoticeMarkRead noticeMarkRead);

    @POST("notice/mark_read/")
    Observable<ResultCode> markAllNoticeRead(@Body MarkAllNotice markAllNotice);

    @POST("accountsv2/unbind/")
    Observable<UserResponse> unBindThirdAccount(@Body UnbindRequest unbindRequest);

    @POST("qrcode_login/bind/")
    Observable<ResultCode> qrCodeLogin(@Body QrCode qrCode);

    @POST("qrcode_login/confirm/")
    Observable<ResultCode> qrCodeLoginConfirm(@Body QrCodeConfirm qrCodeConfirm);

    /**
     * Width and height are boxed, so a null one is left out of the query.
     */
    @GET("new_ads/recent/")
    Observable<AdvertisementsResponseModel> monoRecentAds(@Query("width") Integer w,
                                                          @Query("height") Integer h);

    @GET("app_default/")
    Observable<AppDefault> appDefault();

    /**
     * The annotation holds an absolute URL with its own query string, so Retrofit sends this
     * request to that host instead of the base URL.
     */
    @GET("http://api.fir.im/apps/latest/YOUR_FIR_APP_ID?api_token=YOUR_FIR_API_TOKEN")
    Observable<FirUpdateResponse> firUpdate();

    @GET("pure_home_feed/")
    Observable<FeedResponse> userFollowingFeed(@Query("start") String start);

    @POST("group/update_my_fav_group/")
    Observable<ResponseBody> updateSortFavGroup(@Body GroupIds groupIds);

    @GET("playlist/")
    Observable<Playlist> getPlaylist(@QueryMap Map<String, Object> options);

    @GET("people/new_feed_album/{user_id}/")
    Observable<AlbumPics> userFeedAlbum(@Path("user_id") String userId,
                                        @Query("start") String start);

    @DELETE("people/delete_feed_album/{album_id}/")
    Observable<ResultCode> deleteUserAlbum(@Path("album_id") String albumId);

    /**
     * Parsed as a top-level list of Entity rather than a wrapper object.
     */
    @GET("playlist/recommendation/")
    Observable<List<Entity>> getRecommendPlaylist();
}
