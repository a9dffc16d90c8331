package fr.calvevik.baie.service;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GCMInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Invoked if the system has cleared your app's server registration so
     * that Google Cloud Messaging can re-issue a token to your app.
     */
    @Override
    public void onTokenRefresh() {
        startService(new Intent(this, GCMRegistrationIntentService.class));
    }
}
