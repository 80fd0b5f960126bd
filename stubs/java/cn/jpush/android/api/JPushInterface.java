/*
 * Stand-in for the JPush SDK's JPushInterface, which no registry serves.
 * The push service is not rebuilt: starting, stopping, the alias and the tags reach no server and
 * do nothing, so no push message ever arrives through it.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

    public static void init(Context context) {
    }

    public static void stopPush(Context context) {
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
    }

    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
    }
}
