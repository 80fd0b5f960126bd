/*
 * Link span that sends a tap on one of three paths, chosen by the redirect type given at
 * construction: in-app handling or an in-app web view, the system browser, or a rejection dialog.
 * It also draws the link text in a fixed color with no underline.
 */
package com.belvono.mono.model.span;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.belvono.mono.model.TextReplacement;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.util.DialogUtil;
import com.belvono.mono.util.MonoUrlDispatchUtils;

/**
 * Mono url span
 */
public class MonoUrlSpan extends URLSpan {

    private Context mContext;
    private int mType;
    private String mUrl;


    public MonoUrlSpan(Context context, String url, int type) {
        super(url);
        mContext = context;
        mType = type;
        mUrl = url;
    }

    @Override
    public void onClick(View view) {
        // URLs whose host MonoUrlDispatchUtils recognises are first offered to in-app dispatch.
        // Other hosts, and URLs that dispatch leaves unhandled, open in the external web view.
        if(mType == TextReplacement.REDIRECT_MONO_BROWSER){
            boolean handled = false;
            if (MonoUrlDispatchUtils.isMonoHost(mUrl)) {
                handled = MonoUrlDispatchUtils.dispatchRequestUrl(mContext, mUrl);
                if(!handled) {
                    // url not handled by the app, use webview
                    MONORouter.startExternalWebView(mContext, mUrl);
                }
            }else{
                MONORouter.startExternalWebView(mContext, mUrl);
            }
        }else if(mType == TextReplacement.REDIRECT_SYSTEM_BROWSER){
            // URLSpan's own onClick hands the URL to the system as an ACTION_VIEW intent.
            super.onClick(view);
        }else{
            // Any other type value shows the rejected-URL dialog and does not open the link.
            DialogUtil.showRejectedUrlDialog(mContext, mUrl);
        }
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // super is not called, so this fixed color replaces the paint's default link color.
        textPaint.setColor(Color.parseColor("#16a5af"));
        textPaint.setUnderlineText(false);
    }
}
