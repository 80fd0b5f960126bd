package com.belvono.mono.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Clipboard, share text and input checks.
 */
public class TextUtil {

    /**
     * QQ share limits: 30 characters for a title, 40 for a summary.
     */
    private static final int SHARE_TITLE_MAX_LENGTH = 30;
    private static final int SHARE_DESC_MAX_LENGTH = 40;
    private static final String ELLIPSIS = "...";

    /**
     * Mainland mobile numbers: 11 digits starting with 1, e.g. "13123456789".
     */
    private static final Pattern PHONE_NUMBER_PATTERN = Pattern.compile("^1\\d{10}$");

    /**
     * 6 to 16 letters, digits or ASCII punctuation; no spaces and no other characters.
     */
    private static final Pattern PASSWORD_PATTERN = Pattern.compile("^[\\x21-\\x7E]{6,16}$");

    private static final Pattern NUMERIC_PATTERN = Pattern.compile("^\\d+$");

    /**
     * Copies the text and tells the user so. label names the clip for the system.
     */
    public static void copyToClipboard(Context context, String text, String label) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
        ToastUtil.showMessage(context, "已复制到剪贴板");
    }

    /**
     * The text of the first clipboard item, or null when the clipboard holds nothing.
     */
    public static String getTextFromClipboard(Activity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (!clipboard.hasPrimaryClip()) {
            return null;
        }

        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }

        CharSequence text = clip.getItemAt(0).coerceToText(activity);
        return text == null ? null : text.toString();
    }

    /**
     * Replaces the clipboard content with empty text, so a link that was taken from it is not
     * picked up again.
     */
    public static void clearClipboardLinkText(Activity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
    }

    /**
     * The text trimmed, with line breaks turned into spaces, and cut to the QQ limit for a title
     * (isDesc false) or a summary (isDesc true); a cut text ends in "...". Null gives "".
     */
    public static String getTextForShare(String text, boolean isDesc) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        String shareText = text.replaceAll("[\\r\\n]+", " ").trim();
        int maxLength = isDesc ? SHARE_DESC_MAX_LENGTH : SHARE_TITLE_MAX_LENGTH;
        if (shareText.length() > maxLength) {
            shareText = shareText.substring(0, maxLength - ELLIPSIS.length()) + ELLIPSIS;
        }
        return shareText;
    }

    /**
     * True for digits only, e.g. "1" or "138"; false for null or empty text.
     */
    public static boolean isNumeric(String text) {
        return text != null && NUMERIC_PATTERN.matcher(text).matches();
    }

    public static boolean validPassword(String password) {
        return password != null && PASSWORD_PATTERN.matcher(password).matches();
    }

    public static boolean validPhoneNumber(String phoneNumber) {
        return phoneNumber != null && PHONE_NUMBER_PATTERN.matcher(phoneNumber).matches();
    }
}
