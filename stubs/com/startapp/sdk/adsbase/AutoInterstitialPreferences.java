/*
 * Stand-in for the StartApp ad SDK, which no registry serves: interstitial settings that no ad uses.
 */
package com.startapp.sdk.adsbase;

public class AutoInterstitialPreferences {
    /**
     * The count is ignored here, unlike the SDK, which keeps it.
     */
    public AutoInterstitialPreferences setActivitiesBetweenAds(int activities) {
        return this;
    }
}
