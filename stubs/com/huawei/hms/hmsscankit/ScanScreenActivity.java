// Stand-in for the scan kit's camera screen (a device): what is in view is the image file named by
// the system property scan.frame. It reads the first code of the asked scan types there and ends
// with RESULT_OK and the HmsScan under "SCAN_RESULT", or RESULT_CANCELED when no code is in view.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

public class ScanScreenActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String frame = System.getProperty("scan.frame");
        HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator()
                .setHmsScanTypes(getIntent().getIntExtra("scanTypes", 0)).create();
        HmsScan[] inView = frame == null ? new HmsScan[0]
                : ScanUtil.decodeWithBitmap(this, ScanUtil.compressBitmap(this, frame), options);
        if (inView.length > 0) {
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", inView[0]));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
