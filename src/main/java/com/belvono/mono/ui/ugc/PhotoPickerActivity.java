/*
 * Lets the user pick photos from the device's MediaStore or take one with the camera, then hands
 * the result on in one of three ways. In multi-select mode it returns a JSON list to the caller.
 * In barcode mode it reads a QR code from the image. Otherwise it passes the file path to a
 * create, crop or return-to-caller screen. The launchers set intent extras that onCreate copies
 * into fields, and those fields steer initView, the click handlers and goToNextProcess; grid cell
 * 0 is the camera cell and photos start at cell 1. Selection is held both as each PhotoAlbum's
 * chosenPosition (1-based order, -1 when not chosen) and as the order of mMultiChosenAlbumPhotos,
 * and the handlers that change one renumber the other.
 */
package com.belvono.mono.ui.ugc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.Result;
import com.isseiaoki.simplecropview.CropImageView;
import com.belvono.mono.R;
import com.belvono.mono.model.ImageFolder;
import com.belvono.mono.model.PhotoAlbum;
import com.belvono.mono.model.event.UpdateSelectImageEvent;
import com.belvono.mono.ui.article.ExternalWebActivity;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.ugc.adapter.AlbumPackageAdapter;
import com.belvono.mono.ui.ugc.adapter.PhotoGridAdapter;
import com.belvono.mono.ui.ugc.listener.RecyclerItemClickListener;
import com.belvono.mono.util.MediaStoreHelper;
import com.belvono.mono.util.MonoPermissionUtils;
import com.belvono.mono.util.MonoUrlDispatchUtils;
import com.belvono.mono.util.QRCodeUtil;
import com.belvono.mono.util.ToastUtil;
import com.belvono.mono.util.ViewUtil;
import com.belvono.mono.util.animation.SlideInUnderneathAnimation;
import com.belvono.mono.util.animation.SlideOutUnderneathAnimation;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PhotoPickerActivity extends BaseActivity implements View.OnClickListener, PhotoGridAdapter.OnItemTouchListener {


    private static final int TYPE_CROP_CIRCLE = 1;
    private static final int TYPE_CROP_2_1 = 2;
    /**
     * Request codes for the camera intent; onActivityResult uses them to choose between handing
     * the photo to goToNextProcess and appending it to the multi-select list.
     */
    private static final int REQUEST_SINGLE_TAKE_PHOTO = 1;
    private static final int REQUEST_MULTI_TAKE_PHOTO = 2;
    /**
     * Absolute path of the file made by createImageFile for the camera to write into;
     * onActivityResult reads it back, and while it is empty every result is ignored.
     */
    private String mCurrentPhotoPath;

    public static final String CROP_TYPE = "crop_type";

    public static final String CROP_RATIO = "crop_ratio";

    public static final String IS_MULTI_SELECT_MODE = "isMultiSelectMode";

    public static final String CHOSEN_PHOTOS = "chosenPhotos";

    @BindView(R.id.cancel) TextView mCancel;

    @BindView(R.id.done) TextView mDone;

    @BindView(R.id.bottom_layout) RelativeLayout mBottomLayout;

    @BindView(R.id.btn_preview) TextView mPreviewButton;

    @BindView(R.id.btn_select_album) TextView mSelectAlbumButton;

    @BindView(R.id.photos) RecyclerView mPhotosRecyclerView;

    @BindView(R.id.package_overview) RelativeLayout mPackageOverview;

    @BindView(R.id.package_recycler_view) RecyclerView mPackageRecyclerView;

    public static final String FROM_CLASS = "class";

    private PhotoGridAdapter             mPhotoGridAdapter;

    /**
     * Caller's activity class, sent as a Serializable extra so goToNextProcess can route the
     * chosen image back to it.
     */
    private Class mFromClass;

    /**
     * -1 when no crop type was passed; goToNextProcess then opens CreateNormalMeowActivity instead
     * of a crop or return screen.
     */
    private int             mCropType;

    private float mCropRatio;

    private boolean isMultiSelectMode = false;

    /**
     * Created only in multi-select mode, so null marks single-select mode for updateNumberText,
     * onActivityResult and onUpdateSelectImage; holds at most 9 photos in pick order.
     */
    private List<PhotoAlbum> mMultiChosenAlbumPhotos;

    /**
     * Backs the photo grid; loadAlbumPhotos refills it and onUpdateSelectImage searches it with
     * indexOf, which relies on PhotoAlbum's equals.
     */
    private List<PhotoAlbum> mAlbumPhotos = new LinkedList<>();

    private AlbumPackageAdapter mAlbumPackageAdapter;

    private boolean mIsScanBarcode;

    /**
     * A non-null chosenPhotos list, even an empty one, opens the picker in multi-select mode for a
     * result; an empty list just sends no CHOSEN_PHOTOS extra. A null list opens it in
     * single-select mode with no result expected.
     */
    public static void launchPhotoPickerActivity(Activity activity, List<PhotoAlbum> chosenPhotos, boolean isScanBarcode) {
        Intent intent = new Intent(activity, PhotoPickerActivity.class);
        intent.putExtra("user_barcode", isScanBarcode);
        if (chosenPhotos != null) {
            if (chosenPhotos.size() > 0) {
                intent.putExtra(CHOSEN_PHOTOS, new Gson().toJson(chosenPhotos));
            }
            intent.putExtra(IS_MULTI_SELECT_MODE, true);
            activity.startActivityForResult(intent, REQUEST_SINGLE_TAKE_PHOTO);
        } else {
            activity.startActivity(intent);
        }

        BaseActivity.pushInActivity(activity);
    }

    /**
     * A cropType of -1 leaves CROP_TYPE unset, so onCreate falls back to -1 and no cropping
     * happens.
     */
    public static void launchPhotoPickerActivity(Activity activity, int cropType) {
        Intent intent = new Intent(activity, PhotoPickerActivity.class);
        if (cropType != -1) {
            intent.putExtra(CROP_TYPE, cropType);
        }
        intent.putExtra(FROM_CLASS, activity.getClass());
        activity.startActivity(intent);

        BaseActivity.pushInActivity(activity);
    }

    public static void launchPhotoPickerActivityWithRatio(Activity activity, int cropType, float cropRatio) {
        Intent intent = new Intent(activity, PhotoPickerActivity.class);
        // The ratio is stored only with a crop type; without one onCreate reads 0f.
        if (cropType != -1) {
            intent.putExtra(CROP_TYPE, cropType);
            intent.putExtra(CROP_RATIO, cropRatio);
        }
        intent.putExtra(FROM_CLASS, activity.getClass());
        activity.startActivity(intent);

        BaseActivity.pushInActivity(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before anything else and unregistered in onDestroy, so onUpdateSelectImage
        // receives events for the activity's whole lifetime.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mCropType = intent.getIntExtra(CROP_TYPE, -1);
        mCropRatio = intent.getFloatExtra(CROP_RATIO, 0f);
        mFromClass = (Class)intent.getSerializableExtra(FROM_CLASS);
        mIsScanBarcode = intent.getBooleanExtra("user_barcode", false);
        isMultiSelectMode = intent.getBooleanExtra(IS_MULTI_SELECT_MODE, false);

        // ButterKnife.bind must run after setContentView and before initView, because initView
        // uses the bound views.
        setContentView(R.layout.activity_photo_picker);
        ButterKnife.bind(this);

        initView();
        initClickListener();
    }

    private void initView() {
        ViewUtil.showStatusBarColor(this, R.color.main_bar_color);

        // The adapter gets mAlbumPhotos while it is still empty; loadAlbumPhotos fills it later
        // and calls notifyDataSetChanged.
        mPhotoGridAdapter = new PhotoGridAdapter(mAlbumPhotos, isMultiSelectMode);

        if (isMultiSelectMode) {
            mPhotoGridAdapter.setOnItemTouchListener(this);
            mBottomLayout.setVisibility(View.VISIBLE);
            mBottomLayout.setOnClickListener(null);
            mPreviewButton.setVisibility(View.VISIBLE);
            mPreviewButton.setOnClickListener(this);

            mMultiChosenAlbumPhotos = new LinkedList<>();
            // Restores the selection passed in by the launcher; the null and empty check leaves
            // the list empty when no chosen photos were sent.
            List<PhotoAlbum> chosenPhotos = new Gson().fromJson(getIntent().getStringExtra(CHOSEN_PHOTOS),
                    new TypeToken<LinkedList<PhotoAlbum>>() {}.getType());
            if (chosenPhotos != null && chosenPhotos.size() > 0) {
                mMultiChosenAlbumPhotos.addAll(chosenPhotos);
            }

            mDone.setVisibility(View.VISIBLE);
        } else {
            mPreviewButton.setVisibility(View.GONE);
        }

        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        mPhotosRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        mPhotosRecyclerView.setAdapter(mPhotoGridAdapter);
        // Only single-select mode gets this touch listener: cell 0 opens the camera and any later
        // cell is processed at once. Multi-select mode instead routes taps through the adapter's
        // OnItemTouchListener.
        if (!isMultiSelectMode && mMultiChosenAlbumPhotos == null) {
            mPhotosRecyclerView.setClipToPadding(true);
            mPhotosRecyclerView.setPadding(0, 0, 0, 0);
            mPhotosRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, (view, position) -> {
                if (position == 0) {
                    startTakePictureIntent();
                } else if (position > 0) {
                    String imagePath = mPhotoGridAdapter.getItemImagePath(position);
                    goToNextProcess(imagePath);
                }
            }));
        }

        mPackageRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mPackageRecyclerView.setHasFixedSize(true);
        mAlbumPackageAdapter = new AlbumPackageAdapter();
        mPackageRecyclerView.setAdapter(mAlbumPackageAdapter);

        // The folder panel starts invisible; the first tap on the album button makes it visible
        // and slides it in.
        mPackageOverview.setVisibility(View.INVISIBLE);
        new SlideInUnderneathAnimation(mPackageRecyclerView)
                .setDirection(4)
                .animate();

        updateNumberText();

        // Photos are queried only after storage permission is granted.
        MonoPermissionUtils.requestStorage(this, () -> {
            loadAlbumPhotos();
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    private void startTakePictureIntent() {
        MonoPermissionUtils.requestCamera(this, () -> {
            try {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File fileUri = createImageFile();
                if (fileUri != null) {
                    // The camera app gets a content Uri from this FileProvider authority rather
                    // than a file path. Each activity that can handle the intent is granted read
                    // and write access to it so it can save the picture there.
                    Uri uri = FileProvider.getUriForFile(this, "com.belvono.mono.fileprovider", fileUri);
                    List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                }
                // If createImageFile returned null the intent goes out without EXTRA_OUTPUT; an
                // IOException from it is caught below and no camera is started.
                startActivityForResult(takePictureIntent, isMultiSelectMode ? REQUEST_MULTI_TAKE_PHOTO : REQUEST_SINGLE_TAKE_PHOTO);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Empty paths are ignored. In barcode mode the image is decoded as a QR code; otherwise
     * mCropType picks the next screen.
     */
    private void goToNextProcess(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        if (mIsScanBarcode) {
            Result result = QRCodeUtil.scanningImage(imagePath);
            if (result != null) {
                String barcodeUrlString = result.toString();
                if (!TextUtils.isEmpty(barcodeUrlString)
                        && MonoUrlDispatchUtils.isMonoHost(barcodeUrlString)) {
                    onBackPressed();
                    if (!MonoUrlDispatchUtils.dispatchRequestUrl(this, barcodeUrlString)) {
                        ExternalWebActivity.launchExternalWebActivity(this, barcodeUrlString);
                    }
                    return;
                }
            }
            ToastUtil.showMessage(this, "不能识别的二维码");
        } else {
            if (mCropType == -1) {
                Intent intent = new Intent(this, CreateNormalMeowActivity.class);
                intent.putExtra("filter_image_path", imagePath);
                startActivity(intent);
            } else if (mCropType == CropImageView.CropMode.RATIO_FREE.getId()) {
                Intent intent = new Intent(this, mFromClass);
                intent.putExtra("image_url", imagePath);
                intent.putExtra(CROP_TYPE, mCropType);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else {
                CropImageActivity.launchCropImageActivity(this, mFromClass, imagePath, mCropType, mCropRatio);
            }
        }
    }

    private void loadAlbumPhotos() {
        MediaStoreHelper.getPhotoDirs(this, (photos, folders) -> {
            // With no photos the album button stays disabled, so the folder panel cannot be
            // opened.
            if (photos != null && photos.size() > 0) {
                mSelectAlbumButton.setEnabled(true);

                mAlbumPhotos.clear();
                mAlbumPhotos.addAll(photos);

                mAlbumPackageAdapter.setData(folders);

                // Re-marks photos chosen before launch: the i-th chosen photo gets number i + 1
                // wherever indexOf finds it in the grid list.
                if (mMultiChosenAlbumPhotos != null && mMultiChosenAlbumPhotos.size() > 0) {
                    for (int i = 0; i < mMultiChosenAlbumPhotos.size(); i++) {
                        int position = mAlbumPhotos.indexOf(mMultiChosenAlbumPhotos.get(i));
                        if (position != -1) {
                            mAlbumPhotos.get(position).chosenPosition = i + 1;
                        }
                    }
                }
                mPhotoGridAdapter.notifyDataSetChanged();

                // Tapping a folder loads its photos into the grid, marks it selected and clicks
                // the album button to slide the panel shut again. callOnClick exists from API 15;
                // older versions use performClick.
                mPackageRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, (view1, position1) -> {
                    ImageFolder folder = mAlbumPackageAdapter.getFolder(position1);
                    if (folder != null) {
                        mSelectAlbumButton.setText(folder.name);
                        mPhotoGridAdapter.updateData(folder.albumList);
                    }
                    mAlbumPackageAdapter.updateSelect(position1);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ) {
                        mSelectAlbumButton.callOnClick();
                    } else {
                        mSelectAlbumButton.performClick();
                    }
                }));
            } else {
                mSelectAlbumButton.setEnabled(false);
            }
        });
    }

    private void initClickListener() {
        mDone.setOnClickListener(this);
        mCancel.setOnClickListener(this);

        mSelectAlbumButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The button is disabled until the 300 ms slide finishes so a second tap cannot start
            // an overlapping animation. On hide, the panel becomes GONE only after the slide-out
            // ends.
            case R.id.btn_select_album:
                view.setEnabled(false);
                if (mPackageOverview.getVisibility() == View.VISIBLE) {
                    new SlideOutUnderneathAnimation(mPackageRecyclerView)
                            .setDirection(4)
                            .setDuration(300L)
                            .setListener(animation -> {
                                view.setEnabled(true);
                                mPackageOverview.setVisibility(View.GONE);
                            })
                            .animate();
                } else {
                    mPackageOverview.setVisibility(View.VISIBLE);
                    new SlideInUnderneathAnimation(mPackageRecyclerView)
                            .setDirection(4)
                            .setDuration(300L)
                            .setListener(animation -> view.setEnabled(true))
                            .animate();
                }
                break;
            case R.id.btn_preview:
                if (mMultiChosenAlbumPhotos != null && mMultiChosenAlbumPhotos.size() > 0)
                    PhotoPreviewActivity.launchPhotoPreviewActivity(this, 0, new Gson().toJson(mMultiChosenAlbumPhotos));
                break;
            // The Done handler works on mMultiChosenAlbumPhotos, which exists only in multi-select
            // mode.
            case R.id.done:
                chooseMultiAlbumPhotosAndFinish();
                break;
            case R.id.cancel:
                onBackPressed();
                break;
        }
    }

    private void chooseMultiAlbumPhotosAndFinish() {
        // At least one photo is required; otherwise a tip is shown and the activity stays open.
        if (mMultiChosenAlbumPhotos.size() <= 0) {
            showTips("请至少选取一张图片!");
            return;
        }
        Intent intent = new Intent();
        // The caller reads the chosen photos back as a JSON list under CHOSEN_PHOTOS.
        intent.putExtra(CHOSEN_PHOTOS, new Gson().toJson(mMultiChosenAlbumPhotos));
        setResult(RESULT_OK, intent);
        finish();

        popOutActivity(this);
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp;
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists()) {
            // Only a missing directory is created, with mkdir, which does not create parents;
            // failure aborts with IOException.
            if (!storageDir.mkdir()) {
                throw new IOException();
            }
        }
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Broadcasts a media scan for the new camera file so later MediaStore queries list it.
     */
    public void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (TextUtils.isEmpty(mCurrentPhotoPath)) {
            return;
        }
        if (resultCode == RESULT_OK) {
            galleryAddPic();
            switch (requestCode) {
                case REQUEST_SINGLE_TAKE_PHOTO:
                    goToNextProcess(mCurrentPhotoPath);
                    break;
                case REQUEST_MULTI_TAKE_PHOTO:
                    if (mMultiChosenAlbumPhotos != null) {
                        // The new shot is numbered after the current picks, e.g. 4 when three are
                        // chosen, and the picker finishes at once with the full list.
                        mMultiChosenAlbumPhotos.add(new PhotoAlbum(mCurrentPhotoPath, mMultiChosenAlbumPhotos.size() + 1));
                        chooseMultiAlbumPhotosAndFinish();
                    }
                    break;
            }
        } else {
            // Any result other than RESULT_OK deletes the file reserved for the camera, so
            // cancelled shots leave no empty JPEG behind.
            new File(mCurrentPhotoPath).delete();
        }
    }

    @Override
    public void onImageSelect(int position) {
        // Cell 0 is the camera and single-select mode has no selection, so only photo cells in
        // multi-select mode toggle.
        if (position > 0 && isMultiSelectMode) {
            PhotoAlbum photoAlbum = mPhotoGridAdapter.getItem(position);
            if (photoAlbum != null) {
                if (photoAlbum.chosenPosition == -1) {
                    // Adding is capped at 9 photos; the new photo's number is its place in the
                    // list, e.g. 3 when two are already chosen.
                    if (mMultiChosenAlbumPhotos.size() >= 9) {
                        showTips("最多只能添加9张图片!");
                        return;
                    }
                    photoAlbum.chosenPosition = mMultiChosenAlbumPhotos.size() + 1;
                    mMultiChosenAlbumPhotos.add(photoAlbum);
                } else {
                    photoAlbum.chosenPosition = -1;
                    int location = mMultiChosenAlbumPhotos.indexOf(photoAlbum);
                    mMultiChosenAlbumPhotos.remove(location);

                    // Photos after the removed one move up one place and are renumbered by index;
                    // e.g. removing B from [A, B, C] leaves C as number 2.
                    for (int i = location; i < mMultiChosenAlbumPhotos.size(); i++) {
                        int index = mAlbumPhotos.indexOf(mMultiChosenAlbumPhotos.get(i));
                        if (index != -1) {
                            mAlbumPhotos.get(index).chosenPosition = i + 1;
                        }
                    }
                }
                updateNumberText();
                mPhotoGridAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Does nothing in single-select mode. With e.g. 3 chosen, Done shows the count out of 9 and
     * Preview shows the count; with none, both show bare labels and Preview stops being clickable.
     */
    private void updateNumberText() {
        if (mMultiChosenAlbumPhotos == null) {
            return;
        }
        int size = mMultiChosenAlbumPhotos.size();
        if (size > 0) {
            mPreviewButton.setClickable(true);
            mDone.setText(String.format(Locale.CHINA, "完成(%d/9)", size));
            mPreviewButton.setText(String.format(Locale.CHINA, "预览(%d)", size));
        } else {
            mPreviewButton.setClickable(false);
            mDone.setText("完成");
            mPreviewButton.setText("预览");
        }
    }

    @Override
    public void onItemClick(int position) {
        // Cell 0 opens the camera unless multi-select mode already holds 9 photos.
        if (position == 0) {
            if (isMultiSelectMode && mMultiChosenAlbumPhotos.size() >= 9) {
                showTips("最多只能添加9张图片!");
                return;
            }
            startTakePictureIntent();
        } else if (position > 0) {
            // Photo cells are offset by the camera cell, so cell n is photo n - 1. Multi-select
            // mode previews the whole list starting at that photo; single-select mode processes it
            // directly.
            List<PhotoAlbum> photos = mPhotoGridAdapter.getData();
            if (isMultiSelectMode) {
                if (photos != null && photos.size() > 0)
                    PhotoPreviewActivity.launchPhotoPreviewActivity(this, position - 1, new Gson().toJson(photos));
            } else {
                goToNextProcess(photos.get(position - 1).imagePath);
            }
        }
    }

    @Subscribe
    public void onUpdateSelectImage(UpdateSelectImageEvent event) {
        // Applies a selection change made elsewhere to the grid copy of the same photo, found
        // through indexOf.
        PhotoAlbum image = event.photoAlbum;
        if (image == null || mAlbumPhotos == null) {
            return;
        }
        int position = mAlbumPhotos.indexOf(image);
        if (position != -1) {
            PhotoAlbum photoAlbum = mAlbumPhotos.get(position);
            int chosenPosition = image.chosenPosition;
            // Deselecting shifts every later number down by one; e.g. with picks 1, 2 and 3,
            // deselecting 2 turns 3 into 2.
            if (chosenPosition <= 0 && photoAlbum.chosenPosition > 0) {
                for (PhotoAlbum photo : mAlbumPhotos) {
                    if (photo.chosenPosition > 0 && photo.chosenPosition > photoAlbum.chosenPosition) {
                        photo.chosenPosition--;
                    }
                }
            } else if (chosenPosition > 0) {
                // Selecting finds the highest current number plus one whatever the list order;
                // e.g. picks 1 and 2 give 3, and no picks give 1.
                int max = 0;
                for (PhotoAlbum photo : mAlbumPhotos) {
                    if (photo.chosenPosition > 0 && photo.chosenPosition >= max) {
                        max = photo.chosenPosition + 1;
                    }
                }
                chosenPosition = max != 0 ? max : 1;
            }
            photoAlbum.chosenPosition = chosenPosition;
            mPhotoGridAdapter.notifyDataSetChanged();
            if (mMultiChosenAlbumPhotos != null) {
                // The chosen list follows the new state: the event's photo is appended when chosen
                // and removed when not.
                if (chosenPosition > 0) {
                    mMultiChosenAlbumPhotos.add(image);
                } else {
                    mMultiChosenAlbumPhotos.remove(image);
                }
            }
            updateNumberText();
        }
    }

}
