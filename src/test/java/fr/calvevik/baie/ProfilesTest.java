/*
 * Opens the member and company profiles the way the lists do, by tapping a row found by name. It
 * then checks the fields shown, the intents each button starts, toasts, permission requests and
 * the rows written to the contacts. setUp starts the server and registers a contacts content
 * provider, so contact inserts can be read back with contactRows. click reads the next started
 * activity, which consumes it, and returns null when the tap started nothing. Tests about changed
 * data fetch a member record, edit it and open the profile with it directly. mailApp must run
 * before an email tap is expected to start anything.
 */
package fr.calvevik.baie;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.calvevik.baie.manager.AdherentManager;
import fr.calvevik.baie.models.Adherent;
import fr.calvevik.baie.models.Entreprise;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The member and company profiles, their actions and adding them to the contacts. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    /**
     * This key carries both the caller's tag and the member record passed to the profile.
     */
    private static final String TAG = "fr.calvevik.trombinoscope.tag";
    private static final String BACK = "fr.calvevik.trombinoscope.fragments.back";
    /**
     * The permissions the add-contact button requests, in the exact order that
     * assertPermissionsAsked compares.
     */
    private static final String[] CONTACT_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};

    @Before
    public void setUp() {
        StandInServer.start();
        // Registers the provider under the contacts authority, so contact writes through the
        // ContentResolver land there.
        Robolectric.setupContentProvider(HostProviders.Contacts.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void memberProfileShowsTheMemberAndActsOnIt() throws Exception {
        // Without a resolvable mail app, the email button starts nothing (see
        // emailNeedsAnAddressAndAMailApp).
        mailApp();
        Activity profile = openMember("Hélène Martin");

        assertEquals("Hélène Martin", text(profile, R.id.jd_nom));
        assertEquals("Gérante ", text(profile, R.id.jd_poste));
        assertEquals("Atelier Martin", text(profile, R.id.jd_entreprise_2));
        assertEquals("helene.martin@example.org", text(profile, R.id.jd_email));
        assertEquals("06 12 34 56 78", text(profile, R.id.tv_tel_portable_value));
        // An empty field is shown as "-".
        assertEquals("-", text(profile, R.id.tv_tel_fixe_value));
        assertEquals("102", text(profile, R.id.tv_tel_interne_value));

        Intent mail = click(profile, R.id.btn_email);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The data is a bare "mailto:" and the recipient goes in EXTRA_EMAIL as an array.
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"helene.martin@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        Intent sms = click(profile, R.id.btn_sms);
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("06 12 34 56 78", sms.getStringExtra("address"));

        // Before CALL_PHONE is granted, tapping call starts the platform permission request
        // instead of a call. After the grant, the same tap dials.
        assertPermissionsAsked(click(profile, R.id.btn_call), Manifest.permission.CALL_PHONE);
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        Intent call = click(profile, R.id.btn_call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:06 12 34 56 78", call.getDataString());

        Intent company = click(profile, R.id.ll_txt_nom_entreprise);
        assertEquals(EntrepriseActivity_.class.getName(), company.getComponent().getClassName());
        assertEquals("Atelier Martin", ((Entreprise) company.getParcelableExtra("fr.calvevik.trombinoscope.entreprise")).getNom());
        // BACK "fromAdherent" is the value that makes the company's back key return to this
        // profile (see NavigationTest).
        assertEquals("fromAdherent", company.getStringExtra(BACK));
    }

    @Test
    public void onlyA06Or07NumberShowsAsMobileAndTakesAnSms() throws Exception {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        // A number starting with 07 counts as mobile and is shown in the mobile field.
        assertEquals("07 61 22 33 44", text(openMember("Zoé Kerhervé"), R.id.tv_tel_portable_value));

        Activity noPhone = openMember("François Lefèvre");
        assertEquals("-", text(noPhone, R.id.tv_tel_portable_value));
        assertEquals("02 98 40 10 25", text(noPhone, R.id.tv_tel_fixe_value));
        // This member's only number is in the landline field, so SMS starts nothing and shows the
        // toast.
        assertNull(click(noPhone, R.id.btn_sms));
        assertEquals("Téléphone non renseigné", ShadowToast.getTextOfLatestToast());
        // The toast is reset so the next assertion sees only the call button's toast; call is
        // refused too despite CALL_PHONE being granted.
        ShadowToast.reset();
        assertNull(click(noPhone, R.id.btn_call));
        assertEquals("Téléphone non renseigné", ShadowToast.getTextOfLatestToast());

        Adherent landline = member("Hélène Martin");
        // Worked case: "02 98 40 10 22" starts with 02 and not 06 or 07, so the mobile field shows
        // "-" and SMS is refused. Call still dials it (see the last line of this test).
        landline.setTel("02 98 40 10 22");
        Activity profile = Host.open(new Intent(Host.app(), ProfilAdherentActivity_.class).putExtra(TAG, landline));
        assertEquals("-", text(profile, R.id.tv_tel_portable_value));
        ShadowToast.reset();
        assertNull(click(profile, R.id.btn_sms));
        assertEquals("Téléphone non renseigné", ShadowToast.getTextOfLatestToast());
        assertEquals("tel:02 98 40 10 22", click(profile, R.id.btn_call).getDataString());
    }

    @Test
    public void emailNeedsAnAddressAndAMailApp() throws Exception {
        // No mail app is registered yet, so the tap starts nothing and shows no toast either.
        assertNull(click(openMember("Hélène Martin"), R.id.btn_email));
        assertNull(ShadowToast.getTextOfLatestToast());

        mailApp();
        Adherent noEmail = member("Hélène Martin");
        // An empty email shows "-" and gives its own toast, even with a mail app present.
        noEmail.setEmail("");
        Activity profile = Host.open(new Intent(Host.app(), ProfilAdherentActivity_.class).putExtra(TAG, noEmail));
        assertEquals("-", text(profile, R.id.jd_email));
        assertNull(click(profile, R.id.btn_email));
        assertEquals("E-mail non renseigné", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void memberWithoutItsCompanyOpensTheStoredOne() throws Exception {
        // The profile is opened once first so its company is stored. The record opened next, with
        // its company cleared, must then fall back on that stored company.
        openMember("Maël Tanguy");
        Adherent member = member("Maël Tanguy");
        member.setEntreprise(null);
        Activity profile = Host.open(new Intent(Host.app(), ProfilAdherentActivity_.class).putExtra(TAG, member));

        Intent company = click(profile, R.id.ll_txt_nom_entreprise);
        assertEquals("Bâti Côte", ((Entreprise) company.getParcelableExtra("fr.calvevik.trombinoscope.entreprise")).getNom());
    }

    @Test
    public void companyProfileShowsTheCompanyAndItsMembers() throws Exception {
        Activity company = openCompany("Atelier Martin");

        assertEquals("Atelier Martin", text(company, R.id.entreprise));
        assertEquals("Bâtiment Le Phare", text(company, R.id.tv_batiment));
        assertEquals("02 98 40 10 20", text(company, R.id.tv_jd_tel));
        assertEquals("contact@atelier-martin.example.org", text(company, R.id.tv_jd_email));
        assertEquals("29200 Brest", text(company, R.id.tv_ville));
        // The member rows appear in this order, each with the suffix " > Voir la Fiche".
        assertEquals(Arrays.asList("Hélène Martin > Voir la Fiche", "François Lefèvre > Voir la Fiche"), memberRows(company));

        // Child 1 is the second member row. The profile it opens carries that member and BACK
        // "fromEntreprise".
        Intent profile = click(((LinearLayout) company.findViewById(R.id.llAdherents)).getChildAt(1));
        assertEquals(ProfilAdherentActivity_.class.getName(), profile.getComponent().getClassName());
        assertEquals("Lefèvre", ((Adherent) profile.getParcelableExtra(TAG)).getNom());
        assertEquals("fromEntreprise", profile.getStringExtra(BACK));

        shadowOf(Host.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Tapping the company phone dials the company number once CALL_PHONE is granted.
        assertEquals("tel:02 98 40 10 20", click(company, R.id.tv_jd_tel).getDataString());
    }

    @Test
    public void offlineTheCompanyListsItsStoredMembers() throws Exception {
        // The first, online open of the company lets its members be stored. The same intent is
        // reopened after the network is removed.
        Intent company = openCompany("Numérique Océan").getIntent();
        shadowOf((ConnectivityManager) Host.app().getSystemService(Host.app().CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        Activity offline = Host.open(company);
        Host.until(() -> !memberRows(offline).isEmpty());
        assertEquals(Arrays.asList("Zoé Kerhervé > Voir la Fiche", "Jérôme Le Gall > Voir la Fiche"), memberRows(offline));
    }

    @Test
    public void profilesOpenedWithoutTheirRecordIgnoreTheirButtons() throws Exception {
        shadowOf(Host.app()).grantPermissions(CONTACT_PERMISSIONS);
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        mailApp();

        // Every permission is granted and a mail app exists, so nothing that starts here can be
        // blamed on them: the nulls come from opening with no record.
        Activity member = Host.open(ProfilAdherentActivity_.class);
        for (int id : new int[]{R.id.btn_email, R.id.btn_sms, R.id.btn_call, R.id.btn_add, R.id.ll_txt_nom_entreprise})
            assertNull(click(member, id));
        Activity company = Host.open(EntrepriseActivity_.class);
        assertNull(click(company, R.id.rl_entreprise_add));
        assertNull(click(company, R.id.tv_jd_tel));
        assertNull(Host.dialog());
    }

    @Test
    public void bothProfilesAddTheirContact() throws Exception {
        shadowOf(Host.app()).grantPermissions(CONTACT_PERMISSIONS);

        // The contacts are added in order, so the member gets raw contact 1 and the company gets
        // 2.
        addContact(openMember("Hélène Martin"), R.id.btn_add, "Voulez-vous ajouter Hélène Martin à vos contacts ?");
        addContact(openCompany("Atelier Martin"), R.id.rl_entreprise_add, "Voulez-vous ajouter Atelier Martin à vos contacts ?");

        assertEquals(Arrays.asList(
                "1 name Hélène Martin", "1 phone 06 12 34 56 78", "1 email helene.martin@example.org", "1 photo image",
                "2 name Atelier Martin", "2 phone 02 98 40 10 20", "2 email contact@atelier-martin.example.org"), contactRows());
    }

    @Test
    public void addingAContactAsksForThePermissionsFirst() throws Exception {
        Activity profile = openMember("Hélène Martin");
        // With nothing granted, the add button requests all four permissions and shows no confirm
        // dialog.
        assertPermissionsAsked(click(profile, R.id.btn_add), CONTACT_PERMISSIONS);
        assertNull(Host.dialog());
    }

    /** Opens the members list as the directory does and taps the member's row. */
    private static Activity openMember(String name) throws Exception {
        // Sends the same TAG value the directory sends when it opens the member list.
        Activity list = Host.open(new Intent(Host.app(), AdherentActivity_.class).putExtra(TAG, "TrombinoscopeActivity"));
        return tapRow(list.findViewById(R.id.listAdherent_id), name);
    }

    /** Opens the companies list as the directory does and taps the company's row. */
    private static Activity openCompany(String name) throws Exception {
        Activity company = tapRow(Host.open(ListEntrepriseActivity_.class).findViewById(R.id.list_entreprise_id), name);
        // The wait makes sure callers get a company page whose member rows are already filled.
        Host.until(() -> !memberRows(company).isEmpty());
        return company;
    }

    private static Activity tapRow(ListView list, String name) throws Exception {
        // Waits for the list to fill, then taps the first row whose label equals name. If no row
        // matches, it throws AssertionError.
        Host.until(() -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (name.equals(label(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // The started intent is opened through Host, so the returned activity is live and
                // its views can be used.
                return Host.open(shadowOf(Host.app()).getNextStartedActivity());
            }
        throw new AssertionError(name + " not listed");
    }

    private static String label(Object item) {
        // Members are labelled "first last" and any other item is cast to Entreprise, so a row of
        // another type throws ClassCastException.
        return item instanceof Adherent ? ((Adherent) item).getPrenom() + " " + ((Adherent) item).getNom() : ((Entreprise) item).getNom();
    }

    /** The member as the stand-in serves it, for a profile opened with changed data. */
    private static Adherent member(String name) {
        // Returns the matching record as AdherentManager gives it, so a test can edit it before
        // opening a profile.
        for (Adherent a : new AdherentManager().getAdherents("1"))
            if (name.equals(label(a)))
                return a;
        throw new AssertionError(name);
    }

    private static void mailApp() {
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.example";
        mail.activityInfo.name = "mail.example.Compose";
        // Registers a handler for SENDTO mailto:, so the email intent resolves through the
        // PackageManager.
        shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Intent click(Activity screen, int id) {
        return click(screen.findViewById(id));
    }

    /** Clicks the view and returns the activity that it opened, or null. */
    private static Intent click(View view) {
        view.performClick();
        // Returns the oldest recorded started intent and removes it, or returns null when the
        // click started nothing.
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    /** The host's permission dialog, opened for these permissions. */
    private static void assertPermissionsAsked(Intent opened, String... permissions) {
        // Robolectric records requestPermissions as an activity start with this action, and the
        // names in this extra, in request order.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", opened.getAction());
        assertArrayEquals(permissions, opened.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
    }

    private static List<String> memberRows(Activity company) {
        // The visible texts under llAdherents, in layout order.
        return Host.texts(company.findViewById(R.id.llAdherents));
    }

    private static void addContact(Activity profile, int button, String question) throws Exception {
        // The toast is reset so the wait below cannot be satisfied by a toast left over from an
        // earlier action.
        ShadowToast.reset();
        profile.findViewById(button).performClick();
        ((FragmentActivity) profile).getSupportFragmentManager().executePendingTransactions();
        // Fragment transactions are run first, so the confirm dialog already exists when it is
        // read here.
        AlertDialog dialog = (AlertDialog) Host.dialog();
        assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains(question));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait allows the insert to finish and raise its toast some time after the button
        // click.
        assertTrue(Host.until(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("Contact ajouté", ShadowToast.getTextOfLatestToast());
    }

    /** "raw contact id, kind, value" of each contacts data row (the stand-in has Hélène's photo, not the logo). */
    private static List<String> contactRows() {
        List<String> rows = new ArrayList<>();
        // Ordering by _ID returns the rows in insert order.
        try (Cursor c = Host.app().getContentResolver().query(Data.CONTENT_URI,
                new String[]{Data.RAW_CONTACT_ID, Data.MIMETYPE, "data1", "data15"}, null, null, Data._ID)) {
            while (c.moveToNext())
                rows.add(c.getLong(0) + " " + c.getString(1).replace("vnd.android.cursor.item/", "").replace("_v2", "") + " "
                        + (c.isNull(3) ? c.getString(2) : "image"));
        }
        return rows;
    }
}
