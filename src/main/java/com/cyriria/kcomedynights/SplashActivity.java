/*
 * Shows the splash layout, then takes one of two paths. When the FROM_NOTIF extra is true it
 * forwards at once to WebviewActivity. Otherwise it waits two seconds on a background thread and
 * moves to IndexActivity through a Handler.
 */
package com.cyriria.kcomedynights;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class SplashActivity extends Activity implements Runnable {

   boolean fromNotification=false;
   @SuppressLint("HandlerLeak")
   private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
           	Intent indexActivity = new Intent(SplashActivity.this, IndexActivity.class);
        	startActivity(indexActivity);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        fromNotification=getIntent().getBooleanExtra("FROM_NOTIF", false);
        if(fromNotification){
            Intent webviewActivity = new Intent(this, WebviewActivity.class);
            webviewActivity.putExtra("FROM_NOTIF",true);
            startActivity(webviewActivity);
            finish();
        }else{
            Thread splashThread = new Thread(this);
            splashThread.start();
        }
    }

    @Override
    public void run() {
        try {
            Thread.sleep(2000);
            myHandler.sendEmptyMessage(0);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Back is ignored, so the splash cannot be left during the wait.
     */
    public void onBackPressed(){}
}
