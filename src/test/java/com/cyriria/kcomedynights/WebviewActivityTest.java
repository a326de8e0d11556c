/*
 * Robolectric tests of WebviewActivity, the speed-test web screen: loading when online, the
 * no-network and load-error panels with their refresh menu item, Back handling for web history and
 * full-screen video, and interstitial timing through the googleAds field. web() brings the test's
 * controller to resumed, and the tests drive the page by calling the WebView's registered
 * WebViewClient and WebChromeClient directly, then check visibility, the toolbar menu and which
 * InterstitialAd googleAds holds.
 */
package com.cyriria.kcomedynights;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own controller; a test can
     * later pause and stop the same activity through it.
     */
    private final ActivityController<WebviewActivity> controller = Robolectric.buildActivity(WebviewActivity.class);

    private WebviewActivity web() {
        return controller.setup().get();
    }

    private static WebView webView(WebviewActivity web) {
        return web.findViewById(R.id.webview);
    }

    private static WebViewClient client(WebviewActivity web) {
        return shadowOf(webView(web)).getWebViewClient();
    }

    /**
     * The panel must show the given string and an icon created from the given drawable resource,
     * with the refresh item present in the toolbar menu.
     */
    private static void assertPanel(WebviewActivity web, int text, int image) {
        assertEquals(View.VISIBLE, web.findViewById(R.id.layout_network).getVisibility());
        assertEquals(web.getString(text), ((TextView) web.findViewById(R.id.tv_error)).getText().toString());
        assertEquals(image, shadowOf(((ImageView) web.findViewById(R.id.img_error)).getDrawable()).getCreatedFromResId());
        assertNotNull(TestSupport.menu(web).findItem(R.id.action_refresh));
    }

    private static void refresh(WebviewActivity web) {
        assertTrue(TestSupport.menu(web).performIdentifierAction(R.id.action_refresh, 0));
    }

    @Test
    public void onlineLoadsTheSpeedTestAndShowsItWhenFinished() {
        WebviewActivity web = web();
        // Online, creation loads webLink at once and keeps the WebView invisible behind the
        // progress layout until onPageFinished; the refresh item exists only while a panel shows.
        assertEquals(web.webLink, shadowOf(webView(web)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.findViewById(R.id.layout_progress).getVisibility());
        assertEquals(View.INVISIBLE, webView(web).getVisibility());
        client(web).onPageFinished(webView(web), web.webLink);
        assertEquals(View.VISIBLE, webView(web).getVisibility());
        assertEquals(View.GONE, web.findViewById(R.id.layout_progress).getVisibility());
        assertNull(TestSupport.menu(web).findItem(R.id.action_refresh));
    }

    @Test
    public void offlineShowsNoNetworkPanelAndRefreshLoadsOnceOnline() {
        TestSupport.setOnline(false);
        WebviewActivity web = web();
        // Offline, nothing loads and refresh keeps failing until the network is back; the first
        // refresh while online loads webLink and hides the panel.
        assertNull(shadowOf(webView(web)).getLastLoadedUrl());
        assertPanel(web, R.string.no_network, R.drawable.ic_wifi);
        refresh(web);
        assertNull(shadowOf(webView(web)).getLastLoadedUrl());
        TestSupport.setOnline(true);
        refresh(web);
        assertEquals(web.webLink, shadowOf(webView(web)).getLastLoadedUrl());
        assertEquals(View.GONE, web.findViewById(R.id.layout_network).getVisibility());
    }

    @Test
    public void loadErrorShowsErrorPanelUntilRefreshLoadsAgainWithAnInterstitial() {
        WebviewActivity web = web();
        // An error reported before onPageFinished decides the outcome: the finished callback keeps
        // the WebView hidden and shows the went-wrong panel.
        client(web).onReceivedError(webView(web), WebViewClient.ERROR_HOST_LOOKUP, "host lookup", web.webLink);
        client(web).onPageFinished(webView(web), web.webLink);
        assertEquals(View.GONE, webView(web).getVisibility());
        assertPanel(web, R.string.went_wrong, R.drawable.ic_face);
        InterstitialAd before = web.googleAds.mInterstitialAd;
        // Refresh swaps in a new InterstitialAd and hides the panel, and the next finished load
        // shows the page.
        refresh(web);
        assertNotSame(before, web.googleAds.mInterstitialAd);
        assertEquals(View.GONE, web.findViewById(R.id.layout_network).getVisibility());
        client(web).onPageFinished(webView(web), web.webLink);
        assertEquals(View.VISIBLE, webView(web).getVisibility());
    }

    @Test
    public void backWalksWebHistoryAndLeavesFullscreenVideo() {
        WebviewActivity web = web();
        client(web).onPageFinished(webView(web), web.webLink);
        // With history, Back goes back one page and keeps the activity open.
        shadowOf(webView(web)).setCanGoBack(true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        web.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(webView(web)).getGoBackInvocations());
        assertFalse(web.isFinishing());

        ViewGroup container = web.findViewById(R.id.customViewContainer);
        View video = new View(web);
        AtomicInteger hidden = new AtomicInteger();
        WebChromeClient chrome = shadowOf(webView(web)).getWebChromeClient();
        // Entering full screen moves the video into the container and hides the WebView; Back then
        // leaves full screen without touching history, so goBack is still at one call.
        chrome.onShowCustomView(video, hidden::incrementAndGet);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertSame(video, container.getChildAt(0));
        assertEquals(View.GONE, webView(web).getVisibility());
        web.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(View.VISIBLE, webView(web).getVisibility());
        assertEquals(1, shadowOf(webView(web)).getGoBackInvocations());
        // Showing video again and then stopping empties the container and calls the hide callback
        // a second time, once for each exit from full screen.
        chrome.onShowCustomView(video, hidden::incrementAndGet);
        controller.pause().stop();
        assertEquals(0, container.getChildCount());
        assertEquals(2, hidden.get());
    }

    @Test
    public void loadedInterstitialShowsThirtySecondsAfterResumeAndClosingRequestsTheNext() {
        WebviewActivity web = web();
        InterstitialAd first = web.googleAds.mInterstitialAd;
        // At 29 s after resume the first ad is still loaded and unshown; at 30 s it is used up,
        // and googleAds holds a new, loaded ad.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertTrue(first.isLoaded());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(first.isLoaded());
        assertNotSame(first, web.googleAds.mInterstitialAd);
        assertTrue(web.googleAds.mInterstitialAd.isLoaded());
    }

    @Test
    public void everyThirdCheckWithoutAnAdRequestsAnother() {
        TestSupport.setOnline(false);
        WebviewActivity web = web();
        InterstitialAd first = web.googleAds.mInterstitialAd;
        // Offline, no ad loads, and googleAds keeps the same ad through 49 s; it is replaced at 50
        // s, the point the test name ties to the third check without an ad.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(49));
        assertSame(first, web.googleAds.mInterstitialAd);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotSame(first, web.googleAds.mInterstitialAd);
    }
}
