/*
 * Uploads a list of local images, sent as JSON in the start intent, one at a time through FileUtil
 * and reports the outcome over EventBus. onStartCommand parses the list and starts
 * uploadImageToQiniu. Its callback either retries the same image or moves to the next one, and at
 * the end posts a complete or error event. uploadIndex, mRetryCount and uploadImageUrl carry state
 * from one callback to the next.
 */
package com.belvono.mono.ui.ugc.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvono.mono.model.PhotoAlbum;
import com.belvono.mono.model.PicsInfo;
import com.belvono.mono.util.FileUtil;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ImageUploadService extends Service {

    public class UploadImageByQiniuErrorEvent {

    }

    public class UploadImageByQiniuCompleteEvent {
        public List<PicsInfo> imageUrlList;

        public UploadImageByQiniuCompleteEvent(List<PicsInfo> list) {
            imageUrlList = list;
        }

    }

    private List<PhotoAlbum> mUploadImageDataSet;
    private List<PicsInfo> uploadImageUrl;
    /**
     * Position in mUploadImageDataSet of the image being uploaded; reset to 0 after the last image
     * or after a failed retry.
     */
    private int uploadIndex = 0;
    /**
     * Counts failures for the current image: 0 still allows one retry and 1 makes the next failure
     * final; a success resets it, so each image gets its own retry.
     */
    private int mRetryCount;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String imageURLListJson = intent.getStringExtra("upload_image");
            if (!TextUtils.isEmpty(imageURLListJson)) {
                Gson gson = new Gson();
                mUploadImageDataSet = gson.fromJson(imageURLListJson, new TypeToken<LinkedList<PhotoAlbum>>() {
                }.getType());
                if (mUploadImageDataSet != null && mUploadImageDataSet.size() > 0) {
                    uploadImageToQiniu();
                }
            }
        }
        // With START_STICKY the system may restart the service with a null intent, which the null
        // check above ignores.
        return START_STICKY;
    }

    private void uploadImageToQiniu() {
        // Each upload starts from the previous upload's callback, so uploads run strictly in
        // order. For three images where the second fails once and then succeeds, the indexes go 0,
        // 1, 1, 2, and the complete event carries three PicsInfo entries in list order.
        FileUtil.uploadImageByteByQiniuWithSize(mUploadImageDataSet.get(uploadIndex).imagePath, new FileUtil.OnUploadQiniuCompleteWithSize() {
            @Override
            public void onComplete(String url, int width, int height) {
                if (url == null) {
                    // retry once, then report the failure
                    if (mRetryCount > 0) {
                        uploadIndex = 0;
                        mRetryCount = 0;
                        uploadImageUrl = null;
                        EventBus.getDefault().post(new UploadImageByQiniuErrorEvent());
                    } else {
                        mRetryCount++;
                        uploadImageToQiniu();
                    }
                } else {
                    mRetryCount = 0;
                    if (uploadImageUrl == null) {
                        uploadImageUrl = new LinkedList<>();
                    }
                    uploadImageUrl.add(new PicsInfo(url, width, height));
                    uploadIndex++;
                    if (uploadIndex >= mUploadImageDataSet.size()) {
                        uploadIndex = 0;
                        EventBus.getDefault().post(new UploadImageByQiniuCompleteEvent(uploadImageUrl));
                        stopSelf();
                    } else {
                        uploadImageToQiniu();
                    }
                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
