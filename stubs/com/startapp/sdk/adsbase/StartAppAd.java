/*
 * Stand-in for the StartApp ad SDK, which no registry serves: it loads and shows no ad.
 */
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppAd {
    public StartAppAd(Context context) {
    }

    /** Shows no ad. */
    public static boolean showAd(Context context) {
        return false;
    }

    /** Loads no ad. */
    public void loadAd() {
    }

    public static void enableAutoInterstitial() {
    }

    /**
     * These preferences are ignored here, unlike the SDK, which applies them.
     */
    public static void setAutoInterstitialPreferences(AutoInterstitialPreferences preferences) {
    }
}
