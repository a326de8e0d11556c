/*
 * Shared app constants plus two helpers: a connectivity check that GoogleAds uses before loading
 * ads, and a short toast centered on screen.
 */
package com.cyriria.kcomedynights;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.widget.Toast;

public class Constants {
	public static String shareSubject = "Internet Speed Test";
	public static String shareMessge = "\nDownload Free Now\nhttps://play.google.com/store/apps/details?id=com.crownaps.speedtest";
	/**
	 * Request code shared by setAlarmEveryDay and cancelAlarm, so both build a matching
	 * PendingIntent.
	 */
	public static int alarmId = 202;
	public static int notifID = 302;
	/**
	 * Activity1 to Activity4 use the ComponentName.toString() format, so that
	 * AlarmReceiver.isAppRunning can compare them directly against running tasks.
	 */
	public static String Activity1 = "ComponentInfo{com.cyriria.kcomedynights/com.cyriria.kcomedynights.SplashActivity}";
	public static String Activity2 = "ComponentInfo{com.cyriria.kcomedynights/com.cyriria.kcomedynights.IndexActivity}";
	public static String Activity3 = "ComponentInfo{com.cyriria.kcomedynights/com.cyriria.kcomedynights.WebviewActivity}";
	public static String Activity4 = "ComponentInfo{com.cyriria.kcomedynights/com.cyriria.kcomedynights.AboutActivity}";

	public static boolean isNetworkConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// With no active network the info is null, so an offline device returns false.
		if(networkInfo !=null && networkInfo.isConnected()) {
			return true;
		} else	{
			return false;
		}
	}

	public static void showToast(Context ctx, String msg) {
		Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

}
