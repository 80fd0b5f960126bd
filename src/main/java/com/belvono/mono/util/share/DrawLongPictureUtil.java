/*
 * Renders a share image for a Meow off-screen. An inflated layout is filled with the content's
 * capture, text and magazine tag, a gray fill or a blurred background photo, and a QR code linking
 * to the magazine. startDraw fills the views and starts two asynchronous jobs, the Glide
 * background load and the QR file generation, and each calls prepareToDraw when it finishes.
 * prepareToDraw goes on only when both the background flag and the QR path are set. It then lays
 * out the layout, draws it to a bitmap, saves and compresses it to a JPEG, and reports the path or
 * a failure through the Listener.
 */
package com.belvono.mono.util.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.belvono.mono.R;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.meow.MeowMagazineTagView;
import com.belvono.mono.util.FileUtil;
import com.belvono.mono.util.QRCodeUtil;
import com.belvono.mono.util.ToastUtil;
import com.belvono.mono.util.ViewUtil;
import com.nanchen.compresshelper.CompressHelper;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import jp.wasabeef.glide.transformations.BlurTransformation;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DrawLongPictureUtil extends LinearLayout {

    private final String TAG = "DrawLongPictureUtil";

    private Context context;
    private SharedPreferences sp;
    /**
     * Width of every output bitmap, taken from the screen width at init; the drawn layout is
     * resized to it before saving.
     */
    private int longPictureWidth;
    /**
     * Chosen in draw from the saved image's ratio, and halved if the first compression runs out of
     * memory.
     */
    private int finalCompressLongPictureWidth; // 最终压缩的长图尺寸

    private Listener listener;

    public void removeListener() {
        listener = null;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * onSuccess receives the compressed JPEG path. onFail comes from a cleared or failed background
     * load, a QR error or an IO error.
     */
    public interface Listener {
        void onFail();

        void onSuccess(String imgFileDir);
    }

    // 头部布局根 view
    private View rootView;

    // 背景及内容
    private ImageView backgroundView;
    private ImageView captureImageView;
    private View maskBackgroundView;
    private TextView titleText;
    private TextView contentText;

    // 头尾
    private View shareLayout;
    private MeowMagazineTagView magazineTagView;
    private TextView summaryText;
    private ImageView barcodeImageView;

    /**
     * Measured size of shareLayout after layoutView. draw uses heightTop as the output height and
     * widthTop as the capture width, so both stay 0 until prepareToDraw has run.
     */
    private int widthTop = 0;
    private int heightTop = 0;

    // whether the background is ready to be drawn
    private boolean isBackgroundReady;
    // QR Code path
    private String mQrImagePath;

    public DrawLongPictureUtil(Context context) {
        super(context);
        init(context);
    }

    public DrawLongPictureUtil(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DrawLongPictureUtil(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        sp = context.getApplicationContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        longPictureWidth = PhoneUtil.getPhoneWid(context);

        // Inflated with attachToRoot false and never added to this layout, so it gets no normal
        // layout pass; layoutView measures and positions it by hand before it is drawn.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_mgz_share_draw_canvas, this, false);

        // setup views
        initView();
    }

    private void initView() {
        // 背景及内容
        backgroundView = rootView.findViewById(R.id.mgz_background);
        captureImageView = rootView.findViewById(R.id.meow_capture);
        maskBackgroundView = rootView.findViewById(R.id.background_mask);
        titleText = rootView.findViewById(R.id.text_title);
        contentText = rootView.findViewById(R.id.text_content);

        // 头尾
        shareLayout = rootView.findViewById(R.id.mgz_share_layout);
        magazineTagView = rootView.findViewById(R.id.mgz_tag_view);
        summaryText = rootView.findViewById(R.id.mgz_summary);
        barcodeImageView = rootView.findViewById(R.id.mgz_barcode);
    }

    /**
     * 整个长图的 layout
     */
    private void layoutView(View view) {
        int phoneWidth = PhoneUtil.getPhoneWid(context);
        int phoneHeight = PhoneUtil.getPhoneHei(context);
        // 手机分辨率的确定
        int measuredWidth = View.MeasureSpec.makeMeasureSpec(phoneWidth, View.MeasureSpec.EXACTLY);
        // The exact width pins the content to the screen width, while AT_MOST with a huge limit
        // lets the height grow as tall as the content needs.
        int measuredHeight = View.MeasureSpec.makeMeasureSpec((1 << 29) - 1, View.MeasureSpec.AT_MOST);
        // Laid out at screen size, then measured, then laid out again at the measured size, so the
        // view's bounds cover its full content height even when that is taller than the screen.
        view.layout(0, 0, phoneWidth, phoneHeight);
        view.measure(measuredWidth, measuredHeight);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * A null meow returns silently and magazineId 0 only shows a toast; neither case calls the
     * listener. An articleCount above zero shows the summary, for example 12 gives "共 12 篇内容
     * 扫码查看全部"; zero or less hides it.
     */
    public void startDraw(Meow meow, final int magazineId, Bitmap capture, int articleCount) {
        if (meow == null) {
            return;
        }

        if (magazineId == 0) {
            ToastUtil.showMessage(getContext(), "分享失败，杂志未上架");
            return;
        }

        // Cleared so that a QR path left from an earlier call cannot let prepareToDraw start
        // before this call's QR file exists.
        mQrImagePath = null;
        captureImageView.setImageBitmap(capture);
        if (articleCount > 0) {
            summaryText.setText(String.format("共 %d 篇内容 扫码查看全部", articleCount));
            summaryText.setVisibility(View.VISIBLE);
        } else {
            summaryText.setVisibility(View.GONE);
        }

        magazineTagView.configMeowMagazine(meow, true);

        int viewType = meow.getMeowViewType();

        // These four types use a plain gray background, so it is ready at once and the QR job
        // alone triggers the draw. Other types wait for the blurred picture.
        if (viewType == Meow.DAILY_MEOW ||
                viewType == Meow.NORMAL_MEOW ||
                viewType == Meow.REC_DAILY_MEOW ||
                viewType == Meow.REC_NORMAL_MEOW) {
            // 灰色纯色背景

            titleText.setVisibility(View.GONE);
            maskBackgroundView.setVisibility(View.GONE);

            backgroundView.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_mgz_gray));
            isBackgroundReady = true;

        } else {
            // titleText + backgroundImage/video
            // textContent
            String title = meow.getMeowText();
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
            maskBackgroundView.setVisibility(View.GONE);

            contentText.setText(meow.description);

            String backgroundImageUrl = meow.getMeowPicUrl();
            // Reset before the load so the draw waits for this image rather than a flag left over
            // from an earlier call.
            isBackgroundReady = false;
            // Glide delivers the blurred bitmap on the main thread. The flag is set before
            // prepareToDraw, so whichever of the two jobs finishes second starts the draw.
            Glide.with(this)
                    .asBitmap()
                    .load(Uri.parse(backgroundImageUrl))
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3)))
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            backgroundView.setImageBitmap(resource);
                            isBackgroundReady = true;
                            prepareToDraw();
                        }

                        // Both a failed load and a cleared target report onFail. Neither sets the
                        // flag, so the QR job alone cannot start a draw afterwards.
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            if (listener != null) {
                                listener.onFail();
                            }
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            if (listener != null) {
                                listener.onFail();
                            }
                        }
                    });
        }
        // The QR side is 100 dp converted to pixels. The URL carries both the magazine id and the
        // content id, and Locale.CHINA fixes how %d is formatted.
        int qrSize = ViewUtil.dpToPx(100);
        int contentId = meow.id;
        final String url = String.format(Locale.CHINA, "https://share.example/magazine/%d/?cid=%d", magazineId, contentId);
        // The QR image is generated on a new thread and written to a cache file named from the two
        // ids, for example 7_42.png. Repeat shares of the same content therefore reuse the same
        // path. The result is observed on the main thread.
        Observable.unsafeCreate(subscriber -> {
            String barCodeDir = FileUtil.getAvailableCacheDir();
            File barcodeImage = new File(barCodeDir, magazineId + "_" + contentId + ".png");
            String barcodeImagePath = barcodeImage.getAbsolutePath();

            boolean result = QRCodeUtil.createQRImage(url, qrSize, qrSize,
                    BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher),
                    barcodeImagePath);

            if (result) {
                subscriber.onNext(barcodeImagePath);
                subscriber.onCompleted();
            } else {
                subscriber.onError(new IllegalStateException("QR code creation failed"));
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(path -> {
                    // Only a non-empty path is stored and allowed to trigger the draw. The error
                    // branch reports onFail and draws nothing.
                    if (!TextUtils.isEmpty((String) path)) {
                        mQrImagePath = (String) path;
                        barcodeImageView.setImageURI(Uri.parse(mQrImagePath));
                        prepareToDraw();
                    }
                }, t -> {
                    t.printStackTrace();
                    if (listener != null) {
                        listener.onFail();
                    }
                });
    }

    /**
     * Called from both asynchronous callbacks. It returns early until the background flag and the
     * QR path are both set, so the draw runs from the later of the two.
     */
    private void prepareToDraw() {
        if (!isBackgroundReady) {
            return;
        }
        if (TextUtils.isEmpty(mQrImagePath)) {
            return;
        }

        // 布局所有的元素
        layoutView(rootView);

        // 裁掉多余的白边
        widthTop = shareLayout.getMeasuredWidth();
        heightTop = shareLayout.getMeasuredHeight();
        Log.d(TAG, "drawLongPicture layout top view = " + widthTop + " × " + heightTop);

        draw();
    }

    /**
     * 将视图绘制为位图，并缩放到长图宽度
     */
    private Bitmap getLinearLayoutBitmap(View linearLayout, int width, int height) {
        // Draws the view into a width × height ARGB bitmap. ImageUtil.resizeImage then scales it
        // to longPictureWidth while keeping the given height.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        linearLayout.draw(canvas);
        return ImageUtil.resizeImage(bitmap, longPictureWidth, height);
    }

    /**
     * 画长图
     */
    private void draw() {
        Bitmap srcBitmap = null;
        try {
            // The output height is heightTop. If an ARGB_8888 bitmap cannot be allocated, RGB_565
            // is tried, which needs half the bytes per pixel.
            srcBitmap = Bitmap.createBitmap(longPictureWidth, heightTop, Bitmap.Config.ARGB_8888);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            srcBitmap = Bitmap.createBitmap(longPictureWidth, heightTop, Bitmap.Config.RGB_565);
        }

        Canvas canvas = new Canvas(srcBitmap);
        // The black fill shows wherever the drawn layout is transparent.
        canvas.drawColor(Color.BLACK);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        Bitmap topBitmap = getLinearLayoutBitmap(rootView, widthTop, heightTop);
        canvas.drawBitmap(topBitmap, 0, 0, paint);

        try {
            // The uncompressed bitmap is saved first; its path feeds both the ratio check and the
            // compressor.
            String saveDir = ImageUtil.saveBitmapBackPath(srcBitmap);// 存本地成功的路径

            float ratio = ImageUtil.getImageRatio(saveDir);
            // 按长宽比限定压缩宽度，图片越长宽度越小
            if (ratio >= 10.0F) {
                finalCompressLongPictureWidth = 750;
            } else if (ratio >= 5.0F
                    && ratio < 10.0F) {
                finalCompressLongPictureWidth = 900;
            } else {
                finalCompressLongPictureWidth = longPictureWidth;
            }

            File preOutPutFile = new File(saveDir);

            // 压缩宽度尺寸
            String longPictureSavePath;
            try {
                // Writes a JPEG at quality 80 into a 长图分享 folder under the public Pictures
                // directory. The file name holds the current time in milliseconds, so each run
                // writes a new file. The max height is Integer.MAX_VALUE, so only the width limits
                // scaling.
                longPictureSavePath = new CompressHelper.Builder(context)
                        .setMaxWidth(finalCompressLongPictureWidth)
                        .setMaxHeight(Integer.MAX_VALUE)
                        .setQuality(80) // 进行质量压缩
                        .setFileName("长图_" + System.currentTimeMillis())
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/长图分享/")
                        .build()
                        .compressToFile(preOutPutFile)
                        .getAbsolutePath();
            } catch (OutOfMemoryError e) {
                // 特殊处理OOM
                e.printStackTrace();
                // On OutOfMemoryError the width is halved and the quality drops to 50, for example
                // 900 becomes 450, then the compression is run again.
                finalCompressLongPictureWidth = finalCompressLongPictureWidth / 2;
                longPictureSavePath = new CompressHelper.Builder(context)
                        .setMaxWidth(finalCompressLongPictureWidth)
                        .setMaxHeight(Integer.MAX_VALUE)
                        .setQuality(50) // 进行质量压缩
                        .setFileName("长图_" + System.currentTimeMillis())
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/长图分享/")
                        .build()
                        .compressToFile(preOutPutFile)
                        .getAbsolutePath();
            }

            Log.d(TAG, "最终生成的长图路径为：" + longPictureSavePath);

            // Reported on the thread that ran prepareToDraw, which is the main thread for both
            // callbacks.
            if (listener != null) {
                listener.onSuccess(longPictureSavePath);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onFail();
            }
        }
    }
}
