/*
 * Wraps a banner AdView and interstitial ads. The two-argument constructor attaches a listener and
 * loads the first banner request. If a load fails, the listener hides the banner and posts
 * sendUpdatesToUI on adsHandler. That runs updateUIAds after googleAdRefreshTime, which reloads
 * once a network is connected and otherwise reposts itself, so retries repeat every 3 s until a
 * request is sent online. Host activities call startAdsCall in onResume and stopAdsCall in
 * onPause. Interstitials are loaded by callInterstetialAds and shown either on load or by a later
 * showInterstetialAds call.
 */
package com.cyriria.helper;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.cyriria.kcomedynights.Constants;
import com.cyriria.listener.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class GoogleAds {

    private Context 			context;
    private static final String LOG_TAG = "Ads";
    /**
     * Delay in milliseconds between retry attempts.
     */
    private int 				googleAdRefreshTime = 3000;
    /**
     * Cached connectivity, cleared on every failed load so that startAdsCall then rechecks the
     * live state.
     */
    private boolean 			isNetworkConnected = false;
    private AdView              adview;
    public InterstitialAd mInterstitialAd;
    private InterstitialAdListener listener = null;
    /**
     * Created on the constructing thread, so retries run on that thread's Looper, which for the
     * activities here is the main thread.
     */
    private final Handler 		adsHandler = new Handler();
    private String testAdId = "";
    private boolean testAds = false;

    private Runnable sendUpdatesToUI = new Runnable() {
        public void run() {
            Log.v(LOG_TAG, "Recall");
            updateUIAds();
        }
    };

    /**
     * Leaves adview null, so the banner methods need the other constructor.
     */
    public GoogleAds(Context context) {
        this.context = context;
    }

    public GoogleAds(Context context, AdView adview) {
        this.context = context;
        this.adview = adview;
        setAdsListener();
        // For instances made by this constructor, test mode is switched on, so their banner and
        // interstitial requests name testAdId as a test device.
        testAds = true;
        testAdId = "55DAA8931D4B0B81EBE7925622AC1B5C";

        AdRequest adRequest;
        if (testAds) {
            adRequest = new AdRequest.Builder()
                    .addTestDevice(testAdId)
                    .build();
        } else {
            adRequest = new AdRequest.Builder()
                    .build();
        }

        adview.loadAd(adRequest);

        if (Constants.isNetworkConnected(context)) {
            isNetworkConnected = true;
        } else {
            isNetworkConnected = false;
        }

    }

    public void startAdsCall() {
        Log.e(LOG_TAG, "Starts");
        // If a network was seen before or is available now, the banner is resumed; otherwise a
        // retry is scheduled instead.
        if (isNetworkConnected || Constants.isNetworkConnected(context)) {
            adview.resume();
        } else {
            isNetworkConnected = false;
            // Removing before posting keeps at most one retry pending.
            adsHandler.removeCallbacks(sendUpdatesToUI);
            adsHandler.postDelayed(sendUpdatesToUI, googleAdRefreshTime);
        }
    }

    private final void updateUIAds() {
        if (Constants.isNetworkConnected(context)) {
            isNetworkConnected = true;
            // A reload ends the retry chain; a new chain starts only on a later failed load.
            adsHandler.removeCallbacks(sendUpdatesToUI);
            AdRequest adRequest;
            if (testAds) {
                adRequest = new AdRequest.Builder()
                        .addTestDevice(testAdId)
                        .build();
            } else {
                adRequest = new AdRequest.Builder()
                        .build();
            }

            adview.loadAd(adRequest);
        } else {
            isNetworkConnected = false;
            adsHandler.removeCallbacks(sendUpdatesToUI);
            adsHandler.postDelayed(sendUpdatesToUI, googleAdRefreshTime);
        }
    }

    public void stopAdsCall() {
        Log.e(LOG_TAG, "Pause");
        // Pausing the view and removing callbacks stops both the banner and any pending retry
        // until startAdsCall runs again.
        adview.pause();
        adsHandler.removeCallbacks(sendUpdatesToUI);
    }

    public void destroyAds() {
        Log.e(LOG_TAG, "Destroy");
    }

    private void setAdsListener() {
        adview.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.d(LOG_TAG, "onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                String message = "onAdFailedToLoad: " + getErrorReason(errorCode);
                Log.d(LOG_TAG, message);

                // The banner stays hidden until onAdLoaded makes it visible again.
                adview.setVisibility(View.GONE);
                isNetworkConnected = false;
                adsHandler.removeCallbacks(sendUpdatesToUI);
                adsHandler.postDelayed(sendUpdatesToUI, googleAdRefreshTime);
            }

            @Override
            public void onAdLeftApplication() {
                Log.d(LOG_TAG, "onAdLeftApplication");
            }

            @Override
            public void onAdOpened() {
                Log.d(LOG_TAG, "onAdOpened");
            }

            @Override
            public void onAdLoaded() {
                Log.d(LOG_TAG, "onAdLoaded");
                adview.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Returns an empty string for any code other than the four listed.
     */
    private String getErrorReason(int errorCode) {
        String errorReason = "";
        switch(errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "No fill";
                break;
        }
        return errorReason;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Creates a fresh InterstitialAd on every call, replacing mInterstitialAd. The load starts
     * before the listener is attached, and with chkShowAd true the ad is shown as soon as it
     * loads.
     */
    public void callInterstetialAds(String adId, final boolean chkShowAd) {
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(adId);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        if (testAds) {
            adRequestBuilder.addTestDevice(testAdId);
        }
        mInterstitialAd.loadAd(adRequestBuilder.build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.v("interstitial Ad", "Loaded");
                if(chkShowAd){
                    showInterstetialAds();
                }

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                String message = "onAdFailedToLoad: " + getErrorReason(errorCode);
                Log.d(LOG_TAG, message);
            }

            @Override
            public void onAdClosed() {
                Log.d("interstitial Ad", "Closed");
                if(listener!=null){
                    listener.adClosed();
                }
            }
        });
    }

    /**
     * Requires callInterstetialAds first, since mInterstitialAd is only assigned there. When no ad
     * is loaded the listener still receives adClosed, so a caller waiting on it proceeds either
     * way.
     */
    public void showInterstetialAds(){
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }else {
            Log.e("interstitial Ad", "No Ad");
            if(listener!=null){
                listener.adClosed();
            }
        }
    }
}
