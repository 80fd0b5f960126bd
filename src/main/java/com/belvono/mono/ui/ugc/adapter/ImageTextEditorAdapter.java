/*
 * Backs an editor list with a title box at row 0, a body text box at row 1, and one row per picked
 * photo after those. Typing into either box updates mTextTitle or mTextDetail, and callers read
 * the text from those fields. Image rows load their file through ImageLoaderHelper and reuse each
 * loaded height to size the placeholder when the row is bound again. Deleting a photo goes through
 * remove, which keeps the photo list, that height cache and the row numbers in step.
 */
package com.belvono.mono.ui.ugc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.model.PhotoAlbum;
import com.belvono.mono.util.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ImageTextEditorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_TEXT = 2;
    public static final int TYPE_IMAGE = 3;
    /**
     * This is the number of text rows ahead of the photos, so row = photo index + 2. With 3 photos
     * there are 5 rows, and row 3 shows photo 1.
     */
    public static final int TEXT_ITEM_COUNT = 2;
    /**
     * These hold the trimmed text and are updated on every keystroke. They stay null until the box
     * is first edited.
     */
    public String mTextTitle;
    public String mTextDetail;

    /**
     * Maps adapter row (not photo index) to loaded image height in pixels. It is filled when a
     * load completes.
     */
    private SparseArray<Integer> mLayoutSizeCache = new SparseArray<>();
    private InputMethodManager mInputManager;
    private List<PhotoAlbum> mImagePathDataSet;
    private View mFocusView;

    public ImageTextEditorAdapter(Context context, List<PhotoAlbum> imageDataSet) {
        mInputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mImagePathDataSet = imageDataSet;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_TITLE:
            case TYPE_TEXT:
                View meowEditor = View.inflate(parent.getContext(), R.layout.view_meow_text_editor, null);
                // Inflating with a null parent leaves the root without layout params, so they are
                // set here to make the row fill the list's width.
                meowEditor.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                TextEditorViewHolder meowTextViewHolder = new TextEditorViewHolder(meowEditor);
                String hintTextStr;
                // The body box is multi-line and hides the divider. The title box is single-line
                // and shows it.
                if (TYPE_TEXT == viewType) {
                    meowTextViewHolder.mDividerLine.setVisibility(View.GONE);
                    meowTextViewHolder.mMeowEditText.setSingleLine(false);
                    hintTextStr = "分享你想说的";
                } else {
                    meowTextViewHolder.mDividerLine.setVisibility(View.VISIBLE);
                    meowTextViewHolder.mMeowEditText.setSingleLine(true);
                    hintTextStr = "标题(可省略)";
                }
                meowTextViewHolder.mMeowEditText.setHint(hintTextStr);
                meowTextViewHolder.mMeowEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // viewType comes from the enclosing call, and holders are reused only
                        // within their type. Each watcher therefore keeps writing the field of the
                        // box it was created for.
                        if (TYPE_TEXT == viewType) {
                            mTextDetail = s.toString().trim();
                        } else {
                            mTextTitle = s.toString().trim();
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                if (TYPE_TITLE == viewType) {
                    // Focus and the keyboard are requested 500 ms later, after this holder has
                    // been returned to the list. This happens each time a title holder is created.
                    new Handler().postDelayed(() -> requestFocusAndShowKeyboard(meowTextViewHolder.mMeowEditText), 500);
                }
                return meowTextViewHolder;
            case TYPE_IMAGE:
                View meowImage = View.inflate(parent.getContext(), R.layout.view_meow_image_editor, null);
                ImageEditorViewHolder meowImageViewHolder = new ImageEditorViewHolder(meowImage);
                meowImageViewHolder.mDeleteSelectedImageButton.setOnClickListener(v -> {
                    // The row is found by looking up the holder's current photo in the list by
                    // equality, not from a stored position. This stays right after earlier
                    // deletions shift rows. -1 means the photo is no longer in the list.
                    int position = mImagePathDataSet.indexOf(meowImageViewHolder.getPhotoAlbum());
                    if (position != -1) {
                        remove(position);
                    }
                });
                return meowImageViewHolder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Text rows need nothing on bind, because their content is what was typed into the view.
        if (TYPE_IMAGE == getItemViewType(position)) {
            ImageEditorViewHolder imageEditorViewHolder = (ImageEditorViewHolder) holder;
            imageEditorViewHolder.setPhotoAlbum(mImagePathDataSet.get(position - TEXT_ITEM_COUNT));
            if (mLayoutSizeCache != null && mLayoutSizeCache.size() > 0) {
                // When this row has a cached height (0 means none), the placeholder takes that
                // height so the row keeps its size while the image reloads.
                int imageHeight = mLayoutSizeCache.get(position, 0);
                if (imageHeight != 0) {
                    imageEditorViewHolder.mPlaceHolderImage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, imageHeight));
                }
            }
            String imagePath = mImagePathDataSet.get(position - TEXT_ITEM_COUNT).imagePath;
            // The tag records which path this view was last asked to show. The completion callback
            // compares against it.
            imageEditorViewHolder.mMeowEditImage.setTag(imagePath);
            ImageLoaderHelper.loadMeowImage("file://" + imagePath, imageEditorViewHolder.mMeowEditImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    imageEditorViewHolder.mPlaceHolderImage.setVisibility(View.VISIBLE);
                    // Clears any previous bitmap so a recycled row does not show the old photo
                    // while loading.
                    imageEditorViewHolder.mMeowEditImage.setImageResource(0);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    imageEditorViewHolder.mPlaceHolderImage.setVisibility(View.GONE);
                    imageEditorViewHolder.mDeleteSelectedImageButton.setVisibility(View.VISIBLE);
                    // The height is cached under this row, so the next bind can size the
                    // placeholder before the load finishes.
                    mLayoutSizeCache.put(position, loadedImage.getHeight());
                    // Only the latest request for this view sets its bitmap. If the view was
                    // rebound to another path meanwhile, its tag differs and this result is
                    // dropped.
                    if (view.getTag().equals(imagePath)) {
                        imageEditorViewHolder.mMeowEditImage.setImageBitmap(loadedImage);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mImagePathDataSet.size() + TEXT_ITEM_COUNT;
    }

    /**
     * position is a photo index, not a row; adding TEXT_ITEM_COUNT turns it into a row.
     */
    public void remove(int position) {
        mImagePathDataSet.remove(position);
        int removedRow = position + TEXT_ITEM_COUNT;
        // Cache keys are rows, so entries after the removed row move down by one and the removed
        // row's own entry is dropped. Example: {2:400, 3:500, 4:600} with photo 0 removed (row 2)
        // becomes {2:500, 3:600}.
        SparseArray<Integer> shiftedCache = new SparseArray<>();
        for (int i = 0; i < mLayoutSizeCache.size(); i++) {
            int row = mLayoutSizeCache.keyAt(i);
            if (row < removedRow) {
                shiftedCache.put(row, mLayoutSizeCache.valueAt(i));
            } else if (row > removedRow) {
                shiftedCache.put(row - 1, mLayoutSizeCache.valueAt(i));
            }
        }
        mLayoutSizeCache = shiftedCache;
        notifyItemRemoved(position + TEXT_ITEM_COUNT);
    }

    public void requestFocusAndShowKeyboard(View contentView) {
        mFocusView = contentView;
        // Passing null clears the stored view, so a later clearFocusAndHideKeyboard does nothing.
        if (mFocusView != null) {
            mFocusView.requestFocus();
            mInputManager.showSoftInput(mFocusView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void clearFocusAndHideKeyboard() {
        if (mFocusView != null) {
            mFocusView.clearFocus();
            mInputManager.hideSoftInputFromWindow(mFocusView.getWindowToken(), 0);
        }
    }

    public List<PhotoAlbum> getmImagePathDataSet() {
        // Returns the adapter's own list, which remove edits, so the caller sees deletions.
        return mImagePathDataSet;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 1 are the fixed text rows. Any other position is an image, showing photo
        // index position - 2.
        if (position == 0) {
            return TYPE_TITLE;
        } else if (position == 1) {
            return TYPE_TEXT;
        }
        return TYPE_IMAGE;
    }

    public class TextEditorViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.meow_text)
        EditText mMeowEditText;
        @BindView(R.id.divide_line)
        View mDividerLine;

        public TextEditorViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public class ImageEditorViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.meow_image)
        ImageView mMeowEditImage;
        @BindView(R.id.meow_place_holder_image)
        ImageView mPlaceHolderImage;
        @BindView(R.id.delete_selected_image)
        ImageView mDeleteSelectedImageButton;
        private PhotoAlbum photoAlbum;

        public PhotoAlbum getPhotoAlbum() {
            return photoAlbum;
        }

        public void setPhotoAlbum(PhotoAlbum photoAlbum) {
            this.photoAlbum = photoAlbum;
        }

        public ImageEditorViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
