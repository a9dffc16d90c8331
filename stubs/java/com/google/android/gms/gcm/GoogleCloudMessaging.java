// Stand-in for the Google Play services class com.google.android.gms.gcm.GoogleCloudMessaging
// (not on Maven Central), written from its callers in this project with only the members they use.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    /** Scope of the token requested for push messaging. */
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
