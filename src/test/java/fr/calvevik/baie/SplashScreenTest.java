/*
 * Runs the launch screen under Robolectric against the local StandInServer and checks three
 * things: where it routes from stored preferences, which dialog it shows for the version the
 * server publishes, and how it behaves with no network. Each test opens SplashScreen_ through
 * Host, then reads either the next started activity or a dialog fragment found by its tag. The
 * server and its published version outlive a single test, so tests that change the version put
 * back 1.1 with etat false in a finally block. Preferences written within a test carry over to
 * that test's later launches.
 */
package fr.calvevik.baie;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import fr.calvevik.baie.fragments.AlertDFragment;
import fr.calvevik.baie.fragments.ConnectionInternetFragment;
import fr.calvevik.baie.fragments.MiseAjourForce;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch, its routing, the update dialogs and the offline start. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private SharedPreferences prefs;

    /**
     * StandInServer.start returns at once when the server already answers, so calling it before
     * every test is harmless. The tests write their routing keys into the default preferences of
     * Host.app().
     */
    @Before
    public void startServer() {
        StandInServer.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
    }

    /**
     * Opens the launch screen and gives the class name of the intent that Host.waitForNextActivity
     * returns for the wait argument 15000, or null when it returns none.
     */
    private String launch() throws Exception {
        Host.open(SplashScreen_.class);
        Intent next = Host.waitForNextActivity(15000);
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Polls through Host.until until the activity's fragment manager holds a fragment with this
     * tag, then returns that fragment; one that is not a DialogFragment would fail the cast.
     */
    private static DialogFragment shownDialog(final Activity activity, final String tag) throws Exception {
        Host.until(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void launchRegistersThenOpensTheScreenOfTheRegistrationState() throws Exception {
        assertEquals(HomeActivity_.class.getName(), launch());
        // A missing token reads as the default "", so a non-empty value shows that the launch
        // stored one.
        assertFalse(prefs.getString("reg_token", "").isEmpty());

        prefs.edit().putBoolean("demande_acces", true).apply();
        assertEquals(DemandeDaccesActivity_.class.getName(), launch());

        // The preferences are not cleared between these launches. This third launch therefore has
        // both demande_acces and enregistree true, and it still expects the trombinoscope.
        prefs.edit().putBoolean("enregistree", true).apply();
        assertEquals(TrombinoscopeActivity_.class.getName(), launch());
    }

    @Test
    public void aNewerVersionAsksToUpdateAndCancelGoesOnAsRouted() throws Exception {
        // Publishing 1.2 with etat false makes /versions/getLastAndroid answer
        // {"version":"1.2","etat":false,"device":0}. The finally block restores 1.1 because the
        // server keeps this answer for later tests.
        StandInServer.publish("1.2", false, 0);
        try {
            Activity splash = Host.open(SplashScreen_.class);
            DialogFragment dialog = shownDialog(splash, "Dialog Fragment");
            assertTrue(dialog instanceof AlertDFragment);

            ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Cancel must still route on, to the same screen the first test reaches on a first
            // launch.
            assertEquals(HomeActivity_.class.getName(), Host.waitForNextActivity(1000).getComponent().getClassName());
        } finally {
            StandInServer.publish("1.1", false, 0);
        }
    }

    @Test
    public void aForcedUpdateCannotBeDismissedAndOpensTheStore() throws Exception {
        StandInServer.publish("1.2", true, 0);
        try {
            Activity splash = Host.open(SplashScreen_.class);
            DialogFragment dialog = shownDialog(splash, "Dialog Fragment2");
            assertTrue(dialog instanceof MiseAjourForce);
            // Etat true gives the MiseAjourForce dialog under its own tag, and that dialog must
            // not be cancelable.
            assertFalse(dialog.isCancelable());

            ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The positive button starts a view intent for the app's store page. The dialog is
            // expected to stay showing afterwards, so the user cannot get past it.
            Intent store = shadowOf(Host.app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertTrue(store.getDataString().endsWith("id=fr.calvevik.baie"));
            assertTrue(dialog.getDialog().isShowing());
        } finally {
            StandInServer.publish("1.1", false, 0);
        }
    }

    @Test
    public void aReplyThatIsNoJsonCountsAsAFailedCheck() throws Exception {
        // This reply is served as text/plain and is not JSON, like a Wi-Fi portal page. The launch
        // must then route as if no update were published.
        StandInServer.publishText("<html>Portail Wi-Fi</html>");
        try {
            assertEquals(HomeActivity_.class.getName(), launch());
        } finally {
            StandInServer.publish("1.1", false, 0);
        }
    }

    @Test
    public void leavingTheLaunchScreenEndsItsWait() throws Exception {
        // No active network plus a stored token is the case that would otherwise go on. The
        // activity is set up and destroyed right away, and no activity may start within the wait
        // argument 5000.
        shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        prefs.edit().putString("reg_token", "stored").apply();

        Robolectric.buildActivity(SplashScreen_.class).setup().pause().stop().destroy();
        assertNull(Host.waitForNextActivity(5000));
    }

    @Test
    public void offlineNeedsAStoredTokenToGoOn() throws Exception {
        shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        Activity splash = Host.open(SplashScreen_.class);
        // ConnectionInternetFragment shares the tag "Dialog Fragment" with AlertDFragment, so the
        // instanceof check tells them apart. Without a stored token, nothing may start.
        assertTrue(shownDialog(splash, "Dialog Fragment") instanceof ConnectionInternetFragment);
        assertNull(Host.waitForNextActivity(5000));

        // With the network still off, a stored token alone lets the launch go on to HomeActivity_.
        prefs.edit().putString("reg_token", "stored").apply();
        assertEquals(HomeActivity_.class.getName(), launch());
    }
}
