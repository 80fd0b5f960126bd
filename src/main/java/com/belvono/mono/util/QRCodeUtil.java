package com.belvono.mono.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Writes QR code images and reads them back from pictures.
 */
public class QRCodeUtil {

    /**
     * The logo covers at most this share of the code's width. Error correction level H restores
     * up to 30% of the code, so a fifth in the middle still scans.
     */
    private static final float LOGO_SCALE = 0.2f;

    /**
     * Pictures are decoded at most this size on either side before scanning.
     */
    private static final int SCAN_MAX_SIZE = 800;

    /**
     * Encodes content as a black-on-white QR code of width x height pixels, puts logo (if any) in
     * the middle, and saves it as a PNG at filePath. Returns whether the file was written.
     */
    public static boolean createQRImage(String content, int width, int height, Bitmap logo, String filePath) {
        if (content == null || content.length() == 0 || width <= 0 || height <= 0) {
            return false;
        }

        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);

        BitMatrix bitMatrix;
        try {
            bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return false;
        }

        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            addLogo(bitmap, logo);
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Draws the logo, kept in proportion, centred on the code.
     */
    private static void addLogo(Bitmap qrBitmap, Bitmap logo) {
        int qrWidth = qrBitmap.getWidth();
        int qrHeight = qrBitmap.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        if (logoWidth == 0 || logoHeight == 0) {
            return;
        }

        float scale = qrWidth * LOGO_SCALE / Math.max(logoWidth, logoHeight);
        int drawWidth = Math.round(logoWidth * scale);
        int drawHeight = Math.round(logoHeight * scale);
        int left = (qrWidth - drawWidth) / 2;
        int top = (qrHeight - drawHeight) / 2;

        Canvas canvas = new Canvas(qrBitmap);
        canvas.drawBitmap(logo, null, new Rect(left, top, left + drawWidth, top + drawHeight), null);
    }

    /**
     * The QR code found in the picture at path, or null when the file cannot be decoded or holds
     * no readable code.
     */
    public static Result scanningImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = ViewUtil.calculateInSampleSize(options, SCAN_MAX_SIZE, SCAN_MAX_SIZE);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, height, pixels)));

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(binaryBitmap, hints);
        } catch (Exception e) {
            // NotFoundException, ChecksumException or FormatException: no readable code.
            return null;
        }
    }
}
