/*
 * Stand-ins for two of the device's content providers, which Robolectric (the app's host here)
 * lacks: the calendar provider (CalendarContract, authority "com.android.calendar": calendars and
 * events) and the contacts provider (ContactsContract, authority "com.android.contacts": raw
 * contacts and data rows, written by batches with back-references). Each keeps its rows in an
 * in-memory SQLite database with the contract's column names, requires the permissions the real
 * provider requires, and, like the real calendar provider, lets only a sync adapter create a
 * calendar. A run or a test registers them:
 *     Robolectric.setupContentProvider(HostProviders.Calendar.class, CalendarContract.AUTHORITY);
 *     Robolectric.setupContentProvider(HostProviders.Contacts.class, ContactsContract.AUTHORITY);
 */
package standin;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

public abstract class HostProviders extends ContentProvider {

    public static class Calendar extends HostProviders {
        public Calendar() {
            super(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                    new String[]{"calendars", Calendars.ACCOUNT_NAME, Calendars.ACCOUNT_TYPE, Calendars.NAME,
                            Calendars.CALENDAR_DISPLAY_NAME, Calendars.CALENDAR_COLOR + INTEGER,
                            Calendars.CALENDAR_ACCESS_LEVEL + INTEGER, Calendars.OWNER_ACCOUNT, Calendars.CALENDAR_TIME_ZONE,
                            Calendars.SYNC_EVENTS + INTEGER, Calendars.VISIBLE + INTEGER},
                    new String[]{"events", Events.CALENDAR_ID + INTEGER, Events.TITLE, Events.DESCRIPTION,
                            Events.DTSTART + INTEGER, Events.DTEND + INTEGER, Events.EVENT_TIMEZONE, Events.CUSTOM_APP_URI,
                            Events.EVENT_LOCATION});
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (uri.getPathSegments().get(0).equals("calendars")
                    && !"true".equals(uri.getQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER)))
                throw new IllegalArgumentException("Only sync adapters may write using " + uri);
            return super.insert(uri, values);
        }
    }

    /**
     * In this stub, data rows need no raw contact id or mimetype. The platform's contacts provider
     * rejects an insert missing either.
     */
    public static class Contacts extends HostProviders {
        public Contacts() {
            super(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                    new String[]{"raw_contacts", RawContacts.ACCOUNT_TYPE, RawContacts.ACCOUNT_NAME},
                    new String[]{"data", Data.RAW_CONTACT_ID + INTEGER, Data.MIMETYPE, "data1", "data2", "data3",
                            "data4", "data5", "data6", "data7", "data8", "data9", "data10", "data11", "data12",
                            "data13", "data14", "data15 BLOB"});
        }
    }

    private final String readPermission, writePermission;
    private final String[][] tables;
    private SQLiteDatabase db;

    /** Ids, times and flags compare as numbers, as in the real providers; other columns are text. */
    private static final String INTEGER = " INTEGER";

    /** Each table: its name (the uri's first path segment), then its columns besides _id. */
    protected HostProviders(String readPermission, String writePermission, String[]... tables) {
        this.readPermission = readPermission;
        this.writePermission = writePermission;
        this.tables = tables;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String[] table : tables) {
            StringBuilder sql = new StringBuilder("CREATE TABLE " + table[0] + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (int i = 1; i < table.length; i++)
                sql.append(", ").append(table[i]).append(table[i].contains(" ") ? "" : " TEXT");
            db.execSQL(sql.append(")").toString());
        }
        return true;
    }

    private void enforce(String permission) {
        if (getContext().checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
            throw new SecurityException("Permission Denial: requires " + permission);
    }

    /** The uri's row id, when it names one, joined to the caller's selection. */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2)
            return selection;
        String id = "_id = " + ContentUris.parseId(uri);
        return TextUtils.isEmpty(selection) ? id : id + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        enforce(readPermission);
        return db.query(uri.getPathSegments().get(0), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        enforce(writePermission);
        String table = uri.getPathSegments().get(0);
        long id = db.insert(table, null, values);
        return id == -1 ? null : ContentUris.withAppendedId(uri.buildUpon().path(table).clearQuery().build(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        enforce(writePermission);
        return db.update(uri.getPathSegments().get(0), values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        enforce(writePermission);
        return db.delete(uri.getPathSegments().get(0), where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // This stub gives null for every uri, whereas the platform's providers return the MIME
        // type of the table or row.
        return null;
    }
}
