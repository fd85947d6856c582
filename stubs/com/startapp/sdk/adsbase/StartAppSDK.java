/*
 * Stand-in for the StartApp ad SDK, which no registry serves: it is set up and shows no ad.
 */
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.util.Log;

public final class StartAppSDK {
    private StartAppSDK() {
    }

    /**
     * This only logs, unlike the SDK's init, which sets the SDK up.
     */
    public static void init(Context context, String appId, boolean returnAds) {
        Log.d("StartAppSDK", "stand-in set up for " + appId + "; it shows no ad");
    }
}
