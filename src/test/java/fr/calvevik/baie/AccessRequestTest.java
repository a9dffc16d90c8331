/*
 * Tests the access request form on the home screen and the code entry screen, with StandInServer
 * started before each test. request fills the four fields, taps the request button, checks the
 * button is disabled while the request runs, and waits for it to come back on. enterCode opens the
 * code screen and submits a code without waiting, so each test does its own waiting. Results are
 * read from default shared preferences flags, the latest toast, and the fragment tagged "Dialog
 * Fragment".
 */
package fr.calvevik.baie;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import fr.calvevik.baie.fragments.DemandeConfirmFragment;
import fr.calvevik.baie.fragments.ErreurFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The access request form and the access code screen, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccessRequestTest {

    private static final String MEMBER = "helene.martin@example.org";

    private SharedPreferences prefs;

    @Before
    public void startServer() {
        StandInServer.start();
        // The app's default shared preferences, the same store the flags below are read from.
        prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
    }

    private Activity request(String email) throws Exception {
        final Activity home = Host.open(HomeActivity_.class);
        ((EditText) home.findViewById(R.id.edt_nom)).setText("Martin");
        ((EditText) home.findViewById(R.id.edt_prenom)).setText("Hélène");
        ((EditText) home.findViewById(R.id.edt_tel)).setText("06 12 34 56 78");
        ((EditText) home.findViewById(R.id.edt_email)).setText(email);
        home.findViewById(R.id.demande_acces).performClick();
        // The button goes off as the request starts; its coming back on is what marks the
        // request's end.
        assertFalse(home.findViewById(R.id.demande_acces).isEnabled());
        // Host.until polls up to 400 times, 50 ms apart, running started services and the main
        // looper each time.
        Host.until(() -> home.findViewById(R.id.demande_acces).isEnabled());
        // About 100 ms more of services and looper, so results posted after the button comes back
        // reach the screen before the assertions.
        Host.settle(100);
        return home;
    }

    private Activity enterCode(String code) throws Exception {
        Activity screen = Host.open(DemandeDaccesActivity_.class);
        ((EditText) screen.findViewById(R.id.edtAttentes)).setText(code);
        screen.findViewById(R.id.validez).performClick();
        return screen;
    }

    @Test
    public void aMemberRequestIsConfirmedAndItsCodeOpensTheDirectory() throws Exception {
        Activity home = request(MEMBER);
        assertTrue(home.getFragmentManager().findFragmentByTag("Dialog Fragment") instanceof DemandeConfirmFragment);
        assertTrue(prefs.getBoolean("demande_acces", false));

        enterCode(StandInServer.codeFor(MEMBER));
        // Polls in 100 ms steps, up to 15000 ms, for the activity the accepted code starts.
        Intent next = Host.waitForNextActivity(15000);
        assertEquals(TrombinoscopeActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(prefs.getBoolean("enregistree", false));
    }

    @Test
    public void anUnknownEmailIsToldToCheckItAndAFailedRequestShowsNothing() throws Exception {
        Activity home = request("personne@example.org");
        assertEquals("Vérifiez votre adresse email", ShadowToast.getTextOfLatestToast());
        assertNull(home.getFragmentManager().findFragmentByTag("Dialog Fragment"));

        // Cleared so that a null toast afterwards means the failed request showed none.
        ShadowToast.reset();
        StandInServer.stop();
        try {
            home = request(MEMBER);
        } finally {
            // Restarted in finally, so the server is back even if request throws.
            StandInServer.start();
        }
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(home.getFragmentManager().findFragmentByTag("Dialog Fragment"));
        // The default is true, so false here means the key was stored as false.
        assertFalse(prefs.getBoolean("sentTokenToServer", true));
    }

    @Test
    public void aWrongOrEmptyCodeIsRefusedAndRefaireReopensTheForm() throws Exception {
        request(MEMBER);
        prefs.edit().putString("trombi_email", MEMBER).apply();

        // Picks a code sure to differ from the member's: "000000", or "111111" when "000000" is
        // the member's code.
        final Activity screen = enterCode("000000".equals(StandInServer.codeFor(MEMBER)) ? "111111" : "000000");
        assertTrue(Host.until(() -> screen.getFragmentManager().findFragmentByTag("Dialog Fragment") instanceof ErreurFragment));
        assertFalse(prefs.getBoolean("enregistree", false));

        // A code of spaces only is refused with a toast and no server round trip.
        enterCode("   ");
        assertEquals(" Le champ email ne doit pas être vide ", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.tv_refaire).performClick();
        assertEquals(HomeActivity_.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        // Default true again, so this proves "Refaire" stored false.
        assertFalse(prefs.getBoolean("demande_acces", true));
    }
}
