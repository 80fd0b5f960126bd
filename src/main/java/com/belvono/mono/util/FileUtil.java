/*
 * Saves, deletes and uploads images, and picks cache folders. savePhotoToMono scales a bitmap on
 * an AsyncTask worker, writes it as a PNG in an app-named folder on external storage, has the
 * media scanner index it, and then reports the path or a failure to a listener on the main thread.
 * Each upload method first fetches an upload token from ApiClient on the io scheduler. On the main
 * thread it then gives a file path or encoded bytes to an UploadManager built by newUploadManager.
 * A completion handler joins the returned key to the token's url_prefix and hands the caller
 * either that URL or null.
 */
package com.belvono.mono.util;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.belvono.mono.api.ApiClient;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.ui.gallery.ViewPager.SlideBaseFragment;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FileUtil {

  /**
   * Maximum height in pixels for saved photos; the width follows from the aspect ratio.
   */
  public static final int TARGET_SIZE = 400;
  /**
   * deleteFileWithUri compares a URI's scheme to this to decide whether to ask the content
   * resolver for the path.
   */
  public static final String URI_SCHEME_CONTENT = "content";
  /**
   * Field of the upload response JSON that holds the stored object's key.
   */
  public static final String KEY = "key";

  /**
   * The listener is called on the main thread from onPostExecute, on success and on failure alike.
   */
  public static void savePhotoToMono(final Context context, Bitmap bitmap, final OnPictureSavedListener listener) {
    new AsyncTask<Bitmap,Void,String>(){
      @Override
      protected String doInBackground(Bitmap... params) {
        // A null bitmap skips all work and returns null, which ends in onFail.
        if (params != null && params[0] != null) {
          try {
            //压缩图片，高度不超过400
            int width = params[0].getWidth();
            int height = params[0].getHeight();
            // min stops small images from being scaled up; a 1200x1600 bitmap gets targetHeight
            // 400.
            int targetHeight = Math.min(TARGET_SIZE, height);
            // Float division keeps the ratio, and the cast truncates: 1200/1600*400 gives width
            // 300.
            int targetWidth = (int) (width * 1.0f / height * targetHeight);
            Bitmap resizeBitmap = Bitmap.createScaledBitmap(params[0], targetWidth, targetHeight, true);
            String packageName = SlideBaseFragment.getApplicationName(context);
            //目录
            File appDir = new File(Environment.getExternalStorageDirectory() + "/" + packageName);
            boolean isDirExist = true;
            // mkdir creates only the last folder level; if it fails, null is returned and the
            // listener gets onFail.
            if (!appDir.exists()) {
              isDirExist = appDir.mkdir();
            }
            if (isDirExist) {
              //文件名
              String filePath = Environment.getExternalStorageDirectory() + "/" + packageName + "/pic" + String.valueOf(System.currentTimeMillis()) + ".png";
              File file = new File(filePath);
              // try-with-resources closes the stream even when compress or flush throws.
              try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so Android ignores the quality value 80 for this format.
                resizeBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
                out.flush();
              }
              //刷新图库
              MediaScannerConnection.scanFile(context, new String[]{filePath}, new String[]{"image/png"}, null);
              return filePath;
            } else {
              return null;
            }
          } catch (Exception e) {
            e.printStackTrace();
            EventLogging.reportError(context, e);
          }
        }
        return null;
      }

      @Override
      protected void onPostExecute(String result) {
        // A null or empty result, from either failure path, calls onFail.
        if (!TextUtils.isEmpty(result)) {
          listener.onSuccess(result);
        } else {
          listener.onFail();
        }
      }
    }.execute(bitmap);
  }

  /**
   * The first parameter is the Context used for the query. Returns null when the query gives no
   * cursor or no row. The cursor is closed on every path, including exceptions.
   */
  public static String getRealPathFromURI(Context contentUri, Uri uri) {
    Cursor cursor = null;
    try {
      String[] proj = {MediaStore.Images.Media.DATA};
      cursor = contentUri.getContentResolver().query(uri, proj, null, null, null);
      if (cursor == null) {
        return null;
      }
      // Throws IllegalArgumentException when the provider has no DATA column, instead of returning
      // -1.
      int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
      if (!cursor.moveToFirst()) {
        return null;
      }
      return cursor.getString(column_index);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  public static void deleteFileWithUri(Context context, Uri uri) {
    if (uri != null) {
      String imagePath;
      // Only content URIs go through the MediaStore lookup; any other scheme uses the URI's path
      // as is.
      if (FileUtil.URI_SCHEME_CONTENT.equals(uri.getScheme())) {
        imagePath = FileUtil.getRealPathFromURI(context, uri);
      } else {
        imagePath = uri.getPath();
      }

      // A URI that resolves to no path, or a file that is missing, causes no change.
      if (!TextUtils.isEmpty(imagePath)) {
        File file = new File(imagePath);
        if (file.exists()) {
          // The result of delete is not checked; the scan runs either way.
          file.delete();
          //刷新图库
          MediaScannerConnection.scanFile(context, new String[]{imagePath}, new String[]{"image/jpeg"}, null);
        }
      }
    }
  }

  /**
   * The key passed to put is null, so the stored name comes back in the response JSON that the
   * handler reads. If the token request fails, the error is only printed and the callback never
   * runs.
   */
  public static void uploadImageByQiniu(String filePath, final OnUploadQiniuComplete uploadQiniuComplete){
    final UploadManager uploadManager = newUploadManager();
    ApiClient.init().qiniuToken()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(response -> {
          uploadManager.put(filePath, null, response.uptoken,
              new MonoUpCompletionHandler(response.url_prefix, uploadQiniuComplete), null);
        }, Throwable::printStackTrace);
  }

  /**
   * Decodes the file and scales it to at most 800 px tall on the main thread once the token
   * arrives; a 3000x4000 file becomes 600x800 JPEG bytes at quality 80.
   */
  public static void uploadImageByteByQiniu(String filePath, final OnUploadQiniuComplete uploadQiniuComplete){
    final UploadManager uploadManager = newUploadManager();
    ApiClient.init().qiniuToken()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(response -> {
          Bitmap bm = BitmapFactory.decodeFile(filePath);
          // If the file cannot be decoded, nothing is uploaded and the callback is not called.
          if (bm != null) {
            int width = bm.getWidth();
            int height = bm.getHeight();
            int targetHeight = Math.min(800, height);
            int targetWidth = (int) ((float) width/height * targetHeight);
            // filter false scales with nearest-neighbour sampling, which gives no smoothing.
            Bitmap resizeBitmap = Bitmap.createScaledBitmap(bm, targetWidth,targetHeight, false);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            byte[] imageByte = baos.toByteArray();
            uploadManager.put(imageByte, null, response.uptoken,
                new MonoUpCompletionHandler(response.url_prefix, uploadQiniuComplete), null);
          }
        }, Throwable::printStackTrace);
  }

  /**
   * Caps the height at the device's screen height in pixels; on a 2340 px screen, a 1500x3000 file
   * becomes 1170x2340, encoded as JPEG at quality 95.
   */
  public static void uploadImageByteByQiniuWithSize(String filePath, final OnUploadQiniuCompleteWithSize uploadQiniuComplete){
    final UploadManager uploadManager = newUploadManager();
    ApiClient.init().qiniuToken()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(response -> {
          Bitmap bm = BitmapFactory.decodeFile(filePath);
          if (bm != null) {
            int width = bm.getWidth();
            int height = bm.getHeight();
            int targetHeight = Math.min(Resources.getSystem().getDisplayMetrics().heightPixels, height);
            int targetWidth = (int) ((float) width/height * targetHeight);
            Bitmap resizeBitmap = Bitmap.createScaledBitmap(bm, targetWidth,targetHeight, false);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 95, baos);
            byte[] imageByte = baos.toByteArray();
            // The size is read from the scaled bitmap, so the reported width and height match the
            // bytes sent.
            int imageWidth = resizeBitmap.getWidth();
            int imageHeight = resizeBitmap.getHeight();
            uploadManager.put(imageByte, null, response.uptoken,
                new MonoUpCompletionWithSizeHandler(response.url_prefix, uploadQiniuComplete, imageWidth, imageHeight), null);
          }
        }, Throwable::printStackTrace);
  }

  /**
   * Uploads the bitmap unscaled as PNG; if fetching the token fails, the error is only logged and
   * the callback never runs.
   */
  public static void uploadBitmapByQiniu(Bitmap bitmap, final OnUploadQiniuComplete uploadQiniuComplete){
    final UploadManager uploadManager = newUploadManager();
    ApiClient.init().qiniuToken()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(result -> {
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
          byte[] imageByte = baos.toByteArray();
          uploadManager.put(imageByte, null, result.uptoken,
              new MonoUpCompletionHandler(result.url_prefix, uploadQiniuComplete), null);
        },throwable -> LogUtil.e("fileUtil", "uploadImageByQiniu: failure"));

  }

  /**
   * Uploads go to the SDK's own hosts, or to the host of the mono.api.root setting when it names
   * one, as ApiClient's API root does.
   */
  public static UploadManager newUploadManager() {
    // Read on each call, so a change to the property affects only managers built after it.
    String root = System.getProperty("mono.api.root");
    if (root == null) {
      return new UploadManager();
    }
    return new UploadManager(new Configuration.Builder().zone(new FixedZone(new String[]{Uri.parse(root).getEncodedAuthority()}))
        .useHttps(root.startsWith("https")).build());
  }

  public interface OnPictureSavedListener {
    void onSuccess(String filePath);
    void onFail();
  }

  /**
   * key is the full URL of the uploaded object, or null when the upload failed.
   */
  public interface OnUploadQiniuComplete {
    void onComplete(String key);
  }

  public interface OnUploadQiniuCompleteWithSize {
    /**
     * width and height are 0 when the upload failed.
     */
    void onComplete(String key, int width, int height);
  }

  /**
   * just for parsing qiniu return
   */
  public static class MonoUpCompletionHandler implements UpCompletionHandler {
    /**
     * url_prefix from the token response; it is joined directly in front of the returned key.
     */
    String prefix;
    OnUploadQiniuComplete uploadQiniuComplete;

    public MonoUpCompletionHandler(String url_prefix, final OnUploadQiniuComplete uploadQiniuComplete) {
      prefix = url_prefix;
      this.uploadQiniuComplete = uploadQiniuComplete;
    }

    @Override
    public void complete(String key, ResponseInfo respInfo, JSONObject jsonData) {
      try {
        // The isOK check comes first, so jsonData is read only for a successful response; a
        // missing key makes get throw JSONException, which is handled below as a failure.
        if (respInfo.isOK() && jsonData.get(FileUtil.KEY) != null) {
          // Plain concatenation with no separator added: prefix "P/" and key "k1" give "P/k1".
          String fullUrl = String.format("%s%s", prefix, jsonData.get(FileUtil.KEY));
          uploadQiniuComplete.onComplete(fullUrl);
        } else {
          uploadQiniuComplete.onComplete(null);
        }
      } catch (JSONException e) {
        e.printStackTrace();
        uploadQiniuComplete.onComplete(null);
      }
    }
  }

  /**
   * just for parsing qiniu return
   */
  public static class MonoUpCompletionWithSizeHandler implements UpCompletionHandler {
    /**
     * Filled from the token response and the caller's callback, as in MonoUpCompletionHandler.
     */
    String prefix;
    OnUploadQiniuCompleteWithSize uploadQiniuComplete;

    /**
     * Size of the scaled image, captured when the upload starts and reported only on success.
     */
    int width;
    int height;

    public MonoUpCompletionWithSizeHandler(String url_prefix, final OnUploadQiniuCompleteWithSize uploadQiniuComplete, int width, int height) {
      prefix = url_prefix;
      this.uploadQiniuComplete = uploadQiniuComplete;
      this.width = width;
      this.height = height;
    }

    @Override
    public void complete(String key, ResponseInfo respInfo, JSONObject jsonData) {
      try {
        if (respInfo.isOK() && jsonData.get(FileUtil.KEY) != null) {
          String fullUrl = String.format("%s%s", prefix, jsonData.get(FileUtil.KEY));
          uploadQiniuComplete.onComplete(fullUrl, width, height);
        } else {
          // A failure reports a null URL with a size of 0 x 0.
          uploadQiniuComplete.onComplete(null, 0, 0);
        }
      } catch (JSONException e) {
        e.printStackTrace();
        uploadQiniuComplete.onComplete(null, 0, 0);
      }
    }
  }

  public static String getAvailableCacheDir() {
    // Always the app's internal cache folder, whatever the state of external storage.
    return MONOApplication.getInstance().getCacheDir().getAbsolutePath();
  }

  /**
   * Get cache directory path.
   *
   * @return cache directory path
   */
  public static String getCacheDirPath() {
    String cachePath;
    // External cache is used only when the storage is mounted and not removable; any other state
    // uses the internal cache.
    if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
        && !Environment.isExternalStorageRemovable()) {
      File externalCacheDir = MONOApplication.getInstance().getExternalCacheDir();
      // getExternalCacheDir can return null, so a missing or absent external folder also falls
      // back to the internal cache.
      if(externalCacheDir != null && externalCacheDir.exists()) {
        cachePath = externalCacheDir.getPath();
      }else {
        cachePath = MONOApplication.getInstance().getCacheDir().getPath();
      }
    } else {
      cachePath = MONOApplication.getInstance().getCacheDir().getPath();
    }
    return cachePath;
  }
}
