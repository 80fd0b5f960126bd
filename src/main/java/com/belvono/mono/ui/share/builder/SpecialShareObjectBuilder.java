/*
 * Supplies the share text, image and link for a Special. It follows the same steps as the item
 * builder, but prefixes the title and builds the link from the special's id. A single shared
 * builder holds the current special and an optional bitmap, set through setShareObject and
 * setLargeImageForShare before the getters run, since each getter dereferences mSpecial.
 * sendShareActionReportToMONO posts a share_content stats event tagged as a special.
 */
package com.belvono.mono.ui.share.builder;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.model.Special;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.util.TextUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialShareObjectBuilder implements ShareableObjectListener{
    private Special mSpecial;
    private Bitmap largeBitmap;
    private static SpecialShareObjectBuilder builder = null;

    public static SpecialShareObjectBuilder getBuilder(){
        if(builder == null){
            builder = new SpecialShareObjectBuilder();
        }
        return  builder;
    }
    
    @Override
    public void setShareObject(Object obj) {
        // Non-Special objects are ignored, so the special from an earlier share stays current.
        if(obj instanceof Special){
            mSpecial = (Special) obj;
        }
    }

    @Override
    public String getImageUrlForShare() {
        // Uses the raw thumbnail URL when no share image is set.
        return TextUtils.isEmpty(mSpecial.share_image)?mSpecial.thumb.raw:mSpecial.share_image;
    }

    @Override
    public String getSharedTitleForQQ() {
        // The fixed prefix counts toward the title length used for the Weibo budget below, which
        // leaves less room for the description.
        String titleString = "MONO专题 - " + mSpecial.title;
        return TextUtil.getTextForShare(titleString,false);
    }

    @Override
    public String getSharedDescForQQ() {
        return TextUtil.getTextForShare(mSpecial.content.desc,true);
    }

    @Override
    public WeiboMultiMessage getMessageForWeibo() {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        String shareString;
        if (TextUtils.isEmpty(mSpecial.share_text)){
            String titleStr = getSharedTitleForQQ();
            String descStr = getSharedDescForQQ();
            // Shorten the description so title, link and extra link still fit
            int titleLen = titleStr.length();
            // Out of 110 characters, a 40-character prefixed title leaves 70 for the description;
            // a title of 110 or more leaves 0.
            int remainLength = Math.max(110 - titleLen , 0);

            String shareURL = "";

            String weiboMONOLinkStr = AppUserContext.sharedContext().appDefault().weibo_mono_link;
            // A non-empty extra link reserves 16 more characters, so 70 becomes 54.
            if (!TextUtils.isEmpty(weiboMONOLinkStr))
                remainLength = Math.max(remainLength - 16, 0);

            String descForShare = "";

            if (descStr != null) {
                // Keeps the first remainLength characters, or the whole description if it is
                // shorter.
                descForShare = descStr.substring(0,
                        Math.min(descStr.length(), remainLength));
            }
            shareURL = this.getSharedLinkUrl();

            shareString = String.format("「%s」%s: %s (来自@ShareDemo)",
                    titleStr,
                    descForShare,
                    shareURL);
            // Either the extra link is appended or, when there is none, the bitmap (if any) is
            // attached; the message never gets both.
            if (weiboMONOLinkStr != null && weiboMONOLinkStr.length() > 0) {
                shareString = shareString.concat(String.format(" %s", weiboMONOLinkStr));
            } else {
                if (largeBitmap != null) {
                    ImageObject imageObject = new ImageObject();
                    imageObject.setImageObject(largeBitmap);
                    weiboMessage.imageObject = imageObject;
                }
            }
        }else {
            // A non-empty share_text replaces the whole composed message and skips the image.
            shareString = mSpecial.share_text;
        }

        TextObject textObject = new TextObject();
        textObject.text = shareString;
        weiboMessage.textObject = textObject;
        return weiboMessage;
    }

    @Override
    public String getSharedLinkUrl() {
        // Unlike the item builder, the link is built from the special's id rather than read from a
        // URL field.
        return "http://share.example/special/" + mSpecial.id;
    }

    @Override
    public void setLargeImageForShare(Bitmap image) {
        largeBitmap = image;
    }

    @Override
    public void sendShareActionReportToMONO() {
        // Same report shape as the item builder, with type special. The responses are ignored.
        JSONObject params = new JSONObject();
        try {
            params.put("event", "share_content");
            JSONObject data = new JSONObject();
            data.put("id", mSpecial.id);
            data.put("type", "special");
            params.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String postCommentURL = "/stats/";
        ApiClient.sharedClient().postJSON(postCommentURL, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

            }
        });
    }
}
