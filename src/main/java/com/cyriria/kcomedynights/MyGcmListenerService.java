/*
 * Turns each incoming push message into a notification whose large picture is downloaded from the
 * message's "imageurl" value. onMessageReceived logs the sender and text, then passes the whole
 * bundle to sendNotification, which fetches the image on the calling thread before building the
 * notification. A missing or empty "targeturl" makes a tap open IndexActivity; otherwise a tap
 * sends a view intent for that URL. Both branches post with id 0, so each new message replaces the
 * one already shown.
 */
package com.cyriria.kcomedynights;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from   SenderID of the sender.
     * @param bundle Data bundle containing message data as key/value pairs.
     *               For Set of keys use bundle.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        String message = bundle.getString("message");
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);
        sendNotification(bundle);

    }

    /**
     * Create and show a notification containing the received GCM message.
     *
     */
    private void sendNotification(Bundle bundle) {

        Intent intent = new Intent(getApplicationContext(), IndexActivity.class);
        Bitmap bitmap = null;
        try {
            // Any IOException here is only printed, leaving bitmap null, and the notification is
            // still built and posted.
            InputStream image = (InputStream) new URL(bundle.getString("imageurl")).getContent();
            bitmap = BitmapFactory.decodeStream(image);
            image.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Checking null before isEmpty keeps the second call from running on a missing key; both
        // cases take the in-app branch.
        if (bundle.getString("targeturl") == null || bundle.getString("targeturl").isEmpty()) {
            // FLAG_ONE_SHOT lets this pending intent be sent once only.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
            notiStyle.bigPicture(bitmap);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.push)
                    .setContentText(bundle.getString("message"))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setStyle(notiStyle)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 0 is shared with the other branch, so an earlier notification from either branch
            // is replaced, not stacked.
            notificationManager.notify(0, notificationBuilder.build());
        } else {
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
            notiStyle.bigPicture(bitmap);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.push)
                    .setContentTitle(bundle.getString("message"))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setStyle(notiStyle);
            Intent resultIntent = new Intent(Intent.ACTION_VIEW);
            resultIntent.setData(Uri.parse(bundle.getString("targeturl")));
            // Request code 0 with FLAG_UPDATE_CURRENT means a matching pending intent that already
            // exists is reused with its extras updated.
            PendingIntent pending = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(pending);
            mNotificationManager.notify(0, notificationBuilder.build());
        }

    }
}
