/*
 * Client for a feedback service that checks for new replies, fetches messages and sends text or
 * image feedback. One lazily built instance owns an AsyncHttpClient that carries user-agent
 * headers. Before each request, updateClientSignToken refreshes a MONO-TS header from an
 * encrypted, timestamp-based string. Sending an image is a chain: fetch an upload token and CDN
 * prefix, upload a compressed JPEG through a Qiniu UploadManager, then post the resulting URL
 * through sendFeedback, which calls the caller's handler. The mHasNewMessage flag is updated by
 * the new-message check and read through hasNewMessage.
 */
package com.belvono.mono.ui.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.model.User;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.util.Encrypt;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.ByteArrayOutputStream;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackHelper {
	
	/**
	 * Callback for sendFeedback and sendImage: onSuccess receives the server's JSON reply, and
	 * onFailure carries no detail.
	 */
	public interface FeedbackHttpResponseHandler {
		void onSuccess(JSONObject jsonObject);
		
		void onFailure();
	}
	
	/**
	 * Called only when the check reports a count above zero.
	 */
	public interface NewMessageCheckHandler {
		void newMessagesReceived();
	}
	
	private static FeedbackHelper instance = null;
	
	/**
	 * Last known state, written by the new-message check or directly through setHasNewMessage.
	 */
	private boolean mHasNewMessage = false;
	private Context mContext = null;
	
	private AsyncHttpClient mClient = null;
	
	private FeedbackHelper() {
		mClient = new AsyncHttpClient();
		// Both headers carry the same agent string.
		mClient.addHeader("MONO-USER-AGENT", ApiClient.getMonoUA());
		mClient.addHeader("User-Agent", ApiClient.getMonoUA());
	}
	
	public static FeedbackHelper getHelper() {
		if (instance == null) {
			synchronized(FeedbackHelper.class) {
				if (instance == null) {
					instance = new FeedbackHelper();
				}
			}
		}
		return instance;
	}
	
	/**
	 * The first call wins and later calls are ignored; only the application context is kept, so no
	 * Activity is held.
	 */
	public void initializeWithContext(Context ctx) {
		if (mContext == null) {
			mContext = ctx.getApplicationContext();
		}
	}
	
	/**
	 * Called before every request so that each one carries a MONO-TS value built from the current
	 * time in epoch milliseconds.
	 */
	private void updateClientSignToken() {
		try {
			String s = String.format("mono48%d", (new Date()).getTime());
			mClient.addHeader("MONO-TS", Encrypt.encryptStringForMONO(s));
		} catch (Exception e) {
			// The assert only fires when assertions are enabled; otherwise the failure is
			// swallowed and the request goes out with whatever MONO-TS header was already set.
			assert(false);
		}
	}
	
	/**
	 * The check runs 3000 ms later on a Handler bound to the calling thread's Looper, so the
	 * caller must be on a thread that has a Looper, such as the main thread.
	 */
	public void checkNewMessageAsync(final NewMessageCheckHandler checkHandler) {
		(new android.os.Handler()).postDelayed(new Runnable() {

			@Override
			public void run() {
				updateClientSignToken();
				final User u = AppUserContext.sharedContext().user();
				// With no signed-in user, no request is sent, the flag stays unchanged and
				// checkHandler is never called.
				if (u != null) {
					String urlStr = String.format("https://feedback.dailyreader.example/api/feedback/check?user_id=%s", u.user_id);
					mClient.get(urlStr, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
							try {
								// If the "new_message" key is missing or not an int, the exception
								// is only logged and the flag keeps its old value.
								int count = jsonObject.getInt("new_message");
								if (count > 0) {
									// The handler runs before the flag is set, so a handler that
									// reads hasNewMessage here still sees the previous value.
									checkHandler.newMessagesReceived();
									updateNewMessageFlag(true);
								}
								else {
									updateNewMessageFlag(false);
								}
							}
							catch(Exception ex) {
								Log.e(FeedbackHelper.class.toString(), ex.toString());
							}
						}
					});
				}
			}
		}, 3000);
		
	}
	
	public void fetchRecentMessage(ResponseHandlerInterface responseHandler) {
		// update sign token for fetch
		updateClientSignToken();
		String messagesURL = "https://feedback.dailyreader.example/api/feedback/messages";
		
		RequestParams p = new RequestParams();
		// This needs a signed-in user, because user() is dereferenced without a null check.
		p.add("user_id", AppUserContext.sharedContext().user().user_id);
		mClient.get(messagesURL, p, responseHandler);
	}
	
	public void sendFeedback(final String text, final String imageURL, final FeedbackHttpResponseHandler responseHandler) {
		// && binds tighter than ||, so the post goes out when either text or imageURL is
		// non-empty; if both are empty nothing is sent and the handler is never called.
		if (text != null && text.length() != 0 || imageURL != null && imageURL.length() != 0) {
			// update sign token for post
			updateClientSignToken();
			String messagesURL = "https://feedback.dailyreader.example/api/feedback/create";
			
			User u = AppUserContext.sharedContext().user();
			// Falls back to the anonymous label when the name is null or empty.
			String userName = u.name != null && u.name.length() >= 1 ? u.name : "匿名用户";
			try {
				JSONObject jsonParams = new JSONObject();
				jsonParams.put("user_id", AppUserContext.sharedContext().user().user_id);
				JSONObject userInfo = new JSONObject();
				userInfo.put("name", userName);
				jsonParams.put("user_info", userInfo);
				// Only non-empty fields are included, so image-only feedback has no "text" key.
				if (text != null && text.length() > 0) {
                    jsonParams.put("text", text);
                }
				if (imageURL != null && imageURL.length() > 0) {
                    jsonParams.put("image_url", imageURL);
                }

				postJSON(messagesURL, jsonParams, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
						responseHandler.onSuccess(jsonObject);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										   Throwable throwable, JSONObject errorResponse) {
						responseHandler.onFailure();
					}
				});
			} catch (Exception e1) {
				// If building the JSON throws, no request is made and the handler is not called.
				assert(false);
			}
		}
	}
	
	public void sendImage(final Bitmap bitmap, final FeedbackHttpResponseHandler uploadImageHandler) {
		if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();

			// Height is capped at 800 and width keeps the aspect ratio: 1200x1600 becomes 600x800,
			// while an image 800 or less in height keeps its size.
			int scaledHeight = Math.min(800, height);
			float 	scaledWidth = (float)width / height * scaledHeight;
			final Bitmap resizedImage = Bitmap.createScaledBitmap(bitmap, (int)scaledWidth, scaledHeight, false);
			
			final UploadManager uploadManager = new UploadManager();
			
			final String tokenURL = "https://feedback.dailyreader.example/api/feedback/uptoken";
			updateClientSignToken();
			mClient.get(tokenURL, null, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
					try {
						final String token = jsonObject.getString("token");
						final String cdnPrefix = jsonObject.getString("prefix");
						
						UpCompletionHandler handler = new UpCompletionHandler(){
							@Override
							public void complete(String key, ResponseInfo info, JSONObject response) {
								try {
									// Success needs both an OK upload and a "key" in the response;
									// the image URL is then prefix + "/" + key.
									if (info.isOK() && response.get("key") != null) {
										// get image url
										String imgURL = String.format("%s/%s", cdnPrefix, response.get("key"));
										
										// send the uploaded image as feedback
										sendFeedback(null, imgURL, uploadImageHandler);
									}
									else {
										uploadImageHandler.onFailure();
									}
								} catch (JSONException e) {
									Log.e(FeedbackHelper.class.toString(), e.toString());
									uploadImageHandler.onFailure();
								}
							}
						};
						
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						// JPEG at quality 30 keeps the upload small.
						resizedImage.compress(Bitmap.CompressFormat.JPEG, 30, bos);
						byte[] array = bos.toByteArray();
						// No key is supplied, so the image URL is built from the key returned in
						// the upload response.
						uploadManager.put(array, null , token, handler, null);
					}
					catch(Exception ex) {
						Log.e(FeedbackHelper.class.toString(), ex.toString());
						uploadImageHandler.onFailure();
					}
				}

				// Fires when the token request fails with a JSON error body.
				@Override
				public void onFailure(int statusCode, Header[] headers,
									   Throwable throwable, JSONObject errorResponse) {
					uploadImageHandler.onFailure();
				}

				// Fires when the token request fails with a non-JSON body; both failure paths
				// report the same way.
				@Override
				public void onFailure(int statusCode, Header[] headers,
									   String responseString, Throwable throwable) {
					uploadImageHandler.onFailure();
				}
			});
		}
	}
	
	public void showFeedbackActivity(Context ctx) {
		Intent i = new Intent(ctx, FeedbackActivity.class);
		ctx.startActivity(i);
		// ctx must be an Activity, because it is cast for the push-in transition.
		BaseActivity.pushInActivity((Activity)ctx);
	}
	
	public Boolean hasNewMessage() {
		return mHasNewMessage;
	}
	
	public void setHasNewMessage(boolean hasNewMessage) {
		mHasNewMessage = hasNewMessage;
	}
	
	private void updateNewMessageFlag(boolean hasNew) {
		if (hasNew != mHasNewMessage) {
			mHasNewMessage = hasNew;
		}
	}

	/**
	 * Sends params as a UTF-8 JSON string body with an application/json content type, using no
	 * Android context and no extra headers.
	 */
	public RequestHandle postJSON(String url, JSONObject params, AsyncHttpResponseHandler responseHandler) {
		StringEntity entity = new StringEntity(params.toString(), "UTF-8");
		entity.setContentType("application/json");
		return mClient.post(null, url, entity, null, responseHandler);
	}
}
