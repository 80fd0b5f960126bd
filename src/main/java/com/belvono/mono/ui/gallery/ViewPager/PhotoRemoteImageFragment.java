/*
 * Shows one remote image page, choosing by URL between an animated GIF view and a zoomable bitmap
 * view. For a cropped image URL it first checks whether the full image is already in the Universal
 * Image Loader memory cache, through a pure-URL-to-cache-key map on the application; if so that
 * bitmap is shown and the original-image button hidden, otherwise the cropped URL is loaded and
 * the button offered. onClick, bound to that button, loads the full image, records its cache key
 * in the map for later pages and swaps it in. savePhoto and onDestroy each act on whichever of the
 * two views was created.
 */
package com.belvono.mono.ui.gallery.ViewPager;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.Response;
import com.belvono.mono.R;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.ui.common.helper.GifImageViewLoader;
import com.belvono.mono.util.ImageUtils;
import com.belvono.mono.util.ToastUtil;
import com.belvono.mono.util.ViewUtil;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import pl.droidsonroids.gif.GifImageView;

public class PhotoRemoteImageFragment extends SlideBaseFragment
		implements View.OnClickListener {

	public static final String ARG_URL = "url";
	public static final String ARG_PAGE = "page";

	private String mImageURL;

	private TouchImageView mImageView;
	private GifImageView mGifImageView;
	private Button mLookPureImage;

	/**
	 * Page and URL travel in the arguments Bundle, which the framework restores when it recreates
	 * the fragment, and onCreate reads them back.
	 */
	public static PhotoRemoteImageFragment create(int page, String url) {
		PhotoRemoteImageFragment f = new PhotoRemoteImageFragment();

		Bundle bundle = new Bundle();
		bundle.putInt(ARG_PAGE, page);
		bundle.putString(ARG_URL, url);
		f.setArguments(bundle);

		return f;
	}

	@Override
	void savePhoto() {
		// Only one view exists per page: a GIF page leaves mImageView null, so the GIF branch runs
		// and fetches the raw bytes again by URL rather than reading the shown drawable; a load
		// error passes null to saveGifPhoto.
		if (mImageView != null && mImageView.getDrawable() != null) {
			savePhoto(((BitmapDrawable) mImageView.getDrawable()).getBitmap());
		} else if (mGifImageView != null && mGifImageView.getDrawable() != null) {
			final GifImageViewLoader loader = GifImageViewLoader.sharedLoader(getActivity());
			loader.loadGifImageData(mImageURL, mImageURL, new Response.Listener<byte[]>() {
				@Override
				public void onResponse(byte[] response) {
					saveGifPhoto(response);
				}
			}, error -> saveGifPhoto(null));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on the Bundle set by create.
		mPageNumber = getArguments().getInt(ARG_PAGE);
		mImageURL = getArguments().getString(ARG_URL);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A non-null GIF view means the GIF loader owns the pending request; otherwise the image
		// loader's display task for the touch view is cancelled.
		if (mGifImageView != null) {
			GifImageViewLoader.sharedLoader(getActivity()).cancel(mImageURL);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(mImageView);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {

		mRootFrameLayout = (FrameLayout) inflater.inflate(
				R.layout.fragment_screen_slide_page, container, false);

		FrameLayout activityView = mRootFrameLayout.findViewById(R.id.content);

		mLookPureImage = mRootFrameLayout.findViewById(R.id.btn_pure_image);

		ImageView fromView;
		if (ImageUtils.isGifByUrl(mImageURL)) {
			// GifImageView
			mLookPureImage.setVisibility(View.GONE);

			// The loading view stays up until a load callback stops it.
			ViewUtil.showMONOLoadingView(getActivity(), mRootFrameLayout, -1);

			mGifImageView = new GifImageView(getActivity());
			GifImageViewLoader loader = GifImageViewLoader.sharedLoader(getActivity());
			// On completion the loading view is removed and the GIF fades in from fully
			// transparent over 200 ms; the result value is not used.
			loader.loadGifImageToView(mGifImageView, mImageURL, mImageURL, false, result -> {
				ViewUtil.stopMONOLoadingView(mRootFrameLayout);
				final Animation animation = new AlphaAnimation(0.0f, 1.0f);
				animation.setInterpolator(new AccelerateInterpolator());
				animation.setDuration(200);
				mGifImageView.startAnimation(animation);
			});

			fromView = mGifImageView;
		} else {
			// TouchImageView
			mImageView = new TouchImageView(getActivity());

			// Bitmap for ImageView
			Bitmap bitmap = null;
			// Example: if originImageCache maps the pure URL to key K and the memory cache still
			// holds a bitmap under K, that full-size bitmap is shown at once and no network load
			// starts.
			if (ImageUtils.isCroppedImageUrl(mImageURL)) {
				String pureImageCacheKey = ImageUtils.getPureImageUrl(mImageURL);
				String bitmapCacheKey = MONOApplication.getInstance().originImageCache.get(pureImageCacheKey);
				MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
				// Both the mapping and the cached bitmap must exist; if the bitmap was evicted
				// while the mapping remains, the button is offered again.
				if (!TextUtils.isEmpty(bitmapCacheKey) && cache.get(bitmapCacheKey) != null) {
					bitmap = cache.get(bitmapCacheKey);
					mLookPureImage.setVisibility(View.GONE);
				} else {
					// Show Original Image Button
					mLookPureImage.setVisibility(View.VISIBLE);
					mLookPureImage.setOnClickListener(this);
				}
			} else {
				mLookPureImage.setVisibility(View.GONE);
			}

			// A recycled cache entry falls through to a fresh load of the cropped URL.
			if (bitmap != null && !bitmap.isRecycled()) {
				mImageView.setImageBitmap(bitmap);
			} else {
				ViewUtil.showMONOLoadingView(getActivity(), mRootFrameLayout, -1);
				ImageLoader.getInstance().displayImage(mImageURL, mImageView, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// If the cropped load fails while the button is visible, the click handler
						// is run to try the full image, which keeps the loading view up; otherwise
						// the loading view is simply stopped.
						if (mLookPureImage.isShown()) {
							mLookPureImage.callOnClick();
						} else {
							ViewUtil.stopMONOLoadingView(mRootFrameLayout);
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
												  Bitmap loadedImage) {
						ViewUtil.stopMONOLoadingView(mRootFrameLayout);
						mImageView.setImageBitmap(loadedImage);
						// Zoom is reset to 1 so the new bitmap starts fitted rather than at the
						// previous scale.
						mImageView.setZoom(1f);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						ViewUtil.stopMONOLoadingView(mRootFrameLayout);
					}
				});

			}

			fromView = mImageView;
		}

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		fromView.setLayoutParams(params);
		fromView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		activityView.addView(fromView);

		// mImageView is set only on the bitmap path; for a GIF the tap and long-press handlers go
		// on the container frame instead.
		if (mImageView != null) {
			mImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getActivity() != null) getActivity().onBackPressed();
				}
			});
			mImageView.setOnLongClickListener(this);
		} else {
			activityView.setOnLongClickListener(this);
			activityView.setOnClickListener(
					view -> getActivity().onBackPressed());
		}
		return mRootFrameLayout;
	}

	/**
	 * Runs from the original-image button, either tapped or triggered through callOnClick after a
	 * failed cropped load, and loads the full image into the same touch view.
	 */
	@Override
	public void onClick(View view) {
		ViewUtil.showMONOLoadingView(
				getContext(), mRootFrameLayout, -1);
		String pureImageUrl = ImageUtils.getPureImageUrl(mImageURL);
		ImageLoader.getInstance().displayImage(
				pureImageUrl, mImageView, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(
							String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(
							String imageUri, View view,
							FailReason failReason) {
						ViewUtil.stopMONOLoadingView(
								mRootFrameLayout);
						ToastUtil.showMessage(
								getContext(), "图片错误");
					}

					@Override
					public void onLoadingComplete(
							String imageUri,
							View view,
							Bitmap loadedImage) {
						MemoryCache cache = ImageLoader.getInstance()
								.getMemoryCache();
						// One URI can be cached under several size-specific keys, so each key for
						// the pure URL is checked and the one whose bitmap equals the loaded
						// bitmap is stored under the pure URL, which is the pair onCreateView
						// later looks up.
						for (String cacheKey :
								MemoryCacheUtils
										.findCacheKeysForImageUri(
												pureImageUrl, cache)) {
							Bitmap cacheBitmap =
									cache.get(cacheKey);
							if (cacheBitmap != null &&
									cacheBitmap
											.equals(loadedImage)) {
								MONOApplication
										.getInstance()
										.originImageCache
										.put(pureImageUrl,
												cacheKey);
								if (mLookPureImage != null) {
									mLookPureImage.setVisibility(View.GONE);
								}
								// The first matching key is enough; later keys are not examined.
								break;
							}
						}

						ViewUtil.stopMONOLoadingView(
								mRootFrameLayout);
						mImageView.setImageBitmap(loadedImage);
						mImageView.setZoom(1f);
					}

					@Override
					public void onLoadingCancelled(
							String imageUri, View view) {
						ViewUtil.stopMONOLoadingView(
								mRootFrameLayout);
						ToastUtil.showMessage(
								getContext(), "图片错误");
					}
				});
	}
}
