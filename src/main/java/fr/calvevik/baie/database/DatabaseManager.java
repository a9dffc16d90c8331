/*
 * Keeps one SQLite handle, opened through DatabaseOpenHelper when the manager is built, and maps
 * rows of the article, adherent, event and entreprise tables to model objects or JSON. Articles,
 * adherents and events are written column by column from model getters and read back by column
 * name or fixed position. Entreprises are stored as their whole JSON text plus a few copied ids,
 * with a link table to their secteurs that the filtered queries join on. Most delete-all methods
 * also clear the table's SQLITE_SEQUENCE row so generated ids restart. Every method uses the
 * shared mDataBase field, which openDatabase sets and the constructor calls first.
 */
package fr.calvevik.baie.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import fr.calvevik.baie.models.Adherent;
import fr.calvevik.baie.models.Article;
import fr.calvevik.baie.models.Entreprise;
import fr.calvevik.baie.models.Event;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseManager {
    Context mContext;
    private DatabaseOpenHelper dbOpenHelper;

    /**
     * Set by openDatabase and used by every query, insert and delete below.
     */
    private SQLiteDatabase mDataBase;
    private static final String DATABASE_NAME = "trombinoscope.db";

    public DatabaseManager(Context context) {
        mContext = context;
        openDatabase();
    }

    /**
     * Each call builds a new helper and replaces both fields; the earlier helper is not closed
     * here.
     */
    public void openDatabase() {
        dbOpenHelper = new DatabaseOpenHelper(mContext, DATABASE_NAME);
        mDataBase = dbOpenHelper.openDataBase();
    }

    /**
     * Closes through the helper only; mDataBase keeps its reference after this.
     */
    public void close() {
        dbOpenHelper.close();
    }

    // ------------------------------------------------------------------------------
    //   Article
    // ------------------------------------------------------------------------------
    public long insertArticle(Article article) {
        // The local id column is not put, so the database generates it; insert returns that row
        // id, or -1 on failure.
        ContentValues contentValues = new ContentValues();

        contentValues.put("article_id", article.getArticleId());
        contentValues.put("titre", article.getTitre());
        contentValues.put("thumb", article.getThumb());
        contentValues.put("created", article.getCreated());
        contentValues.put("description", article.getDescription());
        contentValues.put("adherent_nom", article.getAdherentNom());

        return mDataBase.insert("article", null, contentValues);
    }

    /**
     * Writes each generated row id back into its Article, so callers can tell saved items
     * (positive id) from failed ones (-1).
     */
    public void insertAllArticles(ArrayList<Article> listArticle) {
        for (Article article : listArticle) {
            article.setId(insertArticle(article));
        }
    }

    /**
     * Returns the result of the delete call on the article table.
     */
    public int deleteAllArticles() {
        int res = mDataBase.delete("article", null, null);
        try {
            String sql = "NAME = ?";
            String[] selectionArg = {"article"};
            // Removing the article entry from SQLITE_SEQUENCE resets its AUTOINCREMENT counter.
            // That table exists only once some table uses AUTOINCREMENT, which is why a failure
            // here is caught and ignored.
            mDataBase.delete("SQLITE_SEQUENCE", sql, selectionArg);
        } catch (Exception e) {
            // no need
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Never null: with no rows the loop does not run and an empty list is returned.
     */
    @NonNull
    public ArrayList<Article> getAllArticles() {
        ArrayList<Article> listArticle = new ArrayList<>();
        String sql = "SELECT * FROM article ";
        Cursor c = mDataBase.rawQuery(sql, null);
        while (c.moveToNext()) {
            listArticle.add(getArticle(c));
        }
        c.close();
        return listArticle;
    }

    public Article findArticle(int idBoArticle) {
        Article article = null;
        // The int is concatenated into the selection, and the limit "1" keeps only the first
        // match; null is returned when nothing matches.
        Cursor c = mDataBase.query("article", null,
                "article_id = " + idBoArticle, null, null, null, null, "1");
        if (c.moveToNext())
            article = getArticle(c);
        c.close();
        return article;
    }

    /**
     * Maps the cursor's current row without moving or closing it, so the caller positions and
     * closes it. The row must contain every column named here, as with SELECT * or a null
     * projection, because getColumnIndex gives -1 for a missing column.
     */
    public Article getArticle(Cursor c) {
        //Read columns data
        long id = c.getLong(c.getColumnIndex("id"));
        int articleId = c.getInt(c.getColumnIndex("article_id"));
        String titre = c.getString(c.getColumnIndex("titre"));
        String thumb = c.getString(c.getColumnIndex("thumb"));
        String created = c.getString(c.getColumnIndex("created"));
        String description = c.getString(c.getColumnIndex("description"));
        String adherentNom = c.getString(c.getColumnIndex("adherent_nom"));
        // populate object
        Article article = new Article();
        article.setId(id);
        article.setArticleId(articleId);
        article.setTitre(titre);
        article.setThumb(thumb);
        article.setCreated(created);
        article.setDescription(description);
        article.setAdherentNom(adherentNom);
        return article;
    }

    // ------------------------------------------------------------------------------
    //   Adherent
    // ------------------------------------------------------------------------------

    public long insertAdherent(Adherent adhrent) {
        // date_creation takes getEntrepriseDateCreation. entreprise_nbre_salarie and entreprise_ca
        // are read back in getAdherent but are not put here, so rows from this method leave them
        // at the column default.
        ContentValues contentValues = new ContentValues();

        contentValues.put("adherent_id", adhrent.getAdherentId());
        contentValues.put("nom", adhrent.getNom());
        contentValues.put("prenom", adhrent.getPrenom());
        contentValues.put("email", adhrent.getEmail());
        contentValues.put("tel", adhrent.getTel());
        contentValues.put("cp", adhrent.getCp());
        contentValues.put("poste", adhrent.getPoste());
        contentValues.put("ville", adhrent.getVille());
        contentValues.put("adresse", adhrent.getAdresse());

        contentValues.put("date_de_naissance", adhrent.getDateDeNaissance());
        contentValues.put("ancienete", adhrent.getAncienete());
        contentValues.put("age", adhrent.getAge());
        contentValues.put("adherent_entreprise_nom", adhrent.getAdherentEntrepriseNom());
        contentValues.put("img_profil", adhrent.getImgProfil());
        contentValues.put("img_couverture", adhrent.getImgCouverture());
        contentValues.put("activite_principale", adhrent.getActivitePrincipale());
        contentValues.put("passion", adhrent.getPassion());
        contentValues.put("petit_plus", adhrent.getPetitPlus());

        contentValues.put("entreprise_tel", adhrent.getEntrepriseTel());
        contentValues.put("etats_adherents_id", adhrent.getEtatsAdherentsId());
        contentValues.put("entreprise_web", adhrent.getEntrepriseWeb());
        contentValues.put("famille", adhrent.getFamille());
        contentValues.put("parcours", adhrent.getParcours());
        contentValues.put("date_creation", adhrent.getEntrepriseDateCreation());
        contentValues.put("commissions", adhrent.getCommissions());
        contentValues.put("entreprise_id", adhrent.getEntrepriseId());
        return mDataBase.insert("adherent", null, contentValues);
    }

    /**
     * Unlike insertAllArticles, the generated row ids are discarded and not set on the Adherent
     * objects.
     */
    public void insertAllAdherent(ArrayList<Adherent> listAdherent) {
        for (Adherent adherent : listAdherent) {
            insertAdherent(adherent);
        }
    }

    /**
     * Returns all rows in the order SQLite yields them, or an empty list.
     */
    public ArrayList<Adherent> getAllAdherent() {
        ArrayList<Adherent> listAdherent = new ArrayList<>();
        String sql = "SELECT * FROM adherent ";
        Cursor c = mDataBase.rawQuery(sql, null);
        while (c.moveToNext()) {
            listAdherent.add(getAdherent(c));
        }
        c.close();
        return listAdherent;
    }

    public ArrayList<Adherent> getAllAdherentsWith(int idEntreprise) {
        ArrayList<Adherent> listAdherent = new ArrayList<>();
        String selection = "entreprise_id = ?";
        // The id is bound as a string argument; for example, 12 becomes "12" and matches adherent
        // rows whose entreprise_id is 12.
        String[] selectionArg = {String.valueOf(idEntreprise)};
        Cursor c = mDataBase.query("adherent", null,
                selection, selectionArg, null, null, null);
        while (c.moveToNext()) {
            listAdherent.add(getAdherent(c));
        }
        c.close();
        return listAdherent;
    }

    /**
     * Reads the local id as an int, unlike the long used for articles. It also reads the
     * entreprise_* columns, so the cursor must come from a full-row query of adherent.
     */
    public Adherent getAdherent(Cursor c) {

        //Read columns data
        int id = c.getInt(c.getColumnIndex("id"));
        int adherentId = c.getInt(c.getColumnIndex("adherent_id"));
        String nom = c.getString(c.getColumnIndex("nom"));
        String prenom = c.getString(c.getColumnIndex("prenom"));
        String email = c.getString(c.getColumnIndex("email"));
        String tel = c.getString(c.getColumnIndex("tel"));
        int cp = c.getInt(c.getColumnIndex("cp"));
        String poste = c.getString(c.getColumnIndex("poste"));
        String ville = c.getString(c.getColumnIndex("ville"));
        String adresse = c.getString(c.getColumnIndex("adresse"));

        String dateDeNaissance = c.getString(c.getColumnIndex("date_de_naissance"));
        int ancienete = c.getInt(c.getColumnIndex("ancienete"));
        String age = c.getString(c.getColumnIndex("age"));
        String adherentEntrepriseNom = c.getString(c.getColumnIndex("adherent_entreprise_nom"));
        String imgProfil = c.getString(c.getColumnIndex("img_profil"));
        String imgCouverture = c.getString(c.getColumnIndex("img_couverture"));
        String activitePrincipale = c.getString(c.getColumnIndex("activite_principale"));

        String entrepriseTel = c.getString(c.getColumnIndex("entreprise_tel"));
        String entreprisetWeb = c.getString(c.getColumnIndex("entreprise_web"));
        int etatsAdherentId = c.getInt(c.getColumnIndex("etats_adherents_id"));
        String petitsPlus = c.getString(c.getColumnIndex("petit_plus"));
        String passion = c.getString(c.getColumnIndex("passion"));
        String famille = c.getString(c.getColumnIndex("famille"));
        String parcours = c.getString(c.getColumnIndex("parcours"));

        // This value and entreprise_ca come only from the table, since insertAdherent never writes
        // them.
        int entrepriseSalarie = c.getInt(c.getColumnIndex("entreprise_nbre_salarie"));
        String entrePriseDateDeCreation = c.getString(c.getColumnIndex("date_creation"));
        String entrepriseCa = c.getString(c.getColumnIndex("entreprise_ca"));
        String commissions = c.getString(c.getColumnIndex("commissions"));
        int entrepriseId = c.getInt(c.getColumnIndex("entreprise_id"));

        // populate object
        Adherent adherent = new Adherent();
        adherent.setId(id);
        adherent.setAdherentId(adherentId);
        adherent.setNom(nom);
        adherent.setPrenom(prenom);
        adherent.setEmail(email);
        adherent.setTel(tel);
        adherent.setCp(cp);
        adherent.setPoste(poste);
        adherent.setVille(ville);
        adherent.setAdresse(adresse);

        adherent.setDateDeNaissance(dateDeNaissance);
        adherent.setAncienete(ancienete);
        adherent.setAge(age);
        adherent.setAdherentEntrepriseNom(adherentEntrepriseNom);
        adherent.setImgProfil(imgProfil);
        adherent.setImageCouverture(imgCouverture);
        adherent.setActivitePrincipale(activitePrincipale);

        adherent.setEntrepriseTel(entrepriseTel);
        adherent.setEntrepriseWeb(entreprisetWeb);
        adherent.setEtatsAdherentsId(etatsAdherentId);
        adherent.setPetitPlus(petitsPlus);
        adherent.setPassion(passion);
        adherent.setFamille(famille);
        adherent.setParcours(parcours);

        //Entreprise
        adherent.setEntrepriseNbreSalarie(entrepriseSalarie);
        adherent.setEntrepriseDateCreation(entrePriseDateDeCreation);
        adherent.setEntrepriseCa(entrepriseCa);
        adherent.setCommisions(commissions);
        adherent.setEntrepriseId(entrepriseId);

        return adherent;
    }

    public int deleteAllAdherents() {
        int res = mDataBase.delete("adherent", null, null);
        try {
            String sql = "NAME = ?";
            String[] selectionArg = {"adherent"};
            mDataBase.delete("SQLITE_SEQUENCE", sql, selectionArg);
        } catch (Exception e) {
            // no need
            e.printStackTrace();
        }
        return res;
    }

    // ------------------------------------------------------------------------------
    //   Event
    // ------------------------------------------------------------------------------
    public void insertEvents(ArrayList<Event> events) {
        // Each event keeps its own id instead of a generated one. The result of insert is not
        // checked, so a failed row is skipped silently.
        ContentValues values;

        for (Event event : events) {
            values = new ContentValues();
            values.put("id", event.getId());
            values.put(EventTable.TITLE, event.getTitre());
            values.put(EventTable.DESCRIPTION, event.getDescription());
            values.put(EventTable.DATE_START, event.getDebut());
            values.put(EventTable.DATE_END, event.getFin());

            mDataBase.insert(EventTable.NAME, null, values);
        }
    }

    /**
     * There is no SQLITE_SEQUENCE reset because event ids come from the events themselves. Any
     * exception is caught, and 0 is returned.
     */
    public int deleteAllEvents() {
        int res = 0;
        try {
            res = mDataBase.delete(EventTable.NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public ArrayList<Event> fetchEvents() {
        ArrayList<Event> events = new ArrayList<>();

        // The projection order fixes the cursor indices 0 to 4 that are passed to the Event
        // constructor: id, title, description, start, end.
        Cursor cursor = mDataBase.query(EventTable.NAME,
                new String[]{"id", EventTable.TITLE, EventTable.DESCRIPTION,
                        EventTable.DATE_START, EventTable.DATE_END},
                null, null, null, null, null);

        while (cursor.moveToNext()) {
            events.add(new Event(cursor.getInt(0), cursor.getString(1),
                    cursor.getString(2), cursor.getString(3), cursor.getString(4)));
        }
        cursor.close();

        return events;
    }

    // ------------------------------------------------------------------------------
    //   Entreprise
    // ------------------------------------------------------------------------------
    public int deleteAllEntreprises() {
        // Only entreprise rows are deleted, but the sequence counters of both entreprise and the
        // secteur link table are reset; rows in the link table are left in place.
        int res = mDataBase.delete(EntrepriseTable.NAME, null, null);
        try {
            String sql = "NAME = ?";
            String[] selectionArg = {EntrepriseTable.NAME};
            mDataBase.delete("SQLITE_SEQUENCE", sql, selectionArg);
            selectionArg = new String[]{EntrepriseSecteurTable.NAME};
            mDataBase.delete("SQLITE_SEQUENCE", sql, selectionArg);
        } catch (Exception e) {
            // no need
            e.printStackTrace();
        }
        return res;
    }

    /**
     * For each element, one entreprise row is inserted, followed by one link row for each secteur,
     * keyed on the new local row id rather than the JSON id.
     */
    public void insertEntreprises(@NonNull JSONArray entreprises) {
        JSONObject jsonEntreprise;
        for (int i = 0; i < entreprises.length(); i++) {
            jsonEntreprise = entreprises.optJSONObject(i);

            ContentValues values = new ContentValues();
            // For example, {"id":7,"batiments_id":3,"secteurs":[{"id":2},{"id":5}]} gives id_bo 7,
            // id_batiment 3 and the full JSON text as content. Missing ids default to 0 through
            // optLong and optInt.
            values.put(EntrepriseTable.ID_BO, jsonEntreprise.optLong("id"));
            values.put(EntrepriseTable.CONTENT, jsonEntreprise.toString());
            values.put(EntrepriseTable.ID_BATIMENT, jsonEntreprise.optInt("batiments_id"));
            // This is the generated local id that the join in fetchEntreprisesWith matches
            // against; it is -1 if the insert failed.
            long idEntreprise = mDataBase.insert(EntrepriseTable.NAME, null, values);

            // add secteurs data
            JSONArray secteurs = jsonEntreprise.optJSONArray("secteurs");
            // Without a secteurs array no link rows are written, so this entreprise never appears
            // in secteur-filtered queries.
            if (secteurs != null)
                for (int j = 0; j < secteurs.length(); j++) {
                    values = new ContentValues();
                    values.put(EntrepriseSecteurTable.ID_ENTREPRISE, idEntreprise);
                    values.put(EntrepriseSecteurTable.ID_SECTEUR, secteurs.optJSONObject(j).optLong("id"));
                    mDataBase.insert(EntrepriseSecteurTable.NAME, null, values);
                }
        }
    }

    /**
     * Rebuilds each entreprise from its stored JSON text. A row whose content does not parse is
     * logged and left out of the result.
     */
    public JSONArray fetchEntreprises() {
        JSONArray entreprises = new JSONArray();

        Cursor cursor = mDataBase.query(EntrepriseTable.NAME, new String[]{EntrepriseTable.CONTENT},
                null, null, null, null, null);

        while (cursor.moveToNext()) {
            try {
                entreprises.put(new JSONObject(cursor.getString(0)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();

        return entreprises;
    }

    /**
     * A value of 0 means "no filter" for either argument. (0,0) returns everything through
     * fetchEntreprises. (3,0) queries entreprise alone with id_batiment = 3. (0,2) and (3,2) join
     * the link table and filter on id_secteur, and the latter also on id_batiment.
     */
    public JSONArray fetchEntreprisesWith(int idBatiment, int idSecteur) {
        JSONArray entreprises;

        // The join matches the entreprise row's local id to the link table's id_entreprise, the
        // row id that insertEntreprises stored.
        String ORIGIN = EntrepriseTable.NAME + " INNER JOIN " + EntrepriseSecteurTable.NAME + " ON " +
                EntrepriseTable.NAME + "." + "id" + " = " +
                EntrepriseSecteurTable.NAME + "." + EntrepriseSecteurTable.ID_ENTREPRISE;

        if (idBatiment == 0 && idSecteur == 0) {
            entreprises = fetchEntreprises();
        } else {
            String SELECTION;

            if (idSecteur == 0) {
                // The building-only case drops the join, because joining would repeat an
                // entreprise once per linked secteur and leave out those with none.
                ORIGIN = EntrepriseTable.NAME;
                SELECTION = EntrepriseTable.ID_BATIMENT + " = " + idBatiment;
            } else if (idBatiment == 0) {
                SELECTION = EntrepriseSecteurTable.ID_SECTEUR + " = " + idSecteur;
            } else {
                SELECTION = EntrepriseTable.ID_BATIMENT + " = " + idBatiment + " AND " +
                        EntrepriseSecteurTable.ID_SECTEUR + " = " + idSecteur;
            }

            // The ints are concatenated directly, so no quoting is needed. For (3,2) the WHERE
            // clause becomes "id_batiment = 3 AND id_secteur = 2".
            String SQL = "SELECT " + EntrepriseTable.NAME + "." + EntrepriseTable.CONTENT +
                    " FROM " + ORIGIN +
                    " WHERE " + SELECTION;

            Cursor cursor = mDataBase.rawQuery(SQL, null);

            entreprises = new JSONArray();
            while (cursor.moveToNext()) {
                try {
                    entreprises.put(new JSONObject(cursor.getString(0)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }

        return entreprises;
    }

    /**
     * Looks up by id_bo, the JSON id, and not by the local row id. It returns null when no row
     * matches or when the stored content fails to parse.
     */
    @Nullable
    public Entreprise getEntreprise(int entrepriseId) {
        Entreprise entreprise = null;
        Cursor cursor = mDataBase.query(EntrepriseTable.NAME,
                new String[]{EntrepriseTable.CONTENT},
                EntrepriseTable.ID_BO + " = " + entrepriseId,
                null, null, null, null, "1");

        if (cursor.moveToNext()) {
            try {
                entreprise = new Entreprise(new JSONObject(cursor.getString(0)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        cursor.close();

        return entreprise;
    }
}
