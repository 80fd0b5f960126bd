/*
 * Collects static helpers that build Intents and open the app's screens: articles, comments,
 * external links, galleries, groups, user pages and the main tab screen. Most helpers start an
 * activity directly from the given Context. Variants ending in BTM add NEW_TASK and CLEAR_TOP
 * flags plus a "back_to_main" extra, which lets them start from a non-Activity context. Link
 * openings go through UrlUtil.checkUrl with the launch wrapped in an Action0, so whether and when
 * that launch happens depends on that check. Several helpers also log an event or report reading
 * progress after launching.
 */
package com.belvono.mono.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.belvono.mono.model.ContentProvider;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.model.Item;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.model.User;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.article.ArticleActivity;
import com.belvono.mono.ui.article.ExternalWebActivity;
import com.belvono.mono.ui.article.OthersLinkActivity;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.campaign.CampaignContentActivity;
import com.belvono.mono.ui.comment.activity.CommentActivity;
import com.belvono.mono.ui.gallery.ViewPager.PhotoSlideActivity;
import com.belvono.mono.ui.group.GroupContentActivity;
import com.belvono.mono.ui.group.GroupCpActivity;
import com.belvono.mono.ui.group.GroupDiscussActivity;
import com.belvono.mono.ui.spalsh.SplashScreenActivity;
import com.belvono.mono.ui.tabMono.activity.CpInfoActivity;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.belvono.mono.ui.tabMono.activity.UserLineActivity;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.MonoUrlDispatchUtils;
import com.belvono.mono.util.UrlUtil;

import rx.functions.Action0;

public class MONORouter {

    public static void startWebViewActivityForMeow(Context context, Meow meow) {
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra("URL", meow.getMonoMeowUrl());
        intent.putExtra("meow", meow);
        context.startActivity(intent);

        // pushInActivity needs an Activity, so it is skipped when the caller passes another kind
        // of Context.
        if (context instanceof  Activity) {
            BaseActivity.pushInActivity((Activity) context);
        }

        EventLogging.onEvent(context, "meow_view", "");
    }

    public static void startWebViewActivityForItem(Context context, Item item) {
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra("URL", item.item_url);
        context.startActivity(intent);

        if (context instanceof  Activity) {
            BaseActivity.pushInActivity((Activity) context);
        }
    }

    public static void startCpInfoActivity(Context context, ContentProvider contentProvider) {
        Intent intent = new Intent(context, CpInfoActivity.class);
        intent.putExtra("cp", contentProvider);
        context.startActivity(intent);
    }

    public static void startCommentActivity(Context context, String itemId) {
        Intent intent = new Intent(context, CommentActivity.class);
        // The id is sent as a long; a non-numeric itemId makes Long.parseLong throw
        // NumberFormatException before any activity starts.
        intent.putExtra("item_id", Long.parseLong(itemId));
        context.startActivity(intent);

        if (context instanceof  Activity) {
            BaseActivity.pushInActivity((Activity) context);
        }
    }

    public static void startCommentActivity(Context context, String itemId, int commentCount) {
        // Delegates to the two-argument overload.
        startCommentActivity(context, itemId);
    }

    public static void startWebViewActivityForMeowID(Context context, String source, String id) {
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra("meow_source", source);
        intent.putExtra("meow_id", id);
        context.startActivity(intent);

        if (context instanceof  Activity) {
            BaseActivity.pushInActivity((Activity) context);
        }

        EventLogging.onEvent(context, "meow_view", "");
    }

    public static void startWebViewActivityForCustomURL(Context context, String url) {
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra("URL", url);
        context.startActivity(intent);

        if (context instanceof  Activity) {
            BaseActivity.pushInActivity((Activity) context);
        }
    }

    /**
     * Chooses the screen by meow type. A referencing meow with a campaign opens the campaign. A
     * recommended meow with a URL is first offered to the in-app URL dispatcher when its host is
     * recognised, and falls back to the checked external-link screen only when dispatchRecLinkUrl
     * returns false. Every other non-null meow, including a referencing one with no campaign,
     * opens the article screen. A null meow does nothing.
     */
    public static void startWebViewDispatchByMeow(final Context context, Meow meow) {
        if (meow != null && meow.meow_type == Meow.REF_MEOW && meow.ref_campaign != null) {
            CampaignContentActivity.launchCampaignContentActivity(context, meow.ref_campaign);

        } else if (meow != null && meow.meow_type == Meow.REC_MEOW && !TextUtils.isEmpty(meow.rec_url)) {
            boolean dispatchMonoUrl = true;
            if (MonoUrlDispatchUtils.isMonoHost(meow.rec_url)) {
                dispatchMonoUrl = !MonoUrlDispatchUtils.dispatchRecLinkUrl(context, meow.rec_url);
            }
            if (dispatchMonoUrl) {
                final Meow finalMeow = meow;
                UrlUtil.checkUrl(context, meow.rec_url, new Action0() {
                    @Override
                    public void call() {
                        OthersLinkActivity.launchOthersLinkActivity(context, finalMeow.id, finalMeow.getObjectType());
                    }
                });
            }
        } else if (meow != null) {
            MONORouter.startWebViewActivityForMeow(context, meow);
        }

        // The detail-view report runs for any non-null meow, whichever branch was taken and even
        // if the link check never launches anything.
        if (meow != null) {
            PackageReadProgress.reportDetailViewEvent(String.valueOf(meow.id), meow.getMeowShareType());
        }
    }

    public static void startExternalWebView(final Context context, final String url) {
        UrlUtil.checkUrl(context, url, new Action0() {
            @Override
            public void call() {
                ExternalWebActivity.launchExternalWebActivity(context, url);
            }
        });
    }

    public static void startWebViewActivityForMeowBTM(Context context, Meow meow) {
        Intent intent = new Intent(context, ArticleActivity.class);
        // NEW_TASK allows starting from a non-Activity context such as a service or receiver.
        // CLEAR_TOP removes any activities above an existing ArticleActivity in that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("URL", meow.getMonoMeowUrl());
        intent.putExtra("meow", meow);
        intent.putExtra("back_to_main", true);
        context.startActivity(intent);
        EventLogging.onEvent(context, "meow_view", "");
    }

    public static void startWebViewActivityForNoticeValueBTM(Context context, String value) {
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("notice_value", value);
        intent.putExtra("back_to_main", true);
        context.startActivity(intent);
    }

    public static void startWebViewActivityForCustomURLBTM(Context context, String url) {
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("URL", url);
        intent.putExtra("back_to_main", true);
        context.startActivity(intent);
        EventLogging.onEvent(context, "meow_view", "");
    }

    public static void startWebViewActivityForExternalURLBTM(final Context context, final String url) {
        UrlUtil.checkUrl(context, url, new Action0() {
            @Override
            public void call() {
                Intent intent = new Intent(context, ExternalWebActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("URL", url);
                intent.putExtra("back_to_main", true);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Hands the URL to any installed app that handles ACTION_VIEW, through a system chooser with a
     * fixed title. TextUtils.isEmpty also covers null, so a null or empty URL starts nothing.
     */
    public static void startOtherSystemWebView(Context context, String url) {
        if(!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(Intent.createChooser(intent, "请选择一款浏览器"));
        }
    }

    /**
     * Builds one ImageSubject per raw URL and opens the gallery at the position of current.
     * Captions are matched by position, so extra raws get no caption and extra captions are
     * ignored. If current matches several raws, the last match wins; for example raws [a, b, a]
     * with current a gives index 2. No match keeps index 0.
     */
    public static void startGalleryActivityFor(Context context, String[] raws, String[]captions, String current) {
        if (raws == null || raws.length < 0) {
            return;
        }

        ImageSubject[] subjects = new ImageSubject[raws.length];
        int i = 0;
        int index = 0;
        for (String raw : raws) {
            ImageSubject subject = new ImageSubject();
            subject.raw = raw;
            if (captions != null) {
                if (i < captions.length) {
                    subject.caption = captions[i];
                }
            }
            subjects[i] = subject;
            if (current != null) {
                if (current.equals(raw)) {
                    index = i;
                }
            }
            i++;
        }
        PhotoSlideActivity.launchGallery(context, subjects, index);
    }

    public static void startGalleryActivity(final Context context, ImageSubject[] subjects, int index) {
        if (subjects == null || subjects.length < 0) {
            return;
        }

        PhotoSlideActivity.launchGallery(context, subjects, index);
    }

    /**
     * overridePendingTransition(0, 0) makes the switch appear without an animation.
     */
    public static void startSplashScreenActivity(Activity activity) {
        activity.startActivity(new Intent(activity, SplashScreenActivity.class));
        activity.overridePendingTransition(0, 0);
    }

    public static void backToAppDefaultActivity(Context context) {
        // -1 is passed as the position when the caller does not choose a tab.
        backToAppDefaultActivity(context, -1);
    }

    public static void backToAppDefaultActivity(Context context, int position) {
        Intent intent = new Intent(context, FadeTabMonoActivity.class);
        // CLEAR_TOP returns to an existing FadeTabMonoActivity and closes everything above it
        // instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("position", position);
        context.startActivity(intent);

        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    public static void startUserLineActivity(Context context, User user) {
        // Opening one's own profile does nothing; the check compares user_id of the signed-in user
        // with the target user's id.
        if (AppUserContext.sharedContext().user().user_id.equals(user.user_id)) {
            return;
        }
        UserLineActivity.launchUserLine(context, user);
    }

    public static void startGroupActivity(Context context, Group group, String from) {
        // A null group is ignored without logging. Otherwise the event is logged with from, and
        // the VIP check comes before the discussion check, so a group that matches both opens the
        // VIP screen.
        if (group != null) {
            EventLogging.onEvent(context, "group_view", from);
            if (group.isMonoVipGroup()) {
                GroupCpActivity.launchGroupCpActivity(context, group);
            } else if (group.isMonoDiscussGroup()) {
                GroupDiscussActivity.launchGroupDiscussActivity(context, group);
            } else {
                GroupContentActivity.launchGroupContentActivity(context, group);
            }
        }
    }

    public static void startAgreementActivity(Context context) {
        // Opens the fixed agreement page directly, without the UrlUtil check that
        // startExternalWebView applies.
        ExternalWebActivity.launchExternalWebActivity(context, "https://app.example/privacy");
    }

}
