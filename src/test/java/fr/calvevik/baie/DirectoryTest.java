/*
 * Tests the summary screen TrombinoscopeActivity_, the members and articles lists it opens, and
 * the member search, with StandInServer started before each test. Each test begins only once the
 * summary shows its first article and first event. tap clicks a view on the summary and opens
 * whatever activity that click started. Lists are read through Host.list, which waits until the
 * adapter has rows, and filter results are awaited with Host.until before being checked.
 */
package fr.calvevik.baie;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import fr.calvevik.baie.models.Adherent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The directory's summary, the members list and the search, from the summary. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {

    private Activity summary;

    @Before
    public void openSummary() throws Exception {
        StandInServer.start();
        summary = Host.open(TrombinoscopeActivity_.class);
        // Both the article and the event text must be loaded before any assertion reads the
        // summary.
        Host.until(() -> text(summary, R.id.tv_descr).length() > 0 && text(summary, R.id.tv_event_title).length() > 0);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Activity tap(int id) throws Exception {
        summary.findViewById(id).performClick();
        // openNext waits up to 5 s for a started activity and throws AssertionError if none comes.
        return Host.openNext();
    }

    @Test
    public void summaryShowsTheTwoLatestArticlesAndTheNextEvents() {
        assertEquals("Nouvelle entreprise aux Alizés", text(summary, R.id.tv_descr));
        // The second description is shown cut short, ending in "...".
        assertEquals("Rencontre de rentrée des a...", text(summary, R.id.tv_descr2));
        assertEquals("Petit-déjeuner des dirigeants", text(summary, R.id.tv_event_title));
        assertEquals("Soirée des vœux", text(summary, R.id.tv_event_title2));
        assertEquals("Début: 14/01/2027 08:00", text(summary, R.id.tv_event_debut));
    }

    @Test
    public void membersFilterIgnoresAccentsAndTabsSplitFormerMembers() throws Exception {
        Activity members = tap(R.id.item_dirigeant);
        final ListView list = Host.list(members, R.id.listAdherent_id);
        assertEquals(5, list.getAdapter().getCount());
        for (int i = 0; i < 5; i++)
            assertNotEquals(Adherent.ETATS_ADH_ANCIEN, ((Adherent) list.getAdapter().getItem(i)).getEtatsAdherentsId());

        ((EditText) members.findViewById(R.id.edt_recherche)).setText("helene");
        // A search typed without accents matches a first name that has them; the wait covers the
        // filter applying after setText.
        assertTrue(Host.until(() -> list.getAdapter().getCount() == 1));
        assertEquals("Hélène", ((Adherent) list.getAdapter().getItem(0)).getPrenom());

        members.findViewById(R.id.rl_ancien).performClick();
        // The former members tab shows exactly two rows, each with the former-member state.
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++)
            assertEquals(Adherent.ETATS_ADH_ANCIEN, ((Adherent) list.getAdapter().getItem(i)).getEtatsAdherentsId());

        members.findViewById(R.id.rl_adherent).performClick();
        // Back on the members tab the count is 5 again, although the search field still holds the
        // text typed above.
        assertEquals(5, list.getAdapter().getCount());
    }

    @Test
    public void searchFromTheSummaryShowsTheMatchingMembersOnly() throws Exception {
        ((EditText) summary.findViewById(R.id.edt_recherche)).setText("guéguen");
        // The search text is typed on the summary before the search screen opens, and it carries
        // over to that screen.
        Activity search = tap(R.id.btn_recherche);
        final ListView list = Host.list(search, R.id.listAdherent_id);

        assertTrue(Host.until(() -> list.getAdapter().getCount() == 1));
        assertEquals("Loïc", ((Adherent) list.getAdapter().getItem(0)).getPrenom());
    }

    @Test
    public void offlineTheListsComeFromTheDatabaseOfAnEarlierLoad() throws Exception {
        // Opening both lists online first stores them in the database.
        Host.list(tap(R.id.item_dirigeant), R.id.listAdherent_id);
        Host.list(tap(R.id.les_articles), R.id.lv_article_id);

        // No active network makes the app treat the device as offline.
        shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        summary = Host.open(TrombinoscopeActivity_.class);
        Host.until(() -> text(summary, R.id.tv_descr).length() > 0);

        assertEquals("Nouvelle entreprise aux Alizés", text(summary, R.id.tv_descr));
        // Offline, the counts match those of the earlier online load: 5 members here and 3
        // articles below.
        assertEquals(5, Host.list(tap(R.id.item_dirigeant), R.id.listAdherent_id).getAdapter().getCount());
        assertEquals(3, Host.list(tap(R.id.les_articles), R.id.lv_article_id).getAdapter().getCount());
    }

    @Test
    public void aSearchThatMatchesNobodyShowsTheEmptyResult() throws Exception {
        Activity search = tap(R.id.btn_recherche);
        // Waits for the full list to load before typing, so the empty result comes from the
        // filter.
        Host.list(search, R.id.listAdherent_id);
        ((EditText) search.findViewById(R.id.edt_recherche)).setText("personne");
        final View empty = search.findViewById(R.id.empty_result);

        // The empty-result view appears and the adapter holds no row.
        assertTrue(Host.until(() -> empty.getVisibility() == View.VISIBLE));
        assertEquals(0, ((ListView) search.findViewById(R.id.listAdherent_id)).getAdapter().getCount());
    }
}
