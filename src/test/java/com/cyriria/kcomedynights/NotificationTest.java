/*
 * Robolectric tests of the app's notifications: the weekly reminder posted when IndexActivity's
 * alarm fires, the tap path through NotificationClass, SplashActivity and WebviewActivity back to
 * IndexActivity, the suppression while an app screen sits in a running task, and push messages
 * handled by MyGcmListenerService. Each test fires an alarm, calls AlarmReceiver or starts the
 * service directly, reads the posted Notification from the NotificationManager shadow by id, and
 * follows a content PendingIntent's saved intent into the next activity. Two tests change shared
 * state, SDK_INT and a local server, and undo it in finally blocks.
 */
package com.cyriria.kcomedynights;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;

import com.cyriria.helper.AlarmReceiver;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read through its shadow, which keeps each posted notification by id.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void weeklyAlarmPostsAReminderThatOpensTheSpeedTestThroughTheSplash() {
        // Launching IndexActivity schedules the weekly alarm; firing it through the shadow sends
        // its broadcast, and idling the main looper lets the receiver run and post the reminder.
        Robolectric.buildActivity(IndexActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(getMainLooper()).idle();
        // Reminders are posted under Constants.notifID, the id every reminder check in this class
        // reads.
        Notification reminder = shadowOf(notifications).getNotification(Constants.notifID);
        assertEquals("Test your internet Speed", reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Internet Speed Test", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The tap opens NotificationClass, which starts SplashActivity with FROM_NOTIF set and
        // finishes at once.
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(NotificationClass.class.getName(), tap.getComponent().getClassName());
        NotificationClass trampoline = Robolectric.buildActivity(NotificationClass.class, tap).setup().get();
        assertTrue(trampoline.isFinishing());
        Intent splash = shadowOf(trampoline).getNextStartedActivity();
        assertTrue(splash.getBooleanExtra("FROM_NOTIF", false));
        // The splash passes FROM_NOTIF on to the speed-test screen. With no web history there,
        // Back starts IndexActivity and finishes, so a user who came from the reminder lands on
        // the main screen.
        Intent speedTest = shadowOf(Robolectric.buildActivity(SplashActivity.class, splash).setup().get()).getNextStartedActivity();
        assertTrue(speedTest.getBooleanExtra("FROM_NOTIF", false));
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, speedTest).setup().get();
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(IndexActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertTrue(web.isFinishing());
    }

    @Test
    public void reminderBelowApi16AlsoOpensNotificationClassOnTap() {
        int sdk = Build.VERSION.SDK_INT;
        // Setting SDK_INT to 15 runs AlarmReceiver as it would run below API 16; the real value is
        // restored in finally because Build.VERSION is shared by the whole test JVM.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 15);
        try {
            new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Notification reminder = shadowOf(notifications).getNotification(Constants.notifID);
        assertEquals("Test your internet Speed", reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(NotificationClass.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Builds a RunningTaskInfo with only the base and top activities set, the two fields these
     * tests vary.
     */
    private static ActivityManager.RunningTaskInfo task(ComponentName base, ComponentName top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = base;
        task.topActivity = top;
        return task;
    }

    @Test
    public void nothingIsPostedOrOpenedWhileAScreenOfTheAppIsInARunningTask() {
        ComponentName home = new ComponentName("com.android.launcher", "com.android.launcher.Home");
        ActivityManager activities = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // In the second task, SplashActivity is at the base while a launcher screen is on top, so
        // the app counts as running even with none of its screens showing, and the alarm posts
        // nothing.
        shadowOf(activities).setTasks(List.of(task(home, home), task(new ComponentName(app, SplashActivity.class), home)));
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        assertNull(shadowOf(notifications).getNotification(Constants.notifID));

        // An app screen is on top of a launcher-based task, so NotificationClass starts nothing
        // and only finishes.
        shadowOf(activities).setTasks(List.of(task(home, new ComponentName(app, AboutActivity.class))));
        NotificationClass trampoline = Robolectric.buildActivity(NotificationClass.class).setup().get();
        assertNull(shadowOf(trampoline).getNextStartedActivity());
        assertTrue(trampoline.isFinishing());
    }

    /**
     * Gives the message the GCM receive action, the app's package and a sender, checks that the
     * manifest routes it to MyGcmListenerService, then starts the service and reads notification
     * id 0 as soon as startCommand returns.
     */
    private Notification push(Intent message) {
        message.setAction("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("from", "sender-placeholder");
        assertEquals(MyGcmListenerService.class.getName(), app.getPackageManager().resolveService(message, 0).serviceInfo.name);
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
        return shadowOf(notifications).getNotification(0);
    }

    @Test
    public void pushMessageWithoutLinkOrPictureIsPostedAndOpensIndex() {
        // A message with no link or picture is posted as plain text with no big picture, and
        // tapping it opens IndexActivity.
        Notification notification = push(new Intent().putExtra("message", "Time for a speed test"));
        assertEquals("Time for a speed test", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals(IndexActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pushMessageWithLinkAndPictureShowsThePictureAndOpensTheLink() throws Exception {
        // Serves the app's own push.png under a generic content type, so the image arrives only as
        // bytes for the service to decode.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/push.png"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/push.png", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            // With imageurl and targeturl present, the message becomes the title, the downloaded
            // image becomes the big picture, and the tap views targeturl.
            Notification notification = push(new Intent().putExtra("message", "New servers")
                    .putExtra("imageurl", "http://127.0.0.1:" + server.getAddress().getPort() + "/push.png")
                    .putExtra("targeturl", "https://example.com/news"));
            assertEquals("New servers", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(Intent.ACTION_VIEW, tap.getAction());
            assertEquals("https://example.com/news", tap.getDataString());
        } finally {
            server.stop(0);
        }
    }
}
