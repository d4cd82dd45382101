// Stand-in for the scan kit's analyzer options: the scan types to read (a union of HmsScan's
// scan-type bits) and the scan screen's view type.
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {
    public final int scanTypes;
    public final int viewType;

    private HmsScanAnalyzerOptions(int scanTypes, int viewType) {
        this.scanTypes = scanTypes;
        this.viewType = viewType;
    }

    public static class Creator {
        private int scanTypes;
        private int viewType;

        public Creator setHmsScanTypes(int type, int... moreTypes) {
            scanTypes = type;
            for (int more : moreTypes) {
                scanTypes |= more;
            }
            return this;
        }

        public Creator setViewType(int viewType) {
            this.viewType = viewType;
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(scanTypes, viewType);
        }
    }
}
