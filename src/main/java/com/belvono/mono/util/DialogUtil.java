package com.belvono.mono.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Alert dialogs shared by several screens.
 */
public class DialogUtil {

    /**
     * A title, a message and one button that closes the dialog.
     */
    public static void showWarnTips(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }

    /**
     * Asked before media plays on a mobile network. The confirm button continues with
     * positiveListener; the cancel button, and only it, calls negativeListener.
     */
    public static void showGPRSFlowTips(Context context, DialogInterface.OnClickListener positiveListener,
                                        DialogInterface.OnClickListener negativeListener) {
        new AlertDialog.Builder(context)
                .setTitle("流量提醒")
                .setMessage("当前为移动网络，继续播放将消耗流量，是否继续？")
                .setPositiveButton("继续播放", positiveListener)
                .setNegativeButton("取消", negativeListener)
                .show();
    }

    /**
     * Asked when the user closes an editor. Confirming finishes the activity and drops what was
     * written; cancelling keeps the user in the editor.
     */
    public static void showCloseTipDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("确定放弃当前编辑的内容吗？")
                .setPositiveButton("放弃", (dialog, which) -> activity.finish())
                .setNegativeButton("继续编辑", null)
                .show();
    }

    /**
     * For a link the app will not open: the user may copy it to open it elsewhere.
     */
    public static void showRejectedUrlDialog(final Context context, final String url) {
        new AlertDialog.Builder(context)
                .setTitle("无法打开此链接")
                .setMessage(url)
                .setPositiveButton("复制链接", (dialog, which) -> TextUtil.copyToClipboard(context, url, "url"))
                .setNegativeButton("取消", null)
                .show();
    }
}
