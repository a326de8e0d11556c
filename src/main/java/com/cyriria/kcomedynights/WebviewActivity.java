/*
 * Shows one web page in a WebView with a banner ad. It switches between a progress panel, an error
 * panel with a refresh menu item, and a full-screen container for custom views such as video. The
 * WebViewClient callbacks set isLoading and isLoadFailed and swap the panels, while showMenu
 * decides whether the refresh item appears. A Runnable on handler tries to show an interstitial
 * ad; it is posted from onResume and from itself, and removed in onPause.
 */
package com.cyriria.kcomedynights;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyriria.helper.GoogleAds;
import com.cyriria.listener.InterstitialAdListener;
import com.google.android.gms.ads.AdView;

public class WebviewActivity extends AppCompatActivity implements InterstitialAdListener {

    final Activity activity = this;
    final Handler handler = new Handler();
    WebView webView;
    View mCustomView;
    LinearLayout layoutNetwork;
    RelativeLayout layoutProgress;
    TextView tvError;
    ImageView imgError;
    /**
     * noNetwork and wentWrong are filled from resources in onCreate. webLink is the only page this
     * activity loads, both in onCreate and on refresh.
     */
    String noNetwork = "", wentWrong = "", webLink = "http://www.bandwidthplace.com/";

    myWebViewClient mWebViewClient;
    myWebChromeClient mWebChromeClient;
    FrameLayout customViewContainer;
    WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * showMenu controls whether the refresh item is inflated. isLoadFailed keeps the WebView
     * hidden after an error until refresh clears it. isLoading starts true, so back during the
     * first load falls to the default handling.
     */
    boolean showMenu = false, fromNotification = false, isLoadFailed = false, isLoading = true;
    /**
     * Delays in milliseconds for sendUpdatesToUI: threadTime1 is posted from onResume, threadTime2
     * is the retry when no ad is loaded, and threadTime3 is the retry while a custom view is
     * shown. count tracks consecutive misses.
     */
    int count = 0, time1 = 30000, time2 = 30000, time3 = 30000, threadTime1 = 5000, threadTime2 = 10000, threadTime3 = 5000;
    // Banner and interstitial ads
    GoogleAds googleAds;

    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before content is set, so this comes before
        // super.onCreate and setContentView. The screen-on flag keeps the display awake.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        fromNotification = getIntent().getBooleanExtra("FROM_NOTIF", false);
        Toolbar actionBarToolBar = findViewById(R.id.action_bar_toolbar);
        if (actionBarToolBar != null) {
            setSupportActionBar(actionBarToolBar);
            getSupportActionBar().setTitle(null); // for Toolbar start
            TextView tvToolbarTitle = findViewById(R.id.toolbar_title);
            tvToolbarTitle.setText(getResources().getString(R.string.app_name));
        }

        noNetwork = getResources().getString(R.string.no_network);
        wentWrong = getResources().getString(R.string.went_wrong);
        tvError = findViewById(R.id.tv_error);
        imgError = findViewById(R.id.img_error);
        layoutProgress = findViewById(R.id.layout_progress);
        layoutNetwork = findViewById(R.id.layout_network);
        // BannerAd
        AdView adview = findViewById(R.id.adView);
        customViewContainer = findViewById(R.id.customViewContainer);
        webView = findViewById(R.id.webview);
        mWebViewClient = new myWebViewClient();
        webView.setWebViewClient(mWebViewClient);
        mWebChromeClient = new myWebChromeClient();
        webView.setWebChromeClient(mWebChromeClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSaveFormData(true);
        googleAds = new GoogleAds(WebviewActivity.this, adview);
        googleAds.setInterstitialAdListener(this);
        googleAds.callInterstetialAds(getString(R.string.admob_interstitial_id), false);
        // Without a connection the page is not loaded at all. The no-network panel and refresh
        // item are shown instead, and isLoading is cleared because no onPageFinished will arrive.
        if (!Constants.isNetworkConnected(this)) {
            showMenu = true;
            isLoading = false;
            tvError.setText(noNetwork);
            imgError.setImageResource(R.drawable.ic_wifi);
            layoutNetwork.setVisibility(View.VISIBLE);
            layoutProgress.setVisibility(View.GONE);
            invalidateOptionsMenu();
        } else {
            webView.loadUrl(webLink);
        }
        // Replaces the initial 5000, so the first ad attempt comes 30000 ms after onResume.
        threadTime1 = time1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = false;
        if (showMenu) {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.menu_refresh, menu);
            ret = true;
        }
        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case R.id.action_refresh:
                refreshClick();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * With a connection, isLoadFailed is reset first so that onPageFinished shows the WebView
     * again. The menu is then rebuilt without the refresh item and a new interstitial is
     * requested. Without one, the no-network panel returns.
     */
    public void refreshClick() {
        if (!Constants.isNetworkConnected(this)) {
            showMenu = true;
            isLoading = false;
            tvError.setText(noNetwork);
            imgError.setImageResource(R.drawable.ic_wifi);
            layoutNetwork.setVisibility(View.VISIBLE);
            layoutProgress.setVisibility(View.GONE);
            invalidateOptionsMenu();
        } else {
            isLoadFailed = false;
            showMenu = false;
            layoutNetwork.setVisibility(View.GONE);
            invalidateOptionsMenu();
            webView.loadUrl(webLink);
            googleAds.callInterstetialAds(getString(R.string.admob_interstitial_id), false);
        }
    }

    public boolean inCustomView() {
        return (mCustomView != null);
    }

    public void hideCustomView() {
        mWebChromeClient.onHideCustomView();
    }


    protected void onPause() {
        super.onPause();
        webView.onPause();
        googleAds.stopAdsCall();
        handler.removeCallbacks(sendUpdatesToUI);
    }

    protected void onResume() {
        super.onResume();
        webView.onResume();
        googleAds.startAdsCall();
        // Removing before posting leaves at most one pending run, even if onResume runs again
        // before it fires.
        handler.removeCallbacks(sendUpdatesToUI);
        handler.postDelayed(sendUpdatesToUI, threadTime1);
    }

    protected void onStop() {
        super.onStop();
        // onShowCustomView hides the WebView, so a custom view left open is closed on stop.
        if (inCustomView()) {
            hideCustomView();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // NotificationClass sends users here only when none of its listed activities is
            // running, so there may be nothing behind this screen. Back therefore opens
            // IndexActivity and finishes.
            if (fromNotification) {
                Intent indexActivity = new Intent(this, IndexActivity.class);
                startActivity(indexActivity);
                finish();
                ret = false;
            } else if (isLoading) {
                ret = super.onKeyDown(keyCode, event);
            } else if (inCustomView()) {
                hideCustomView();
            } else if (mCustomView == null && webView.canGoBack()) {
                webView.goBack();
            } else {
                ret = super.onKeyDown(keyCode, event);
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    private Runnable sendUpdatesToUI = new Runnable() {
        @Override
        public void run()
        {
            // While a custom view is shown, no ad appears and the check retries after threadTime3.
            // When an ad is shown, nothing is posted here; the next run comes from onResume with
            // the updated threadTime1.
            handler.removeCallbacks(sendUpdatesToUI);
            if(!inCustomView()) {
                if (googleAds.mInterstitialAd.isLoaded()) {
                    googleAds.showInterstetialAds();
                    count = 0;
                    // With time1, time2 and time3 all 30000, threadTime1 is 30000 here. So only
                    // this first branch is taken and the delay stays 30000.
                    if (threadTime1 <= time1) {
                        threadTime1 = time2;
                    } else if (threadTime1 < time3) {
                        threadTime1 = threadTime1 + time2;
                    } else if (threadTime1 >= time3) {
                        threadTime1 = time3;
                    }
                } else {
                    count++;
                    // On the third miss in a row, count reaches 3, is reset, and a fresh
                    // interstitial is requested. Each miss retries after threadTime2, 10000 ms.
                    if (count > 2) {
                        count = 0;
                        googleAds.callInterstetialAds(getString(R.string.admob_interstitial_id), false);
                    }
                    handler.postDelayed(sendUpdatesToUI, threadTime2);
                }
            }else{
                handler.postDelayed(sendUpdatesToUI, threadTime3);
            }
        }
    };

    @Override
    public void adClosed() {
        googleAds.callInterstetialAds(getString(R.string.admob_interstitial_id), false);
    }

    class myWebViewClient extends WebViewClient {

        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning the default result lets the WebView itself load every link inside this
            // activity.
            return super.shouldOverrideUrlLoading(view, url);
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            layoutProgress.setVisibility(View.GONE);
            isLoading = false;
            // If onReceivedError already ran for this load, isLoadFailed keeps the WebView hidden
            // behind the error panel.
            if (!isLoadFailed)
                webView.setVisibility(View.VISIBLE);
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            isLoading = true;
            layoutProgress.setVisibility(View.VISIBLE);
        }

        /**
         * Any load error hides the WebView and progress panel, shows the went-wrong panel and
         * turns on the refresh item.
         */
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            isLoading = false;
            isLoadFailed = true;
            showMenu = true;
            webView.setVisibility(View.GONE);
            layoutProgress.setVisibility(View.GONE);
            tvError.setText(wentWrong);
            imgError.setImageResource(R.drawable.ic_face);
            layoutNetwork.setVisibility(View.VISIBLE);
            invalidateOptionsMenu();
        }
    }

    class myWebChromeClient extends WebChromeClient {
        private View mVideoProgressView;

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback)
        {
            onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // Only one custom view is kept: if one is already shown, the new one is refused at
            // once through its callback.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
            } else {
                mCustomView = view;
                webView.setVisibility(View.GONE);
                customViewContainer.setVisibility(View.VISIBLE);
                customViewContainer.addView(view);
                customViewCallback = callback;
            }
        }

        @Override
        public View getVideoLoadingProgressView() {

            // Inflated on first request and reused afterwards.
            if (mVideoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(WebviewActivity.this);
                mVideoProgressView = inflater.inflate(R.layout.video_progress, null);
            }
            return mVideoProgressView;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // Restores the WebView, empties the container and notifies the callback. It then
            // clears mCustomView so that inCustomView() returns false for back handling and the ad
            // runnable.
            if (mCustomView == null)
                return;
            else {
                webView.setVisibility(View.VISIBLE);
                customViewContainer.setVisibility(View.GONE);
                mCustomView.setVisibility(View.GONE);
                customViewContainer.removeView(mCustomView);
                customViewCallback.onCustomViewHidden();
                mCustomView = null;
            }
        }
    }
}
