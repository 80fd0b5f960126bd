/*
 * Base for slide-show page fragments that answer a long press with a short vibration and a menu.
 * The menu can save the shown image, save a background image, or delete an album entry. Subclasses
 * supply the no-argument savePhoto and may set mNormalImageUrl. The menus pass savePhoto to
 * MonoPermissionUtils.requestStorage, and the background option loads mNormalImageUrl through
 * ImageLoader and hands the bitmap to savePhoto(Bitmap). Both save paths write the file on an
 * AsyncTask into a folder named after the app label, then ask the media scanner to index it and
 * show a success or failure tip. The host activity is cast to PhotoSlideActivity to read the
 * current album id and to drop a deleted image.
 */
package com.belvono.mono.ui.gallery.ViewPager;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.ui.base.BaseFragment;
import com.belvono.mono.ui.share.LoadingFragment;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.ImageUtils;
import com.belvono.mono.util.MonoPermissionUtils;
import com.belvono.mono.util.ToastUtil;
import com.belvono.mono.util.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class SlideBaseFragment extends BaseFragment implements View.OnLongClickListener{

    int mPageNumber;
    /**
     * Menu for the plain case, built on first use and then reused, since its items never change.
     */
    AlertDialog mAlertDialog;
    private Vibrator mVibrator;
    FrameLayout mRootFrameLayout;
    /**
     * When non-null, onLongClick offers the three-item menu with the background-save option.
     */
    protected String mNormalImageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched once here; onLongClick checks it for null before vibrating.
        mVibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Subclasses decide how the current page's image is obtained and saved; each menu reaches it
     * only through MonoPermissionUtils.requestStorage.
     */
    abstract void savePhoto();

    public void showAlertDialog() {
        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialog.Builder(getContext(),
                    AlertDialog.THEME_HOLO_LIGHT)
                    .setCancelable(true)
                    .setItems(new String[]{"保存图片", "取消"}, (dialog, which) -> {
                        // which is the tapped item's index: 0 saves and 1 dismisses.
                        if (which == 0) {
                            MonoPermissionUtils.requestStorage(getActivity(), this::savePhoto);
                        } else if (which == 1) {
                            dialog.dismiss();
                        }
                    })
                    .create();
            mAlertDialog.setCanceledOnTouchOutside(true);
        }

        mAlertDialog.show();
        // Width is fixed at 280 dp converted to pixels and height wraps the items; the size is set
        // after show() on every call.
        mAlertDialog.getWindow().setLayout(ViewUtil.dpToPx(280), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void showAlertDialogWithNormalMeow() {
        // Built fresh on each call, unlike mAlertDialog.
        AlertDialog alertDialog = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_LIGHT)
                .setCancelable(true)
                .setItems(new String[]{"保存图片", "保存背景图片", "取消"}, (dialog, which) -> {
                    if (which == 0) {
                        MonoPermissionUtils.requestStorage(getActivity(), this::savePhoto);
                    } else if (which == 1) {
                        // The second item does nothing for an empty URL; onLongClick checks only
                        // for null, so an empty string still brings up this menu.
                        if (!TextUtils.isEmpty(mNormalImageUrl)) {
                            MonoPermissionUtils.requestStorage(getActivity(),
                                    () -> saveNormalMeowBackground());
                        }
                    } else {
                        dialog.dismiss();
                    }
                })
                .create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        alertDialog.getWindow().setLayout(ViewUtil.dpToPx(280), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    public void showAlertDialogWithDelete(String albumId) {
        // A new dialog per call, so the lambda holds the albumId passed this time.
        AlertDialog alertDialog = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_LIGHT)
                .setCancelable(true)
                .setItems(new String[]{"保存图片", "删除图片", "取消"}, (dialog, which) -> {
                    if (which == 0) {
                        MonoPermissionUtils.requestStorage(getActivity(), this::savePhoto);
                    } else if (which == 1) {
                        // Deleting goes straight to the API with no storage request, because
                        // nothing is written locally.
                        deleteUserAlbum(albumId);
                    } else {
                        dialog.dismiss();
                    }
                })
                .create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        alertDialog.getWindow().setLayout(ViewUtil.dpToPx(280), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Loads the image at the URL returned by ImageUtils.getPureImageUrl and saves the decoded
     * bitmap; a failed load shows the failure tip, while a cancelled load shows nothing.
     */
    private void saveNormalMeowBackground() {
        ImageLoader.getInstance().loadImage(ImageUtils.getPureImageUrl(mNormalImageUrl),
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        showTips("保存失败");
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        savePhoto(bitmap);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
    }

    /**
     * Sends the delete request on the io scheduler and handles the reply on the main thread; a
     * reply that is not a success is dropped silently.
     */
    private void deleteUserAlbum(String albumId) {
        ApiClient.init()
                .deleteUserAlbum(albumId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultCode -> {
                    // The fragment may be detached by the time the reply arrives, so the activity
                    // is checked before the cast.
                    if (resultCode.isSuccess() && getActivity() != null) {
                        ((PhotoSlideActivity) getActivity()).removeUserAlbumImage();
                    }
                }, new ErrorHandlerProxy(throwable -> {
                    // Any error reaching ErrorHandlerProxy ends in this toast.
                    ToastUtil.showMessage(getContext(), "删除失败，请重试");
                }));
    }

    /**
     * Requires the app label to be a string resource, because labelRes is passed straight to
     * getString.
     */
    public static String getApplicationName(Context context) {
        int stringId = context.getApplicationInfo().labelRes;
        return context.getString(stringId);
    }

    /**
     * Compresses the bitmap to PNG off the main thread. onPostExecute reads a non-empty path as
     * success and null as failure.
     */
    void savePhoto(Bitmap incomingBitmap) {

        new AsyncTask<Bitmap, Void, String>() {
            @Override
            protected void onPreExecute() {
                try{
                    if (getActivity() != null) {
                        // Activity.isDestroyed exists only from API 17, so older devices skip that
                        // check; any exception is swallowed, and the save then runs with no
                        // loading indicator.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ||
                                !getActivity().isDestroyed()) {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                LoadingFragment.show(getChildFragmentManager());
                            }
                        }
                    }

                }catch (Exception e){

                }
            }

            @Override
            protected String doInBackground(Bitmap... params) {
                Bitmap bitmap;
                // A null bitmap yields null, which onPostExecute reports as a failed save.
                if (params == null || params[0] == null) {
                    return null;
                } else {
                    bitmap = params[0];
                }

                String applicationName = getApplicationName(MONOApplication.getInstance());
                // The folder sits directly under external storage and is named after the app
                // label.
                File root = new File(Environment.getExternalStorageDirectory() + "/" + applicationName);
                boolean doSave = true;
                if (!root.exists()) {
                    // mkdir creates one level only; if it fails, doSave stays false and the method
                    // returns null.
                    doSave = root.mkdir();
                }
                if (doSave) {
                    // Names come from the current time in milliseconds, so a save at 12345 ms
                    // writes <label>/pic12345.png.
                    File saveFile = new File(Environment.getExternalStorageDirectory(),
                            "/" + applicationName + "/pic" + System.currentTimeMillis() + ".png");
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(
                                saveFile);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        return saveFile.getPath();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }catch (Exception e) {
                        e.printStackTrace();
                        if (getActivity() != null) {
                            EventLogging.reportError(getActivity(), e);
                        }
                    } finally {
                        // Closes the stream again when an exception struck before the close in the
                        // try; errors from this close are ignored.
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // The loading view is dismissed whether or not the save worked.
                LoadingFragment.dismissLoading();
                if (!TextUtils.isEmpty(result)) {
                    // Registers the new file with the media scanner under its MIME type so gallery
                    // apps can find it.
                    MediaScannerConnection.scanFile(MONOApplication.getInstance(),
                            new String[]{result}, new String[]{"image/png"}, null);
                    showTips("保存成功");
                } else {
                    showTips("保存失败");
                }
            }
        }.execute(incomingBitmap);


    }

    /**
     * Writes ready-made GIF bytes the same way savePhoto writes PNGs, with a .gif name and MIME
     * type; only IOException is caught here.
     */
    void saveGifPhoto(byte[] gif) {
        new AsyncTask<byte[], Void, String>() {
            @Override
            protected void onPreExecute() {
                LoadingFragment.show(getFragmentManager());
            }

            @Override
            protected String doInBackground(byte[]... params) {
                byte[] bytes;
                // Null and zero-length arrays both give null, which is reported as a failure.
                if (params == null || params[0] == null || params[0].length < 1) {
                    return null;
                } else {
                    bytes = params[0];
                }

                String applicationName = getApplicationName(MONOApplication.getInstance());
                File root = new File(Environment.getExternalStorageDirectory() + "/" + applicationName);
                boolean doSave = true;
                if (!root.exists()) {
                    doSave = root.mkdir();
                }
                if (doSave) {
                    File saveFile = new File(Environment.getExternalStorageDirectory(),
                            "/" + applicationName + "/pic" + System.currentTimeMillis() + ".gif");
                    BufferedOutputStream bos = null;
                    try {
                        bos = new BufferedOutputStream(new FileOutputStream(saveFile));
                        // The bytes are written unchanged, so the GIF keeps its frames instead of
                        // being re-encoded.
                        bos.write(bytes);
                        bos.flush();
                        bos.close();
                        return saveFile.getPath();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (bos != null) {
                            try {
                                bos.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                LoadingFragment.dismissLoading();
                if (!TextUtils.isEmpty(result)) {
                    MediaScannerConnection.scanFile(MONOApplication.getInstance(),
                            new String[]{result}, new String[]{"image/gif"}, null);
                    showTips("保存成功");
                } else {
                    showTips("保存失败");
                }
            }
        }.execute(gif);
    }

    @Override
    public boolean onLongClick(View v) {

        if (v != null && mVibrator != null) {
            // Vibrates for 60 ms.
            mVibrator.vibrate(60);
        }

        // Menu choice, checked in order: a non-empty album id from the activity gives the delete
        // menu, then a non-null mNormalImageUrl gives the background menu, and otherwise the plain
        // menu.
        if (getActivity() != null &&
                !TextUtils.isEmpty(((PhotoSlideActivity)getActivity()).getCurrentAlbumId())) {
            showAlertDialogWithDelete(((PhotoSlideActivity)getActivity()).getCurrentAlbumId());
        } else {
            if(mNormalImageUrl!=null){
                showAlertDialogWithNormalMeow();
            }else{
                showAlertDialog();
            }
        }
        // Returning true marks the long click as handled.
        return true;
    }
}
