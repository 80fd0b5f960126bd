/*
 * Shows one in-memory Bitmap full screen in a zoomable view placed inside the shared slide page
 * layout. create copies the bitmap, page number and URL straight onto fields rather than into
 * arguments, and onCreateView reads them from there. A tap leaves the gallery, a long press goes
 * to this fragment's long-click handler, and savePhoto takes the bitmap back out of the view's
 * drawable.
 */
package com.belvono.mono.ui.gallery.ViewPager;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belvono.mono.R;
import com.belvono.mono.util.ToastUtil;

public class PhotoBitmapFragment extends SlideBaseFragment {

	private TouchImageView mImageView;
	private Bitmap mBitmap;

	/**
	 * The values are set on the new instance's fields, not in a Bundle, so only the instance
	 * returned here carries them.
	 */
	public static PhotoBitmapFragment create(
			int pageNumber, Bitmap bitmap, String normalMeowImage) {
		PhotoBitmapFragment f = new PhotoBitmapFragment();
		f.mBitmap = bitmap;
		f.mPageNumber = pageNumber;
		f.mNormalImageUrl = normalMeowImage;
		return f;
	}

	@Override
	void savePhoto() {
		// The cast assumes the view holds the BitmapDrawable produced by setImageBitmap in
		// onCreateView; when no bitmap was set the drawable is null and a failure toast is shown
		// instead of saving.
		BitmapDrawable drawable = (BitmapDrawable) mImageView.getDrawable();
		if (drawable != null) {
			savePhoto(drawable.getBitmap());
		} else {
			ToastUtil.showMessage(getContext(), "保存失败");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {

		mRootFrameLayout = (FrameLayout) inflater.inflate(
				R.layout.fragment_screen_slide_page, container, false);

		FrameLayout activityView = mRootFrameLayout.findViewById(R.id.content);

		// Look Pure Image Button will always be hidden
		Button lookPureImage = mRootFrameLayout.findViewById(
				R.id.btn_pure_image);
		lookPureImage.setVisibility(View.GONE);

		mImageView = new TouchImageView(getActivity());
		// Drawing a recycled bitmap throws, so a null or recycled bitmap leaves the view empty
		// rather than crashing.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mImageView.setImageBitmap(mBitmap);
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		mImageView.setLayoutParams(params);
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getActivity returns null once the fragment is detached, so the back call is
				// skipped then.
				if (getActivity() != null) getActivity().onBackPressed();
			}
		});
		// Long presses reach this fragment's onLongClick, the same handler the activity's more
		// button calls for the current page.
		mImageView.setOnLongClickListener(this);
		activityView.addView(mImageView);
		return mRootFrameLayout;
	}

}
