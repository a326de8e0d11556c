package com.cyriria.kcomedynights;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.function.Supplier;

/** What the tests do as a user or the platform would: network state, buttons, menus, waiting. */
final class TestSupport {

    static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Clicks the button with that text and returns the activity it started, if any. */
    static Intent click(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.removeIf(view -> !(view instanceof Button));
        views.get(0).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The options menu as the toolbar holds it. */
    static Menu menu(Activity activity) {
        shadowOf(getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.action_bar_toolbar)).getMenu();
    }

    /** Runs the main looper until value gives something, for work done on other threads. */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        T result = value.get();
        for (int i = 0; result == null && i < 100; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
            result = value.get();
        }
        return result;
    }
}
