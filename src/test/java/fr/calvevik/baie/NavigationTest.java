/*
 * Checks where each screen goes when the action bar's home or back icon or the hardware back key
 * is used. It reads the Intent that Robolectric records as the next started activity and compares
 * its target class and its TAG extra. lists() and details() are tables of how each screen is
 * opened and where it should lead, and the loop tests share them. next() removes the intent it
 * returns, so each check must read it right after the action that started it. The PopUpVirer
 * confirm path and two layout-only screens are covered too.
 */
package fr.calvevik.baie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Arrays;

import fr.calvevik.baie.fragments.PopUpVirer;
import fr.calvevik.baie.manager.AdherentManager;
import fr.calvevik.baie.manager.ArticleManager;
import fr.calvevik.baie.manager.CommissionManager;
import fr.calvevik.baie.manager.EntrepriseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The action bar's home and back, the back keys, PopUpVirer and the layout-only screens. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * This extra key carries the caller's tag string. Detail screens such as the member profile
     * also use it for their Parcelable record.
     */
    private static final String TAG = "fr.calvevik.trombinoscope.tag";
    /**
     * This extra key marks where a detail screen was opened from. "fromAdherent" and
     * "fromEntreprise" change where its back key goes.
     */
    private static final String BACK = "fr.calvevik.trombinoscope.fragments.back";

    @Before
    public void startServer() {
        StandInServer.start();
    }

    @Test
    public void homeOnAListScreenReturnsToTheDirectory() throws Exception {
        // Home goes to TrombinoscopeActivity_ with tag "back" on every list screen, whatever tag
        // that screen's back key sends.
        for (Object[] list : lists()) {
            Activity screen = Host.open((Intent) list[0]);
            screen.findViewById(R.id.iv_home).performClick();
            assertTrue(screen.isFinishing());
            assertOpened(TrombinoscopeActivity_.class, "back", next());
        }
    }

    @Test
    public void backOnADetailScreenReturnsToItsList() throws Exception {
        // A null target in a row means the back icon is expected to start nothing at all.
        for (Object[] detail : details()) {
            Activity screen = Host.open((Intent) detail[0]);
            screen.findViewById(R.id.iv_back).performClick();
            assertTrue(screen.isFinishing());
            assertOpened((Class<?>) detail[1], "back", next());
        }
    }

    @Test
    public void eachScreensBackKeyGoesWhereItsCodeSays() throws Exception {
        for (Object[] list : lists()) {
            pressBack(Host.open((Intent) list[0]));
            // Rows with a null tag (the events list) skip the check of what back started.
            if (list[1] != null)
                assertOpened(TrombinoscopeActivity_.class, (String) list[1], next());
        }
        for (Object[] detail : details()) {
            Activity screen = Host.open((Intent) detail[0]);
            pressBack(screen);
            assertTrue(screen.isFinishing());
            assertOpened((Class<?>) detail[1], (String) detail[2], next());
        }
        // The directory and the events screen finish on back without starting any activity.
        for (Class<? extends Activity> plain : Arrays.asList(TrombinoscopeActivity_.class, EvenementsActivity_.class)) {
            Activity screen = Host.open(plain);
            pressBack(screen);
            assertTrue(screen.isFinishing());
            assertNull(next());
        }
    }

    @Test
    public void backFromAMemberOpenedOnItsCompanyPageLeavesThatPageAsItWas() throws Exception {
        // Opens the first company in its unfiltered list as a detail screen.
        Activity company = Host.open(detail(EntrepriseActivity_.class, "fr.calvevik.trombinoscope.entreprise",
                new EntrepriseManager().getEntreprises(0, 0).get(0)));
        final LinearLayout members = (LinearLayout) company.findViewById(R.id.llAdherents);
        // The wait for more than one child makes sure child 1 exists before it is clicked.
        Host.until(() -> members.getChildCount() > 1);
        members.getChildAt(1).performClick();
        Activity member = Host.openNext();

        // Back from a member opened on the company page finishes the member and starts nothing.
        // The existing company page is left running instead of being opened again.
        pressBack(member);
        assertTrue(member.isFinishing());
        assertNull(next());
        assertFalse(company.isFinishing());
    }

    @Test
    public void popUpVirerOkOpensTheRequestFormAndClearsVirer() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
        // The flag is set before the directory opens. The dialog is then shown directly rather
        // than waiting for the screen to raise it.
        prefs.edit().putBoolean("virer", true).commit();
        Activity directory = Host.open(TrombinoscopeActivity_.class);
        new PopUpVirer().show(directory.getFragmentManager(), "virer");
        // Runs the fragment transaction now, so the dialog exists before Host.dialog() looks for
        // it.
        directory.getFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) Host.dialog();
        assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains("L’administrateur de l’application a retiré votre accès."));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work that the button click posted.
        shadowOf(Looper.getMainLooper()).idle();

        // The default here is true, so reading false proves the flag was written as false and not
        // just removed.
        assertFalse(prefs.getBoolean("virer", true));
        // The request form is HomeActivity_, started with no TAG extra.
        assertOpened(HomeActivity_.class, null, next());
    }

    @Test
    public void layoutOnlyScreensOpen() throws Exception {
        for (Class<? extends Activity> screen : Arrays.asList(MainActivity_.class, EvenementActivity_.class)) {
            Activity activity = Host.open(screen);
            // The content view has exactly one child, the screen's inflated layout, and the screen
            // stays open.
            assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
            assertFalse(activity.isFinishing());
        }
    }

    /** Each list screen as its caller opens it, with the tag its back key sends (null: none). */
    private static Object[][] lists() {
        // The search screen is opened as its caller opens it, with a search value. Back tags vary
        // by screen, for example the news list sends "ListActivity".
        return new Object[][]{
                {new Intent(Host.app(), AdherentActivity_.class).putExtra(TAG, "TrombinoscopeActivity"), "AdherentActivity"},
                {new Intent(Host.app(), RechercheActivity_.class).putExtra(TAG, "SommaireFragment")
                        .putExtra("fr.calvevik.trombinoscope.value", "Martin"), "AdherentActivity"},
                {new Intent(Host.app(), ListEntrepriseActivity_.class), "ListEntrepriseActivity"},
                {new Intent(Host.app(), ListArticleActivity_.class).putExtra(TAG, "TrombinoscopeActivity"), "ListActivity"},
                {new Intent(Host.app(), LesCommissionsActivity_.class), "ArticleActivity"},
                {new Intent(Host.app(), EvenementsActivity_.class), null},
        };
    }

    /**
     * Each detail screen as its caller opens it, the screen it returns to (null: the profile below,
     * singleTop, takes the up intent in place), the tag its back key sends.
     */
    private static Object[][] details() {
        // The records come from the managers, so the intents carry real parcelled data as the list
        // screens would pass it.
        Parcelable member = new AdherentManager().getAdherents("1").get(0);
        Parcelable company = new EntrepriseManager().getEntreprises(0, 0).get(0);
        // The same company appears twice: without BACK it returns to the company list, and with
        // "fromAdherent" it starts nothing, because the profile below handles the up intent.
        return new Object[][]{
                {detail(ArticleActivity_.class, "fr.calvevik.trombinoscope.article", new ArticleManager().getArticles().get(0)),
                        ListArticleActivity_.class, "back"},
                {detail(EntrepriseActivity_.class, "fr.calvevik.trombinoscope.entreprise", company),
                        ListEntrepriseActivity_.class, "EntrepriseActivity"},
                {detail(EntrepriseActivity_.class, "fr.calvevik.trombinoscope.entreprise", company).putExtra(BACK, "fromAdherent"),
                        null, "ProfilAdherentActivity"},
                {detail(ProfilAdherentActivity_.class, TAG, member), AdherentActivity_.class, "ProfilAdherentActivity"},
                {detail(ProfilAdherentActivity_.class, TAG, member).putExtra(BACK, "fromEntreprise"),
                        null, "ProfilAdherentActivity"},
                {detail(CommissionsActivity_.class, TAG, new CommissionManager().getCommissions().get(0)),
                        LesCommissionsActivity_.class, "CommissionsActivity"},
        };
    }

    private static Intent detail(Class<?> screen, String key, Parcelable value) {
        // Builds an intent for the screen with a single Parcelable extra under the given key.
        return new Intent(Host.app(), screen).putExtra(key, value);
    }

    private static void pressBack(Activity screen) {
        // Both DOWN and UP are sent, because an Activity's default key handling fires back on the
        // UP of a tracked DOWN.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static Intent next() {
        // Each call removes and returns the oldest recorded started intent, or returns null when
        // there is none.
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    private static void assertOpened(Class<?> screen, String tag, Intent intent) {
        // A null screen means the test expects nothing to have started.
        if (screen == null) {
            assertNull(intent);
            return;
        }
        assertNotNull("nothing opened, expected " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // A null tag requires the TAG extra to be absent.
        assertEquals(tag, intent.getStringExtra(TAG));
    }
}
