/*
 * Logging helpers for the info, debug, warning and error levels. Each overload that takes a Class
 * uses the class's simple name as the tag and forwards to the String-tag overload of the same
 * level.
 */
package com.belvono.mono.util;

public class LogUtil {

    public static void i(Class tag, String message) {
        // A null class drops the message rather than throwing on getSimpleName().
        if (tag == null) {
            return;
        }
        i(tag.getSimpleName(), message);
    }

    public static void d(Class tag, String message) {
        if (tag == null) {
            return;
        }
        d(tag.getSimpleName(), message);
    }

    public static void w(Class tag, String message) {
        if (tag == null) {
            return;
        }
        w(tag.getSimpleName(), message);
    }
    public static void e(Class tag, String message) {
        if (tag == null) {
            return;
        }
        e(tag.getSimpleName(), message);
    }

    public static void d(String tag, String message) {
    }
    public static void e(String tag, String messge) {
    }
    public static void i(String tag, String message) {
    }
    public static void w(String tag, String message) {
    }
}
