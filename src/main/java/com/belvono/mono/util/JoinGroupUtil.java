/*
 * Joins a group and toggles a group's push notifications through ApiClient. Each request runs on
 * the IO scheduler, and its ResultCode is delivered on the main thread to the caller's listener.
 * joinGroup uses the stored push setting to decide whether to ask the server to enable push while
 * joining, and passes that setting back on success. showOpenPushDialog builds a prompt whose
 * confirm button calls openPush and posts an OpenPushEvent on success. Static fields hold the
 * in-flight join flag, the current dialog and the flag that gates the dialog.
 */
package com.belvono.mono.util;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.app.Constants;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.ResultCode;
import com.belvono.mono.model.event.OpenPushEvent;
import com.belvono.mono.model.request.AllowPush;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.user.activity.LoginActivity;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class JoinGroupUtil {

    /**
     * Values of the AllowPush body sent with a join request.
     */
    private static final int NOT_ALLOW = 0;
    private static final int ALLOW = 1;


    /**
     * True while a join is in progress. joinGroup sets it before any other check and clears it on
     * each exit path after that.
     */
    private static boolean isPosting = false;

    /**
     * Holds the last dialog built by showOpenPushDialog so its click listeners can dismiss it.
     */
    private static AlertDialog mDialog;

    /**
     * Checked first by showOpenPushDialog; while it is false, no dialog is shown.
     */
    private static boolean mEnablePush = false;

    /**
     * 开启推送
     */
    public static void openPush(int groupId,
                                boolean status,
                                final OpenPushListener openPushListener) {
        // The boolean picks the operation string sent to the server: true asks to enable push,
        // false to disable it.
        String operate = status ? "enable_push" : "disable_push";
        ApiClient.init().enableGroupPush(groupId, operate)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<ResultCode>() {
                @Override
                public void call(ResultCode resultCode) {
                    // Only r == 0 reaches onSuccess; any other r reaches onFailure. Thrown or
                    // network errors reach onFailure through the proxy.
                    if (resultCode.r == 0) {
                        openPushListener.onSuccess();
                    } else {
                        openPushListener.onFailure();
                    }
                }
            }, new ErrorHandlerProxy(throwable -> openPushListener.onFailure()));
    }

    /**
     * 加入相关的群并打开群推送
     */
    public static void joinGroup(Context context, Group group, final JoinGroupListener joinListener) {
        // A repeat call while a request is in flight is dropped and neither listener is called, so
        // a caller must not wait on a callback for it.
        if (isPosting) {
            return;
        }
        isPosting = true;

        // 先判定当前用户是否为匿名用户
        if (group.isDiscussGroup() &&
                AppUserContext.sharedContext().isAnonymityUser()) {
            // Clear the flag before redirecting, because this path sends no request and nothing
            // else would reset it.
            isPosting = false;
            LoginActivity.launchLoginActivity(context);

            return;
        }

        int pushStatus = AppMiscPreference.sharedContext().getSettingPushStatus();
        // 判定是否需要开启推送
        int allowPush = NOT_ALLOW;
        // Push is requested only for groups where isDiscussGroup() is false, and only when the
        // stored setting equals AUTO_OPEN_PUSH. For example, such a group with that setting sends
        // ALLOW (1), while a group where isDiscussGroup() is true always sends NOT_ALLOW (0).
        if (!group.isDiscussGroup()) {
            allowPush = (pushStatus == Constants.AUTO_OPEN_PUSH) ? ALLOW : NOT_ALLOW;
        }

        ApiClient.init().joinGroup(group.id, new AllowPush(allowPush))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResultCode>() {
                    @Override
                    public void call(ResultCode resultCode) {
                        if (resultCode.r == 0) {        // 成功关注
                            // Passes back the push setting read before the request, not anything
                            // taken from the response.
                            joinListener.onSuccess(pushStatus);
                        } else if (resultCode.r == 1) { // 关注数已达到上限 不能完成关注操作
                            ToastUtil.showMessage(context, "关注失败，关注数已达上限");
                            joinListener.onFailure();
                        } else {
                            ToastUtil.showMessage(context, "关注失败");
                            joinListener.onFailure();
                        }
                        isPosting = false;
                    }
                }, new ErrorHandlerProxy(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ToastUtil.showMessage(context, "关注失败");
                        joinListener.onFailure();

                        isPosting = false;
                    }
                }));
    }

    /**
     * 显示开启推送的 Dialog
     */
    public static void showOpenPushDialog(Context ctx, Group mGroup) {
        // 当不需要打开推送 dialog 时不显示
        if (!mEnablePush) {
            return;
        }

        // Nothing is shown without a context or a group, or for groups where isDiscussGroup() is
        // true; this matches joinGroup never requesting push for those groups.
        if (ctx == null || mGroup == null || mGroup.isDiscussGroup()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.MeowMenuStyle);

        LayoutInflater inflater = (LayoutInflater) ctx.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.fragment_dialog_group_push, null);

        TextView groupTypeText = (TextView) layout.findViewById(R.id.group_type_text);
        LinearLayout openPush = (LinearLayout) layout.findViewById(R.id.open_push);
        LinearLayout notNow = (LinearLayout) layout.findViewById(R.id.not_now);

        // isMonoVipGroup() chooses which of two group-type words fills the %s in the prompt text.
        String groupTypeString = mGroup.isMonoVipGroup() ? "造物主" : "主题站";
        groupTypeText.setText(String.format(Locale.CHINA, "你已关注此%s，开启推送可以第一时间看到它的更新", groupTypeString));
        openPush.setOnClickListener(view -> {
            openPush(mGroup.id, true, new OpenPushListener() {
                @Override
                public void onSuccess() {
                    // On success the event carries the group id to subscribers and the dialog
                    // closes. On failure the dialog stays open, so the button can be pressed
                    // again.
                    EventBus.getDefault().post(new OpenPushEvent(mGroup.id));
                    mDialog.dismiss();
                }

                @Override
                public void onFailure() {
                    ToastUtil.showMessage(ctx, "开启失败，请稍候重试");
                }
            });

        });
        notNow.setOnClickListener(view -> {
            mDialog.dismiss();
        });

        builder.setView(layout);
        // Cancelable, so the back key closes the dialog without sending any request.
        builder.setCancelable(true);
        mDialog = builder.create();
        mDialog.show();
    }

    public interface JoinGroupListener {
        void onSuccess(int status);
        void onFailure();
    }


    public interface OpenPushListener {
        void onSuccess();
        void onFailure();
    }
}
