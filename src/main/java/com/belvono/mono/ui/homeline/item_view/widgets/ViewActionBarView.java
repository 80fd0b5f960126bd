/*
 * Horizontal bar, inflated from a layout, with share, like and comment buttons for one
 * PackageItem. The constructor only inflates; the button listeners are attached by
 * configureUXEvent, called directly or through onfigureFragmentId. Share fills a CommonShareInfo
 * from the item, comment opens comments by item id, and like logs in or toggles the item's
 * favorite on the server. The context must be an Activity, and a BaseActivity for the like
 * requests.
 */
package com.belvono.mono.ui.homeline.item_view.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belvono.mono.R;
import com.belvono.mono.model.CommonShareInfo;
import com.belvono.mono.model.PackageItem;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.share.ShareActivity;
import com.belvono.mono.ui.user.activity.LoginActivity;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

public class ViewActionBarView extends LinearLayout{

    private Context mContext;
    private PackageItem mItem;

    private ImageView mShareBtn;
    private ImageView mLikeBtn;
    private ImageView mCommentBtn;

    private int resID = -1;

    public ViewActionBarView(Context context, PackageItem item) {
        super(context);
        mItem = item;
        mContext = context;
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.BOTTOM);
        this.setWeightSum(1);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_cover_action_bar_layout, this, true);
    }

    /**
     * Stores the id, then attaches the listeners using the item and context given to the
     * constructor.
     */
    public void onfigureFragmentId(final int id) {
        resID = id;
        configureUXEvent(mContext, mItem);
    }

    public void configureUXEvent(Context context, PackageItem item) {
        mItem = item;

        // Throws ClassCastException if the context is not an Activity.
        Activity activity = (Activity) context;
        activity.getFragmentManager();

        final Activity mActivity = activity;
        mShareBtn = (ImageView) findViewById(R.id.share_btn);
        mShareBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonShareInfo shareInfo = new CommonShareInfo();
                shareInfo.id = (int) mItem.id;
                shareInfo.title = mItem.title;
                shareInfo.desc = mItem.intro;
                shareInfo.link = mItem.item_url;
                // The item's image must be non-null or the click throws.
                shareInfo.shareImage = mItem.image.raw;
                ShareActivity.launchCommonShare(mActivity, shareInfo);
            }
        });

        mLikeBtn = (ImageView) findViewById(R.id.like_btn);
        mLikeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUserContext meAppUserContext = AppUserContext.sharedContext();
                // An empty user name is treated as logged out and opens LoginActivity instead of
                // sending a request.
                if (meAppUserContext.user().name.isEmpty()) {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, LoginActivity.class);
                    mActivity.startActivity(intent);
                } else {
                    if (mItem != null) {
                        // For id 42 this gives "/item/42/fav". The same path is used with POST to
                        // add a favorite and DELETE to remove it.
                        String favUrl = String.format("/item/%d/fav", mItem.id);
                        // The local faved flag alone decides which request is sent, so it must
                        // match the server state.
                        if (!mItem.faved) {
                            // getContext() must be a BaseActivity, because its HTTP client sends
                            // the request.
                            BaseActivity act = (BaseActivity) getContext();
                            act.getClient().postForm(favUrl, null, new TextHttpResponseHandler() {
                                @Override
                                public void onSuccess(int i, Header[] headers, String response) {
                                    Gson gson = new Gson();
                                    Type stringMap = new TypeToken<Map<String, String>>(){}.getType();
                                    Map<String, String> info = new HashMap<String, String>();
                                    // On a parse error, info stays the empty map, so get("r")
                                    // returns null and the else branch only logs.
                                    try {
                                        info = gson.fromJson(response, stringMap);
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getContext(), "收藏失败, JsonSyntaxException", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                    // Gson can return null, for example for an empty body, so info
                                    // is null-checked. Only a body like {"r":"0"} counts as
                                    // success.
                                    String r = info == null ? null : info.get("r");
                                    if (r != null && r.equals("0")) {
                                        // The toast, the faved change and the icon update are
                                        // posted to the main Looper, because views must be touched
                                        // on the UI thread.
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getContext(), "收藏成功", Toast.LENGTH_SHORT).show();
                                                mItem.faved = true;
                                                toggleFavIcon(mItem.faved);
                                            }
                                        });
                                        Log.i("fav", "" + mItem.id + " succeed");
                                    } else {
                                        // Any other r value only logs; faved and the icon stay
                                        // unchanged and no toast is shown.
                                        Log.i("fav", "it really happened, fav get json without r or r is not 0, but" + r);
                                    }
                                }

                                @Override
                                public void onFailure(int i, Header[] headers, String response, Throwable throwable) {
                                    // A failed request shows a toast and leaves faved
                                    // unchanged.
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getContext(), "收藏失败", Toast.LENGTH_SHORT).show();
                                            Log.e("fav", mItem.id + " failed");
                                        }
                                    });
                                    return;
                                }
                            });
                        } else {
                            BaseActivity act = (BaseActivity) getContext();
                            act.getClient().delete(favUrl, null, new TextHttpResponseHandler() {
                                @Override
                                public void onSuccess(int i, Header[] headers, String response) {
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getContext(), "操作成功", Toast.LENGTH_SHORT).show();
                                            mItem.faved = false;
                                            toggleFavIcon(mItem.faved);
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(int i, Header[] headers, String response, Throwable throwable) {
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getContext(), "取消收藏失败, JsonSyntaxException", Toast.LENGTH_SHORT).show();
                                            Log.e("unfav", mItem.id + " failed");
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            }
        });

        mCommentBtn = (ImageView) findViewById(R.id.comment_btn);
        mCommentBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The comment screen gets the item id as a decimal string.
                MONORouter.startCommentActivity(getContext(), String.valueOf(mItem.id));
            }
        });
    }

    /**
     * mLikeBtn is assigned in configureUXEvent, so calling this earlier throws
     * NullPointerException.
     */
    public void toggleFavIcon(boolean isLiked) {
        if (isLiked) {
            mLikeBtn.setImageDrawable(getResources().getDrawable(R.drawable.bottom_btn_liked));
        } else {
            mLikeBtn.setImageDrawable(getResources().getDrawable(R.drawable.bottom_btn_like));
        }
    }
}
