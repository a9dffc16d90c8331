/*
 * Delivers push messages by starting AppGcmListenerService with a "from" topic and a payload
 * extra, then running started services so the message is handled before the assertions. Each test
 * then reads the notifications recorded by NotificationManager, the intent saved in each one's
 * content PendingIntent, and what DatabaseManager has stored. The last test runs
 * GCMInstanceIDListenerService and checks that a registration token was saved to the default
 * preferences. The server is started before each test, so the handlers can fetch from it.
 */
package fr.calvevik.baie;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import fr.calvevik.baie.database.DatabaseManager;
import fr.calvevik.baie.service.AppGcmListenerService;
import fr.calvevik.baie.service.GCMInstanceIDListenerService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages through the GCM stand-in, and a token refresh. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void startServer() {
        StandInServer.start();
    }

    /**
     * The key picks the kind of message ("evenement" or "post"). runStartedServices runs the
     * service at once, so the assertions that follow see its effects.
     */
    private void deliver(String from, String key, String payload) throws Exception {
        Host.app().startService(new Intent(Host.app(), AppGcmListenerService.class).putExtra("from", from).putExtra(key, payload));
        Host.runStartedServices();
    }

    private static List<Notification> notifications() {
        // Every notification posted so far, as Robolectric recorded them.
        return shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Intent opened(Notification notification) {
        // The intent that tapping the notification would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void anEventPushNotifiesTheCalendarDialogAndStoresTheEvent() throws Exception {
        deliver("/topics/baie-event", "evenement",
                "{\"id\":31,\"titre\":\"Forum\",\"description\":\"\",\"debut\":\"2027-05-01T09:00:00\",\"fin\":\"2027-05-01T12:00:00\"}");

        Notification notification = notifications().get(0);
        // An empty description is replaced with "Aucune description" in the notification text.
        assertEquals("Aucune description", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(DialogEventToCalendarActivity.class.getName(), opened(notification).getComponent().getClassName());
        assertEquals("Forum", new DatabaseManager(Host.app()).fetchEvents().get(0).getTitre());
    }

    @Test
    public void theNotificationOfASecondEventOpensThatEvent() throws Exception {
        deliver("/topics/baie-event", "evenement", "{\"id\":31,\"titre\":\"Forum\",\"debut\":\"2027-05-01T09:00:00\",\"fin\":\"2027-05-01T12:00:00\"}");
        deliver("/topics/baie-event", "evenement", "{\"id\":32,\"titre\":\"Salon\",\"debut\":\"2027-06-01T09:00:00\",\"fin\":\"2027-06-01T12:00:00\"}");

        // With two events delivered, the notification at index 0 carries the second event's data
        // in extra_data_event.
        assertTrue(opened(notifications().get(0)).getStringExtra("extra_data_event").contains("Salon"));
    }

    @Test
    public void anArticlePushNotifiesTheArticleAndStoresItFromTheServer() throws Exception {
        deliver("/topics/baie-new-actu", "post", "{\"id\":11,\"titre\":\"Rencontre\"}");

        Intent article = opened(notifications().get(0));
        assertEquals(ArticleActivity_.class.getName(), article.getComponent().getClassName());
        assertTrue(article.hasExtra("loadArticle"));
        // The payload gave only id 11 and a short title, so the longer stored title shows the
        // article was fetched from the server by its id.
        assertEquals("Rencontre de rentrée des adhérents", new DatabaseManager(Host.app()).getAllArticles().get(0).getTitre());
    }

    @Test
    public void aMalformedPushIsDroppedWithoutNotification() throws Exception {
        // A payload that is not valid JSON posts no notification and stores no event.
        deliver("/topics/baie-event", "evenement", "{not json");

        assertTrue(notifications().isEmpty());
        assertTrue(new DatabaseManager(Host.app()).fetchEvents().isEmpty());
    }

    @Test
    public void aTokenRefreshRegistersAgain() throws Exception {
        Host.app().startService(new Intent(Host.app(), GCMInstanceIDListenerService.class));
        Host.runStartedServices();

        // The default is "", so a non-empty value shows a token was saved.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(Host.app()).getString("reg_token", "").isEmpty());
    }
}
