// Stand-in for the Google Play services class com.google.android.gms.iid.InstanceIDListenerService
// (not on Maven Central), written from its callers in this project with only the members they use.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started when the push token must be refreshed; every start calls {@link #onTokenRefresh}.
 */
public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
