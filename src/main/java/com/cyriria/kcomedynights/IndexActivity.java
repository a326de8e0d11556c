/*
 * Runs the home screen: it shows a one-time disclaimer, lets the user switch a weekly reminder on
 * or off, and keeps a repeating alarm for AlarmReceiver in step with that choice. It also links to
 * the About, web view, store and share screens. On each creation it fetches an instance ID token
 * on a background thread, saves it under "token" in the Settings preferences, and sends it with
 * the app name through ApiClient. Ad loading follows onResume and onPause.
 */
package com.cyriria.kcomedynights;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.crownaps.speedtest.R;
import com.cyriria.GenericResponse;
import com.cyriria.RegisterTokenRequest;
import com.cyriria.helper.AlarmReceiver;
import com.cyriria.helper.GoogleAds;
import com.cyriria.sharedPreference.SharedPref;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.Calendar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class IndexActivity extends AppCompatActivity {

    AlertDialog actions;
    SharedPref prefObj;
    /**
     * Mirrors the stored preference, except while the options dialog is open, when it holds the
     * choice not yet confirmed.
     */
    boolean showNotification = false;
    GoogleAds googleAds;
	SharedPreferences sp;

	ApiClient apiClient;
	/**
	 * Written by the background task and read on the main thread in onPostExecute and
	 * RegisterToken.
	 */
	String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
		sp = getSharedPreferences("Settings", MODE_PRIVATE);

        Toolbar actionBarToolBar = findViewById(R.id.action_bar_toolbar);

        if (actionBarToolBar != null) {
            setSupportActionBar(actionBarToolBar);

            getSupportActionBar().setTitle(null);

            TextView tvToolbarTitle = findViewById(R.id.toolbar_title);

            tvToolbarTitle.setText(getResources().getString(
                    R.string.app_name));
        }
        AdView adview = findViewById(R.id.adView);
        adview.setVisibility(View.GONE);
        googleAds = new GoogleAds(IndexActivity.this, adview);
        prefObj = new SharedPref(IndexActivity.this);
        showNotification = prefObj.chkShowNotification();
        // The flag is stored before the dialog appears, so the disclaimer shows once even if the
        // activity closes while it is open.
        if (!prefObj.chkDialogShown()) {
            prefObj.setDialogShown();
            showDialog();
        }
        // Cancelling before scheduling on each launch keeps a single alarm and recomputes its
        // first trigger from the current time.
        if (showNotification) {
            cancelAlarm();
            setAlarmEveryWeek();
        }

        apiClient = new ApiClient("http://push-server.example");
        // Runs on every creation, so the token is fetched and sent again each time this screen is
        // built.
        registerInBackground();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_settings:
                showOptionDialog();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void showDialog() {
        View view = LayoutInflater.from(IndexActivity.this).inflate(
                R.layout.dialog_scroll_textview, null);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                IndexActivity.this);
        alertDialog.setTitle("Disclaimer");
        alertDialog.setView(view);

        alertDialog.setPositiveButton("OK", null);
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    public void showOptionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                IndexActivity.this);
        builder.setTitle("Weekly Speed Test Notification");
        String[] options = {"ON", "OFF"};
        // Not cancelable, so the dialog closes only through Ok or Cancel, and each of them settles
        // showNotification.
        builder.setCancelable(false);
        int pos = 0;
        if (showNotification) {
            pos = 0;
        } else
            pos = 1;

        // Index 0 is ON and 1 is OFF. Tapping an item only updates showNotification, and nothing
        // is saved until Ok.
        builder.setSingleChoiceItems(options, pos,
                new OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if (which == 0) {
                            showNotification = true;

                        } else {
                            showNotification = false;
                        }

                    }
                });
        builder.setPositiveButton("Ok", new OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                boolean show = prefObj.chkShowNotification();
                // The alarm is touched only when the choice differs from the stored value, and
                // turning it on cancels first so no duplicate remains.
                if (show != showNotification) {
                    prefObj.setShowNotification(showNotification);
                    if (showNotification) {
                        cancelAlarm();
                        setAlarmEveryWeek();
                    } else {
                        cancelAlarm();
                    }
                }
            }
        });
        builder.setNegativeButton("Cancel", new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Reloads the stored value, discarding whatever item was tapped.
                showNotification = prefObj.chkShowNotification();
            }
        });


        actions = builder.create();
        actions.show();

    }


    public void onClickFunnyVideo(View view) {
        Intent webviewActivity = new Intent(IndexActivity.this, WebviewActivity.class);
        startActivity(webviewActivity);

    }

    public void onClickMoreApps(View view) {
        String link = "https://play.google.com/store/apps/developer?id=Crown+Aps";
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        startActivity(browserIntent);
    }

    public void onClickAbout(View view) {
        Intent aboutActivity = new Intent(IndexActivity.this, AboutActivity.class);
        startActivity(aboutActivity);
    }

    public void onClickShare(View view) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                Constants.shareSubject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, Constants.shareMessge);
        // The chooser lists apps that accept plain text, with subject and body taken from
        // Constants.
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        googleAds.startAdsCall();
    }

    @Override
    protected void onPause() {
        super.onPause();
        googleAds.stopAdsCall();
    }

    /**
     * Computes Saturday 9:00:00.000 AM of the current calendar week. If that moment has already
     * passed, the result is moved forward by one week.
     */
    public Calendar setAlarmTime() {
        Calendar targetCal = Calendar.getInstance();

        // DAY_OF_WEEK moves within the current calendar week, so the target can fall before or
        // after today, and the check below handles the past case.
        targetCal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        // HOUR is the 12-hour field, so together with AM_PM set to AM the time becomes 9:00, not
        // 21:00.
        targetCal.set(Calendar.HOUR, 9);
        targetCal.set(Calendar.MINUTE, 00);
        targetCal.set(Calendar.SECOND, 00);
        targetCal.set(Calendar.MILLISECOND, 00);
        targetCal.set(Calendar.AM_PM, Calendar.AM);


        // For example, run on Saturday at 10:00 AM, the target is that day's 9:00, which has
        // already passed, so it becomes the next Saturday at 9:00 AM, 604,800,000 ms later.
        if (System.currentTimeMillis() > targetCal.getTimeInMillis()) {
            targetCal.setTimeInMillis(targetCal.getTimeInMillis() + AlarmManager.INTERVAL_DAY * 7);
        }
        return targetCal;
    }

    public void setAlarmEveryWeek() {
        Calendar targetCal = setAlarmTime();
        Intent intent = new Intent(IndexActivity.this,
                AlarmReceiver.class);
        // The AlarmReceiver intent and the Constants.alarmId request code must match those in
        // cancelAlarm, so both build an equal PendingIntent and cancel finds this alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                IndexActivity.this, Constants.alarmId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device, and the alarm then repeats every
        // seven days.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                targetCal.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7,
                pendingIntent);
    }

    public void cancelAlarm() {
        Intent intent = new Intent(IndexActivity.this,
                AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                IndexActivity.this, Constants.alarmId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // Cancelling the PendingIntent itself as well as the alarm means the next getBroadcast
        // creates a new one.
        pendingIntent.cancel();
    }

    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
                try {
                    token = instanceID.getToken(IndexActivity.this.getString(R.string.gcm_defaultSenderId),"GCM",null);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {

                // isEmpty treats both null and an empty string as failure, so nothing is stored or
                // sent then.
                if (!TextUtils.isEmpty(token)) {
                    Log.e("", "Registered with GCM Server successfully.");
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("token", token);
                    // commit writes the token synchronously before it is sent.
                    editor.commit();
                    if(token != null){
                        RegisterToken();
                    }
                } else {
                    Log.e("", "Reg ID Creation Failed!!!");
                }
            }

        }.execute(null, null, null);
    }

    public void RegisterToken()
    {
        RegisterTokenRequest req = new RegisterTokenRequest();
        req.appName = "Internet Speed Test Crown";
        req.RegId = token;
        // Both callbacks are empty, so the response or error has no effect on the app.
        apiClient.m_ApiService.RegisterToken(req.RegId, req.appName, new Callback<GenericResponse>() {

							@Override
							public void success(GenericResponse arg0, Response arg1) {
							}

							@Override
							public void failure(RetrofitError error) {

							}
						});
	}
}
