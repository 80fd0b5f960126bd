/*
 * Base LinearLayout for explore modules. The constructor inflates content through the overridable
 * inflateModView, subclasses assign the protected view fields, and the bindModData overloads fill
 * them from a Group, Campaign, Collection, Mod, entity list or ExploreEntity. Shared helpers write
 * the title, description and counts into whichever views a subclass assigned, skipping null ones.
 * A gif cover goes to the gif view only off a mobile network; every other case uses the static
 * cover view. For a bound campaign the static image is requested from onDraw, and its pending load
 * is cancelled on detach.
 */
package com.belvono.mono.ui.mod;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.Campaign;
import com.belvono.mono.model.Collection;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.ExploreEntity;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.model.Mod;
import com.belvono.mono.ui.common.helper.GifImageViewLoader;
import com.belvono.mono.util.ImageUtils;
import com.belvono.mono.util.NetUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Locale;

import pl.droidsonroids.gif.GifImageView;

public class SimpleModView extends LinearLayout {

    protected Context mContext;

    protected TextView mModTitle;
    protected TextView mModDesc;
    protected TextView mMemberNum;
    protected TextView mContentNum;
    protected ImageView mCoverImageView;
    protected GifImageView mGifCoverImageView;

    /**
     * Subclasses set these in their bind methods. onDraw and onDetachedFromWindow read mCampaign
     * to start and to cancel the cover load.
     */
    protected Group mGroup;
    protected Collection mCollection;
    protected Campaign mCampaign;
    /**
     * True only for views made by emptyModView, so attaching to a window keeps the background that
     * factory set.
     */
    private boolean mIsEmptyView;

    public SimpleModView(Context context) {
        this(context, null);
    }

    public SimpleModView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleModView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // A ViewGroup skips onDraw by default; clearing that flag lets onDraw run and start the
        // campaign cover load.
        setWillNotDraw(false);
        // This runs before any subclass constructor body and before subclass field initializers,
        // so overrides cannot rely on state those set.
        inflateModView();
    }

    /**
     * make an empty view
     */
    public static SimpleModView emptyModView(Context context) {
        SimpleModView modView = new SimpleModView(context);
        // The flag is set after the constructor has returned, so inflateModView has already run
        // with it false.
        modView.mIsEmptyView = true;
        modView.setBackgroundColor(context.getResources().getColor(
                R.color.package_line_bg_color));
        return modView;
    }

    public void inflateModView() {

    }

    public void setContentView(int viewId) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the layout's views become children of this view, which is why
        // findViewById on this view finds them afterwards.
        inflater.inflate(viewId, this, true);
    }

    /**
     * Binds mod related data object to current modview
     *
     * @param dataObj group, campaign, collection or mod object
     */
    public void bindModData(Object dataObj) {
        if (dataObj == null) {
            return;
        }

        // Dispatches on the runtime type to the typed overload. Any other type, an entity list or
        // an ExploreEntity included, is ignored.
        if (dataObj instanceof Group) {
            bindModData((Group) dataObj);
        } else if (dataObj instanceof Campaign) {
            bindModData((Campaign) dataObj);
        } else if (dataObj instanceof Collection) {
            bindModData((Collection) dataObj);
        } else if (dataObj instanceof Mod) {
            bindModData((Mod) dataObj);
        }
    }

    public void bindModData(Group group) {
    }

    public void bindModData(Campaign campaign) {
    }

    public void bindModData(Collection collection) {
    }

    public void bindModData(List<Entity> list) {
    }

    public void bindModData(Mod mod) {
    }

    public void bindModData(ExploreEntity exploreEntity) {
    }

    public void configureViewWithTitle(String title) {
        if (mModTitle != null) {
            // Formatting with %s turns a null argument into the text "null" rather than throwing.
            mModTitle.setText(String.format("%s", title));
        }
    }

    public void configureViewWithDesc(String desc) {
        if (mModDesc != null) {
            mModDesc.setText(String.format("%s", desc));
        }
    }

    public void configureViewWithNumber(int members) {
        if (mMemberNum != null) {
            // A fixed locale keeps plain decimal digits whatever the device locale is.
            mMemberNum.setText(String.format(Locale.CHINA, "%d", members));
        }
    }

    public void configureViewWithContentNum(int contentNum) {
        if (mContentNum != null) {
            mContentNum.setText(String.format(Locale.CHINA, "%d", contentNum));
        }
    }

    /**
     * starts loading the campaign thumb
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // onDraw can run on every redraw. startImageLoading skips the load when the cover's tag
        // already equals this thumb or when the view has no measured size yet.
        if (mCampaign != null) {
            startImageLoading(mCampaign.thumb);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so it replaces any background set earlier, except the one from
        // emptyModView.
        if (!mIsEmptyView) {
            setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mCampaign != null) {
            // This cancels only the static cover's display task; a gif load started by
            // startLoadGifImage is not cancelled here.
            cancelImageLoading(mCampaign.thumb);
        }
    }

    /**
     * stop image loading
     */
    protected void cancelImageLoading(ImageSubject image) {
        if (image == null) {
            return;
        }

        if (mCoverImageView != null) {
            ImageLoader.getInstance().cancelDisplayTask(mCoverImageView);
        }
    }

    /**
     * Loads the thumb into the cover image view, except for gifs on a non-mobile network
     *
     * @param thumb image subject
     */
    protected void startImageLoading(ImageSubject thumb) {
        if (thumb == null || TextUtils.isEmpty(thumb.raw)) {
            return;
        }

        // On a mobile network a gif is shown as a static image through this path. Off mobile, gifs
        // are left to startLoadGifImage and the gif view.
        boolean isMobile = NetUtil.isMobile(getContext());
        if (ImageUtils.isGif(thumb) && !isMobile) {
            return;
        }
        if (mCoverImageView != null) {
            if (mCoverImageView.getTag() == null || !mCoverImageView.getTag()
                    .equals(thumb)) {
                // A load is issued only once the view has a measured size, so an unmeasured view
                // is tried again on a later onDraw.
                if (mCoverImageView.getMeasuredWidth() > 0 && mCoverImageView.getMeasuredHeight() > 0) {
                    thumb.loadImageToImageView(mCoverImageView);
                }
            }
        }
    }

    protected void startLoadGifImage(ImageSubject image) {
        if (image == null || TextUtils.isEmpty(image.raw)) {
            return;
        }

        boolean isMobile = NetUtil.isMobile(getContext());
        // Non-gif images, and every image on a mobile network, use the static cover. For them this
        // method only switches visibility and loads nothing.
        if (!ImageUtils.isGif(image) || isMobile) {
            if (mCoverImageView != null) {
                mCoverImageView.setVisibility(View.VISIBLE);
            }
            if (mGifCoverImageView != null) {
                mGifCoverImageView.setVisibility(View.GONE);
            }
            return;
        }

        if (mCoverImageView != null) {
            mCoverImageView.setVisibility(View.GONE);
        }
        if (mGifCoverImageView != null) {
            mGifCoverImageView.setVisibility(View.VISIBLE);
        }
        if (mGifCoverImageView == null) {
            return;
        }

        // The tag holds the raw url of the gif being shown or loaded, so binding the same image
        // again does not restart the load.
        if (mGifCoverImageView.getTag() == null || !mGifCoverImageView.getTag().equals(image.raw)) {
            // Requests a square crop half the screen width; on a 1080 px wide screen that is 540 x
            // 540.
            int size = getResources().getDisplayMetrics().widthPixels / 2;
            String cropGifImageUrl = image.gifURLBySize(size, size);
            mGifCoverImageView.setTag(image.raw);
            // Clears the old drawable so a reused view does not keep showing the previous gif
            // while the new one loads.
            mGifCoverImageView.setImageDrawable(null);
            GifImageViewLoader.sharedLoader(getContext()).loadGifImageToViewWithOutRepeat(mGifCoverImageView, image.raw,
                    cropGifImageUrl, false, result -> {
                        if (!result) {
                            // clear the tag so the gif can be loaded again
                            mGifCoverImageView.setTag(null);
                        }
                    });
        }
    }

}
