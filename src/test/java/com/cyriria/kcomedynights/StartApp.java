/*
 * Runs the app as the launcher would, printing each step to standard output. launch builds
 * whichever activity an intent names: first the manifest's launcher, then whatever that activity
 * starts. printButtons walks the reached screen's view tree. The dialog check and the token wait
 * then report what launch left behind.
 */
package com.cyriria.kcomedynights;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test: README's start command runs it. Starts the manifest's launcher activity under
 * Robolectric, lets the main looper run past the splash, prints the screen it reaches, and waits
 * for the push server's answer to the token registration.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        System.out.println("Launcher: " + splash.getClass().getSimpleName());
        // await polls for up to about five seconds while idling the main looper, which covers the
        // splash's delay.
        Activity screen = launch(TestSupport.await(() -> shadowOf(splash).getNextStartedActivity()));
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Title: " + ((TextView) screen.findViewById(R.id.toolbar_title)).getText());
        printButtons(screen.getWindow().getDecorView());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle());
        }
        System.out.println("Token: " + TestSupport.await(() ->
                app.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("token", null)));
        // Sleeps in 50 ms steps, up to 200 × 50 = 10 s, while the main looper has nothing queued,
        // so a reply posted from another thread gets run by the idle() below.
        for (int i = 0; i < 200 && main.isIdle(); i++) {
            Thread.sleep(50);
        }
        main.idle();
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // Resolving the class from the intent's component lets one call launch whichever activity
        // the previous one chose.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * A shown Button is printed without looking inside it; isShown skips buttons hidden themselves
     * or under a hidden ancestor.
     */
    private static void printButtons(View view) {
        if (view instanceof Button && view.isShown()) {
            System.out.println("Button: " + ((Button) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
