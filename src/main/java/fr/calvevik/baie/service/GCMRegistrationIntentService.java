package fr.calvevik.baie.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the push token, subscribes to the app's topics and, when the intent carries the access
 * request form, sends the form with the token. Always ends with a "registrationComplete"
 * broadcast; the outcome is left in the default preferences.
 */
public class GCMRegistrationIntentService extends IntentService {

    /**
     * Also the name of the worker thread, through super(TAG).
     */
    private static final String TAG = "GCMRegIntentService";

    /**
     * Sender id (project number) the push token is requested for.
     */
    public static final String SENDER_ID = "586371926410";

    /**
     * Extras of the access request form, put by HomeFragment.
     */
    public static final String EXTRA_NOM = "nom";
    public static final String EXTRA_PRENOM = "prenom";
    public static final String EXTRA_TEL = "tel";
    public static final String EXTRA_EMAIL = "email";

    /**
     * Key of the server's reply text, read by HomeFragment.
     */
    public static final String JSON_REPONSE = "json_reponse";

    private static final String URL_DEMANDE = "https://api.example/demandes/create";

    private static final String[] TOPICS = {"/topics/baie-event", "/topics/baie-new-actu"};

    public GCMRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Only an intent with the e-mail extra is an access request. Any other intent only
        // refreshes the token and the topics.
        boolean demande = intent != null && intent.hasExtra(EXTRA_EMAIL);
        if (demande) {
            // A reply left by an earlier request must not be taken for this one's.
            sharedPreferences.edit().remove(JSON_REPONSE).apply();
        }

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // The call blocks on the network and runs on this service's worker thread. The token
            // is stored before the later steps, so it is kept even when they fail.
            String token = instanceID.getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.i(TAG, "GCM Registration Token: " + token);
            sharedPreferences.edit().putString(AppPreferences.REGISTRATION_TOKEN, token).apply();

            subscribeTopics(token);

            if (demande) {
                JSONObject response = sendRegistrationToServer(token,
                        intent.getStringExtra(EXTRA_NOM),
                        intent.getStringExtra(EXTRA_PRENOM),
                        intent.getStringExtra(EXTRA_TEL),
                        intent.getStringExtra(EXTRA_EMAIL));

                // The reply is stored before the broadcast below. apply updates the in-memory
                // preferences at once, so a receiver already reads it.
                sharedPreferences.edit()
                        .putString(JSON_REPONSE, response.toString())
                        .putBoolean(AppPreferences.SENT_TOKEN_TO_SERVER, true)
                        .apply();
            }
        } catch (Exception e) {
            // Any failure (token, topics, request, reply) leaves the token unsent.
            Log.d(TAG, "Failed to complete token refresh", e);
            e.printStackTrace();
            sharedPreferences.edit().putBoolean(AppPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }

        Intent registrationComplete = new Intent(AppPreferences.REGISTRATION_COMPLETE);
        // The broadcast is sent after success and after failure alike. Receivers learn the outcome
        // from SENT_TOKEN_TO_SERVER and JSON_REPONSE.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Subscribes the token to the app's push topics.
     */
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            // Each subscription blocks. The first topic that throws stops the loop, and the whole
            // run counts as failed.
            pubSub.subscribe(token, topic, null);
        }
    }

    /**
     * Blocking call (this service's worker thread): posts the form with the token and waits up to
     * 30 s for the reply.
     */
    private JSONObject sendRegistrationToServer(String token, String nom, String prenom, String tel, String email)
            throws JSONException, InterruptedException, ExecutionException, TimeoutException {

        // A new queue is made for each call and stopped in the finally block below.
        RequestQueue queue = Volley.newRequestQueue(this);

        JSONObject dataToSend = new JSONObject();
        dataToSend.put("nom", nom);
        dataToSend.put("prenom", prenom);
        dataToSend.put("tel", tel);
        dataToSend.put("email", email);
        dataToSend.put("token", token);

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        // The future is both the listener and the error listener. get() returns the reply, or
        // throws an ExecutionException that wraps the Volley error.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, URL_DEMANDE, dataToSend, future, future) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("accept", "application/json");

                return headers;
            }
        };

        // The first attempt has 30 s and the one retry gets 30 + 30 × 1.0 = 60 s. A retry can
        // therefore outlast the 30 s wait in get, which then throws TimeoutException.
        req.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        req.setShouldCache(false);
        queue.add(req);

        try {
            // This blocks the worker thread for up to 30 s. The reply is taken as it comes,
            // without checking its content.
            JSONObject response = future.get(30L, TimeUnit.SECONDS);
            Log.i("reponse", "response demande = " + response.toString());
            return response;
        } finally {
            // The queue's threads are not daemons: stop them once the reply (or failure) is in.
            queue.stop();
        }
    }
}
