/*
 * Static helpers with no mutable state. convertInputstreamToString turns a response stream, such
 * as the one WebService.get returns, into text; server date strings are reshaped to
 * day/month/year; image file names become thumbnail URLs whose size suffix follows the screen
 * width. saveAdherent/getAdherent and saveEntreprise/getEntreprise each keep one profile in the
 * default SharedPreferences, and each pair must use the same keys and value types. For the phone
 * calendar, createEvent finds or creates a local calendar through getCalendarId before insertEvent
 * writes the event, and isEventInCalendar finds events by the tag that insertEvent stores.
 */
package fr.calvevik.baie.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import fr.calvevik.baie.models.Adherent;
import fr.calvevik.baie.models.Entreprise;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Contains useful functions and variables.
 */


public class Utils {

    /**
     * Custom URI prefix for events, used to find an event that was already added.
     */
    private static final String EVENT_CUSTOM_URI = "baie-event/";
    /**
     * Internal calendar name, used both to find the calendar (getCalendarId) and to create it
     * (createEvent); changing it leaves an existing calendar unfound, so a second one gets
     * created.
     */
    private static final String CALENDAR_NAME = "BAIE Calendar";
    /**
     * Name shown to the user; it is written only when the calendar is created and plays no part in
     * lookups.
     */
    private static final String CALENDAR_DISPLAY_NAME = "BAIE Calendrier";

    /**
     * Get simple json string from inputstream.
     *
     * @param is
     * @return
     */
    public static String convertInputstreamToString(InputStream is) {
        // Stays null on both error paths, so callers must treat null as a failed read.
        String result = null;
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            // JSON replies are UTF-8.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));

            // readLine strips each line terminator and a "\n" is re-appended, so "a\r\nb" becomes
            // "a\nb\n": line endings are normalised and non-empty output always ends with a
            // newline.
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");

            }
            // Closed here on success, so the stream is consumed and cannot be read again by the
            // caller.
            is.close();
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            e.printStackTrace();
            return result;
        } catch (IOException e) {
            // Null is returned, and the stream closed.
            e.printStackTrace();
            try { is.close(); } catch (IOException ignored) { }
            return result;
        }
        // An empty stream yields an empty string, not null.
        result = sb.toString();
        return result;
    }

    /**
     * Check network connectivity.
     *
     * @param context
     * @return
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, so the null check must come
        // first; all three conditions must hold for true. Needs the ACCESS_NETWORK_STATE
        // permission.
        NetworkInfo netWork = connectivityManager.getActiveNetworkInfo();
        if ((netWork != null) && (netWork.isAvailable()) && (netWork.isConnected())) {
            return true;
        }
        return false;
    }

    /**
     * Format a date to day/month/year.
     *
     * @param created date
     * @return
     */
    public static String getDateFornmated(String created) {
        // Keeps what precedes the first colon, then the part before "T", then reverses
        // year-month-day: "yyyy-MM-ddTHH:mm:ss" gives "yyyy-MM-ddTHH", then "yyyy-MM-dd", then
        // "dd/MM/yyyy". A bare "yyyy-MM-dd" works too; fewer than three dash parts throws
        // ArrayIndexOutOfBoundsException.
        String[] dates = created.split(":");
        System.out.println(dates[0]);
        String[] dateAndHour = dates[0].split("T");
        System.out.println(dateAndHour[0]);
        String[] dateParts = dateAndHour[0].split("-");
        String ddMMyyy = dateParts[2] + "/" + dateParts[1] + "/" + dateParts[0];
        System.out.println(ddMMyyy);
        return ddMMyyy;
    }

    /**
     * Format an event date to day/month/year hour:min.
     */
    public static String getFormatedDateEvent(String debut) {

        // Splitting on "T" gives the date and time; a string with no "T" throws
        // ArrayIndexOutOfBoundsException when index 1 is read.
        String[] dateTimeDebut = debut.split("T");

        String dateDebut = dateTimeDebut[0];
        String timeDebut = dateTimeDebut[1];

        String[] dateDebutOnly = dateDebut.split("-");
        // Only the first two colon parts are kept, so seconds and anything after them, such as a
        // zone offset, are dropped: "HH:mm:ss+hh:mm" still yields HH and mm.
        String[] hourMinDebut = timeDebut.split(":");


        // The result has the form dd/MM/yyyy HH:mm, with zero padding kept exactly as the input
        // had it.
        debut = dateDebutOnly[2] + "/" + dateDebutOnly[1] + "/" + dateDebutOnly[0] + " " + hourMinDebut[0] + ":" + hourMinDebut[1];
        return debut;
    }

    /**
     * Get age of adherent from his birth date.
     *
     * @param birthYear
     * @param birthMonth
     * @param birthDay
     * @return
     */
    public static int getAgeAdherent(int birthYear, int birthMonth, int birthDay) {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so birthMonth must also be zero-based (January = 0) for the
        // comparison below to be right.
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);

        // Starts from the difference in years and subtracts one when this year's birthday is still
        // ahead; e.g. a year difference of 24 with birthMonth 6 while the current month is 4 gives
        // 23.
        int age = year - birthYear;
        System.out.println("age = " + age);
        int ageFinal = age;

        // A later month means the birthday has not come yet this year.
        if (birthMonth > month) {
            ageFinal = age - 1;
        } else if (birthMonth == month) {
            if (birthDay > day) {
                ageFinal = age - 1;
            } else {
                // A birthday falling today counts as reached, so the full year difference is kept.
                ageFinal = age;
            }
        }
        // An earlier birthMonth skips both branches and leaves ageFinal at the plain year
        // difference.
        return ageFinal;
    }

    /**
     * Build the URL of the 85x85 thumbnail of an image.
     *
     * @param imageName
     * @return
     */
    public static String getImage(String imageName) {

        String imageUrl = null;

        // Null or blank names give null without building a URL.
        if (imageName == null || imageName.trim().length() == 0)
            return imageUrl;

        // The dot is escaped because split takes a regular expression; an unescaped "." matches
        // every character and leaves no parts.
        String[] imageNames = imageName.split("\\.");
        try {
            // "photo.jpg" gives a thumbnails path ending in photo-85x85-.jpg; only the first two
            // dot parts are used, so "a.b.jpg" gives a-85x85-.b.
            imageUrl = "http://photos.example/img/upload/thumbnails/" + imageNames[0] + "-85x85-." + imageNames[1];
        } catch (ArrayIndexOutOfBoundsException e) {
            // A name with no dot has a single part, so index 1 throws; the name is printed and
            // null returned.
            System.out.println(" image name = " + imageName);
        }
        return imageUrl;
    }

    /**
     * Width in pixels of the activity's default display; the suppression covers getDefaultDisplay
     * and getMetrics, which are deprecated on newer Android versions.
     */
    @SuppressWarnings("deprecation")
    private static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;

    }

    /**
     * Build the URL of the cover image sized for the screen width.
     *
     * @param imageName
     * @return
     */
    public static String getCouvImgUrl(Activity activity, String imageName) {
        String imageUrl = null;
        if (imageName == null || imageName.trim().length() == 0)
            return imageUrl;
        String[] imageNames = imageName.split("\\.");

        try {
            int screenWidth = getScreenWidth(activity);
            // The tests run in ascending order and pick the smallest thumbnail width not below the
            // screen width, capped at 1440: an 800 px screen fails 480, 720 and 768 and gets the
            // 1080x609 file, and anything wider than 1080 gets 1440x812.
            if (screenWidth <= 480) {
                // 480x271 
                Log.i("UtilsImgToUse", "480X480");
                imageUrl = "http://photos.example/img/upload/thumbnails/" + imageNames[0] + "-480x271-." + imageNames[1];
            } else if (screenWidth <= 720) {
                // 720x407 
                Log.i("UtilsImgToUse", "720X720");
                imageUrl = "http://photos.example/img/upload/thumbnails/" + imageNames[0] + "-720x407-." + imageNames[1];
            } else if (screenWidth <= 768) {
                // 768x434
                Log.i("UtilsImgToUse", "768X768");
                imageUrl = "http://photos.example/img/upload/thumbnails/" + imageNames[0] + "-768x434-." + imageNames[1];
            } else if (screenWidth <= 1080) {
                // 1080x609
                Log.i("UtilsImgToUse", "1080X1080");
                imageUrl = "http://photos.example/img/upload/thumbnails/" + imageNames[0] + "-1080x609-." + imageNames[1];
            } else {
                //1440x812
                Log.i("UtilsImgToUse", "1440X1440");
                imageUrl = "http://photos.example/img/upload/thumbnails/" + imageNames[0] + "-1440x812-." + imageNames[1];
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // As in getImage, a name with no dot makes index 1 throw; the trace is printed and
            // null returned.
            e.printStackTrace();
        }
        return imageUrl;
    }


    /**
     * to format long titre by adding ... at the end of the string.
     *
     * @param titre
     * @return
     */
    public static String getTitre(String titre, String thumb) {
        int titreLength;
        // A null title counts as length 0, so it is never cut and null is returned.
        if (titre == null)
            titreLength = 0;
        else
            titreLength = titre.trim().length();
        // TextUtils.isEmpty treats null and "" alike, so both take the wider limit below.
        if (!TextUtils.isEmpty(thumb)) {
            // With a thumbnail the limit is 28: a 40-character title becomes its first 26
            // characters plus "...", 29 in all.
            if (titreLength > 28) {
                titre = titre.substring(0, 26) + "...";
            }
        } else {
            // Without one the limit is 33: longer titles become 30 characters plus "...", 33 in
            // all, so a 34-character title shrinks by one.
            if (titreLength > 33) {
                titre = titre.substring(0, 30) + "...";
            }
        }
        return titre;
    }

    /**
     * Save adherent profile in shared preference.
     *
     * @param context
     * @param adherent
     */
    public static void saveAdherent(Context context, Adherent adherent) {

        // Writes to the default preferences file that saveEntreprise also uses; its keys carry an
        // "entreprise_" prefix, so names such as "nom" or "tel" do not collide.
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);

        SharedPreferences.Editor edit = sharedPreferences.edit();

        // Each key must match the one getAdherent reads; a null string value removes the key,
        // which reads back as the null default, so the round trip stays consistent.
        edit.putString("imgProfil", adherent.getImgProfil());
        edit.putString("imgCouverture", adherent.getImgCouverture());
        edit.putString("prenom", adherent.getPrenom());
        edit.putString("nom", adherent.getNom());
        edit.putString("entrepriseNom", adherent.getAdherentEntrepriseNom());
        edit.putString("poste", adherent.getPoste());
        edit.putString("tel", adherent.getTel());
        edit.putString("email", adherent.getEmail());
        edit.putString("activitePrincipale", adherent.getActivitePrincipale());
        edit.putString("entrepriseTel", adherent.getEntrepriseTel());
        edit.putString("entrepriseWeb", adherent.getEntrepriseWeb());
        edit.putString("adresse", adherent.getAdresse());
        // Int values must be read back with getInt; reading a key with a type other than the one
        // written throws ClassCastException.
        edit.putInt("cp", adherent.getCp());
        edit.putString("ville", adherent.getVille());
        edit.putString("dateDeNaissance", adherent.getDateDeNaissance());
        // The key spelling "anciente" is read with the same spelling in getAdherent, so both must
        // change together.
        edit.putInt("anciente", adherent.getAncienete());
        edit.putString("petitPlus", adherent.getPetitPlus());
        edit.putString("passion", adherent.getPassion());
        edit.putString("parcours", adherent.getParcours());
        edit.putString("famille", adherent.getFamille());
        edit.putString("ca", adherent.getEntrepriseCa());
        edit.putInt("nbrSalarie", adherent.getEntrepriseNbreSalarie());
        edit.putString("entrepriseDateCreation", adherent.getEntrepriseDateCreation());
        edit.putString("commissions", adherent.getCommissions());
        // commit writes synchronously and blocks the caller until the file is written; its success
        // flag is ignored.
        edit.commit();
    }

    /**
     * Get adherent profile from shared preference.
     *
     * @param context
     * @return
     */
    public static Adherent getAdherent(Context context) {
        // Never returns null: when nothing was saved, every string field is null and cp, anciente
        // and nbrSalarie are 0, so callers detect a missing profile by its fields.
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);

        String imgProfil = sharedPreferences.getString("imgProfil", null);
        String imgCouverture = sharedPreferences.getString("imgCouverture", null);
        String prenom = sharedPreferences.getString("prenom", null);
        String nom = sharedPreferences.getString("nom", null);
        String entrepriseNom = sharedPreferences.getString("entrepriseNom", null);
        String poste = sharedPreferences.getString("poste", null);
        String tel = sharedPreferences.getString("tel", null);
        String email = sharedPreferences.getString("email", null);
        String activitePrincipale = sharedPreferences.getString("activitePrincipale", null);
        String entrepriseTel = sharedPreferences.getString("entrepriseTel", null);
        String entrepriseWeb = sharedPreferences.getString("entrepriseWeb", null);
        String adresse = sharedPreferences.getString("adresse", null);
        int cp = sharedPreferences.getInt("cp", 0);
        String ville = sharedPreferences.getString("ville", null);
        int anciente = sharedPreferences.getInt("anciente", 0);
        String dateDeNaissance = sharedPreferences.getString("dateDeNaissance", null);
        String petitPlus = sharedPreferences.getString("petitPlus", null);
        String passion = sharedPreferences.getString("passion", null);
        String parcours = sharedPreferences.getString("parcours", null);
        String famille = sharedPreferences.getString("famille", null);
        String ca = sharedPreferences.getString("ca", null);
        int nbrSalarie = sharedPreferences.getInt("nbrSalarie", 0);
        String entrepriseDateCreation = sharedPreferences.getString("entrepriseDateCreation", null);
        String commissions = sharedPreferences.getString("commissions", null);

        Adherent adherent = new Adherent();

        adherent.setImgProfil(imgProfil);
        adherent.setImageCouverture(imgCouverture);
        adherent.setPrenom(prenom);
        adherent.setNom(nom);
        adherent.setAdherentEntrepriseNom(entrepriseNom);
        adherent.setPoste(poste);
        adherent.setTel(tel);
        adherent.setEmail(email);
        adherent.setActivitePrincipale(activitePrincipale);
        adherent.setEntrepriseTel(entrepriseTel);
        adherent.setEntrepriseWeb(entrepriseWeb);
        adherent.setAdresse(adresse);
        adherent.setCp(cp);
        adherent.setVille(ville);
        adherent.setDateDeNaissance(dateDeNaissance);
        adherent.setAncienete(anciente);
        adherent.setPetitPlus(petitPlus);
        adherent.setPassion(passion);
        adherent.setParcours(parcours);
        adherent.setFamille(famille);
        adherent.setEntrepriseCa(ca);
        adherent.setEntrepriseNbreSalarie(nbrSalarie);
        adherent.setEntrepriseDateCreation(entrepriseDateCreation);
        adherent.setCommisions(commissions);
        return adherent;
    }

    /**
     * Saves one Entreprise under "entreprise_"-prefixed keys in the same preferences file as the
     * Adherent profile, overwriting any earlier one; getEntreprise must read the same keys with
     * the same types.
     */
    public static void saveEntreprise(Context context, Entreprise entreprise) {

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);

        SharedPreferences.Editor edit = sharedPreferences.edit();

        edit.putInt("entreprise_id", entreprise.getId());
        edit.putInt("entreprise_entrepriseId", entreprise.getEntrepriseId());
        edit.putString("entreprise_nom", entreprise.getNom());
        edit.putString("entreprise_adresse", entreprise.getAdresse());
        edit.putInt("entreprise_cp", entreprise.getCp());
        edit.putString("entreprise_activitePrincipale", entreprise.getActivitePrincipale());
        edit.putString("entreprise_email", entreprise.getEmail());
        edit.putString("entreprise_tel", entreprise.getTel());
        edit.putString("entreprise_logo", entreprise.getLogo());
        edit.putString("entreprise_imgCouverture", entreprise.getImgCouverture());
        edit.putString("entreprise_pays", entreprise.getPays());
        edit.putString("entreprise_ville", entreprise.getVille());
        edit.putString("entreprise_dateCreation", entreprise.getDateCreation());
        // nbrCollaborateur is stored as a string while nbreSalarie is an int, so getEntreprise
        // must use getString and getInt respectively.
        edit.putString("entreprise_nbrCollaborateur", entreprise.getNbrCollaborateur());
        edit.putString("entreprise_web", entreprise.getWeb());
        edit.putString("entreprise_fax", entreprise.getFax());
        edit.putString("entreprise_portable", entreprise.getPortable());
        edit.putInt("entreprise_nbreSalarie", entreprise.getNbreSalarie());
        edit.putString("entreprise_ca", entreprise.getCa());
        // Synchronous write with the result ignored, as in saveAdherent.
        edit.commit();
    }

    /**
     * Never returns null; an unsaved profile yields null strings and -1 for id, cp and
     * nbreSalarie.
     */
    public static Entreprise getEntreprise(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);

        int id = sharedPreferences.getInt("entreprise_id", -1);
        // Defaults to 1, not -1 like the other int fields, so an unsaved value cannot be told
        // apart from a stored 1.
        int entrepriseId = sharedPreferences.getInt("entreprise_entrepriseId", 1);
        String nom = sharedPreferences.getString("entreprise_nom", null);
        String adresse = sharedPreferences.getString("entreprise_adresse", null);
        int cp = sharedPreferences.getInt("entreprise_cp", -1);
        String activitePrincipale = sharedPreferences.getString("entreprise_activitePrincipale", null);
        String email = sharedPreferences.getString("entreprise_email", null);
        String tel = sharedPreferences.getString("entreprise_tel", null);
        String logo = sharedPreferences.getString("entreprise_logo", null);
        String imgCouverture = sharedPreferences.getString("entreprise_imgCouverture", null);
        String pays = sharedPreferences.getString("entreprise_pays", null);
        String ville = sharedPreferences.getString("entreprise_ville", null);
        String dateCreation = sharedPreferences.getString("entreprise_dateCreation", null);
        String nbrCollaborateur = sharedPreferences.getString("entreprise_nbrCollaborateur", null);
        String web = sharedPreferences.getString("entreprise_web", null);
        String fax = sharedPreferences.getString("entreprise_fax", null);
        String portable = sharedPreferences.getString("entreprise_portable", null);
        int nbreSalarie = sharedPreferences.getInt("entreprise_nbreSalarie", -1);
        String ca = sharedPreferences.getString("entreprise_ca", null);

        Entreprise entreprise = new Entreprise();

        entreprise.setId(id);
        entreprise.setEntrepriseId(entrepriseId);
        entreprise.setNom(nom);
        entreprise.setAdresse(adresse);
        entreprise.setCp(cp);
        entreprise.setActivitePrincipale(activitePrincipale);
        entreprise.setEmail(email);
        entreprise.setTel(tel);
        entreprise.setLogo(logo);
        entreprise.setImgCouverture(imgCouverture);
        entreprise.setPays(pays);
        entreprise.setVille(ville);
        entreprise.setDateCreation(dateCreation);
        entreprise.setNbrCollaborateur(nbrCollaborateur);
        entreprise.setWeb(web);
        entreprise.setFax(fax);
        entreprise.setPortable(portable);
        entreprise.setNbreSalarie(nbreSalarie);
        entreprise.setCa(ca);

        return entreprise;
    }


    /**
     * Add event in phone calendar.
     *
     * @param context       activity context
     * @param calId         calendar id
     * @param id            app unique id.
     * @param title         event title
     * @param desc          event description
     * @param beginDateTime Beginning date in format [year, month, day, hour, minuts]
     * @param endDateTime   End date in format [year, month, day, hour, minuts]
     * @return new event id, or -1 if the event could not be added
     */
    private static Long insertEvent(Context context, Long calId, String id, String title, String desc,
                                    int[] beginDateTime, int[] endDateTime) {
        Calendar beginTime = Calendar.getInstance();
        // Calendar.set takes a zero-based month, so index 1 of each array must be zero-based;
        // clear() first, so seconds and milliseconds are 0.
        beginTime.clear();
        // Calendar is lenient by default, so out-of-range values roll over, e.g. month 12 becomes
        // January of the next year; {Y, 2, 7, 18, 30} means 7 March of Y at 18:30 in the device's
        // default zone.
        beginTime.set(beginDateTime[0], beginDateTime[1], beginDateTime[2], beginDateTime[3], beginDateTime[4]);
        Calendar endTime = Calendar.getInstance();
        endTime.clear();
        endTime.set(endDateTime[0], endDateTime[1], endDateTime[2], endDateTime[3], endDateTime[4]);

        ContentValues values = new ContentValues();
        // Both instants are milliseconds since the epoch; a non-recurring event needs DTEND and
        // EVENT_TIMEZONE, both set here.
        values.put(Events.DTSTART, beginTime.getTimeInMillis());
        values.put(Events.DTEND, endTime.getTimeInMillis());
        values.put(Events.TITLE, title);
        // CUSTOM_APP_URI exists from API 16; the tag EVENT_CUSTOM_URI + id is what
        // isEventInCalendar matches, while older devices store no tag and are checked by title
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            values.put(Events.CUSTOM_APP_URI, EVENT_CUSTOM_URI + id);
        values.put(Events.CALENDAR_ID, calId);
        // The same default zone the Calendar objects above used, so the stored instants and the
        // zone agree.
        values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(Events.DESCRIPTION, desc);
        try {
            // Without WRITE_CALENDAR the insert throws SecurityException, caught below, and -1 is
            // returned.
            Uri uri = context.getContentResolver().insert(Events.CONTENT_URI, values);
            // The returned content URI ends with the new row id, which becomes the event id.
            long eventId = Long.parseLong(uri.getLastPathSegment());
            Log.i("PushToEvent", "Event id = " + eventId);
            return eventId;
        } catch (SecurityException e) {
            Log.i("PushToEvent", "Event not added");
            e.printStackTrace();
        }
        return -1L;
    }

    /**
     * Get id of our calendar.
     *
     * @param context
     * @return calendar id. If no calendar exists or any error return -1. You need to add the READ_CALENDAR permission.
     */
    private static long getCalendarId(Context context) {
        String[] projection = new String[]{Calendars._ID};
        // Matches only calendars with this exact name and the local account type that createEvent
        // uses when it creates one; the values are bound to the ? placeholders.
        String selection = Calendars.NAME + " = ? AND " + Calendars.ACCOUNT_TYPE + " = ? ";
        String[] selArgs = new String[]{CALENDAR_NAME,
                CalendarContract.ACCOUNT_TYPE_LOCAL};
        Cursor cursor;

        try {
            cursor = context.getContentResolver().query(Calendars.CONTENT_URI, projection,
                    selection, selArgs, null);
            try {
                // moveToFirst is false when nothing matches, which falls through to -1; with
                // several matches the first row wins, and the finally closes the cursor on both
                // paths.
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        } catch (SecurityException e) {
            // Without READ_CALENDAR the query throws; -1 then looks the same as not found, so
            // createEvent will try to create the calendar.
            e.printStackTrace();
            return -1;
        }
        return -1;
    }

    /**
     * Add event in android calendar, creating our calendar first if it does not exist.
     *
     * @param context
     * @param id            unique app id
     * @param title         event title
     * @param desc          event description
     * @param beginDateTime event beginning date in format [Year, Month, Day, Hour, Minute]
     * @param endDateTime   event ending date in format [Year, Month, Day, Hour, Minute]
     * @return new event id. If any error return -1. You need to add the WRITE_CALENDAR permission in manifest.
     */
    public static Long createEvent(Context context, String id, String title, String desc, int[] beginDateTime,
                                   int[] endDateTime) {

        // At least one device account is required; the first one names and owns any calendar
        // created here.
        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccounts();
        if (accounts.length == 0)
            return -1L;

        // -1 means no calendar was found or it could not be read; either way one is created.
        long calendarId = getCalendarId(context);
        if (calendarId == -1) {
            ContentValues values = new ContentValues();
            values.put(Calendars.ACCOUNT_NAME, accounts[0].name);
            // The local account type keeps the calendar on the device and must match the type
            // getCalendarId searches for.
            values.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
            values.put(Calendars.NAME, CALENDAR_NAME);
            values.put(Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_DISPLAY_NAME);
            values.put(Calendars.CALENDAR_COLOR, Color.RED);	// Will set the color to red.
            values.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
            values.put(Calendars.OWNER_ACCOUNT, accounts[0].name);
            values.put(Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
            values.put(Calendars.SYNC_EVENTS, 1);
            // Creating a calendar requires calling as a sync adapter: CALLER_IS_SYNCADAPTER plus
            // the same account name and type as query parameters, or the provider refuses the
            // insert.
            Uri.Builder builder = Calendars.CONTENT_URI.buildUpon();
            builder.appendQueryParameter(Calendars.ACCOUNT_NAME, accounts[0].name);
            builder.appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
            builder.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true");
            Uri uri = context.getContentResolver().insert(builder.build(), values);

            // parseId reads the trailing numeric id of the new calendar's URI.
            if (uri != null)
                calendarId = ContentUris.parseId(uri);
            else {
                Log.i("PushToEvent", "Calendar not added");
                return -1L;
            }
            Log.i("PushToEvent", " Calendar id = " + calendarId);
        }
        // calendarId is now an existing or new calendar; insertEvent returns the event id or -1.
        return insertEvent(context, calendarId, id, title, desc, beginDateTime, endDateTime);
    }


    /**
     * Check if event exist in our calendar.
     *
     * @param context
     * @param id      unique app id
     * @param title   event title
     * @return true if the event already exist else false.
     */
    public static boolean isEventInCalendar(Context context, String id, String title) throws SecurityException {
        String[] PROJECTION = new String[]{Events._ID, Events.TITLE};
        String selection;
        String[] selectionArgs;
        // calId is -1 when no calendar exists, so the query then matches nothing and the result is
        // false.
        long calId = getCalendarId(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // LIKE with no wildcards acts as an equality test, though a % or _ inside id or title
            // acts as a wildcard, and SQLite LIKE ignores ASCII case.
            selection = Events.CALENDAR_ID + " = ? AND " + Events.CUSTOM_APP_URI + " LIKE ?";
            selectionArgs = new String[]{String.valueOf(calId), EVENT_CUSTOM_URI + id};
        } else {
            selection = Events.CALENDAR_ID + " = ? AND " + Events.TITLE + " LIKE ?";
            selectionArgs = new String[]{String.valueOf(calId), title};
        }
        // Unlike in getCalendarId, a SecurityException here is not caught and reaches the caller,
        // as the throws clause declares.
        Cursor cursor = context.getContentResolver().query(Events.CONTENT_URI, PROJECTION,
                selection, selectionArgs, null);
        // Any matching row counts, so several copies of an event still give true.
        boolean ret = cursor.getCount() != 0;
        cursor.close();
        return ret;
    }
}
