// Stand-in for the Google Play services class com.google.android.gms.iid.InstanceID
// (not on Maven Central), written from its callers in this project with only the members they use.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * Hands out the push token of this install: generated on the first request, kept in a private
 * preferences file of the stand-in and returned unchanged afterwards.
 */
public class InstanceID {

    /** Private preferences file of the GCM stand-ins (also used by GcmPubSub). */
    public static final String PREFS_NAME = "com.google.android.gms.stand-in";

    private static final String KEY_TOKEN = "token";

    private final Context context;

    private InstanceID(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || authorizedEntity.length() == 0 || scope == null || scope.length() == 0) {
            throw new IOException("INVALID_PARAMETERS");
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        synchronized (InstanceID.class) {
            // One token for every sender and scope here; the real class keeps a token per pair.
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_TOKEN, token).commit();
            }
            return token;
        }
    }
}
