// Stand-in for the uni-app host: the base of a native module. The host sets mUniSDKInstance and
// hands the host Activity's results to onActivityResult.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

public class UniModule {
    public UniSDKInstance mUniSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
