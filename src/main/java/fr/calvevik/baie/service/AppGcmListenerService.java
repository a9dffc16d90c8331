/*
 * Handles incoming Google Cloud Messaging messages by sender topic prefix. For the event topic it
 * parses "evenement", posts a notification that opens DialogEventToCalendarActivity with the raw
 * JSON, and stores the event through DatabaseManager. For the news topic it parses "post", posts a
 * notification opening ArticleActivity_, then asks ArticleManager for the article by id and stores
 * it when one comes back. Other senders and empty payloads produce only logging.
 */
package fr.calvevik.baie.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import fr.calvevik.baie.ArticleActivity;
import fr.calvevik.baie.ArticleActivity_;
import fr.calvevik.baie.DialogEventToCalendarActivity;
import fr.calvevik.baie.R;
import fr.calvevik.baie.core.App;
import fr.calvevik.baie.database.DatabaseManager;
import fr.calvevik.baie.manager.ArticleManager;
import fr.calvevik.baie.models.Article;
import fr.calvevik.baie.models.Event;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppGcmListenerService extends GcmListenerService {
    private static final String TAG = "AppGcmListenerService";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // The message text is only logged; notification content comes from the topic-specific
        // payloads.
        String message = data.getString("message");
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);
        Intent intent;

        if (from.startsWith("/topics/baie-event")) {
            String event = data.getString("evenement");
            if (!TextUtils.isEmpty(event)) {
                try {
                    // Parsing first means malformed JSON throws before any notification or
                    // database write; the catch only prints the stack trace.
                    JSONObject eventJSON = new JSONObject(event);
                    intent = new Intent(getBaseContext(), DialogEventToCalendarActivity.class);
                    intent.putExtra(DialogEventToCalendarActivity.EXTRA_DATA, event);
                    intent.putExtra(DialogEventToCalendarActivity.EXTRA_SHOW_RECEIVE_EMAIL_DIALOG, true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    String titre = eventJSON.optString("titre");
                    String description = eventJSON.optString("description");
                    // A missing or empty description becomes placeholder text so the notification
                    // body is never blank.
                    if (TextUtils.isEmpty(description)) {
                        description = "Aucune description";
                    }
                    sendNotification(description, titre, intent);

                    ArrayList<Event> events = new ArrayList<>();
                    events.add(new Event(eventJSON));
                    // A manager is opened for each message and closed right after the insert.
                    DatabaseManager databaseManager = new DatabaseManager(App.getInstance());
                    databaseManager.insertEvents(events);
                    databaseManager.close();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (from.startsWith("/topics/baie-new-actu")) {
            String newPost = data.getString("post");
            Log.i("AppGcmListener", "newPost: " + newPost);
            if (!TextUtils.isEmpty(newPost)) {
                try {
                    JSONObject newPostJson = new JSONObject(newPost);
                    String titre = newPostJson.optString("titre");
                    intent = new Intent(getBaseContext(), ArticleActivity_.class);
                    intent.putExtra(ArticleActivity.EXTRA_LOAD_ARTICLE, true);
                    intent.putExtra(ArticleActivity.EXTRA_POST_DATA, newPost);
                    // sendNotification takes the body first, so the post title becomes the body
                    // and "BAIE" the title.
                    sendNotification(titre, "BAIE", intent);

                    ArticleManager articleManager = new ArticleManager();
                    // getInt, unlike the opt calls, throws JSONException when "id" is missing or
                    // not a number. The notification has already been sent by then, so it still
                    // shows while nothing is stored. A null article is not stored either.
                    Article article = articleManager.getOneArticle(newPostJson.getInt("id"));
                    if (article != null) {
                        DatabaseManager databaseManager = new DatabaseManager(App.getInstance());
                        databaseManager.insertArticle(article);
                        databaseManager.close();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Builds and shows one notification whose tap launches the given intent; message is the body
     * text and titre the title.
     */
    private void sendNotification(String message, String titre, Intent intent) {
        // Request code 0 means every notification of a kind shares one PendingIntent slot;
        // FLAG_UPDATE_CURRENT gives it this message's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(titre)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Fixed id 0 means each new notification replaces the one already shown, matching the
        // shared PendingIntent slot.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
