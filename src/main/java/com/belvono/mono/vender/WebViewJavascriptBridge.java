package com.belvono.mono.vender;

import android.app.Activity;
import android.os.Build;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Message bridge between the app and the pages in a web view.
 *
 * Pages get a window.WebViewJavascriptBridge object once loadWebViewJavascriptBridgeJs has run
 * (a "WebViewJavascriptBridgeReady" event on document tells them). With it a page calls
 * callHandler(name, data, responseCallback) to run a handler registered here, and
 * registerHandler(name, handler) to take calls from callHandler here. Messages are JSON objects:
 * {handlerName, data, callbackId} for a call and {responseId, responseData} for an answer.
 * Handlers run on the main thread. data reaches them as a string: a JSON object or array sent by
 * the page comes as its JSON text, and a missing value as null.
 */
public class WebViewJavascriptBridge {

    private static final String INTERFACE_NAME = "_WebViewJavascriptBridge";

    private static final String BRIDGE_JS = "(function() {"
            + "if (window.WebViewJavascriptBridge) { return; }"
            + "var messageHandlers = {};"
            + "var responseCallbacks = {};"
            + "var uniqueId = 1;"
            + "function init(messageHandler) { WebViewJavascriptBridge._messageHandler = messageHandler; }"
            + "function send(data, responseCallback) { _doSend({data: data}, responseCallback); }"
            + "function registerHandler(handlerName, handler) { messageHandlers[handlerName] = handler; }"
            + "function callHandler(handlerName, data, responseCallback) {"
            + " _doSend({handlerName: handlerName, data: data}, responseCallback); }"
            + "function _doSend(message, responseCallback) {"
            + " if (responseCallback) {"
            + "  var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();"
            + "  responseCallbacks[callbackId] = responseCallback;"
            + "  message.callbackId = callbackId; }"
            + " window." + INTERFACE_NAME + "._handleMessageFromJs(JSON.stringify(message)); }"
            + "function _handleMessageFromJava(messageJSON) {"
            + " var message = JSON.parse(messageJSON);"
            + " if (message.responseId) {"
            + "  var callback = responseCallbacks[message.responseId];"
            + "  if (!callback) { return; }"
            + "  delete responseCallbacks[message.responseId];"
            + "  callback(message.responseData);"
            + "  return; }"
            + " var responseCallback;"
            + " if (message.callbackId) {"
            + "  var callbackResponseId = message.callbackId;"
            + "  responseCallback = function(responseData) {"
            + "   _doSend({responseId: callbackResponseId, responseData: responseData}); }; }"
            + " var handler = message.handlerName ? messageHandlers[message.handlerName]"
            + "  : WebViewJavascriptBridge._messageHandler;"
            + " if (!handler) { return; }"
            + " try { handler(message.data, responseCallback); } catch (exception) {"
            + "  if (typeof console != 'undefined') { console.log('WebViewJavascriptBridge: handler threw', exception); } } }"
            + "window.WebViewJavascriptBridge = {init: init, send: send, registerHandler: registerHandler,"
            + " callHandler: callHandler, _handleMessageFromJava: _handleMessageFromJava};"
            + "var readyEvent = document.createEvent('Events');"
            + "readyEvent.initEvent('WebViewJavascriptBridgeReady');"
            + "readyEvent.bridge = WebViewJavascriptBridge;"
            + "document.dispatchEvent(readyEvent);"
            + "})();";

    private final Activity mContext;
    private final WebView mWebView;
    private final Map<String, WVJBHandler> mMessageHandlers = new HashMap<>();

    public interface WVJBHandler {
        void handle(String data, WVJBResponseCallback jsCallback);
    }

    /**
     * Answers a page's call. Calls without a page callback get an answer that goes nowhere.
     */
    public interface WVJBResponseCallback {
        void callback(String data);
    }

    public WebViewJavascriptBridge(Activity context, WebView webView) {
        mContext = context;
        mWebView = webView;
        mWebView.addJavascriptInterface(new BridgeInterface(), INTERFACE_NAME);
    }

    public void registerHandler(String handlerName, WVJBHandler handler) {
        mMessageHandlers.put(handlerName, handler);
    }

    /**
     * Runs the handler the page registered under handlerName with data; the page's answer is not
     * waited for.
     */
    public void callHandler(String handlerName, String data) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        dispatchMessage(message);
    }

    /**
     * Installs window.WebViewJavascriptBridge in the page now shown. Needed again after every new
     * page load; a page that has it already is left as it is.
     */
    public void loadWebViewJavascriptBridgeJs(WebView webView) {
        evaluate(webView, BRIDGE_JS);
    }

    private void dispatchMessage(JSONObject message) {
        // The JSON text goes in as a JavaScript string literal. quote() escapes quotes, backslashes
        // and control characters; U+2028 and U+2029 end a line in older JavaScript engines.
        String messageJson = JSONObject.quote(message.toString())
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
        String script = "WebViewJavascriptBridge._handleMessageFromJava(" + messageJson + ");";
        mContext.runOnUiThread(() -> evaluate(mWebView, script));
    }

    /**
     * A javascript: URL is percent-decoded before it runs, so from SDK 19 on the script is
     * evaluated directly, which keeps a '%' in the data intact.
     */
    private void evaluate(WebView webView, String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, null);
        } else {
            webView.loadUrl("javascript:" + script);
        }
    }

    private void handleMessageFromJs(String messageJson) {
        JSONObject message;
        try {
            message = new JSONObject(messageJson);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Answers to calls from callHandler are not waited for, so they are dropped.
        if (message.has("responseId")) {
            return;
        }
        WVJBHandler handler = mMessageHandlers.get(message.optString("handlerName"));
        if (handler == null) {
            return;
        }
        Object dataObject = message.opt("data");
        String data = dataObject == null || dataObject == JSONObject.NULL ? null : dataObject.toString();
        String callbackId = message.optString("callbackId", null);
        WVJBResponseCallback responseCallback = responseData -> {
            if (callbackId == null) {
                return;
            }
            JSONObject response = new JSONObject();
            try {
                response.put("responseId", callbackId);
                response.put("responseData", responseData);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            dispatchMessage(response);
        };
        handler.handle(data, responseCallback);
    }

    /**
     * Object the page calls through window._WebViewJavascriptBridge. Its calls arrive on a
     * background thread and are handed to the main thread.
     */
    private class BridgeInterface {
        @JavascriptInterface
        public void _handleMessageFromJs(final String messageJson) {
            mContext.runOnUiThread(() -> handleMessageFromJs(messageJson));
        }
    }
}
