/*
 * Stand-in for the Xiaomi push SDK's LoggerInterface, which no registry serves.
 * The logger the app hands to com.xiaomi.mipush.sdk.Logger.
 */
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {

    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
