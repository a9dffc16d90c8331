/*
 * Holds one company record received from the server so Android can pass it between components.
 * Instances are built either from a JSON object, with a default for each absent value, or from a
 * Parcel filled by writeToParcel, so the two Parcel methods must keep the same field order.
 * getContentToFilter gives lowercase text to filter on. The static getIdValueBatiment builds and
 * caches a lookup from integer ids to strings taken from app resources.
 */
package fr.calvevik.baie.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import fr.calvevik.baie.R;

import java.util.TreeMap;

import org.json.JSONObject;

public class Entreprise implements ContentToFilter, Parcelable {
    /**
     * Local id, separate from entrepriseId: the JSON constructor never sets it, so it stays 0
     * until setId is called or a Parcel restores it.
     */
    private int id;
    /**
     * Filled from the server's "id" key by the JSON constructor.
     */
    private int entrepriseId;
    private String nom;
    private String adresse;
    private int cp;
    private String activitePrincipale;
    private String email;
    private String tel;
    private String logo;
    private String imgCouverture;
    private String pays;
    private String ville;
    private String dateCreation;
    private String nbrCollaborateur;
    private String web;
    private String fax;
    private String portable;
    private int nbreSalarie;
    private String ca;
    private int batimentId;
    private String telInterne;

    public Entreprise() {

    }

    /**
     * Shared by every instance and filled once on first use; null means not yet built.
     */
    private static TreeMap<Integer, String> idValueBatiment;

    /**
     * Pairs the i-th string of batiment_value_array with the i-th int of filter1_array_id, so both
     * arrays must line up by index. A shorter id array throws ArrayIndexOutOfBoundsException, a
     * longer one has its extra ids ignored, and a repeated id keeps the last string. The context
     * is read only on the first call; later calls return the cached map as built. TreeMap keeps
     * entries ordered by id.
     */
    public static TreeMap<Integer, String> getIdValueBatiment(Context context) {
        if (idValueBatiment == null) {
            idValueBatiment = new TreeMap<>();
            String[] valueBat = context.getResources().getStringArray(R.array.batiment_value_array);
            int[] idBat = context.getResources().getIntArray(R.array.filter1_array_id);
            for (int i = 0; i < valueBat.length; i++) {
                idValueBatiment.put(idBat[i], valueBat[i]);
            }
        }
        return idValueBatiment;
    }

    /**
     * Android needs this public static field to recreate instances from a Parcel, for example when
     * one is passed as an Intent extra.
     */
    public static final Creator<Entreprise> CREATOR = new Creator<Entreprise>() {
        public Entreprise createFromParcel(Parcel source) {
            return new Entreprise(source);
        }

        public Entreprise[] newArray(int size) {
            return new Entreprise[size];
        }
    };

    public static Creator<Entreprise> getCREATOR() {
        return CREATOR;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, ints and strings interleaved.
     * Adding, removing or moving a field on one side only shifts every later read onto the wrong
     * data.
     */
    public Entreprise(Parcel in) {
        this.id = in.readInt();
        this.entrepriseId = in.readInt();
        this.nom = in.readString();
        this.adresse = in.readString();
        this.cp = in.readInt();
        this.activitePrincipale = in.readString();
        this.email = in.readString();
        this.tel = in.readString();
        this.logo = in.readString();
        this.imgCouverture = in.readString();
        this.pays = in.readString();
        this.ville = in.readString();
        this.dateCreation = in.readString();
        this.nbrCollaborateur = in.readString();
        this.web = in.readString();
        this.fax = in.readString();
        this.portable = in.readString();
        this.nbreSalarie = in.readInt();
        this.ca = in.readString();
        this.batimentId = in.readInt();
        this.telInterne = in.readString();
    }

    /**
     * isNull is true for both a missing key and a JSON null. Guarded fields therefore fall back to
     * null (adresse, email, tel and others), to an empty string (dateCreation, web, telInterne) or
     * to 0 (cp). Unguarded keys use optString or optInt, which give "" or 0 when the key is
     * absent. Example: {"id":7,"cp":null} gives entrepriseId 7, cp 0, adresse null, web "" and nom
     * "".
     */
    public Entreprise(JSONObject jObj) {
        this.entrepriseId = jObj.optInt("id");
        this.nom = jObj.optString("nom");
        this.adresse = jObj.isNull("adresse") ? null : jObj.optString("adresse");
        this.cp = jObj.isNull("cp") ? 0 : jObj.optInt("cp");
        this.activitePrincipale = jObj.isNull("activite_principale") ? null : jObj.optString("activite_principale");
        this.email = jObj.isNull("email") ? null : jObj.optString("email");
        this.tel = jObj.isNull("tel") ? null : jObj.optString("tel");
        this.logo = jObj.isNull("logo") ? null : jObj.optString("logo");
        this.imgCouverture = jObj.isNull("img_couverture") ? null : jObj.optString("img_couverture");
        this.pays = jObj.isNull("pays") ? null : jObj.optString("pays");
        this.ville = jObj.isNull("ville") ? null : jObj.optString("ville");
        this.dateCreation = jObj.isNull("date_creation") ? "" : jObj.optString("date_creation");
        this.nbrCollaborateur = jObj.optString("nbr_collaborateur");
        this.web = jObj.isNull("web") ? "" : jObj.optString("web");
        this.fax = jObj.optString("fax");
        this.portable = jObj.isNull("portable") ? null : jObj.optString("portable");
        this.nbreSalarie = jObj.optInt("nbre_salarie");
        this.ca = jObj.isNull("ca") ? null : jObj.optString("ca");
        // Read from the "batiments_id" key; an absent key leaves 0.
        this.batimentId = jObj.optInt("batiments_id");
        this.telInterne = jObj.isNull("telinterne") ? "" :
                jObj.optString("telinterne");
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getEntrepriseId() {
        return entrepriseId;
    }

    public void setEntrepriseId(int entrepriseId) {
        this.entrepriseId = entrepriseId;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getNom() {
        return nom;
    }

    public void setAdresse(String adresse) {
        this.adresse = adresse;
    }

    public String getAdresse() {
        return adresse;
    }

    public void setCp(int cp) {
        this.cp = cp;
    }

    public int getCp() {
        return cp;
    }

    public void setActivitePrincipale(String activitePrincipale) {
        this.activitePrincipale = activitePrincipale;
    }

    public String getActivitePrincipale() {
        return activitePrincipale;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getTel() {
        return tel;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLogo() {
        return logo;
    }

    public void setImgCouverture(String imgCouverture) {
        this.imgCouverture = imgCouverture;
    }

    public String getImgCouverture() {
        return imgCouverture;
    }

    public void setPays(String pays) {
        this.pays = pays;
    }

    public String getPays() {
        return pays;
    }

    public void setVille(String ville) {
        this.ville = ville;
    }

    public String getVille() {
        return ville;
    }

    public void setDateCreation(String dateCreation) {
        this.dateCreation = dateCreation;
    }

    public String getDateCreation() {
        return dateCreation;
    }

    public void setNbrCollaborateur(String nbrCollaborateur) {
        this.nbrCollaborateur = nbrCollaborateur;
    }

    public String getNbrCollaborateur() {
        return nbrCollaborateur;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public String getWeb() {
        return web;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getFax() {
        return fax;
    }

    public void setPortable(String portable) {
        this.portable = portable;
    }

    public String getPortable() {
        return portable;
    }

    public int getNbreSalarie() {
        return nbreSalarie;
    }

    public void setNbreSalarie(int nbreSalarie) {
        this.nbreSalarie = nbreSalarie;
    }

    public String getCa() {
        return ca;
    }

    public void setCa(String ca) {
        this.ca = ca;
    }

    public int getBatimentId() {
        return batimentId;
    }

    public void setBatimentId(int batimentId) {
        this.batimentId = batimentId;
    }

    public String getTelInterne() {
        return telInterne;
    }

    public void setTelInterne(String telInterne) {
        this.telInterne = telInterne;
    }

    /**
     * 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor. Null strings are written and read back as null, so
     * the JSON constructor's null and empty-string defaults survive the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.entrepriseId);
        dest.writeString(this.nom);
        dest.writeString(this.adresse);
        dest.writeInt(this.cp);
        dest.writeString(this.activitePrincipale);
        dest.writeString(this.email);
        dest.writeString(this.tel);
        dest.writeString(this.logo);
        dest.writeString(this.imgCouverture);
        dest.writeString(this.pays);
        dest.writeString(this.ville);
        dest.writeString(this.dateCreation);
        dest.writeString(this.nbrCollaborateur);
        dest.writeString(this.web);
        dest.writeString(this.fax);
        dest.writeString(this.portable);
        dest.writeInt(this.nbreSalarie);
        dest.writeString(this.ca);
        dest.writeInt(this.batimentId);
        dest.writeString(this.telInterne);
    }

    /**
     * Java string concatenation turns a null field into the text "null": nom "Atelier" with a null
     * activitePrincipale gives "atelier null".
     */
    @Override
    public String getContentToFilter() {
        return (nom + " " + activitePrincipale).toLowerCase();
    }
}
