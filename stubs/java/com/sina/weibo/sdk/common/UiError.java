/*
 * Stand-in for the Weibo SDK's UiError, which no registry serves in the version this code calls:
 * the error type of WbAuthListener.onError. This stand-in never reports one (Weibo is never
 * there, so sign-in ends in onCancel).
 */
package com.sina.weibo.sdk.common;

public class UiError {
}
