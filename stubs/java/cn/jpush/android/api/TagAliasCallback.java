/*
 * Stand-in for the JPush SDK's TagAliasCallback, which no registry serves.
 * The callback for the result of setting an alias or tags; the app passes none.
 */
package cn.jpush.android.api;

public interface TagAliasCallback {
}
