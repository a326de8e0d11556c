/*
 * Shows the About screen with a toolbar title and picks between two layouts by display size. It
 * offers a rate link to the store listing, and starts and stops ad loading with the activity's
 * resume and pause.
 */
package com.cyriria.kcomedynights;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.crownaps.speedtest.R;
import com.cyriria.helper.GoogleAds;
import com.google.android.gms.ads.AdView;

public class AboutActivity extends AppCompatActivity {

    private GoogleAds googleAds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;

        // Pixel size picks the layout: 720x1280, or any 1080-wide display up to 1920 tall such as
        // 1080x1920, uses the s3 layout, while 1080x2160 or 1440x2560 falls to the default.
        if ((width == 720 && height == 1280) || (width == 1080 && height <= 1920))
            setContentView(R.layout.activity_about_s3);

        else
            setContentView(R.layout.activity_about);

        Toolbar actionBarToolBar = findViewById(R.id.action_bar_toolbar);

        if (actionBarToolBar != null) {
            setSupportActionBar(actionBarToolBar);

            // Clearing the built-in title leaves toolbar_title as the only visible title text.
            getSupportActionBar().setTitle(null);

            TextView tvToolbarTitle = findViewById(R.id.toolbar_title);

            tvToolbarTitle.setText(getResources().getString(
                    R.string.about));
        }
        // The ad view starts hidden and is handed to GoogleAds, which onResume and onPause then
        // drive.
        AdView adview = findViewById(R.id.adView);
        adview.setVisibility(View.GONE);
        googleAds = new GoogleAds(AboutActivity.this, adview);

    }

    public void onClickRateUs(View view) {
        String link1 = "market://details?id="
                + "com.crownaps.speedtest";
        String link2 = "http://play.google.com/store/apps/details?id="
                + "com.crownaps.speedtest";
        // The market: URI needs an installed app that handles it, and when none exists the web
        // listing is opened instead.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse(link1)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse(link2)));
        }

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
}
