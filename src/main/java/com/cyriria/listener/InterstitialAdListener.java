package com.cyriria.listener;

/**
 * Told by GoogleAds when an interstitial has closed, or when none could be shown.
 */
public interface InterstitialAdListener {
    void adClosed();
}
