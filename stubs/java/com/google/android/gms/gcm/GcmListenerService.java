// Stand-in for the Google Play services class com.google.android.gms.gcm.GcmListenerService
// (not on Maven Central), written from its callers in this project with only the members they use.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Receives a delivered push message as an intent: its "from" extra names the sender or topic and
 * the remaining extras are the message data handed to {@link #onMessageReceived}, which runs off
 * the main thread.
 */
public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any intent with "from" is a message here; the real class checks its action.
                if (intent != null) {
                    Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
                    String from = data.getString("from");
                    data.remove("from");
                    if (from != null) {
                        onMessageReceived(from, data);
                    }
                }
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
