package com.cyriria.sharedPreference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored flags: the weekly reminder switch (on until turned off) and whether the
 * first-launch disclaimer has been shown.
 */
public class SharedPref {

    private static final String SHOW_NOTIFICATION = "showWallpaper", DIALOG_SHOWN = "dialogShown";
    private SharedPreferences sp;

    public SharedPref(Context context) {
        sp = context.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
    }

    public boolean chkShowNotification() {
        return sp.getBoolean(SHOW_NOTIFICATION, true);
    }

    public void setShowNotification(boolean show) {
        sp.edit().putBoolean(SHOW_NOTIFICATION, show).commit();
    }

    public boolean chkDialogShown() {
        return sp.getBoolean(DIALOG_SHOWN, false);
    }

    public void setDialogShown() {
        sp.edit().putBoolean(DIALOG_SHOWN, true).commit();
    }
}
