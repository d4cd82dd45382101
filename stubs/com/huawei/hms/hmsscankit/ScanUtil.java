// Stand-in for the scan kit's entry points: starts the stand-in scan screen, reads the codes in an
// image and draws code images, handing the decoding and encoding to ZXing.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzer;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.util.EnumMap;
import java.util.Map;

public class ScanUtil {
    public static void startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        // The screen reads only scanTypes from this intent and leaves viewType unread, whereas the
        // scan kit's startScan uses the view type to choose the look of its camera screen.
        Intent intent = new Intent(activity, ScanScreenActivity.class)
                .putExtra("scanTypes", options.scanTypes)
                .putExtra("viewType", options.viewType);
        activity.startActivityForResult(intent, requestCode);
    }

    public static Bitmap compressBitmap(Context context, String filePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            throw new IllegalArgumentException("cannot read the image " + filePath);
        }
        return bitmap;
    }

    public static HmsScan[] decodeWithBitmap(Context context, Bitmap bitmap, HmsScanAnalyzerOptions options) {
        return new HmsScanAnalyzer(options).decode(bitmap).toArray(new HmsScan[0]);
    }

    /** The code of one scan type, drawn at the given size; a QR code's logo covers a fifth of its side. */
    public static Bitmap buildBitmap(String content, int type, int width, int height, HmsBuildBitmapOption options)
            throws WriterException {
        int index = HmsScan.FORMATS.size() - 1;
        while (index >= 0 && type != 1 << index) {
            index--;
        }
        if (index < 0) {
            throw new IllegalArgumentException("unsupported scan type " + type);
        }
        BarcodeFormat format = HmsScan.FORMATS.get(index);
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        if (options.margin != null) {
            hints.put(EncodeHintType.MARGIN, options.margin);
        }
        if (format == BarcodeFormat.QR_CODE && options.errorCorrectionLevel != null) {
            hints.put(EncodeHintType.ERROR_CORRECTION, options.errorCorrectionLevel.name());
        }
        BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? options.color : options.backgroundColor;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        if (format == BarcodeFormat.QR_CODE && options.logo != null) {
            int side = Math.min(w, h) / 5;
            Rect centre = new Rect((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
            new Canvas(bitmap).drawBitmap(options.logo, null, centre, null);
        }
        return bitmap;
    }
}
