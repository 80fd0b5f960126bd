/*
 * Shows local photos in a swipeable, zoomable pager and lets the user mark or unmark each one,
 * keeping the marks as numbered picks from 1 up to a limit of 9. The photo list arrives as JSON
 * through a static field, which the launcher sets and initView parses. The starting page arrives
 * as an intent extra. Page changes update a "current / total" counter and the select icon. A
 * select click rewrites chosenPosition on items of the parsed list, then posts an
 * UpdateSelectImageEvent for the toggled item so other screens can follow the change.
 */
package com.belvono.mono.ui.ugc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvono.mono.R;
import com.belvono.mono.model.PhotoAlbum;
import com.belvono.mono.model.event.UpdateSelectImageEvent;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.util.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class PhotoPreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    @BindView(R.id.preview_ViewPager) ViewPager mPreviewViewPager;
    @BindView(R.id.cancel) TextView mCancelButton;
    @BindView(R.id.select_layout) RelativeLayout mSelectLayout;
    @BindView(R.id.select_button) ImageView mSelectButton;

    private int mPageCount;
    /**
     * Set on every page change and read by the select click and by onSaveInstanceState.
     */
    private int mCurrentPosition;
    /**
     * A static handoff, not an intent extra. It is set by the launcher, and again when the state
     * is saved, and consumed and cleared by initView, so only one pending list exists, and a second
     * launch before the first onCreate overwrites it.
     */
    private static String mImageListString;

    private List<PhotoAlbum> mImageList;

    /**
     * The starting page goes as an extra, while the list goes through the static field.
     * pushInActivity runs only when the context is an Activity.
     */
    public static void launchPhotoPreviewActivity(Context context, int current, String imageList) {
        Intent intent = new Intent(context, PhotoPreviewActivity.class);
        intent.putExtra("current", current);
        mImageListString = imageList;
        context.startActivity(intent);
        if (context instanceof Activity) {
            pushInActivity((Activity) context);
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        ButterKnife.bind(this);
        if (savedInstanceState != null) {
            // Writes the saved page back into the intent, so initView reads the starting page from
            // one place on both a fresh start and a recreation.
            getIntent().putExtra("current", savedInstanceState.getInt("current", 0));
        }
        initView();
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list goes back to the static handoff rather than into the bundle, which a whole
        // album can outgrow, so a recreation finds it pending.
        if (mImageList != null) {
            mImageListString = new Gson().toJson(mImageList);
            outState.putInt("current", mCurrentPosition);
        }
    }

    private void initView() {
        ViewUtil.showStatusBarColor(this, R.color.main_bar_color);

        // When no list is pending, this returns before the adapter and click listeners are set
        // up, leaving an empty, unwired screen.
        if (mImageListString == null) return;
        int current = getIntent().getIntExtra("current", 0);

        Gson gson = new Gson();
        mImageList = gson.fromJson(mImageListString, new TypeToken<List<PhotoAlbum>>() {
        }.getType());
        // Cleared right after parsing; a recreation gets the list that was saved with the state.
        mImageListString = null;
        // The adapter's count and the counter text both read this value, which is fixed when the
        // list is parsed.
        mPageCount = mImageList == null ? 0 : mImageList.size();

        mPreviewViewPager.setAdapter(new PagerAdapter() {
            @Override public Object instantiateItem(ViewGroup container, int position) {
                // Each page gets a new zoomable view. A null entry leaves the view empty but still
                // adds it, so the page count stays the same.
                final com.belvono.mono.ui.gallery.ViewPager.TouchImageView imageView =
                        new com.belvono.mono.ui.gallery.ViewPager.TouchImageView(container.getContext());

                if (mImageList != null && mImageList.get(position) != null) {
                    ImageLoader.getInstance().displayImage("file://" + mImageList.get(position).imagePath,
                            imageView, new ImageLoadingListener() {
                                @Override public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }

                                @Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    // The loaded bitmap is set here and the zoom is reset to 1, so
                                    // each image starts unscaled.
                                    imageView.setImageBitmap(loadedImage);
                                    imageView.setZoom(1);
                                }

                                @Override public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });
                }

                container.addView(imageView);
                return imageView;
            }

            @Override public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override public int getCount() {
                return mPageCount;
            }

            @Override public boolean isViewFromObject(View view, Object object) {
                // A page is keyed by its own view, because instantiateItem returns the view it
                // added.
                return view == object;
            }
        });

        mCancelButton.setOnClickListener(this);
        mSelectLayout.setOnClickListener(this);
        mPreviewViewPager.addOnPageChangeListener(this);
        // Jumps to the starting page without animation. The explicit onPageSelected call then sets
        // the counter and the icon for that page, without relying on the pager to report it.
        mPreviewViewPager.setCurrentItem(current, false);
        onPageSelected(current);
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override public void onPageSelected(int position) {
        mCurrentPosition = position;
        // Shows a 1-based count. For example, position 2 of 5 pages reads "3 / 5".
        mCancelButton.setText(String.format(Locale.CHINA, "%d / %d", position + 1, mPageCount));

        if (mImageList == null || mImageList.size() <= position) return;
        PhotoAlbum item = mImageList.get(position);
        if (item == null) return;

        // A positive chosenPosition is the item's pick number. Zero or a negative value means it
        // is not picked.
        if (item.chosenPosition > 0) {
            mSelectButton.setImageResource(R.drawable.icon_image_select);
        } else {
            mSelectButton.setImageResource(R.drawable.shape_album_circle_white);
        }
    }

    @Override public void onPageScrollStateChanged(int state) {

    }

    @Override public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.cancel:
                onBackPressed();
                break;
            case R.id.select_layout:
                onSelectButtonClick();
                break;
        }
    }

    private void onSelectButtonClick() {
        if (mImageList == null || mImageList.size() <= mCurrentPosition) return;
        PhotoAlbum item = mImageList.get(mCurrentPosition);
        if (item == null) return;

        if (item.chosenPosition > 0) {
            // When unmarking, every pick numbered after this one moves down by one, so the numbers
            // stay 1..n with no gap. For example, with picks 1, 2 and 3, unmarking 2 turns 3 into
            // 2 and sets this item to -1.
            int position = item.chosenPosition;
            for (PhotoAlbum a : mImageList) {
                if (a.chosenPosition > 0) {
                    if (a.chosenPosition > position) {
                        a.chosenPosition--;
                    }
                }
            }
            item.chosenPosition = -1;
            mSelectButton.setImageResource(R.drawable.shape_album_circle_white);
        } else {
            // When marking, the code finds the highest pick number in use, and the new item takes
            // that number plus one. For example, with picks 1 and 2, the new item becomes 3. The
            // scan stops early once it reaches 9.
            int position = 0;
            for (PhotoAlbum a : mImageList) {
                if (a.chosenPosition <= 0) continue;

                if (a.chosenPosition > position) {
                    position = a.chosenPosition;
                }

                if (position >= 9) break;
            }
            // At the limit, the tip is shown and the method returns, so nothing changes and no
            // event is posted.
            if (position >= 9) {
                showTips("最多只能添加9张图片!");
                return;
            }

            item.chosenPosition = ++position;
            mSelectButton.setImageResource(R.drawable.icon_image_select);
        }

        // notify
        UpdateSelectImageEvent event = new UpdateSelectImageEvent(item);
        // Posted after both marking and unmarking, carrying only the toggled item.
        EventBus.getDefault().post(event);
    }
}
