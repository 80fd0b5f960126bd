/*
 * Reads the device's JPEG, PNG and GIF images from the media store on a background thread, newest
 * first, and groups them by parent directory for a photo picker. The AsyncTask's doInBackground
 * fills its mPhotos list and a map of folders. onPostExecute then hands both to the caller's
 * callback on the main thread. Each PhotoAlbum object is shared between mPhotos and its folder's
 * albumList, so a change made through one is seen through the other.
 */
package com.belvono.mono.util;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.belvono.mono.model.ImageFolder;
import com.belvono.mono.model.PhotoAlbum;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's photos from the media store.
 */
public class MediaStoreHelper {

    public interface PhotosResultCallback {
        /**
         * photos holds every photo, newest first. folders starts with the folder of all photos
         * (selected), then one folder per directory in the order its newest photo appears.
         */
        void onResultCallback(List<PhotoAlbum> photos, List<ImageFolder> folders);
    }

    private static final String ALL_PHOTOS_FOLDER_NAME = "所有图片";

    /**
     * DATA gives the file path, which is used both to check that the file exists and to group
     * photos by directory.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    };

    /**
     * The three placeholders are filled in the order of SELECTION_ARGS.
     */
    private static final String SELECTION = MediaStore.Images.Media.MIME_TYPE + "=? or "
            + MediaStore.Images.Media.MIME_TYPE + "=? or "
            + MediaStore.Images.Media.MIME_TYPE + "=?";

    private static final String[] SELECTION_ARGS = {"image/jpeg", "image/png", "image/gif"};

    /**
     * The query runs off the main thread; the callback is called on the main thread, with empty
     * lists when there are no photos or they cannot be read.
     */
    public static void getPhotoDirs(final Activity activity, final PhotosResultCallback callback) {
        new AsyncTask<Void, Void, List<ImageFolder>>() {
            // A field, so onPostExecute can read what doInBackground filled; the task writes it
            // only before onPostExecute runs.
            private final List<PhotoAlbum> mPhotos = new ArrayList<>();

            @Override
            protected List<ImageFolder> doInBackground(Void... params) {
                // Insertion order matters here: because rows arrive newest first, each directory
                // takes its place when its newest photo is seen.
                Map<String, ImageFolder> folderMap = new LinkedHashMap<>();
                Cursor cursor = null;
                try {
                    cursor = activity.getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, SELECTION,
                            SELECTION_ARGS, MediaStore.Images.Media.DATE_ADDED + " DESC");
                    while (cursor != null && cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        // Skips rows whose file has been deleted while the media store entry
                        // remains.
                        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                            continue;
                        }

                        // -1: not chosen, as the pickers read chosenPosition.
                        PhotoAlbum photo = new PhotoAlbum(path, -1);
                        mPhotos.add(photo);

                        // Keyed by path, not bucket name, so /sdcard/A/Camera and /sdcard/B/Camera
                        // stay two folders.
                        String dir = new File(path).getParent();
                        ImageFolder folder = folderMap.get(dir);
                        if (folder == null) {
                            folder = new ImageFolder();
                            folder.dir = dir;
                            folder.name = cursor.getString(cursor.getColumnIndexOrThrow(
                                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                            // Without a bucket name, the folder takes the last segment of its
                            // path, e.g. "Camera".
                            if (TextUtils.isEmpty(folder.name)) {
                                folder.name = new File(dir).getName();
                            }
                            // The first row seen for a directory is its newest photo, so it
                            // becomes the cover.
                            folder.firstImagePath = path;
                            folder.albumList = new ArrayList<>();
                            folderMap.put(dir, folder);
                        }
                        folder.albumList.add(photo);
                    }
                } catch (Exception e) {
                    // Without storage permission the query throws; the picker then shows no photos.
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                List<ImageFolder> folders = new ArrayList<>();
                // With no photos there is no all-photos folder, so folders is empty as well.
                if (!mPhotos.isEmpty()) {
                    ImageFolder allPhotos = new ImageFolder();
                    allPhotos.name = ALL_PHOTOS_FOLDER_NAME;
                    allPhotos.firstImagePath = mPhotos.get(0).imagePath;
                    // A copy, so adding to or removing from this folder's list leaves mPhotos as
                    // it is.
                    allPhotos.albumList = new ArrayList<>(mPhotos);
                    allPhotos.isSelect = true;
                    folders.add(allPhotos);
                }
                folders.addAll(folderMap.values());
                return folders;
            }

            @Override
            protected void onPostExecute(List<ImageFolder> folders) {
                // When the activity is finishing, the callback is not called at all.
                if (!activity.isFinishing()) {
                    callback.onResultCallback(mPhotos, folders);
                }
            }
        }.execute();
    }
}
