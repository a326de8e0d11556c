/*
 * Handles the broadcast that IndexActivity schedules weekly, and posts a reminder notification
 * only when none of four configured activities is the base or top activity of a running task.
 * onReceive stores the incoming Context in a field first, because isAppRunning and
 * showReminderNotification both read that field instead of taking a parameter. The notification
 * opens NotificationClass in a new task kept out of recents.
 */
package com.cyriria.helper;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.crownaps.speedtest.R;
import com.cyriria.kcomedynights.Constants;
import com.cyriria.kcomedynights.NotificationClass;

import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Set at the start of onReceive, so either public method called before onReceive would find it
     * null.
     */
    Context context;
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // A running app suppresses the reminder, so a user already in the app is not prompted.
        if (!isAppRunning()) {
            showReminderNotification();
        }
    }

    @SuppressLint("NewApi")
    public void showReminderNotification() {
        CharSequence subject = context.getResources().getString(R.string.app_name);
        String message = "Test your internet Speed";
        Intent intent = new Intent(context, NotificationClass.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // Constants.notifID is both the request code and the notification ID, so each new reminder
        // replaces the previous one instead of stacking. FLAG_UPDATE_CURRENT refreshes a matching
        // pending intent, and FLAG_ONE_SHOT lets it be sent only once.
        PendingIntent pIntent = PendingIntent.getActivity(context,
                Constants.notifID, intent, PendingIntent.FLAG_ONE_SHOT
                | PendingIntent.FLAG_UPDATE_CURRENT);
        // API 16 and above use build(); older versions use the deprecated getNotification(), with
        // auto-cancel set through the flags field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The fixed prompt goes in the title and the app name in the body text.
            Notification noti = new Notification.Builder(context)
                    .setContentTitle(message).setContentText(subject)
                    .setSmallIcon(R.drawable.songmain)
                    .setContentIntent(pIntent).setAutoCancel(true).build();
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(Constants.notifID, noti);

        } else {
            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            @SuppressWarnings("deprecation")
            Notification notif = new Notification.Builder(context)
                    .setContentTitle(message).setContentText(subject)
                    .setSmallIcon(R.drawable.songmain).setTicker(message)
                    .setContentIntent(pIntent).getNotification();
            notif.flags |= Notification.FLAG_AUTO_CANCEL;
            nm.notify(Constants.notifID, notif);
        }
    }

    /**
     * Walks every task the ActivityManager reports and compares the string form of each task's
     * base and top ComponentName, ignoring case, against Constants.Activity1 to Activity4. The
     * first hit stops the scan and returns true, and an empty list returns false.
     */
    public boolean isAppRunning() {
        boolean isActivityFound = false;
        ActivityManager mngr = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> activitys = mngr
                .getRunningTasks(Integer.MAX_VALUE);
        for (int i = 0; i < activitys.size(); i++) {
            if (activitys.get(i).baseActivity.toString().equalsIgnoreCase(
                    Constants.Activity1)
                    || activitys.get(i).baseActivity.toString()
                    .equalsIgnoreCase(Constants.Activity2)
                    || activitys.get(i).baseActivity.toString()
                    .equalsIgnoreCase(Constants.Activity3)
                    || activitys.get(i).baseActivity.toString()
                    .equalsIgnoreCase(Constants.Activity4)) {
                isActivityFound = true;
                break;

            } else if (activitys.get(i).topActivity.toString()
                    .equalsIgnoreCase(Constants.Activity1)
                    || activitys.get(i).topActivity.toString()
                    .equalsIgnoreCase(Constants.Activity2)
                    || activitys.get(i).topActivity.toString()
                    .equalsIgnoreCase(Constants.Activity3)
                    || activitys.get(i).topActivity.toString()
                    .equalsIgnoreCase(Constants.Activity4)) {
                isActivityFound = true;
                break;
            }
        }

        return isActivityFound;
    }


}
