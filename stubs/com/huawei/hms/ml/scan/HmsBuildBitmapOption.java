// Stand-in for the scan kit's code-image options: colours, QR error correction, margin and QR logo.
package com.huawei.hms.ml.scan;

import android.graphics.Bitmap;
import android.graphics.Color;

public class HmsBuildBitmapOption {
    public enum ErrorCorrectionLevel { L, M, Q, H }

    public final int color;
    public final int backgroundColor;
    public final ErrorCorrectionLevel errorCorrectionLevel;
    /** Null leaves the quiet zone at the encoder's default for the code type. */
    public final Integer margin;
    public final Bitmap logo;

    private HmsBuildBitmapOption(Creator creator) {
        color = creator.color;
        backgroundColor = creator.backgroundColor;
        errorCorrectionLevel = creator.errorCorrectionLevel;
        margin = creator.margin;
        logo = creator.logo;
    }

    public static class Creator {
        private int color = Color.BLACK;
        private int backgroundColor = Color.WHITE;
        private ErrorCorrectionLevel errorCorrectionLevel;
        private Integer margin;
        private Bitmap logo;

        public Creator setBitmapColor(int color) {
            this.color = color;
            return this;
        }

        public Creator setBitmapBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Creator setQRErrorCorrection(ErrorCorrectionLevel level) {
            errorCorrectionLevel = level;
            return this;
        }

        public Creator setBitmapMargin(int margin) {
            this.margin = margin;
            return this;
        }

        public Creator setQRLogoBitmap(Bitmap logo) {
            this.logo = logo;
            return this;
        }

        public HmsBuildBitmapOption create() {
            return new HmsBuildBitmapOption(this);
        }
    }
}
