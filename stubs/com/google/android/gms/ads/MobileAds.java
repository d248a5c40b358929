// Stand-in for the ad network's SDK (Google Mobile Ads), which no reachable registry serves.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    /**
     * Only logs here, while the SDK's initialize starts the SDK.
     */
    public static void initialize(Context context, String appId) {
        Log.i("MobileAds", "initialize " + appId);
    }
}
