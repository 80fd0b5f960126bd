/*
 * Full-screen activity that pages through images with a ViewPager. Each launchGallery overload
 * puts a different extra, and onCreate turns whichever are present into a list of image URLs,
 * plus, for deletable album data, a parallel list of album ids; later checks replace the list set
 * by earlier ones. With no URL list the adapter shows a single PhotoBitmapFragment for a bitmap
 * handed over through a static field; otherwise one PhotoRemoteImageFragment per URL. mCurrent
 * tracks the selected page and is shared by the more button, getCurrentAlbumId and
 * removeUserAlbumImage.
 */
package com.belvono.mono.ui.gallery.ViewPager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvono.mono.R;
import com.belvono.mono.model.AlbumData;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.model.event.UpdateUserAlbumEvent;
import com.belvono.mono.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class PhotoSlideActivity extends FragmentActivity {

	public static final String IMAGES = "images";
	public static final String ALBUM = "album";
	public static final String ALBUM_DATA = "album_data";
	public static final String PRE_IMAGES = "pre_images";
	public static final String NORMAL_MEOW_IMAGE = "normal_meow_image";
	public static final String CURRENT = "current";
	public static final String CAN_DELETE = "can_delete";
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	private Bitmap mBitmap;
	private String mNormalMeowImage;

	private int mCurrent;

	private List<String> mImageUrls;
	private List<String> mImageDeleteIds;
	/**
	 * Holds the launch bitmap between launchGallery and onCreate, since it is not put in the
	 * Intent; onCreate takes it and clears it, so each launch uses it once.
	 */
	private static Bitmap gLaunchBitmap;

	private TextView mSlideIndicator;

	public static void launchGallery(Context context, ImageSubject[] images, int current) {
		Intent intent = new Intent(context, PhotoSlideActivity.class);

		intent.putExtra(IMAGES, images);
		intent.putExtra(CURRENT, current);
		context.startActivity(intent);
		if (context instanceof Activity) {
			BaseActivity.zoomInActivity((Activity) context);
		}
	}

	/**
	 * onCreate casts every element to ImageSubject, so this overload needs an array of
	 * ImageSubject too.
	 */
	public static void launchGallery(Context context, Object[] images, int current) {
		Intent intent = new Intent(context, PhotoSlideActivity.class);

		intent.putExtra(PRE_IMAGES, images);
		intent.putExtra(CURRENT, current);
		context.startActivity(intent);
		if (context instanceof Activity) {
			BaseActivity.zoomInActivity((Activity) context);
		}
	}

	/**
	 * album must be a JSON array of URL strings; onCreate parses it with Gson.
	 */
	public static void launchGallery(Context context, String album, int current) {
		Intent intent = new Intent(context, PhotoSlideActivity.class);

		intent.putExtra(ALBUM, album);
		intent.putExtra(CURRENT, current);
		context.startActivity(intent);
		if (context instanceof Activity) {
			BaseActivity.zoomInActivity((Activity) context);
		}
	}

	/**
	 * No CURRENT extra is put, so onCreate falls back to page 0.
	 */
	public static void launchGallery(Context context, Bitmap image) {
		Intent intent = new Intent(context, PhotoSlideActivity.class);
		gLaunchBitmap = image;

		context.startActivity(intent);
		if (context instanceof Activity) {
			BaseActivity.zoomInActivity((Activity) context);
		}
	}

	public static void launchGallery(Context context,
			Bitmap image, String normalMeowImage) {
		Intent intent = new Intent(context, PhotoSlideActivity.class);
		intent.putExtra(NORMAL_MEOW_IMAGE, normalMeowImage);
		gLaunchBitmap = image;

		context.startActivity(intent);
		if (context instanceof Activity) {
			BaseActivity.zoomInActivity((Activity) context);
		}
	}

	public static void launchGallery(Context context, String imgUrl) {
		Intent intent = new Intent(context, PhotoSlideActivity.class);
		intent.putExtra("img_url", imgUrl);

		context.startActivity(intent);
		if (context instanceof Activity) {
			BaseActivity.zoomInActivity((Activity) context);
		}
	}

	/**
	 * serializableExtras must be a JSON array of AlbumData; canDelete decides whether album ids
	 * are collected for deletion.
	 */
	public static void launchGallery(Context context, boolean canDelete,
			int current, String serializableExtras) {
		Intent intent = new Intent(context, PhotoSlideActivity.class);

		intent.putExtra(ALBUM_DATA, serializableExtras);
		intent.putExtra(CURRENT, current);
		intent.putExtra(CAN_DELETE, canDelete);
		context.startActivity(intent);
		if (context instanceof Activity) {
			BaseActivity.zoomInActivity((Activity) context);
		}
	}

	@Override
	public void onBackPressed() {
        // Back always closes the gallery, with the zoom-out transition applied.
        finish();
		BaseActivity.zoomOutActivity(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_slide);

		Object[] cacheImages = null;

		// Extras are checked in a fixed order, IMAGES, PRE_IMAGES, ALBUM, img_url, ALBUM_DATA, and
		// any that is present replaces the list built so far.
		if (getIntent().hasExtra(IMAGES)) {
			cacheImages = (Object[]) getIntent().getSerializableExtra(IMAGES);
			List<String> images = new ArrayList<>(cacheImages.length);
			for (Object object : cacheImages) {
				images.add(((ImageSubject) object).raw);
			}
			mImageUrls = images;
		}

		if (getIntent().hasExtra(PRE_IMAGES)) {
			cacheImages = (Object[]) getIntent().getSerializableExtra(PRE_IMAGES);
			List<String> images = new ArrayList<String>(cacheImages.length);
			for (Object object : cacheImages) {
				images.add(((ImageSubject) object).raw);
			}
			mImageUrls = images;
        }

		if (getIntent().hasExtra(ALBUM)) {
			String jsonAlbum = getIntent().getStringExtra(ALBUM);
			List<String> images = new Gson().fromJson(jsonAlbum,
					new TypeToken<List<String>>() {}.getType());
			// A null or empty album leaves mImageUrls as it was, null when nothing else was given,
			// which means bitmap mode.
			if (images != null) {
				if (images.size() > 0)
					mImageUrls = images;
			}
		}

        if (getIntent().hasExtra("img_url")) {
        	String imgUrl = getIntent().getStringExtra("img_url");
        	mImageUrls = new ArrayList<String>();
        	// A null URL still leaves an empty, non-null list, so the adapter shows zero pages
        	// instead of bitmap mode.
        	if (imgUrl != null) mImageUrls.add(0, imgUrl);
        }

        if (getIntent().hasExtra(ALBUM_DATA)) {
        	String albumData = getIntent().getStringExtra(ALBUM_DATA);
			boolean canDelete = getIntent().getBooleanExtra(CAN_DELETE, false);
			List<AlbumData> dataList = new Gson().fromJson(albumData,
					new TypeToken<List<AlbumData>>() {}.getType());
			// Example: [{pic_url A, album_id 1}, {pic_url B, album_id 2}] with canDelete gives
			// URLs [A, B] and ids [1, 2], so index i names the same picture in both lists.
			mImageUrls = new ArrayList<>();
			if (dataList != null) {
				if (dataList.size() > 0) {
					if (canDelete) {
						mImageDeleteIds = new ArrayList<>();
					}
					for (AlbumData data : dataList) {
						mImageUrls.add(data.pic_url);
						if (mImageDeleteIds != null) {
							mImageDeleteIds.add(data.album_id);
						}
					}
				}
			}
		}

		if (getIntent().hasExtra(NORMAL_MEOW_IMAGE)) {
			mNormalMeowImage = getIntent().getStringExtra(NORMAL_MEOW_IMAGE);
		}

		mCurrent = getIntent().getIntExtra(CURRENT, 0);

		// Consumes the static handoff so the bitmap is not reused by a later launch.
		mBitmap = gLaunchBitmap;
		gLaunchBitmap = null;

		mPager = findViewById(R.id.pager);

		ImageView btnMore = findViewById(R.id.btn_more);
		// instantiateItem returns the fragment already created for the current position; any
		// exception, such as no fragment yet, is ignored so the button then does nothing.
		btnMore.setOnClickListener(view -> {
            try {
                SlideBaseFragment fragment = (SlideBaseFragment)
                        mPagerAdapter.instantiateItem(mPager, mCurrent);
                fragment.onLongClick(null);
            } catch (Exception ignored) {
            }
        });

		mSlideIndicator = findViewById(R.id.slide_indicator);

		mPagerAdapter = new ScreenSlidePagerAdapter(
				getSupportFragmentManager());

		mPager.setAdapter(mPagerAdapter);
		// The page listener is added after setCurrentItem, so the first page fires no selection
		// event and the indicator is set directly below.
		mPager.setCurrentItem(mCurrent);
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mCurrent = position;
				mSlideIndicator.setText(
						String.format(Locale.CHINA, "%d / %d", mCurrent + 1, mPagerAdapter.getCount()));
			}
		});
		mSlideIndicator.setText(String.format(Locale.CHINA, "%d / %d", mCurrent + 1, mPagerAdapter.getCount()));
	}

	public String getCurrentAlbumId() {
		// Returns null when ids were not collected or the index is out of range.
		if (mImageDeleteIds != null && mImageDeleteIds.size() > mCurrent) {
			return mImageDeleteIds.get(mCurrent);
		}
		return null;
	}

	public void removeUserAlbumImage() {
		// The event carries the index before removal, so subscribers get the position of the
		// deleted image.
		EventBus.getDefault().post(new UpdateUserAlbumEvent(mCurrent));
		if (mImageUrls != null) {
			// With one image or none left, deleting empties both lists and closes the activity.
			if (mImageUrls.size() - 1 <= 0) {
				mImageUrls.clear();
				if (mImageDeleteIds != null) {
					mImageDeleteIds.clear();
				}
				onBackPressed();
				return;
			} else if (mImageUrls.size() > mCurrent) {
				mImageUrls.remove(mCurrent);
			}
		}

		// The id at the same index is removed so both lists stay aligned.
		if (mImageDeleteIds != null && mImageDeleteIds.size() > mCurrent)
			mImageDeleteIds.remove(mCurrent);

		// Example: removing index 1 of 3 images leaves mCurrent at 1, so the indicator reads "2 /
		// 2".
		mPagerAdapter.notifyDataSetChanged();
		mSlideIndicator.setText(
				String.format(Locale.CHINA, "%d / %d", mCurrent + 1, mPagerAdapter.getCount()));
	}

	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			if (mImageUrls == null) {
				// In bitmap mode the only page is given page number 1.
				fragment = PhotoBitmapFragment.create(1, mBitmap, mNormalMeowImage);
			} else {
				// position always indexes mImageUrls, whose size getCount reports.
				fragment = PhotoRemoteImageFragment.create(position, mImageUrls.get(position));
			}

			return fragment;
		}

		@Override
		public int getCount() {
			if (mImageUrls == null) {
				return 1;
			}
			return mImageUrls.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the ViewPager drop and rebuild every page on
			// notifyDataSetChanged, so a removed image's fragment does not stay on screen.
			return PagerAdapter.POSITION_NONE;
		}
	}
}
