/*
 * Tests the event dialog opened from the events list, which adds an event to the device calendar,
 * and the participation form reached from it. Before each test StandInServer starts,
 * HostProviders.Calendar is registered under the calendar authority and the three calendar
 * permissions are granted. tapEvent opens EvenementsActivity_, taps a row and returns the intent
 * that tap started; tests reopen that same intent with Host.open to see the dialog again. Outcomes
 * are checked through toasts, label texts, started intents, rows read back from the calendar
 * provider and participation bodies recorded by StandInServer.
 */
package fr.calvevik.baie;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.HostProviders;
import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An event into the device calendar, and the participation sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class CalendarParticipationTest {

    /**
     * Order matters: assertArrayEquals compares it with the request the app sends, and
     * answerPermissions sizes its results array from it.
     */
    private static final String[] CALENDAR_PERMISSIONS = {Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR, Manifest.permission.GET_ACCOUNTS};
    private static final String FIRST = "Petit-déjeuner des dirigeants";
    /**
     * ASK and THERE are the two texts of label_insert, before and after the event is found in the
     * calendar.
     */
    private static final String ASK = "Ajouter cet événement à votre calendrier ?";
    private static final String THERE = "L'événement est dans votre calendrier";

    @Before
    public void setUp() {
        StandInServer.start();
        // The app's calendar writes and the rows() reads both go through this registered provider.
        Robolectric.setupContentProvider(HostProviders.Calendar.class, CalendarContract.AUTHORITY);
        shadowOf(Host.app()).grantPermissions(CALENDAR_PERMISSIONS);
    }

    @Test
    public void anEventGoesIntoTheAppsCalendarOnce() throws Exception {
        // A device account is needed for the insert; withoutAnAccountNothingIsAdded leaves it out.
        account();
        Intent first = tapEvent(0);
        Activity dialog = Host.open(first);
        assertTrue(text(dialog, R.id.event_content).startsWith(FIRST + "\n"));
        assertTrue(text(dialog, R.id.event_content).contains("Début: 14/01/2027 08:00"));
        assertEquals(ASK, text(dialog, R.id.label_insert));

        dialog.findViewById(R.id.insert_button).performClick();
        assertEquals("Événement ajouté au calendrier", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isFinishing());
        // Each way out of the dialog, insert or skip, finishes it and starts
        // ReceiveEmailDialogActivity.
        assertEquals(ReceiveEmailDialogActivity.class.getName(), next().getComponent().getClassName());

        // Reopening the same intent shows the event as already present and hides the insert
        // button.
        Activity again = Host.open(first);
        assertEquals(THERE, text(again, R.id.label_insert));
        assertEquals(View.GONE, again.findViewById(R.id.insert_button).getVisibility());
        again.findViewById(R.id.skip_button).performClick();
        assertTrue(again.isFinishing());
        assertEquals(ReceiveEmailDialogActivity.class.getName(), next().getComponent().getClassName());

        Host.open(tapEvent(1)).findViewById(R.id.insert_button).performClick();
        // Two inserts still create only one calendar, owned by the device account with type LOCAL.
        assertEquals(Collections.singletonList("BAIE Calendar device@example.org LOCAL"),
                rows(Calendars.CONTENT_URI, Calendars.NAME, Calendars.ACCOUNT_NAME, Calendars.ACCOUNT_TYPE));
        // Both events sit in calendar 1, in insertion order, each keyed by its baie-event URI.
        assertEquals(Arrays.asList("1 " + FIRST + " baie-event/21", "1 Soirée des vœux baie-event/22"),
                rows(Events.CONTENT_URI, Events.CALENDAR_ID, Events.TITLE, Events.CUSTOM_APP_URI));
    }

    @Test
    public void withoutAnAccountNothingIsAdded() throws Exception {
        Activity dialog = Host.open(tapEvent(0));
        dialog.findViewById(R.id.insert_button).performClick();
        assertEquals("L'événement n'a pas pu être ajouté au calendrier", ShadowToast.getTextOfLatestToast());
        // A failed insert leaves the calendars table empty.
        assertEquals(0, rows(Calendars.CONTENT_URI, Calendars.NAME).size());
    }

    @Test
    public void theCalendarIsLookedAtOnlyOnceThePermissionsAreGranted() throws Exception {
        account();
        Intent event = tapEvent(0);
        Host.open(event).findViewById(R.id.insert_button).performClick();
        // Consumes the activity started after the insert, so the next next() returns the
        // permission request.
        next();
        shadowOf(Host.app()).denyPermissions(CALENDAR_PERMISSIONS);

        Activity dialog = Host.open(event);
        Intent asked = next();
        // With the permissions denied, opening the dialog starts the system permission request
        // instead of reading the calendar.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.getAction());
        assertArrayEquals(CALENDAR_PERMISSIONS, asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        assertEquals(ASK, text(dialog, R.id.label_insert));

        answerPermissions(dialog, PackageManager.PERMISSION_DENIED);
        // A denied answer leaves the label unchanged.
        assertEquals(ASK, text(dialog, R.id.label_insert));
        shadowOf(Host.app()).grantPermissions(CALENDAR_PERMISSIONS);
        // The grant must be in place on the host before the granted answer arrives, or the
        // calendar lookup would still fail.
        answerPermissions(dialog, PackageManager.PERMISSION_GRANTED);
        // Once granted, the lookup finds the event inserted earlier and switches the label.
        assertEquals(THERE, text(dialog, R.id.label_insert));
    }

    @Test
    public void participationReachesTheServerAndIsRemembered() throws Exception {
        Intent form = participationForm();
        Activity first = Host.open(form);
        assertEquals(FIRST, text(first, R.id.tv_event_title));
        assertEquals(Arrays.asList("", "", ""), fields(first));
        // Counted first because StandInServer may already hold matching bodies; the check below
        // needs exactly one more.
        int sent = sentByZoe();

        // The spaces around the name are trimmed before saving, as the reopened form shows.
        fill(first, " Kerhervé ", "Zoé", "Numérique Océan");
        first.findViewById(R.id.btn_send_participation).performClick();

        // The form finishes only after a successful send.
        assertTrue(Host.until(first::isFinishing));
        assertEquals("Envoi réussi", ShadowToast.getTextOfLatestToast());
        assertEquals(sent + 1, sentByZoe());
        // Reopening the same intent shows the values saved by the send.
        assertEquals(Arrays.asList("Kerhervé", "Zoé", "Numérique Océan"), fields(Host.open(form)));
    }

    @Test
    public void everyFieldIsRequired() throws Exception {
        Activity form = Host.open(participationForm());
        // A first name of spaces only counts as empty.
        fill(form, "Kerhervé", "  ", "Numérique Océan");
        form.findViewById(R.id.btn_send_participation).performClick();
        assertEquals("Tous les champs sont obligatoires", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void aSendThatCannotReachTheServerSaysSo() throws Exception {
        Activity form = Host.open(participationForm());
        fill(form, "Kerhervé", "Zoé", "Numérique Océan");
        StandInServer.stop();
        try {
            form.findViewById(R.id.btn_send_participation).performClick();
            // Waits for any toast at all, since the send fails only after its attempt to reach the
            // stopped server.
            assertTrue(Host.until(() -> ShadowToast.getTextOfLatestToast() != null));
        } finally {
            StandInServer.start();
        }
        assertEquals("Erreur lors de  l'envoi", ShadowToast.getTextOfLatestToast());
        // A failed send keeps the form open for another try.
        assertFalse(form.isFinishing());
    }

    private static void account() {
        shadowOf(AccountManager.get(Host.app())).addAccount(new Account("device@example.org", "com.example"));
    }

    /** Opens the events list as the directory does and taps the row; returns what it opened. */
    private static Intent tapEvent(int row) throws Exception {
        ListView list = Host.open(EvenementsActivity_.class).findViewById(R.id.lv_evenments_id);
        // Waits until the adapter holds the tapped row, for example two rows for row 1.
        Host.until(() -> list.getAdapter().getCount() > row);
        // Position and id are both the row index; the row view is freshly inflated.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return next();
    }

    /** The participation form as the first event's calendar dialog opens it. */
    private static Intent participationForm() throws Exception {
        // Skipping on the first event's dialog starts the form; that intent is returned for
        // reopening.
        Host.open(tapEvent(0)).findViewById(R.id.skip_button).performClick();
        return next();
    }

    /** The host delivers the user's answer to the calendar dialog's permission request. */
    private static void answerPermissions(Activity dialog, int answer) {
        int[] results = new int[CALENDAR_PERMISSIONS.length];
        // One result per permission, all the same answer.
        Arrays.fill(results, answer);
        // Reuses the request code of the last permission request the shadow recorded, so the
        // dialog matches the answer to its request.
        dialog.onRequestPermissionsResult(shadowOf(dialog).getLastRequestedPermission().requestCode, CALENDAR_PERMISSIONS, results);
    }

    private static void fill(Activity form, String nom, String prenom, String societe) {
        ((EditText) form.findViewById(R.id.tv_nom)).setText(nom);
        ((EditText) form.findViewById(R.id.tv_prenom)).setText(prenom);
        ((EditText) form.findViewById(R.id.company)).setText(societe);
    }

    private static List<String> fields(Activity form) {
        return Arrays.asList(text(form, R.id.tv_nom), text(form, R.id.tv_prenom), text(form, R.id.company));
    }

    /** How many participations to the first event the stand-in recorded from Zoé Kerhervé. */
    private static int sentByZoe() throws Exception {
        int n = 0;
        for (String body : StandInServer.participations()) {
            JSONObject p = new JSONObject(body);
            // optString gives "" for a missing key, so such bodies don't count; all four values
            // must match exactly.
            if (p.optString("nom").equals("Kerhervé") && p.optString("prenom").equals("Zoé")
                    && p.optString("societe").equals("Numérique Océan") && p.optString("titre").equals(FIRST))
                n++;
        }
        return n;
    }

    private static List<String> rows(Uri table, String... columns) {
        List<String> rows = new ArrayList<>();
        // Sorted by _id so rows come in insertion order; the cursor is closed by
        // try-with-resources.
        try (Cursor c = Host.app().getContentResolver().query(table, columns, null, null, "_id")) {
            while (c.moveToNext()) {
                // Columns joined by single spaces, e.g. "1", FIRST and "baie-event/21" become "1 "
                // + FIRST + " baie-event/21".
                StringBuilder row = new StringBuilder(c.getString(0));
                for (int i = 1; i < columns.length; i++)
                    row.append(' ').append(c.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Intent next() {
        // Takes the oldest started intent not yet taken, or null if none is left.
        return shadowOf(Host.app()).getNextStartedActivity();
    }
}
