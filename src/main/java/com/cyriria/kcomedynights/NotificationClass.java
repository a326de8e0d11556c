/*
 * Decides what to start when this activity opens. It scans the running tasks for any of four
 * activity names held in Constants, and starts SplashActivity with the FROM_NOTIF extra only when
 * none is found. It finishes itself in both cases, so it never stays on screen.
 */
package com.cyriria.kcomedynights;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.List;

public class NotificationClass extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // When one of the listed activities is already running, nothing new is started, and the
        // finish below simply drops this activity.
        if(!isAppRunning()){
            Intent splashActivity = new Intent(this, SplashActivity.class);
            splashActivity.putExtra("FROM_NOTIF",true);
            startActivity(splashActivity);
        }
        finish();
    }

    public boolean isAppRunning(){
        boolean isActivityFound = false;
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every task. Each task's base and top ComponentName string is
        // compared case-insensitively with the Constants values, and the first match ends the
        // loop.
        List<ActivityManager.RunningTaskInfo> activitys = manager.getRunningTasks(Integer.MAX_VALUE);
        for (int i = 0; i < activitys.size(); i++) {
            if (activitys.get(i).baseActivity.toString().equalsIgnoreCase(Constants.Activity1)
                    || activitys.get(i).baseActivity.toString().equalsIgnoreCase(Constants.Activity2)
                    || activitys.get(i).baseActivity.toString().equalsIgnoreCase(Constants.Activity3)
                    || activitys.get(i).baseActivity.toString().equalsIgnoreCase(Constants.Activity4)
                    ) {
                isActivityFound = true;
                break;
            }else
            if (activitys.get(i).topActivity.toString().equalsIgnoreCase(Constants.Activity1)
                    || activitys.get(i).topActivity.toString().equalsIgnoreCase(Constants.Activity2)
                    || activitys.get(i).topActivity.toString().equalsIgnoreCase(Constants.Activity3)
                    || activitys.get(i).topActivity.toString().equalsIgnoreCase(Constants.Activity4)
                    ) {
                isActivityFound = true;
                break;
            }
        }
        return isActivityFound;
    }
}
