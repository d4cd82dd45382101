/*
 * Exposes barcode scanning and generation to the uni-app JavaScript side, built on the HMS scan
 * kit. Each JS method reads its options from a fastjson object, maps scan-type names through
 * StringToint and JSONArrayToIntArr, and passes them to setHmsScanTypes on an analyzer-options
 * builder. start opens the scanner activity and stores its callback in startCallback;
 * onActivityResult later uses that callback to report the decoded result, so start must run before
 * a result can arrive. The image decoders and the generator reply to their own callback, either
 * with a "result" or "filePath" key or with an "error" key holding the exception's localized
 * message.
 */
package com.kj.kjhmsscan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzer;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.huawei.hms.mlsdk.common.MLFrame;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

public class KJHmsScanModule extends UniModule {

    /**
     * Request code passed to ScanUtil.startScan; onActivityResult acts only on results carrying
     * this same value, so the two must stay in step.
     */
    private static final int REQUEST_CODE_SCAN     = 1;

    // 扫码类型名称转为 HmsScan 类型值，未知名称返回 0
    public int StringToint(String scanTypeName){
        // Matching is exact and case-sensitive, so "qr_code" falls through to 0. A null name
        // throws NullPointerException from equals, and the callers' catch blocks turn that into an
        // error reply.
        if(scanTypeName.equals("QR_CODE"))
            return HmsScan.QRCODE_SCAN_TYPE;
        else if(scanTypeName.equals("AZTEC"))
            return HmsScan.AZTEC_SCAN_TYPE;
        else if(scanTypeName.equals("DATA_MATRIX"))
            return HmsScan.DATAMATRIX_SCAN_TYPE;
        else if(scanTypeName.equals("PDF_417"))
            return HmsScan.PDF417_SCAN_TYPE;
        else if(scanTypeName.equals("CODE_39"))
            return HmsScan.CODE39_SCAN_TYPE;
        else if(scanTypeName.equals("CODE_93"))
            return HmsScan.CODE93_SCAN_TYPE;
        else if(scanTypeName.equals("CODE_128"))
            return HmsScan.CODE128_SCAN_TYPE;
        else if(scanTypeName.equals("EAN_13"))
            return HmsScan.EAN13_SCAN_TYPE;
        else if(scanTypeName.equals("EAN_8"))
            return HmsScan.EAN8_SCAN_TYPE;
        else if(scanTypeName.equals("ITF"))
            return HmsScan.ITF14_SCAN_TYPE;
        else if(scanTypeName.equals("UPC_A"))
            return HmsScan.UPCCODE_A_SCAN_TYPE;
        else if(scanTypeName.equals("UPC_E"))
            return HmsScan.UPCCODE_E_SCAN_TYPE;
        else if(scanTypeName.equals("CODABAR"))
            return HmsScan.CODABAR_SCAN_TYPE;
        return 0;
    }
    // JSONArray To int[]
    public int[] JSONArrayToIntArr(JSONArray arr){
        // The output is sized to the input, so an unknown name keeps its slot as 0 and is not
        // dropped: ["QR_CODE","FOO"] gives two entries, the second one 0.
        int[] intArr = new int[arr.size()];
        for (int i = 0; i < arr.size(); i++) {
            // Each element is cast to String, so a number or other non-string element throws
            // ClassCastException, which the calling JS method reports as an error.
            intArr[i] = StringToint((String) arr.get(i));
        }
        return intArr;
    }
    // 超出 15 个或为空时使用全部类型
    public void setHmsScanTypes(HmsScanAnalyzerOptions.Creator options, int[] intArr){
        // Each length from 1 to 15 gets its own call that lists the elements in order, with any 0
        // entries from unknown names passed through unchanged. The empty array produced when
        // scanTypes is absent goes to the last branch.
        if(intArr.length == 1){
            options.setHmsScanTypes(intArr[0]);
        }else if(intArr.length == 2){
            options.setHmsScanTypes(intArr[0], intArr[1]);
        }else if(intArr.length == 3){
            options.setHmsScanTypes(intArr[0], intArr[1], intArr[2]);
        }else if(intArr.length == 4){
            options.setHmsScanTypes(intArr[0], intArr[1], intArr[2], intArr[3]);
        }else if(intArr.length == 5){
            options.setHmsScanTypes(intArr[0], intArr[1], intArr[2], intArr[3], intArr[4]);
        }else if(intArr.length == 6){
            options.setHmsScanTypes(intArr[0], intArr[1], intArr[2], intArr[3], intArr[4], intArr[5]);
        }else if(intArr.length == 7){
            options.setHmsScanTypes(intArr[0], intArr[1], intArr[2], intArr[3], intArr[4], intArr[5], intArr[6]);
        }else if(intArr.length == 8){
            options.setHmsScanTypes(intArr[0], intArr[1], intArr[2], intArr[3], intArr[4], intArr[5], intArr[6], intArr[7]);
        }else if(intArr.length == 9){
            options.setHmsScanTypes(intArr[0], intArr[1], intArr[2], intArr[3], intArr[4], intArr[5], intArr[6], intArr[7], intArr[8]);
        }else if(intArr.length == 10){
            options.setHmsScanTypes(intArr[0], intArr[1], intArr[2], intArr[3], intArr[4], intArr[5], intArr[6], intArr[7], intArr[8], intArr[9]);
        }else if(intArr.length == 11){
            options.setHmsScanTypes(intArr[0], intArr[1], intArr[2], intArr[3], intArr[4], intArr[5], intArr[6], intArr[7], intArr[8], intArr[9], intArr[10]);
        }else if(intArr.length == 12){
            options.setHmsScanTypes(intArr[0], intArr[1], intArr[2], intArr[3], intArr[4], intArr[5], intArr[6], intArr[7], intArr[8], intArr[9], intArr[10], intArr[11]);
        }else if(intArr.length == 13){
            options.setHmsScanTypes(intArr[0], intArr[1], intArr[2], intArr[3], intArr[4], intArr[5], intArr[6], intArr[7], intArr[8], intArr[9], intArr[10], intArr[11], intArr[12]);
        }else if(intArr.length == 14){
            options.setHmsScanTypes(intArr[0], intArr[1], intArr[2], intArr[3], intArr[4], intArr[5], intArr[6], intArr[7], intArr[8], intArr[9], intArr[10], intArr[11], intArr[12], intArr[13]);
        }else if(intArr.length == 15){
            options.setHmsScanTypes(intArr[0], intArr[1], intArr[2], intArr[3], intArr[4], intArr[5], intArr[6], intArr[7], intArr[8], intArr[9], intArr[10], intArr[11], intArr[12], intArr[13], intArr[14]);
        }else {
            options.setHmsScanTypes(0x1fff);
        }
    }

    /**
     * Holds the callback of the most recent start call and is shared with onActivityResult. Each
     * start overwrites it, so a scan result reaches only the latest caller, and invokeAndKeepAlive
     * lets that callback receive further replies.
     */
    UniJSCallback startCallback;
    @UniJSMethod(uiThread = true)
    public void start(JSONObject jsonObject, UniJSCallback callback) {
        try {
            // Stored before anything can throw, so the catch block below can still report a
            // failure on this callback.
            startCallback = callback;
            // Empty by default, which setHmsScanTypes sends to its final, all-types branch.
            int[] scanTypes = new int[]{};
            if(jsonObject.containsKey("scanTypes")){
                JSONArray scanTypesArr = (JSONArray)jsonObject.get("scanTypes");
                if(scanTypesArr != null){
                    scanTypes = JSONArrayToIntArr(scanTypesArr);
                }
            }
            // Stays 0 unless viewType is given; a non-integer value makes the cast throw, and the
            // error is reported.
            int viewType = 0;
            if(jsonObject.containsKey("viewType")){
                viewType = (Integer)jsonObject.get("viewType");
            }
            // A fresh builder is made on every call, so options from one scan never carry over to
            // the next.
            HmsScanAnalyzerOptions.Creator creator = new HmsScanAnalyzerOptions.Creator();
            creator.setViewType(viewType);
            setHmsScanTypes(creator, scanTypes);
            HmsScanAnalyzerOptions options = creator.create();
            // 启动扫码界面
            ScanUtil.startScan((Activity) mUniSDKInstance.getContext(), REQUEST_CODE_SCAN, options);

        } catch (Exception e){
            // Errors go through invokeAndKeepAlive just like results, so the JS side can tell them
            // apart only by the "error" key.
            if (startCallback != null) {
                JSONObject error = new JSONObject();
                error.put("error", e.getLocalizedMessage());
                startCallback.invokeAndKeepAlive(error);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent returns before any callback is made, so the JS side gets no reply for that
        // scan.
        if(data == null){
            return;
        }
        // 处理扫描结果
        if (requestCode == REQUEST_CODE_SCAN) {
            try {
                // The scanner stores its decoded HmsScan under the "SCAN_RESULT" extra. Anything
                // else, or a missing extra, fails the instanceof test and is ignored without a
                // reply.
                Parcelable obj = data.getParcelableExtra("SCAN_RESULT");
                if (obj instanceof HmsScan) {
                    HmsScan hmsScan = (HmsScan) obj;
                    // callback
                    if(startCallback != null){
                        JSONObject result = new JSONObject();
                        // The shape built by Tool.HmsScanToJSONObject is wrapped under "result",
                        // the same wrapper decodeForImage uses.
                        JSONObject res = Tool.HmsScanToJSONObject(hmsScan);
                        result.put("result", res);
                        startCallback.invokeAndKeepAlive(result);
                    }
                }
            } catch (Exception e){
                if (startCallback != null) {
                    JSONObject result = new JSONObject();
                    result.put("error", e.getLocalizedMessage());
                    startCallback.invokeAndKeepAlive(result);
                }
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void decodeForImage(JSONObject dic, UniJSCallback callback) {
        // Decoding runs on a new thread so it does not block the UI thread the method is
        // dispatched on. The callback is therefore invoked from that worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Stays null when filePath is absent and is passed to compressBitmap
                    // unchanged.
                    String filePath = null;
                    if(dic.containsKey("filePath")){
                        filePath = (String)dic.get("filePath");
                    }
                    int[] scanTypes = new int[]{};
                    if(dic.containsKey("scanTypes")){
                        JSONArray scanTypesArr = (JSONArray)dic.get("scanTypes");
                        if(scanTypesArr != null){
                            scanTypes = JSONArrayToIntArr(scanTypesArr);
                        }
                    }
                    HmsScanAnalyzerOptions.Creator creator = new HmsScanAnalyzerOptions.Creator();
                    setHmsScanTypes(creator, scanTypes);
                    HmsScanAnalyzerOptions options = creator.create();
                    // The image is first loaded and scaled down by compressBitmap, then decoded
                    // synchronously with the options built above.
                    Bitmap scanBitmap = ScanUtil.compressBitmap(mUniSDKInstance.getContext(), filePath);
                    HmsScan[] results = ScanUtil.decodeWithBitmap(mUniSDKInstance.getContext(), scanBitmap, options);
                    JSONObject res = new JSONObject();
                    // Only the first decoded code is returned. When nothing is found the reply is
                    // {"result": {}}, not an error.
                    if (results.length > 0) {
                        res = Tool.HmsScanToJSONObject(results[0]);
                    }
                    if (callback != null) {
                        JSONObject result = new JSONObject();
                        result.put("result", res);
                        callback.invokeAndKeepAlive(result);
                    }
                } catch (Exception e){
                    if (callback != null) {
                        JSONObject result = new JSONObject();
                        result.put("error", e.getLocalizedMessage());
                        callback.invokeAndKeepAlive(result);
                    }
                }
            }
        }).start();
    }

    @UniJSMethod(uiThread = true)
    public void multiDecodeForImage(JSONObject jsonObject, UniJSCallback callback) {
        // Unlike decodeForImage, option parsing and bitmap loading run on the calling thread. Only
        // the analysis is asynchronous, and it answers through one of the two listeners below.
        try{
            String filePath = null;
            if(jsonObject.containsKey("filePath")){
                filePath = (String)jsonObject.get("filePath");
            }
            int[] scanTypes = new int[]{};
            if(jsonObject.containsKey("scanTypes")){
                JSONArray scanTypesArr = (JSONArray)jsonObject.get("scanTypes");
                if(scanTypesArr != null){
                    scanTypes = JSONArrayToIntArr(scanTypesArr);
                }
            }
            HmsScanAnalyzerOptions.Creator creator = new HmsScanAnalyzerOptions.Creator();
            setHmsScanTypes(creator, scanTypes);
            HmsScanAnalyzerOptions options = creator.create();

            Bitmap scanBitmap = ScanUtil.compressBitmap(mUniSDKInstance.getContext(), filePath);
            // The bitmap is wrapped in an MLFrame so that HmsScanAnalyzer can return a list of
            // codes, not just the single result decodeWithBitmap's first entry gives above.
            MLFrame mlFrame = MLFrame.fromBitmap(scanBitmap);
            HmsScanAnalyzer analyzer = new HmsScanAnalyzer(options);
            // analyzInAsyn returns at once, so this method finishes before either listener fires.
            Task<List<HmsScan>> task = analyzer.analyzInAsyn(mlFrame);
            task.addOnSuccessListener(new OnSuccessListener<List<HmsScan>>() {
                @Override
                public void onSuccess(List<HmsScan> hmsScans) {
                    // Every found code is kept in the order the list gives, so a successful
                    // analysis with no codes replies {"result": []}.
                    JSONArray result = new JSONArray();
                    for(int i =0; i< hmsScans.size();i++){
                        JSONObject res = Tool.HmsScanToJSONObject(hmsScans.get(i));
                        result.add(res);
                    }
                    if (callback != null) {
                        JSONObject result_obj = new JSONObject();
                        result_obj.put("result", result);
                        callback.invokeAndKeepAlive(result_obj);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                // Callback for scanning failure.
                @Override
                public void onFailure(Exception e) {
                    if (callback != null) {
                        JSONObject result_obj = new JSONObject();
                        result_obj.put("error", e.getLocalizedMessage());
                        callback.invokeAndKeepAlive(result_obj);
                    }
                }
            });
        } catch (Exception e){
            // Catches only failures raised before the task is started, such as a bad cast of the
            // options; failures of the task itself arrive in onFailure instead.
            if (callback != null) {
                JSONObject result = new JSONObject();
                result.put("error", e.getLocalizedMessage());
                callback.invokeAndKeepAlive(result);
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void generateCode(JSONObject dic, UniJSCallback callback) {
        // Building and writing the image happen on a new thread, and the callback is invoked from
        // it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String content = null;
                    if(dic.containsKey("content")){
                        content  = (String)dic.get("content");
                    }

                    // A missing or unknown scanType stays 0 and is handed to buildBitmap
                    // unchanged.
                    int scanType = 0;
                    if(dic.containsKey("scanType")){
                        scanType  = StringToint((String)dic.get("scanType"));
                    }

                    // Width, height and quality each default to 100 when absent. A value that is
                    // present must be an Integer, or the cast throws and an error is reported.
                    int width = 100;
                    if(dic.containsKey("width")){
                        width  = (Integer)dic.get("width");
                    }

                    int height = 100;
                    if(dic.containsKey("height")){
                        height  = (Integer)dic.get("height");
                    }

                    String savePath = null;
                    if(dic.containsKey("savePath")){
                        savePath = (String)dic.get("savePath");
                    }

                    String format = null;
                    if(dic.containsKey("format")){
                        format = (String)dic.get("format");
                    }

                    int quality = 100;
                    if(dic.containsKey("quality")){
                        quality = (Integer)dic.get("quality");
                    }

                    String QRLogoFilePath = null;
                    if(dic.containsKey("QRLogoFilePath")){
                        QRLogoFilePath = (String)dic.get("QRLogoFilePath");
                    }

                    // savePath is treated as a directory and created together with any missing
                    // parents. If that does not succeed, the error surfaces when the output file
                    // is opened below.
                    File dir = new File(savePath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    HmsBuildBitmapOption.Creator creator = new HmsBuildBitmapOption.Creator();

                    if(dic.containsKey("color")){
                        // Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and
                        // throws IllegalArgumentException for anything else, which ends in an
                        // error reply.
                        creator.setBitmapColor(Color.parseColor((String)dic.get("color")));
                    }
                    if(dic.containsKey("bgColor")){
                        creator.setBitmapBackgroundColor(Color.parseColor((String)dic.get("bgColor")));
                    }
                    if(dic.containsKey("errorCorrectionLevel")){
                        String levelValue = (String)dic.get("errorCorrectionLevel");
                        // Starts at L, so an unrecognised value such as "X" still sets L
                        // explicitly instead of leaving the builder's own setting.
                        HmsBuildBitmapOption.ErrorCorrectionLevel level = HmsBuildBitmapOption.ErrorCorrectionLevel.L;
                        if(levelValue.equals("L")){
                            level = HmsBuildBitmapOption.ErrorCorrectionLevel.L;
                        } else if(levelValue.equals("M")){
                            level = HmsBuildBitmapOption.ErrorCorrectionLevel.M;
                        } else if(levelValue.equals("Q")){
                            level = HmsBuildBitmapOption.ErrorCorrectionLevel.Q;
                        } else if(levelValue.equals("H")){
                            level = HmsBuildBitmapOption.ErrorCorrectionLevel.H;
                        }
                        creator.setQRErrorCorrection(level);
                    }
                    if(dic.containsKey("margin")){
                        creator.setBitmapMargin((Integer)dic.get("margin"));
                    }
                    if(QRLogoFilePath != null){
                        // The logo is decoded as RGB_565 with dithering, which drops any alpha
                        // channel. A file BitmapFactory cannot read yields null, and that null
                        // goes to setQRLogoBitmap.
                        BitmapFactory.Options logoOptions = new BitmapFactory.Options();
                        logoOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                        logoOptions.inDither = true;
                        creator.setQRLogoBitmap(BitmapFactory.decodeFile(QRLogoFilePath,logoOptions));
                    }
                    HmsBuildBitmapOption options = creator.create();
                    // content may still be null here if it was absent; it is passed to buildBitmap
                    // unchanged together with scanType, the size and the built options.
                    Bitmap bitmap = ScanUtil.buildBitmap(content, scanType, width, height, options);


                    // The name is the current time in milliseconds plus the format as given:
                    // savePath "/x" with format "png" gives "/x/<millis>.png".
                    String fileName = savePath + "/"+new Date().getTime()+"."+format;
                    File file = new File(fileName);


                    try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file))) {
                        // Only "PNG" or "png" selects PNG. Any other format string, such as "jpg"
                        // or "webp", is written as JPEG while the file keeps that extension.
                        // quality is passed through, and PNG output ignores it.
                        bitmap.compress(format.equals("PNG") || format.equals("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, bufferedOutputStream);
                        bufferedOutputStream.flush();
                    } catch (Exception e) {
                        // A file that could not be written whole is removed before the error is reported.
                        file.delete();
                        throw e;
                    }

                    if (callback != null) {
                        JSONObject result = new JSONObject();
                        // A successful call reports only the path of the written file, as built
                        // above.
                        result.put("filePath", fileName);
                        callback.invokeAndKeepAlive(result);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        JSONObject result = new JSONObject();
                        result.put("error", e.getLocalizedMessage());
                        callback.invokeAndKeepAlive(result);
                    }
                }
            }
        }).start();

    }

}
