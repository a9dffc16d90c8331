// Stand-in for the Google Play services class com.google.android.gms.gcm.GcmPubSub
// (not on Maven Central), written from its callers in this project with only the members they use.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Topic subscriptions. The stand-in has no server to tell: it only checks the topic name and
 * records the subscription in the stand-in's private preferences ("topics" string set).
 */
public class GcmPubSub {

    private static final String KEY_TOPICS = "topics";

    private final Context context;

    private GcmPubSub(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context);
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        // Only the prefix is checked here; the real class also limits the name's characters.
        if (topic == null || !topic.startsWith("/topics/")) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        if (registrationToken == null || registrationToken.length() == 0) {
            throw new IOException("INVALID_PARAMETERS");
        }
        SharedPreferences prefs = context.getSharedPreferences(InstanceID.PREFS_NAME, Context.MODE_PRIVATE);
        synchronized (GcmPubSub.class) {
            Set<String> topics = new HashSet<String>(prefs.getStringSet(KEY_TOPICS, new HashSet<String>()));
            topics.add(topic);
            prefs.edit().putStringSet(KEY_TOPICS, topics).commit();
        }
    }
}
