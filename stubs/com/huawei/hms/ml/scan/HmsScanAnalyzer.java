// Stand-in for the scan kit's analyzer: reads the codes in an image with ZXing, limited to the scan
// types of its options.
package com.huawei.hms.ml.scan;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.common.MLFrame;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class HmsScanAnalyzer {
    private final HmsScanAnalyzerOptions options;

    public HmsScanAnalyzer(HmsScanAnalyzerOptions options) {
        this.options = options;
    }

    public Task<List<HmsScan>> analyzInAsyn(MLFrame frame) {
        return new Task<>(() -> decode(frame.getBitmap()));
    }

    /** Every code of the requested types in the image, in the order found; empty when there is none. */
    public List<HmsScan> decode(Bitmap bitmap) {
        List<BarcodeFormat> formats = new ArrayList<>();
        for (int i = 0; i < HmsScan.FORMATS.size(); i++) {
            if ((options.scanTypes & (1 << i)) != 0) {
                formats.add(HmsScan.FORMATS.get(i));
            }
        }
        List<HmsScan> scans = new ArrayList<>();
        // ZXing reads every format when given none, so no type asked for reads nothing here.
        if (formats.isEmpty()) {
            return scans;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            for (Result result : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(image, hints)) {
                scans.add(new HmsScan(result));
            }
        } catch (NotFoundException e) {
            // no code in the image
        }
        return scans;
    }
}
