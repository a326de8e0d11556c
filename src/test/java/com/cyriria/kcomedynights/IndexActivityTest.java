/*
 * Robolectric tests of the app's front screens: the launcher splash, IndexActivity's first-launch
 * disclaimer, the settings dialog and the weekly alarm it sets or cancels, the banner's offline
 * retry, the More Apps, Share and About buttons, and push-token registration. Most tests build a
 * resumed IndexActivity through index(), drive it with TestSupport's click, menu and await
 * helpers, and then read Robolectric shadows of alarms, dialogs, started intents and logs.
 * Robolectric gives each test a fresh application, so stored choices carry from one index() to the
 * next only within a test. Tests that change JVM-wide defaults or system properties restore them
 * in finally blocks.
 */
package com.cyriria.kcomedynights;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

    /**
     * The running test's application; its package manager, preferences and system services are the
     * ones the activities under test use.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start, post-create and resume, so whatever IndexActivity begins at
     * launch (disclaimer, alarm, token fetch) has been started by the time this returns.
     */
    private IndexActivity index() {
        return Robolectric.buildActivity(IndexActivity.class).setup().get();
    }

    @Test
    public void launcherSplashIgnoresBackAndOpensIndexAfterTwoSeconds() throws Exception {
        // The launch intent comes from the manifest's launcher entry, so this proves the home
        // screen opens SplashActivity rather than IndexActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // Taken before the splash is built so that the later 2000 ms check measures the whole
        // wait, from creation to the started intent.
        long started = System.currentTimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals("Internet Speed Test", ((TextView) shadowOf(splash).getContentView()).getText().toString());
        // Back during the splash is swallowed: the activity must not finish, and it must still go
        // on to IndexActivity.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        // await polls every 50 ms for up to about five seconds of real time, idling the main
        // looper between polls, so the splash's delayed start can be observed.
        Intent next = TestSupport.await(() -> shadowOf(splash).getNextStartedActivity());
        assertTrue(System.currentTimeMillis() - started >= 2000);
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void disclaimerShowsOnFirstLaunchOnly() {
        index();
        AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Disclaimer", shadowOf(disclaimer).getTitle());
        // The body is a ScrollView set as the dialog's view, so long disclaimer text can scroll.
        assertTrue(disclaimer.isShowing() && shadowOf(disclaimer).getView() instanceof ScrollView);
        assertEquals("OK", disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Clears Robolectric's record of the latest dialog, so a null after the next launch means
        // that launch showed no dialog at all.
        ShadowAlertDialog.reset();
        index();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Opens Settings through the toolbar menu and checks which list row is checked; as the test
     * below shows, row 0 means the weekly reminder is on and row 1 means it is off.
     */
    private static AlertDialog chooseSettings(IndexActivity index, int storedChoice) {
        assertTrue(TestSupport.menu(index).performIdentifierAction(R.id.action_settings, 0));
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Weekly Speed Test Notification", shadowOf(options).getTitle());
        assertEquals(storedChoice, options.getListView().getCheckedItemPosition());
        return options;
    }

    /**
     * Runs whatever the click posted to the main looper, such as the dialog's dismissal, before
     * the next assertion reads the stored choice or the alarms.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void settingsStoreTheChoiceAndSetOrCancelTheWeeklyAlarm() {
        // The shadow records every alarm set on the application's AlarmManager, so the test can
        // read what IndexActivity scheduled without any alarm firing.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        IndexActivity index = index();
        // With nothing stored, launch schedules a wakeup RTC alarm repeating every 7 × 86,400,000
        // = 604,800,000 ms, first firing at the time setAlarmTime computes.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.getIntervalMs());
        assertEquals(index.setAlarmTime().getTimeInMillis(), alarm.getTriggerAtMs());

        // Checking row 1 and confirming with OK turns the reminder off and cancels the alarm.
        AlertDialog options = chooseSettings(index, 0);
        shadowOf(options).clickOnItem(1);
        press(options, DialogInterface.BUTTON_POSITIVE);
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // A relaunch with the reminder off schedules nothing, and the dialog reopens with row 1
        // checked.
        index = index();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        options = chooseSettings(index, 1);
        shadowOf(options).clickOnItem(0);
        // Cancel discards the pick, so no alarm is set even though row 0 was clicked.
        press(options, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // Only row 0 confirmed with OK schedules the alarm again, exactly once.
        options = chooseSettings(index, 1);
        shadowOf(options).clickOnItem(0);
        press(options, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    /** Lets the clock read that day at 10:00 in a default time zone made for it, and checks the first alarm there. */
    private static void assertFirstAlarmOnNextSaturday(DayOfWeek today) {
        // Worked case: if UTC now is Monday 15:00 and today is WEDNESDAY, local is Wednesday 10:00
        // and the offset is 43 h, 154,800,000 ms. If today is the current weekday and it is
        // already past 10:00, the offset is negative. Any offset stays below seven days,
        // 604,800,000 ms, which fits an int.
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        LocalDateTime local = now.with(TemporalAdjusters.nextOrSame(today)).truncatedTo(ChronoUnit.DAYS).withHour(10);
        int offset = (int) Duration.between(now, local).toMillis();
        // Used as the default zone's raw offset, this gap makes the wall clock read the chosen day
        // at 10:00, give or take the milliseconds elapsed since now was taken.
        TimeZone.setDefault(new SimpleTimeZone(offset, "Test"));
        // Adding the offset turns the alarm's UTC epoch time into that zone's wall-clock time,
        // read back as a UTC LocalDateTime. next() is strict, so from Saturday 10:00 the expected
        // alarm is the following Saturday at 09:00, and from Wednesday it is three days later.
        // Whole seconds are compared, so setAlarmTime must give 09:00:00 exactly.
        long alarm = new IndexActivity().setAlarmTime().getTimeInMillis() + offset;
        assertEquals(local.with(TemporalAdjusters.next(DayOfWeek.SATURDAY)).withHour(9),
                LocalDateTime.ofEpochSecond(alarm / 1000, 0, ZoneOffset.UTC));
    }

    @Test
    public void weeklyAlarmStartsOnTheNextSaturdayAtNine() {
        // The locale and the time zone are JVM-wide defaults that later tests would inherit, so
        // both are saved here and restored in finally.
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        try {
            assertFirstAlarmOnNextSaturday(DayOfWeek.SATURDAY);
            assertFirstAlarmOnNextSaturday(DayOfWeek.WEDNESDAY);
            // Under the FRANCE locale the week starts on Monday, so from Sunday the expected
            // Saturday, six days ahead, lies in the next calendar week rather than the current
            // one.
            Locale.setDefault(Locale.FRANCE);
            assertFirstAlarmOnNextSaturday(DayOfWeek.SUNDAY);
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void bannerStaysHiddenAndRetriesEveryThreeSecondsWhileOfflineAndResumed() {
        // Offline at launch, the banner must stay hidden; the steps below show that retries run
        // every 3 s, and only while the activity is resumed.
        TestSupport.setOnline(false);
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
        View banner = controller.get().findViewById(R.id.adView);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());
        // While the activity is paused, six seconds online (two retry periods) still leave the
        // banner hidden, so no retry runs between pause and resume.
        controller.pause();
        TestSupport.setOnline(true);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, banner.getVisibility());
        TestSupport.setOnline(false);
        // After resume, the first retry at 3 s finds the network still down; the next one, 3 s
        // later and online, loads and shows the banner.
        controller.resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, banner.getVisibility());
        TestSupport.setOnline(true);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void moreAppsOpensTheDeveloperStorePage() {
        // click presses the first Button that findViewsWithText matches for this text and returns
        // the intent the press started.
        Intent intent = TestSupport.click(index(), "More Apps");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Crown+Aps", intent.getDataString());
    }

    @Test
    public void shareOffersAChooserOfPlainTextSend() {
        // The chooser carries the real ACTION_SEND intent as its EXTRA_INTENT, which is why it is
        // read back as a parcelable extra.
        Intent chooser = TestSupport.click(index(), "Share");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(Constants.shareSubject, send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Constants.shareMessge, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Registers a made-up activity that resolves exactly this intent; with checkActivities(true),
     * Robolectric throws when an activity is started for an intent that nothing resolves.
     */
    private void handle(Intent intent) {
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.View";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, store);
    }

    @Test
    public void aboutShowsItsTitleAndRateUsOpensTheMarketOrElseTheWebStore() {
        // The intent that About started is fed straight into a built AboutActivity, so the screen
        // is checked as that intent opens it.
        Intent intent = TestSupport.click(index(), "About");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("About", ((TextView) about.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.adView).getVisibility());

        // With only the web store page resolvable, Rate Us opens that page; once the market scheme
        // resolves as well, Rate Us opens the market instead.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.crownaps.speedtest"));
        handle(web);
        assertEquals(web.getData(), TestSupport.click(about, "Rate Us").getData());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.crownaps.speedtest"));
        handle(market);
        assertEquals(market.getData(), TestSupport.click(about, "Rate Us").getData());
    }

    @Test
    public void tokenIsStoredAndRegisteredWithThePushServer() throws Exception {
        // Each request line is queued for the assertion below; port 0 lets the OS pick a free
        // port.
        BlockingQueue<String> requests = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            byte[] body = "{\"status\":\"success\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Pointing the JVM's HTTP proxy at the local server routes the app's plain-HTTP
        // registration here whatever host it names, and it arrives with the absolute URI that the
        // assertion compares.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            // Checks that the manifest routes the instance-ID refresh action to
            // MyInstanceIDService.
            Intent refresh = new Intent("com.google.android.gms.iid.InstanceID").setPackage(app.getPackageName());
            assertEquals(MyInstanceIDService.class.getName(), app.getPackageManager().resolveService(refresh, 0).serviceInfo.name);
            index();
            // The token is stored under "token" in the "Settings" preferences once the fetch
            // started by launch finishes; await waits up to about five seconds for it.
            String token = TestSupport.await(() -> app.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("token", null));
            assertNotNull(token);
            // The registration must be a POST carrying the URL-encoded token as regId; poll waits
            // up to 10 s and returns null if no request arrives, which fails the comparison.
            assertEquals("POST http://push-server.example/GCM_Server/register.php?&regId=" + URLEncoder.encode(token, "UTF-8")
                    + "&&appName=Internet+Speed+Test+Crown", requests.poll(10, TimeUnit.SECONDS));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }

    @Test
    public void failedTokenFetchIsLoggedAndNothingIsStored() throws Exception {
        // Offline, the token fetch fails: the test waits for the failure log line, then checks
        // that no token was stored.
        TestSupport.setOnline(false);
        index();
        assertNotNull(TestSupport.await(() -> ShadowLog.getLogs().stream()
                .filter(log -> log.msg.equals("Reg ID Creation Failed!!!")).findFirst().orElse(null)));
        assertNull(app.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("token", null));
    }
}
