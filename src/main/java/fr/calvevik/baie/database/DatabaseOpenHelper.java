package fr.calvevik.baie.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the local cache read and written by {@link DatabaseManager}: articles, members, events,
 * companies and the company/secteur link table.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

    /**
     * Raise it whenever a table or column changes: onUpgrade then drops and recreates everything
     * (the tables only cache server data).
     */
    public static final int DATABASE_VERSION = 2;

    /**
     * article_id has no unique constraint, so the same post stored twice gives two rows.
     */
    private static final String CREATE_ARTICLE = "CREATE TABLE article ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "article_id INTEGER, "
            + "titre TEXT, "
            + "thumb TEXT, "
            + "created TEXT, "
            + "description TEXT, "
            + "adherent_nom TEXT)";

    /**
     * A member stored again (the companies list and a company's page both store theirs) replaces
     * its earlier row instead of being listed twice.
     */
    private static final String CREATE_ADHERENT = "CREATE TABLE adherent ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "adherent_id INTEGER UNIQUE ON CONFLICT REPLACE, "
            + "nom TEXT, "
            + "prenom TEXT, "
            + "email TEXT, "
            + "tel TEXT, "
            + "cp INTEGER, "
            + "poste TEXT, "
            + "ville TEXT, "
            + "adresse TEXT, "
            + "date_de_naissance TEXT, "
            + "ancienete INTEGER, "
            + "age TEXT, "
            + "adherent_entreprise_nom TEXT, "
            + "img_profil TEXT, "
            + "img_couverture TEXT, "
            + "activite_principale TEXT, "
            + "passion TEXT, "
            + "petit_plus TEXT, "
            + "entreprise_tel TEXT, "
            + "etats_adherents_id INTEGER, "
            + "entreprise_web TEXT, "
            + "famille TEXT, "
            + "parcours TEXT, "
            + "date_creation TEXT, "
            + "commissions TEXT, "
            + "entreprise_id INTEGER, "
            + "entreprise_nbre_salarie INTEGER, "
            + "entreprise_ca TEXT)";

    /**
     * Rows keep the ids of the events themselves (no AUTOINCREMENT); an event stored twice is
     * refused by the primary key instead of being duplicated.
     */
    private static final String CREATE_EVENT = "CREATE TABLE " + EventTable.NAME + " ("
            + "id INTEGER PRIMARY KEY, "
            + EventTable.TITLE + " TEXT, "
            + EventTable.DESCRIPTION + " TEXT, "
            + EventTable.DATE_START + " TEXT, "
            + EventTable.DATE_END + " TEXT)";

    /**
     * No id_secteur column here: fetchEntreprisesWith names it unqualified in its join with the
     * link table, where it must be the only one.
     */
    private static final String CREATE_ENTREPRISE = "CREATE TABLE " + EntrepriseTable.NAME + " ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + EntrepriseTable.ID_BO + " INTEGER, "
            + EntrepriseTable.CONTENT + " TEXT, "
            + EntrepriseTable.ID_BATIMENT + " INTEGER)";

    /**
     * deleteAllEntreprises only deletes the companies: the cascade removes their secteur links
     * with them, so a refresh does not leave links to ids that the reset counter hands out again.
     */
    private static final String CREATE_ENTREPRISE_SECTEUR = "CREATE TABLE " + EntrepriseSecteurTable.NAME + " ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + EntrepriseSecteurTable.ID_ENTREPRISE + " INTEGER REFERENCES "
            + EntrepriseTable.NAME + "(id) ON DELETE CASCADE, "
            + EntrepriseSecteurTable.ID_SECTEUR + " INTEGER)";

    /**
     * name is the database file name. A null name gives an in-memory database that is gone once
     * closed.
     */
    public DatabaseOpenHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
    }

    /**
     * Opens (creating or upgrading it when needed) the database for reading and writing.
     */
    public SQLiteDatabase openDataBase() {
        // The first call can take long, because it may create or upgrade the schema.
        return getWritableDatabase();
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // onConfigure runs on every open, before onCreate and onUpgrade. SQLite keeps foreign keys
        // off on each connection unless they are enabled here.
        super.onConfigure(db);
        // Needed for the ON DELETE CASCADE of the link table.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_ARTICLE);
        db.execSQL(CREATE_ADHERENT);
        db.execSQL(CREATE_EVENT);
        db.execSQL(CREATE_ENTREPRISE);
        db.execSQL(CREATE_ENTREPRISE_SECTEUR);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The link table is dropped first. With foreign keys on, dropping the companies table
        // first would run an implicit delete that cascades into the link table.
        db.execSQL("DROP TABLE IF EXISTS " + EntrepriseSecteurTable.NAME);
        db.execSQL("DROP TABLE IF EXISTS " + EntrepriseTable.NAME);
        db.execSQL("DROP TABLE IF EXISTS " + EventTable.NAME);
        db.execSQL("DROP TABLE IF EXISTS adherent");
        db.execSQL("DROP TABLE IF EXISTS article");
        // Every cached row is lost here. The tables are filled again from the server.
        onCreate(db);
    }
}
