/* Stand-in for Google Play services' InstanceID (the service is not reachable here): an ID made once per install gives one token per sender; offline, the service can't be reached. */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private final SharedPreferences sp;
    private final ConnectivityManager cm;

    private InstanceID(Context context) {
        sp = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        String id = sp.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("id", id).commit();
        }
        return id + ":" + authorizedEntity;
    }
}
