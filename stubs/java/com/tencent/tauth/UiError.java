/*
 * Stand-in for the QQ open SDK's UiError, which no registry serves.
 * The error type of IUiListener.onError; this stand-in never reports one (QQ is never there, so
 * every call ends in onCancel).
 */
package com.tencent.tauth;

public class UiError {
}
