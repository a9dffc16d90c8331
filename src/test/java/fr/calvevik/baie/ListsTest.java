/*
 * Robolectric tests that open the summary screen and follow its buttons into the companies, news,
 * events and commissions lists, checking row counts, filters, the screen each row opens, and the
 * answers of the managers when called directly. Before each test the server is started and the
 * summary is opened, and the test waits until the summary's description has loaded. tap and tapRow
 * click a view or a list row, then return the activity that Host.openNext yields, so each test
 * moves from screen to screen through the activities the app itself starts. The counts and names
 * asserted are those of the data the server answers with.
 */
package fr.calvevik.baie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import fr.calvevik.baie.database.DatabaseManager;
import fr.calvevik.baie.manager.CommissionManager;
import fr.calvevik.baie.manager.EntrepriseManager;
import fr.calvevik.baie.manager.ListCommissionsManager;
import fr.calvevik.baie.models.Adherent;
import fr.calvevik.baie.models.Commission;
import fr.calvevik.baie.models.Entreprise;
import fr.calvevik.baie.models.Event;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static fr.calvevik.baie.DirectoryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Companies, news, events and commissions from the summary, and the manager calls no screen makes. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * The summary activity, opened afresh before each test; every navigation test starts by
     * tapping one of its buttons.
     */
    private Activity summary;

    @Before
    public void openSummary() throws Exception {
        // The server starts before the screen is opened, so whatever the screen requests while it
        // loads can be answered.
        StandInServer.start();
        summary = Host.open(TrombinoscopeActivity_.class);
        // The test begins only once tv_descr holds text, which shows the summary has finished
        // loading its content.
        Host.until(() -> text(summary, R.id.tv_descr).length() > 0);
    }

    /**
     * Clicks the view with the given id and returns the activity that the click opened; callers
     * rely on the click starting an activity.
     */
    private Activity tap(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        return Host.openNext();
    }

    private Activity tapRow(ListView list, int position) throws Exception {
        // A fresh row view is built from the adapter (no recycled view), and the id comes from the
        // adapter, so an item listener sees the same position and id as a real tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        return Host.openNext();
    }

    @Test
    public void companiesNarrowByBuildingThenSector() throws Exception {
        Activity companies = tap(summary, R.id.les_entreprise_s);
        final ListView list = Host.list(companies, R.id.list_entreprise_id);
        // With no filter, four companies are listed.
        assertEquals(4, list.getAdapter().getCount());

        ((Spinner) companies.findViewById(R.id.filter_1)).setSelection(2);
        // Host.until polls, so the count may change after the spinner's listener has run. Its
        // result is asserted, so a timeout fails the test instead of passing quietly. Index 2 of
        // filter_1 leaves 2 of the 4 companies.
        assertTrue(Host.until(() -> list.getAdapter().getCount() == 2));
        ((Spinner) companies.findViewById(R.id.filter_2)).setSelection(3);
        // Index 3 of filter_2 then narrows those 2 companies to 1.
        assertTrue(Host.until(() -> list.getAdapter().getCount() == 1));
        // The selections (2, 3) match the call getEntreprises(2, 3) in
        // managersAnswerTheCallsNoScreenMakes, which also returns one company.
        assertEquals("Boutique Éléa", ((Entreprise) list.getAdapter().getItem(0)).getNom());
    }

    @Test
    public void newsListOpensTheArticleItShows() throws Exception {
        ListView list = Host.list(tap(summary, R.id.les_articles), R.id.lv_article_id);
        assertEquals(3, list.getAdapter().getCount());

        // Tapping row 0 opens the article screen, and it must show the title of the first listed
        // article.
        Activity article = tapRow(list, 0);
        assertEquals("Nouvelle entreprise aux Alizés", text(article, R.id.tv_titre));
    }

    @Test
    public void newsWithNothingStoredOfflineStopsTheSpinnerOnTheEmptyResult() throws Exception {
        // Stored articles are deleted and the active network is removed before the screen opens,
        // so when it starts it has nothing to load from either source.
        new DatabaseManager(Host.app()).deleteAllArticles();
        shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final Activity news = Host.open(ListArticleActivity_.class);

        // The empty view must appear and the progress bar must be GONE, so the spinner stops even
        // when the result is empty.
        assertTrue(Host.until(() -> news.findViewById(R.id.empty_result).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, news.findViewById(R.id.progress_bar).getVisibility());

        ((EditText) news.findViewById(R.id.edt_recherche)).setText("bilan");
        // Half a second lets the search text change take effect. A search with nothing stored must
        // keep zero rows and leave the empty view visible.
        Host.settle(500);
        assertEquals(0, ((ListView) news.findViewById(R.id.lv_article_id)).getAdapter().getCount());
        assertEquals(View.VISIBLE, news.findViewById(R.id.empty_result).getVisibility());
    }

    @Test
    public void articleLoadsByTheIdOfAPush() throws Exception {
        // The post extra carries only an id, so the screen has to fetch the whole article itself;
        // loadArticle tells it to do so.
        final Activity article = Host.open(new Intent(Host.app(), ArticleActivity_.class)
                .putExtra("loadArticle", true).putExtra("fr.calvevik.baie.post", "{\"id\":10}"));

        // The wait is needed because the title is filled only after the fetch of article 10 has
        // finished.
        assertTrue(Host.until(() -> text(article, R.id.tv_titre).length() > 0));
        assertEquals("Bilan de l'année écoulée", text(article, R.id.tv_titre));
    }

    @Test
    public void eventsListFiltersAndOpensTheEvent() throws Exception {
        Activity events = tap(summary, R.id.les_evenements);
        assertEquals("LES ÉVÉNEMENTS", text(events, R.id.tv_action_bar));
        final ListView list = Host.list(events, R.id.lv_evenments_id);
        // Three events are listed before the search.
        assertEquals(3, list.getAdapter().getCount());

        ((EditText) events.findViewById(R.id.edt_recherche)).setText("chantier");
        // Typing "chantier" narrows the three events to one. The wait covers the filter being
        // applied after the text change.
        assertTrue(Host.until(() -> list.getAdapter().getCount() == 1));
        Activity dialog = tapRow(list, 0);
        // The exact class is compared, so the event row must open the calendar dialog itself and
        // not a subclass or another screen.
        assertEquals(DialogEventToCalendarActivity.class, dialog.getClass());
    }

    @Test
    public void commissionShowsItsResponsableFirstAndTextsEachMemberOnce() throws Exception {
        ListView commissions = Host.list(tap(summary, R.id.les_commissions), R.id.list_view_commissions);
        // The order is checked as well as the names: Économie is at index 0 and Événements at
        // index 1.
        assertEquals("Commission Économie", ((Commission) commissions.getAdapter().getItem(0)).getNom());
        assertEquals("Commission Événements", ((Commission) commissions.getAdapter().getItem(1)).getNom());

        Activity commission = tapRow(commissions, 0);
        final ListView members = Host.list(commission, R.id.lv);
        // Members load after the commission screen opens, hence the wait for all three rows; row 0
        // must be the responsable.
        assertTrue(Host.until(() -> members.getAdapter().getCount() == 3));
        assertEquals("Hélène", ((Adherent) members.getAdapter().getItem(0)).getPrenom());

        // Texting everyone starts an SMS intent whose "address" extra joins the numbers with
        // commas.
        commission.findViewById(R.id.send_sms_all).performClick();
        String address = shadowOf(Host.app()).getNextStartedActivity().getStringExtra("address");
        // Three comma-separated parts match the three member rows, so no number is repeated even
        // though the responsable is also shown as a row.
        assertEquals(3, address.split(",").length);
    }

    @Test
    public void managersAnswerTheCallsNoScreenMakes() {
        // The same indices as the spinner selections above give one company, while (0, 0) gives
        // all four, the unfiltered count.
        ArrayList<Entreprise> buildingTwoCommerce = new EntrepriseManager().getEntreprises(2, 3);
        assertEquals(1, buildingTwoCommerce.size());
        assertEquals(4, new EntrepriseManager().getEntreprises(0, 0).size());
        // getCommissionsForAdherent returns a String, and for member "1" that is the one
        // commission name.
        assertEquals("Commission Économie", new CommissionManager().getCommissionsForAdherent("1"));
    }

    @Test
    public void anUnknownIdLeavesNoArticleNoCommissionMemberAndNoResponsable() throws Exception {
        // An id that no record has gives a null article, an empty member list and a null
        // responsable, and none of these calls throws.
        assertNull(new fr.calvevik.baie.manager.ArticleManager().getOneArticle(999));
        assertTrue(new ListCommissionsManager().getAdherents("999").isEmpty());
        assertNull(new ListCommissionsManager().getResponsable("999"));
    }
}
