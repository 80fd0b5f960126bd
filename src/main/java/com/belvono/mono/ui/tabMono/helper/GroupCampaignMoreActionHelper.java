/*
 * Builds small popup menus for a group or a campaign. Each menu is a single inflated layout shown
 * in an AlertDialog using the app's menu style. Tapping an entry sends a request through ApiClient
 * on an IO thread and handles the result on the main thread. Success is reported to a listener the
 * caller supplies, and failures show toasts or are logged. The pin toggle chooses its endpoint
 * from the isFavorite flag it was given and reports the inverted flag back, so the caller keeps
 * the actual state. Every click dismisses the dialog right after subscribing, so result callbacks
 * run after the dialog is already gone.
 */
package com.belvono.mono.ui.tabMono.helper;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.Campaign;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.ResponseStatus;
import com.belvono.mono.model.request.Action;
import com.belvono.mono.model.request.FavoriteGroup;
import com.belvono.mono.util.JoinGroupUtil;
import com.belvono.mono.util.LogUtil;
import com.belvono.mono.util.ToastUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class GroupCampaignMoreActionHelper {

    /**
     * 显示自定义点击事件Dialog
     */
    public static void showGroupActionDialog(final Context context, final boolean isFavorite,
                                             final Group group, final OnMoreActionClickListener listener){
        // The view is inflated without a parent. It is then passed to setView with all four
        // spacing values set to zero, so the layout fills the dialog edge to edge.
        final View ivFavorite = View.inflate(context, R.layout.view_group_favorite_menu,null);
        TextView textView = (TextView) ivFavorite.findViewById(R.id.dialog_text);
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(context, R.style.MeowMenuStyle)
                .setView(ivFavorite, 0, 0, 0, 0).create();

        // The handler captures isFavorite as it was when the dialog was built. With isFavorite
        // true, it calls rm_fav_group and on success reports false.
        textView.setOnClickListener(v -> {
            String url = isFavorite ? "group/rm_fav_group/" : "group/add_fav_group/";
            ApiClient.init().favoriteGroup(url,new FavoriteGroup(group.id))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ResponseStatus>() {
                        @Override
                        public void call(ResponseStatus status) {
                            // A null status is dropped silently: there is no toast and no listener
                            // call.
                            if(status != null){
                                // Only r == 0 counts as success. Any other value shows the failure
                                // toast for the direction that was attempted, unpin or pin.
                                if(status.r == 0){
                                    listener.OnFavoriteClick(!isFavorite);
                                }else{
                                    ToastUtil.showMessage(context ,isFavorite ? "取消置顶失败":"置顶失败");
                                }

                            }
                        }
                    }, new ErrorHandlerProxy(e->{
                        // Stream errors show the same failure toast as a non-zero r.
                        ToastUtil.showMessage(context ,isFavorite ? "取消置顶失败":"置顶失败");
                    }));
            // The dialog closes as soon as the request is subscribed, without waiting for the
            // response.
            dialog.dismiss();
        });

        // set text
        textView.setText(isFavorite ? "取消置顶" : "设为置顶");
        // The unpin choice is drawn in a highlight color and the pin choice in black.
        textView.setTextColor(context.getResources().getColor(isFavorite ? R.color.update_tips_bg_color : R.color.black));

        // show dialog
        dialog.show();
    }

    /**
     * 显示自定义点击事件Dialog
     */
    public static void showGroupActionDialog2(final Context context, final boolean isFavorite,
                                             final Group group, final OnMoreActionClickListener listener){
        // Follows the same flow as showGroupActionDialog but uses the one-argument setView, so the
        // dialog keeps its default spacing around the layout.
        final View ivFavorite = View.inflate(context, R.layout.view_group_favorite_menu,null);
        TextView textView = (TextView) ivFavorite.findViewById(R.id.dialog_text);
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(context, R.style.MeowMenuStyle)
                .setView(ivFavorite).create();

        textView.setOnClickListener(v -> {
            String url = isFavorite ? "group/rm_fav_group/" : "group/add_fav_group/";
            ApiClient.init().favoriteGroup(url,new FavoriteGroup(group.id))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ResponseStatus>() {
                        @Override
                        public void call(ResponseStatus status) {
                            // On success, a toast is built from the action word plus a success
                            // suffix, and it is shown before the listener is told.
                            if(status.r == 0){
                                ToastUtil.showMessage(context ,(isFavorite ? "取消置顶" : "置顶")
                                + "成功");
                                listener.OnFavoriteClick(!isFavorite);
                            }else{
                                ToastUtil.showMessage(context ,isFavorite ? "取消置顶失败":"置顶失败");
                            }
                        }
                    }, new ErrorHandlerProxy(e->{
                        ToastUtil.showMessage(context ,isFavorite ? "取消置顶失败":"置顶失败");
                    }));
            dialog.dismiss();
        });

        // set text
        textView.setText(isFavorite ? "取消置顶" : "设为置顶");
        textView.setTextColor(context.getResources().getColor(isFavorite ? R.color.update_tips_bg_color : R.color.black));

        // show dialog
        dialog.show();
    }

    /**
     * 显示收到活动消息提示
     */
    public static void showCampaignDialog(Context context, Campaign campaign, OnCampaignNoticeMuteListener listener){
        // Offers one choice, to mute reminders for this campaign, and reuses the same single-entry
        // layout as the pin menu.
        final View ivFavorite = View.inflate(context, R.layout.view_group_favorite_menu,null);
        TextView textView = (TextView) ivFavorite.findViewById(R.id.dialog_text);
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(context, R.style.MeowMenuStyle)
                .setView(ivFavorite, 0, 0, 0, 0).create();

        textView.setOnClickListener(v -> {
            // The campaign id, the campaign object type and null are passed to Action as they stand.
            ApiClient.init().muteNotice(new Action(campaign.id, Campaign.OBJECT_TYPE_CAMPAIGN ,null))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(code -> {
                                // A result that is not a success does nothing visible; only stream
                                // errors reach the toast below.
                                if(code.isSuccess()){
                                    // The listener is optional here, unlike in the group dialogs,
                                    // which call theirs without a check.
                                    if(listener!=null)
                                        listener.OnMute();
                                }
                                }, new ErrorHandlerProxy(e->{
                        ToastUtil.showMessage(context, "操作失败，请重试");
                    }));
            dialog.dismiss();
        });

        // set text
        textView.setText("不再接收活动提醒");

        // show dialog
        dialog.show();
    }

    /**
     * Overload with two choices, push notifications and pinning, both reported through one
     * OnTopicMoreActionClickListener.
     */
    public static void showGroupActionDialog(final Context context, final boolean isFavorite ,final Group group , final OnTopicMoreActionClickListener listener){
        // Push counts as on only when allow_push is exactly 1. Any other value shows the option to
        // turn push on.
        boolean isNotify = group.allow_push == 1;

        final View ivFavorite = View.inflate(context, R.layout.view_topic_group_menu,null);
        TextView favoriteText = (TextView) ivFavorite.findViewById(R.id.text_dialog_favorite);
        TextView notifyText = (TextView) ivFavorite.findViewById(R.id.text_dialog_notify);
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(context, R.style.MeowMenuStyle)
                .setView(ivFavorite, 0, 0, 0, 0).create();
        notifyText.setOnClickListener(v -> {
            // The inverted state is requested. On success the listener gets that new state; on
            // failure the error is only logged.
            JoinGroupUtil.openPush(group.id , !isNotify, new JoinGroupUtil.OpenPushListener() {
                @Override
                public void onSuccess() {
                    listener.OnNotifyClick(!isNotify);
                }

                @Override
                public void onFailure() {
                    LogUtil.e("group_campaign", "showGroupActionDialog: open push error");
                }
            });
            dialog.dismiss();
        });
        favoriteText.setOnClickListener(v -> {
            String url = isFavorite ? "group/rm_fav_group/" : "group/add_fav_group/";
            ApiClient.init().favoriteGroup(url,new FavoriteGroup(group.id))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ResponseStatus>() {
                        @Override
                        public void call(ResponseStatus status) {
                            // Failures in this menu are logged only, with no toast, while a
                            // non-zero r still shows the failure toast.
                            if(status != null){
                                if(status.r == 0){
                                    listener.OnFavoriteClick(!isFavorite);
                                }else{
                                    ToastUtil.showMessage(context ,isFavorite ? "取消置顶失败":"置顶失败");
                                }

                            }
                        }
                    }, new ErrorHandlerProxy(e->{
                        LogUtil.e("group_campaign", "showGroupActionDialog: "+e.toString());
                    }));
            dialog.dismiss();
        });

        favoriteText.setText(isFavorite ? "取消置顶" : "设为置顶");
        notifyText.setText(isNotify ? "关闭推送" : "开启推送");
        favoriteText.setTextColor(context.getResources().getColor(isFavorite ? R.color.update_tips_bg_color : R.color.black));
        dialog.show();
    }

    //收到活动提醒 mute
    public interface OnCampaignNoticeMuteListener{
        /**
         * Called only after the mute request reports success.
         */
        void OnMute();
    }

    public interface OnMoreActionClickListener{
        /**
         * newState is the inverse of the isFavorite the dialog was opened with, sent only after
         * the server returns r == 0.
         */
        void OnFavoriteClick(boolean newState);
    }

    public interface OnTopicMoreActionClickListener{
        void OnFavoriteClick(boolean newState);
        /**
         * newState is the inverse of the group's push flag at the time the dialog opened.
         */
        void OnNotifyClick(boolean newState);
    }
}
