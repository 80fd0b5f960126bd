/*
 * Provides the comment, share and like row shown under a feed item, in black, white and lrc-white
 * variants. Each factory sets up the horizontal row, inflates one variant and then binds the data.
 * That order matters because every later step finds its views with findViewById in the inflated
 * layout. Each button acts on a single tap through its own GestureDetector: comment opens the
 * comment screen and listens to CommentCountChangeManager until that item's count changes, share
 * opens ShareActivity, and like adds or removes the favorite through ApiClient. Network callbacks
 * post their toasts and icon updates to the main looper.
 */
package com.belvono.mono.ui.homeline.item_view.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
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
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.Item;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.comment.CommentCountChangeManager;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.homeline.item_view.SimpleItemView;
import com.belvono.mono.ui.share.ShareActivity;
import com.belvono.mono.ui.user.activity.LoginActivity;
import com.belvono.mono.util.ThreadUtils;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ItemActionBarView extends LinearLayout implements CommentCountChangeManager.ChangedListener {

	private static final String TAG = ItemActionBarView.class.getName();
	/**
	 * Set by each inflate method; toggleFavIcon reads it to pick the unfaved icon that matches the
	 * bar color.
	 */
	private boolean isBlack;
	private Item mItem;
	public ImageView mShareBtn;
	private GestureDetector mShareBtnDetector;
	public ImageView mLikeBtn;
	private GestureDetector mLikeBtnDetector;
	public View mCommentBtn;
	private GestureDetector mCommentBtnDetector;
	/**
	 * Set from outside; when it is present, sharing sends a bitmap taken from that item view
	 * instead of only the item.
	 */
	public WeakReference<SimpleItemView> mItemViewWeakReference;

	public ItemActionBarView(Context context) {
		super(context);
	}

	public ItemActionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ItemActionBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public static ItemActionBarView createItemBlackActionBarView(
			Context context, Item item) {
		ItemActionBarView barView = new ItemActionBarView(context);
		barView.initializeLayouts();
		barView.inflatBlackActionBar();
		barView.configureWithItem(item);
		return barView;
	}

	public static ItemActionBarView createItemWhiteActionBarView(
			Context context, Item item) {
		ItemActionBarView barView = new ItemActionBarView(context);
		barView.initializeLayouts();
		barView.inflatWhiteActionBar();
		barView.configureWithItem(item);
		return barView;
	}
	
	/**
	 * Skips configureWithItem, so this variant gets no date stub, poll text or right-text hiding;
	 * configureUXEvent still stores the item and binds the buttons.
	 */
	public static ItemActionBarView createItemLrcWhiteActionBarView(Context context, Item item){
		ItemActionBarView barView = new ItemActionBarView(context);
		barView.initializeLayouts();
		barView.inflatLrcWhiteActionBar();
		barView.setCommentNum(item.comment_count);
		barView.configureUXEvent(context, item);
		return barView;
	}

	private void initializeLayouts() {
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.LEFT);
		// Sets the row's total weight to 1 for children that use layout weights.
		setWeightSum(1f);
	}

	public void inflatBlackActionBar() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_item_block_action_bar_black, this, true);
		isBlack = true;
	}
	
	public void inflatWhiteActionBar() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_item_block_action_bar_white, this, true);
		isBlack = false;
	}
	
	public void inflatLrcWhiteActionBar() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_item_block_action_bar_white_lrc, this, true);
		isBlack = false;
	}
	
	public void configureWithItem(Item item) {
		mItem = item;
		setCommentNum(mItem.comment_count);
		// Type 4 shows the date stub and type 11 shows poll votes. A type-11 item with a null poll
		// skips the vote text.
		if (item.type == Item.TYPE_DAILY_SIGNATURE) {
			setDate();
		}
		if (item.type == Item.POLL && item.poll != null) {
			TextView hotText = (TextView) findViewById(R.id.bar_right_text_view);
			hotText.setTextColor(0xff000000);
			hotText.setText(item.poll.total_votes + " 投票");
			if (!item.poll.voted) {
				hotText.setVisibility(View.INVISIBLE);
			}else {
				hotText.setVisibility(View.VISIBLE);
			}
		}
		// For every type outside these four, the right-hand text is hidden entirely; for the four,
		// it keeps whatever the layout or the poll branch above set.
		if (item.type != Item.TYPE_DAILY_SIGNATURE
				&& item.type != Item.PHOTO_PIECES
				&& item.type != Item.POLL
				&& item.type != Item.MONO_POEM) {
			TextView hotText = (TextView) findViewById(R.id.bar_right_text_view);
			hotText.setVisibility(View.GONE);
			hotText.setTextColor(0xffbababa);
		}
		configureUXEvent(getContext(), item);
	}

	public void configureUXEvent(Context context, Item item) {
		mItem = item;
		// Each detector and its touch listener are created once per bar, so calling this again
		// only swaps mItem and refreshes the like icon.
		if (mCommentBtnDetector == null) {
			mCommentBtnDetector = new GestureDetector(getContext(),
					new GestureDetector.SimpleOnGestureListener() {
						@Override
						public boolean onDown(MotionEvent e) {
							return true;
						}

						@Override
						public boolean onSingleTapUp(MotionEvent e) {
							commentAction();
							return true;
						}
					});

			mCommentBtn = findViewById(R.id.action_comment);
			mCommentBtn.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mCommentBtnDetector.onTouchEvent(event);
					// The listener consumes every touch, so the button's own click handling never
					// runs and only the detector's single tap acts.
					return true;
				}
			});

		}

		if (mShareBtnDetector == null) {
			mShareBtnDetector = new GestureDetector(getContext(),
					new GestureDetector.SimpleOnGestureListener() {
						@Override
						public boolean onDown(MotionEvent e) {
							return true;
						}

						@Override
						public boolean onSingleTapUp(MotionEvent e) {
							shareAction();
							return true;
						}
					});

			mShareBtn = (ImageView) findViewById(R.id.share_btn);
			mShareBtn.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mShareBtnDetector.onTouchEvent(event);
					return true;
				}
			});
		}

		if (mLikeBtnDetector == null) {
			mLikeBtnDetector = new GestureDetector(getContext(),
					new GestureDetector.SimpleOnGestureListener() {
						@Override
						public boolean onDown(MotionEvent e) {
							return true;
						}

						@Override
						public boolean onSingleTapUp(MotionEvent e) {
							likeAction();
							return true;
						}
					});

			mLikeBtn = (ImageView) findViewById(R.id.like_btn);
			mLikeBtn.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mLikeBtnDetector.onTouchEvent(event);
					return true;
				}
			});
		}

		// Must follow the like-button lookup above, because toggleFavIcon writes to mLikeBtn.
		toggleFavIcon(mItem.faved);
	}

	public void setCommentNum(int count) {
		TextView commentCountView = (TextView) findViewById(R.id.commentCount);
		// A count of zero or below hides the number but keeps its space. Below 1000 the exact
		// number shows. From 1000 up it shows whole thousands rounded down, so 1999 shows "1K" and
		// 25340 shows "25K".
		if (count <= 0) {
			commentCountView.setVisibility(View.INVISIBLE);
		} else if (count < 1000) {
			commentCountView.setVisibility(View.VISIBLE);
			commentCountView.setText(count + "");
		} else {
			commentCountView.setVisibility(View.VISIBLE);
			commentCountView.setText((count / 1000) + "K");
		}
		commentCountView.invalidate();
	}
	
	public void setDate() {
		ViewStub stub = (ViewStub) findViewById(R.id.stub_date_view);
		// A ViewStub replaces itself when inflated, so a second setDate on the same bar finds no
		// stub. mItem must already be set, because create_at is read below.
		stub.inflate();
		TextView lunar_tv = (TextView) findViewById(R.id.lunar_tv);
		TextView week_tv = (TextView) findViewById(R.id.week_tv);
		TextView date_tv = (TextView) findViewById(R.id.date_tv);
		
		// create_at holds seconds; multiplying by 1000L does the math in long, so the millisecond
		// value cannot overflow an int.
		long time = mItem.create_at * 1000L;
		lunar_tv.setText(DateUtil.getLunar(time));
		week_tv.setText(DateUtil.getWeek(time));
		date_tv.setText(DateUtil.getFormatDate(time));
	}

	/**
	 * A favorited item always shows the faved icon; otherwise the unfaved icon follows isBlack.
	 */
	public void toggleFavIcon(boolean faved) {
		if (faved) {
			mLikeBtn.setImageDrawable(getResources().getDrawable(
					R.drawable.action_icon_faved));
		} else {
			if (isBlack) {
				mLikeBtn.setImageDrawable(getResources().getDrawable(
						R.drawable.item_btn_like_black));
			} else {
				mLikeBtn.setImageDrawable(getResources().getDrawable(
						R.drawable.item_btn_like_white));
			}
		}
		mLikeBtn.invalidate();
	}

	private void commentAction() {
		// Registers before opening the comment screen so that a reported count change reaches
		// countChanged, which removes this listener after one change for its item.
		CommentCountChangeManager.instance().addListener(this);
		
		MONORouter.startCommentActivity(getContext(), String.valueOf(mItem.id), mItem.comment_count);
	}
	private void shareAction() {

		// With the reference set, the bitmap comes from the item view's getShareImage, so that
		// view must still be alive when share is tapped.
		if (mItemViewWeakReference != null) {
			ShareActivity.launchBitmap(getContext(), mItemViewWeakReference.get().getShareImage(), mItem);
		}else {
			ShareActivity.launch(getContext(), mItem);
		}
	
	}
	private void likeAction() {

		AppUserContext appUserContext = AppUserContext.sharedContext();
		// A user with an empty name is sent to LoginActivity, and no request is made.
		if (appUserContext.user().name.isEmpty()) {
			Intent intent = new Intent();
			intent.setClass(getContext(), LoginActivity.class);
			getContext().startActivity(intent);
		} else {

			// Both directions use this path: item id 42 gives "/item/42/fav/", which is posted to
			// add the favorite and deleted to remove it.
			String favUrl = String.format("/item/%d/fav/", mItem.id);
			if (!mItem.faved) {
				ApiClient.sharedClient().postForm(favUrl, null,
						new TextHttpResponseHandler() {
							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								// Callbacks may arrive off the UI thread, so toasts and view
								// changes are posted to the main looper.
								new Handler(Looper.getMainLooper())
										.post(new Runnable() {
											public void run() {
												Toast.makeText(getContext(),
														"收藏失败",
														Toast.LENGTH_SHORT)
														.show();
												Log.e("fav", mItem.id
														+ " failed");
											}
										});
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String responseString) {
								Gson gson = new Gson();
								Type stringStringMap = new TypeToken<Map<String, String>>() {
								}.getType();
								// Starts as an empty map, so a JSON parse error leaves r null and
								// falls through to the logging branch. Gson returns null for an
								// empty body, which the null check below covers.
								Map<String, String> rlt = new HashMap<String, String>();
								try {
									rlt = gson.fromJson(responseString,
											stringStringMap);
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
									new Handler(Looper.getMainLooper())
											.post(new Runnable() {
												public void run() {
													Toast.makeText(
															getContext(),
															"收藏失败, JsonSyntaxException",
															Toast.LENGTH_SHORT)
															.show();
												}
											});
								}

								String r = rlt == null ? null : rlt.get("r");
								// Only an "r" value of "0" counts as success and sets faved; any
								// other reply leaves the flag and the icon unchanged.
								if (r != null && r.equals("0")) {
									new Handler(Looper.getMainLooper())
											.post(new Runnable() {
												public void run() {
													Toast.makeText(getContext(),
															"收藏成功",
															Toast.LENGTH_SHORT)
															.show();
													// The flag changes inside the posted runnable, so
													// faved and the icon update together on the main
													// thread.
													mItem.faved = true;
													toggleFavIcon(mItem.faved);
												}
											});
									Log.i("fav", mItem.id + " succeed");
								} else {
									Log.i("fav",
											"it really happened, fav get json without r or r is not 0, but"
													+ r);
								}
							}
						});
			} else {
				ApiClient.sharedClient().delete(favUrl, null,
						new TextHttpResponseHandler() {
							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								new Handler(Looper.getMainLooper())
										.post(new Runnable() {
											public void run() {
												Toast.makeText(getContext(),
														"取消收藏失败, JsonSyntaxException",
														Toast.LENGTH_SHORT)
														.show();
												Log.e("unfav", mItem.id
														+ " failed");
											}
										});
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String responseString) {
								// Removal does not read the body: any success response clears
								// faved.
								new Handler(Looper.getMainLooper())
										.post(new Runnable() {
											public void run() {
												Toast.makeText(getContext(),
														"操作成功",
														Toast.LENGTH_SHORT)
														.show();
												mItem.faved = false;
												toggleFavIcon(mItem.faved);
											}
										});
							}
						});
			}
		}
	}

	@Override
	public void countChanged(long item_id, final int count) {
		// Changes for other items are ignored, and the listener stays registered until a change
		// for its own item arrives.
		if (item_id == mItem.id) {
			ThreadUtils.postOnUiThread(new Runnable() {
				@Override
				public void run() {
					ItemActionBarView.this.setCommentNum(count);
					CommentCountChangeManager.instance().removeListener(ItemActionBarView.this);
				}
			});
		}
	}
}
