/*
 * Builds the horizontal bottom bar of share, like and comment buttons shown under an item, and
 * wires each button once an item is attached. The constructor inflates the layout.
 * onfigureFragmentId then looks up the three buttons and, when an item was given, calls
 * configureUXEvent, which must not run before that lookup because every listener it sets goes
 * through those fields. The like button talks to the fav endpoint and flips the icon on success.
 * The comment button subscribes the bar to comment count changes, so the count label updates when
 * a new total is reported, after which the bar unsubscribes.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.model.Item;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.comment.CommentCountChangeManager;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.share.ShareActivity;
import com.belvono.mono.ui.user.activity.LoginActivity;
import com.belvono.mono.util.ThreadUtils;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class WebviewBottomActionBarView extends LinearLayout implements CommentCountChangeManager.ChangedListener{

    private int resID = -1;
    private Context mContext;

    /**
     * Item being shown. Each configureUXEvent call replaces it, and the click listeners read this
     * field at click time, so they act on the latest item.
     */
    private Item mItem;
    private ImageView mShareBtn, mLikeBtn, mCommentBtn;

    public WebviewBottomActionBarView(Context context, Item item) {
        super(context);

        mItem = item;
        mContext = context;

        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM);
        setWeightSum(1.0F);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true makes the buttons children of this bar, which is what
        // lets the later findViewById calls find them.
        inflater.inflate(R.layout.view_cover_action_bar_layout, this, true);
    }

    /**
     * Must be called before configureUXEvent or toggleFavIcon, since both dereference the button
     * fields set here.
     */
    public void onfigureFragmentId(int resId) {
        resID = resId;

        mShareBtn = (ImageView)findViewById(R.id.share_btn);
        mLikeBtn = (ImageView)findViewById(R.id.like_btn);
        mCommentBtn = (ImageView)findViewById(R.id.comment_btn);

        if (mItem != null) {
            configureUXEvent(mContext, mItem);
        }
    }

    /**
     * With a null item, hides all four controls and sets no listeners. Otherwise the context must
     * be an Activity, since it is cast to one for starting the share and login screens.
     */
    public void configureUXEvent(Context context, Item item) {
        mItem = item;

        if (mItem == null) {
            showBackButtonOnly(true);
        } else {
            final Activity mActivity = (Activity)context;

            mActivity.getFragmentManager();

            mShareBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareActivity.launch(mActivity, mItem);
                }
            });

            // Matches the like icon to the item's current fav state before any click happens.
            toggleFavIcon(item.faved);

            mLikeBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUserContext appUserContext = AppUserContext.sharedContext();
                    // An empty user name is treated as not logged in, so the click opens the login
                    // screen instead of calling the server.
                    if (appUserContext.user().name.isEmpty()) {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, LoginActivity.class);
                        mActivity.startActivity(intent);
                    } else {
                        if (mItem != null) {
                            // For id 42 this gives /item/42/fav/. The same path is POSTed to add a
                            // fav and DELETEd to remove it, and the current faved flag chooses
                            // which.
                            String favUrl = String.format("/item/%d/fav/", mItem.id);
                            if (!mItem.faved) {
                                ApiClient.sharedClient().postForm(favUrl, null, new TextHttpResponseHandler() {
                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                        // Toasts and view changes are posted to the main looper so
                                        // they run on the UI thread, whatever thread delivers the
                                        // callback.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getContext(), "收藏失败", Toast.LENGTH_SHORT).show();
                                                Log.e("fav", mItem.id + " failed");
                                            }
                                        });
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                        Gson gson = new Gson();
                                        Type stringMap = new TypeToken<Map<String, String>>(){}.getType();
                                        // Starts as an empty map, so when parsing throws, r below
                                        // comes out null and the success branch is skipped after
                                        // the failure toast.
                                        Map<String, String> t =new HashMap<>();
                                        try {
                                            t = gson.fromJson(responseString, stringMap);
                                        } catch (JsonSyntaxException e) {
                                            e.printStackTrace();
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getContext(), "收藏失败, JsonSyntaxException", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }

                                        // Gson returns null for an empty body, hence the null
                                        // check before reading r.
                                        String r = t == null ? null : t.get("r");


                                        // Only an r value of "0" counts as success. The faved flag
                                        // and the icon change inside the posted runnable, so both
                                        // update on the UI thread.
                                        if (r != null && r.equals("0")) {
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getContext(), "收藏成功", Toast.LENGTH_SHORT).show();
                                                    mItem.faved = true;
                                                    toggleFavIcon(mItem.faved);
                                                }
                                            });
                                            Log.i("fav", mItem.id + " succeed");
                                        } else
                                            Log.i("fav", "it really happened, fav get json without r or r is not 0, but" + r);
                                    }
                                });
                            } else {
                                ApiClient.sharedClient().delete(favUrl, null, new TextHttpResponseHandler() {
                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getContext(), "取消收藏失败, JsonSyntaxException", Toast.LENGTH_SHORT).show();
                                                Log.e("unfav", mItem.id + " failed");
                                            }
                                        });
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                        // Any success response clears the fav state. Unlike the
                                        // add branch, the body is not inspected here.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getContext(), "操作成功", Toast.LENGTH_SHORT).show();
                                                mItem.faved = false;
                                                toggleFavIcon(mItem.faved);
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    }
                }
            });

            mCommentBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Registers just before opening comments. countChanged removes the
                    // registration after the first count for this item, so each click subscribes
                    // for one matching update.
                    CommentCountChangeManager.instance().addListener(WebviewBottomActionBarView.this);
                    MONORouter.startCommentActivity(getContext(), String.valueOf(mItem.id), mItem.comment_count);
                }
            });

            // Posted rather than called directly, so the label update runs on the UI thread.
            ThreadUtils.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setCommentNum(mItem.comment_count);
                }
            });
        }
    }

    /**
     * A count of 0 or below hides the label. From 1 to 999 the number is shown as is, e.g. 742.
     * From 1000 up it shows whole thousands with a K, rounded down: 1500 gives 1K and 12999 gives
     * 12K.
     */
    private void setCommentNum(int count) {
        TextView t = (TextView)findViewById(R.id.commentCount);
        if (count <= 0) {
            t.setVisibility(INVISIBLE);
        } else if (count < 1000) {
            t.setVisibility(VISIBLE);
            t.setText(count + "");
        } else {
            t.setVisibility(VISIBLE);
            t.setText((count / 1000) + "K");
        }
    }

    /**
     * Swaps between the liked and unliked drawables. It needs mLikeBtn, so it only works after
     * onfigureFragmentId.
     */
    public void toggleFavIcon(boolean faved) {
        if (faved) {
            mLikeBtn.setImageDrawable(this.getResources().getDrawable(R.drawable.bottom_btn_liked));
        } else {
            mLikeBtn.setImageDrawable(this.getResources().getDrawable(R.drawable.bottom_btn_like));
        }
    }

    /**
     * Hides or shows the share, like and comment buttons and the count label together. INVISIBLE
     * keeps their space, so the bar layout does not shift.
     */
    public void showBackButtonOnly(boolean isBackButtonOnly) {
        mLikeBtn.setVisibility(isBackButtonOnly ? INVISIBLE : VISIBLE);
        mShareBtn.setVisibility(isBackButtonOnly ? INVISIBLE : VISIBLE);
        mCommentBtn.setVisibility(isBackButtonOnly ? INVISIBLE : VISIBLE);

        TextView t = (TextView)findViewById(R.id.commentCount);
        t.setVisibility(isBackButtonOnly ? INVISIBLE: VISIBLE);
    }

    /**
     * Called by the comment count manager with an item's new count. Counts for other items are
     * ignored; the matching one sets the label and unsubscribes on the UI thread.
     */
    @Override
    public void countChanged(long item_id, final int count) {
        if (item_id == mItem.id) {
            ThreadUtils.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setCommentNum(count);
                    CommentCountChangeManager.instance().removeListener(WebviewBottomActionBarView.this);
                }
            });
        }
    }
}
