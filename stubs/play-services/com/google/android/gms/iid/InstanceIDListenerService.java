/* Stand-in for Google Play services' InstanceIDListenerService (the service is not reachable here): the token-refresh service, which no refresh reaches. */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
