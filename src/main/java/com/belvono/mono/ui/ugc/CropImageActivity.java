/*
 * Shows a picked image in a crop view whose mode and ratio come from the launch extras. On done it
 * crops the image, scales it to at most 800 px high, compresses it to JPEG and uploads it with a
 * token fetched from the API. On a successful upload it starts the launching class again, carrying
 * the image URL, crop type and scaled size, with CLEAR_TOP and SINGLE_TOP so an existing instance
 * of that screen receives the data. Cancel just finishes.
 */
package com.belvono.mono.ui.ugc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.isseiaoki.simplecropview.CropImageView;
import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.share.LoadingFragment;
import com.belvono.mono.util.FileUtil;
import com.belvono.mono.util.LogUtil;
import com.belvono.mono.util.ViewUtil;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CropImageActivity extends BaseActivity{

    public static final String IMAGE_PATH = "image_path";
    public static final String CROP_TYPE = "crop_type";
    public static final String FROM_CLASS = "from_class";
    public static final String CROP_RATIO = "crop_ratio";

    /**
     * fromClass travels as a serializable extra; initView reads it back as the target of the
     * result intent.
     */
    public static void launchCropImageActivity(Context context, Class fromClass, String imagePath, int cropType, float cropRatio){
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.putExtra(IMAGE_PATH, imagePath);
        intent.putExtra(CROP_TYPE, cropType);
        intent.putExtra(CROP_RATIO, cropRatio);
        intent.putExtra(FROM_CLASS, fromClass);
        context.startActivity(intent);
    }

    @BindView(R.id.activity_crop_image_root_view) LinearLayout mRootView;
    @BindView(R.id.CropImageView) CropImageView mCropImageView;
    /**
     * Stays -1 when the extra is absent; initView then loads no image.
     */
    private int mCropType;
    private float mCropRatio;
    private Class mFromClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        ButterKnife.bind(this);

        initView();

    }

    private void initView(){
        ViewUtil.showStatusBarColor(this, R.color.main_bar_color);

        Intent intent = getIntent();
        mCropType = intent.getIntExtra(CROP_TYPE, -1);
        mCropRatio = intent.getFloatExtra(CROP_RATIO, -1);
        mFromClass = (Class) intent.getSerializableExtra(FROM_CLASS);
        String path = intent.getStringExtra(IMAGE_PATH);
        // Two-pass decode. The first pass, with inJustDecodeBounds, only fills in the source size
        // and returns no bitmap. calculateInSampleSize uses that size to pick a downsampling
        // factor for the mode's target size, and the second pass decodes the pixels.
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path,option);

        if(mCropType!=-1){
            // The CIRCLE id gets a square crop mode with a 512 by 512 target size.
            if(mCropType == CropImageView.CropMode.CIRCLE.getId()){
                option.inSampleSize = ViewUtil.calculateInSampleSize(option, 512, 512);
                mCropImageView.setCropMode(CropImageView.CropMode.RATIO_1_1);
            }else if(mCropType == CropImageView.CropMode.RATIO_CUSTOM.getId()){
                option.inSampleSize = ViewUtil.calculateInSampleSize(option, 1080, 720);
                mCropImageView.setCropMode(CropImageView.CropMode.RATIO_CUSTOM);
                // A ratio maps to width 10 and a truncated height. Example: 0.5 gives 10:5 and
                // 0.66 gives 10:6. Without a ratio the crop area is 3:2.
                if(mCropRatio!=-1){
                    int w = 10;
                    int h = (int)(w*mCropRatio);
                    mCropImageView.setCustomRatio(w,h);
                }else {
                    mCropImageView.setCustomRatio(3,2);
                }
            }else if(mCropType == CropImageView.CropMode.RATIO_1_1.getId()){
                option.inSampleSize = ViewUtil.calculateInSampleSize(option, 1024, 1024);
                mCropImageView.setCropMode(CropImageView.CropMode.RATIO_1_1);
            }
            // The flag must be cleared, or the second decode would again return no pixels.
            option.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, option);
            mCropImageView.setImageBitmap(bitmap);
        }
    }

    @OnClick(R.id.activity_crop_image_cancel_layout)
    public void onCancelClick(View view){
        finish();
    }

    @OnClick(R.id.activity_crop_image_done_layout)
    public void onDoneClick(View view){
        sendImage();
    }

    private void sendImage(){
        LoadingFragment.show(getSupportFragmentManager());

        final Bitmap bitmap = mCropImageView.getCroppedBitmap();
        // Without a cropped bitmap the loading dialog is dismissed and nothing is uploaded.
        if(bitmap == null){
            LoadingFragment.dismissLoading();
            return;
        }

        int maxHeight =800;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // The height is capped at 800 and the width keeps the aspect ratio. Example: 1600 by 1200
        // gives height 800 and width 1600*800/1200 = 1066.67, sent as 1066. Images up to 800 high
        // keep their size.
        int height = Math.min(maxHeight, bitmapHeight);
        float width =bitmapWidth * height * 1.0f /bitmapHeight;
        final Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, (int)width, height, false);

        final UploadManager uploadManager = FileUtil.newUploadManager();

        // The token request runs on the io scheduler. The upload can only start in the success
        // callback, because it needs response.uptoken, and the URL later uses response.url_prefix.
        ApiClient.init().qiniuToken()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Dismisses the loading dialog first. Only an OK upload whose reply has a
                    // "key" produces the result intent; res.get can throw JSONException, which is
                    // caught and printed.
                    UpCompletionHandler upCompletionHandler = (key, info, res) -> {
                        LoadingFragment.dismissLoading();
                        try {
                            if (info.isOK()) {
                                if(res.get("key")!=null){
                                    String imageUrl = String.format("%s%s", response.url_prefix, res.get("key"));
                                    Intent intent = new Intent(CropImageActivity.this, mFromClass);
                                    intent.putExtra("image_url", imageUrl);
                                    intent.putExtra("crop_type", mCropType);
                                    intent.putExtra("img_width",(int) width);
                                    intent.putExtra("img_height",height);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    };
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // JPEG quality 30 keeps the uploaded bytes small at the cost of detail.
                    scaleBitmap.compress(Bitmap.CompressFormat.JPEG, 30, out);
                    byte[] bytes = out.toByteArray();
                    // The key argument is null, so the stored name is read from the reply's "key"
                    // field in the completion handler.
                    uploadManager.put(bytes, null, response.uptoken, upCompletionHandler, null);

                }, throwable -> {
                    // If the token request fails, the user stays on the crop screen and the
                    // failure is only logged.
                    LoadingFragment.dismissLoading();
                    LogUtil.e("crop_image", "sendImage: failure");
                });
    }
}
