/*
 * Holds one member of the directory, built either from a JSON object sent by the server or from a
 * Parcel. It exposes its fields through getters and setters, plus a lowercase search string for
 * ContentToFilter. The JSON constructor copies member fields with fallbacks ("-", null, 0 or "").
 * When an "entreprise" object is present, it builds a nested Entreprise and also copies selected
 * company fields onto the member itself. writeToParcel and the Parcel constructor, which CREATOR
 * calls, must handle every field in the same order and type, so that a parcelled member is rebuilt
 * with the same values.
 */
package fr.calvevik.baie.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

public class Adherent implements Parcelable, ContentToFilter
{
    /**
     * Values expected in etatsAdherentsId; nothing in this class checks them, and a missing
     * "etats_adherents_id" leaves 0.
     */
    public final static int ETATS_ADH_NORMAL = 1, ETATS_ADH_ANCIEN = 2;
    /**
     * Never filled by the JSON constructor, which puts the JSON "id" in adherentId; it is set only
     * through setId or a Parcel.
     */
    private int id;
    private int adherentId;
    private String nom;
    private String prenom;
    private String poste;
    private String tel;
    private String telFixe;
    private String telInterne;
    private String email;
    private int cp;
    private String ville;
    private String adresse;
    private String dateDeNaissance;
    private int ancienete;
    private String age;
    private String adherentEntrepriseNom;
    private String imgProfil;
    private String imgCouverture;
    private String activitePrincipale;
    private String entrepriseWeb;
    private String entrepriseTel;
    private int etatsAdherentsId;
    private String passion;
    private String petitPlus;
    private String famille;
    private String parcours;
    private int entrepriseNbreSalarie;
    private String entrepriseCa;
    private String entrepriseDateCreation;
    /**
     * Starts as "" so the JSON constructor can append names; it stays "" when the JSON has no
     * commissions.
     */
    private String commisions = "";
    private int entrepriseId;
    /**
     * Null when the JSON carried no company object; the company fields copied from it then keep
     * their defaults (0 or null).
     */
    private Entreprise entreprise = null;
    private int batimentId;

    /**
     * Leaves every field at its Java default, with commisions "" from its initializer.
     */
    public Adherent()
    {

    }

    /**
     * Reads values in exactly the order writeToParcel writes them; reordering, adding or removing
     * a field on one side only shifts every later value into the wrong field.
     */
    public Adherent(Parcel in)
    {
        id = in.readInt();
        adherentId = in.readInt();
        nom = in.readString();
        prenom = in.readString();
        poste = in.readString();
        tel = in.readString();
        telFixe = in.readString();
        telInterne = in.readString();
        email = in.readString();
        cp = in.readInt();
        ville = in.readString();
        adresse = in.readString();
        dateDeNaissance = in.readString();
        ancienete = in.readInt();
        age = in.readString();
        adherentEntrepriseNom = in.readString();
        imgProfil = in.readString();
        imgCouverture = in.readString();
        activitePrincipale = in.readString();
        entrepriseWeb = in.readString();
        entrepriseTel = in.readString();
        etatsAdherentsId = in.readInt();
        passion = in.readString();
        petitPlus = in.readString();
        famille = in.readString();
        parcours = in.readString();
        entrepriseNbreSalarie = in.readInt();
        entrepriseCa = in.readString();
        entrepriseDateCreation = in.readString();
        commisions = in.readString();
        entrepriseId = in.readInt();
        // Entreprise's class loader is passed so the nested object can be rebuilt; a null written
        // by writeToParcel comes back as null.
        entreprise = in.readParcelable(Entreprise.class.getClassLoader());
        batimentId = in.readInt();
    }

    public Adherent(JSONObject jobj)
    {
        // The JSON "id" lands in adherentId, not id; optInt gives 0 when the key is missing.
        adherentId = jobj.optInt("id");
        nom = jobj.optString("nom");
        prenom = jobj.optString("prenom");
        // isNull is true for both a missing key and a JSON null; checking it first avoids
        // optString turning a JSON null into the text "null". These display fields fall back to
        // "-".
        poste = jobj.isNull("poste") ? "-" : jobj.optString("poste");
        tel = jobj.isNull("tel") ? "-" : jobj.optString("tel");
        telFixe = jobj.isNull("tel_fixe") ? "-" : jobj.optString("tel_fixe");
        telInterne = jobj.isNull("tel_interne") ? "-" : jobj.optString("tel_interne");
        email = jobj.isNull("email") ? "-" : jobj.optString("email");
        // A missing or null cp is 0; optInt also gives 0 for a value that cannot be read as a
        // number.
        cp = jobj.isNull("cp") ? 0 : jobj.optInt("cp");
        // These fields fall back to null instead of "-", so readers can get null from their
        // getters.
        ville = jobj.isNull("ville") ? null : jobj.optString("ville");
        adresse = jobj.isNull("adresse") ? null : jobj.optString("adresse");
        dateDeNaissance = jobj.isNull("date_de_naissance") ? null : jobj.optString("date_de_naissance");
        // No isNull check here: a missing ancienete gives 0 and a missing age gives "", as do the
        // image fields below.
        ancienete = jobj.optInt("ancienete");
        age = jobj.optString("age");
        imgProfil = jobj.optString("img_profil");
        imgCouverture = jobj.optString("img_couverture");
        etatsAdherentsId = jobj.optInt("etats_adherents_id");
        famille = jobj.isNull("famille") ? null : jobj.optString("famille");
        parcours = jobj.isNull("parcours") ? null : jobj.optString("parcours");
        passion = jobj.isNull("passion") ? null : jobj.optString("passion");
        petitPlus = jobj.isNull("petit_plus") ? null : jobj.optString("petit_plus");

        // Null when "entreprise" is missing, JSON null or not an object, as optJSONObject also
        // returns null for a non-object.
        JSONObject jObEntreprise = jobj.isNull("entreprise") ? null : jobj.optJSONObject("entreprise");

        if (jObEntreprise != null)
        {
            entreprise = new Entreprise(jObEntreprise);
            // The company id comes from the built Entreprise, while the remaining company fields
            // are read directly from the same JSON object.
            entrepriseId = entreprise.getEntrepriseId();
            adherentEntrepriseNom = jObEntreprise.optString("nom");
            // activite_principale and web fall back to "", while tel, ca and date_creation fall
            // back to null.
            activitePrincipale = jObEntreprise.isNull("activite_principale") ? "" : jObEntreprise.optString("activite_principale");
            entrepriseWeb = jObEntreprise.isNull("web") ? "" : jObEntreprise.optString("web");
            entrepriseTel = jObEntreprise.isNull("tel") ? null : jObEntreprise.optString("tel");
            entrepriseNbreSalarie = jObEntreprise.optInt("nbre_salarie");
            entrepriseCa = jObEntreprise.isNull("ca") ? null : jObEntreprise.optString("ca");
            entrepriseDateCreation = jObEntreprise.isNull("date_creation") ? null : jObEntreprise.optString("date_creation");
            // batimentId comes from the company's "batiments_id" and stays 0 without a company.
            batimentId = jObEntreprise.optInt("batiments_id");
        }

        // Each name is followed by a newline, so two commissions "A" and "B" give "A\nB\n" with a
        // trailing separator; a missing or null key leaves commisions as "".
        if (!jobj.isNull("commissions"))
        {
            JSONArray jArray = jobj.optJSONArray("commissions");
            for (int i = 0; i < jArray.length(); i++)
            {
                // A non-object element yields null from optJSONObject, and calling optString on it
                // throws out of the constructor.
                commisions += jArray.optJSONObject(i).optString("nom") + "\n";
            }
        }
    }

    public int getBatimentId()
    {
        return batimentId;
    }

    public void setBatimentId(int batimentId)
    {
        this.batimentId = batimentId;
    }

    public int getEntrepriseId()
    {
        return entrepriseId;
    }

    public void setEntrepriseId(int entrepriseId)
    {
        this.entrepriseId = entrepriseId;
    }

    public String getEntrepriseDateCreation()
    {
        return entrepriseDateCreation;
    }

    public void setEntrepriseDateCreation(String entrepriseDateCreation)
    {
        this.entrepriseDateCreation = entrepriseDateCreation;
    }

    public int getEntrepriseNbreSalarie()
    {
        return entrepriseNbreSalarie;
    }

    public void setEntrepriseNbreSalarie(int entrepriseNbreSalarie)
    {
        this.entrepriseNbreSalarie = entrepriseNbreSalarie;
    }

    public String getPetitPlus()
    {
        return petitPlus;
    }

    public void setPetitPlus(String petitPlus)
    {
        this.petitPlus = petitPlus;
    }

    public String getPassion()
    {
        return passion;
    }

    public void setPassion(String passion)
    {
        this.passion = passion;
    }

    public String getEntrepriseWeb()
    {
        return entrepriseWeb;
    }

    public void setEntrepriseWeb(String entrepriseWeb)
    {
        this.entrepriseWeb = entrepriseWeb;
    }

    public String getEntrepriseTel()
    {
        return entrepriseTel;
    }

    public void setEntrepriseTel(String entrepriseTel)
    {
        this.entrepriseTel = entrepriseTel;
    }

    public String getParcours()
    {
        return parcours;
    }

    public void setParcours(String parcours)
    {
        this.parcours = parcours;
    }

    public String getFamille()
    {
        return famille;
    }

    public void setFamille(String famille)
    {
        this.famille = famille;
    }

    /**
     * Writes the same field as setCommisions below; both exist and either may be used.
     */
    public void setCommissions(String commissions)
    {
        this.commisions = commissions;
    }

    public String getActivitePrincipale()
    {
        return activitePrincipale;
    }

    public void setActivitePrincipale(String activitePrincipale)
    {
        this.activitePrincipale = activitePrincipale;
    }

    public Entreprise getEntreprise()
    {
        return entreprise;
    }

    public void setEntreprise(Entreprise entreprise)
    {
        this.entreprise = entreprise;
    }

    /**
     * Lets Android rebuild an Adherent from a Parcel through the Parcel constructor, and allocate
     * typed arrays.
     */
    public static final Creator<Adherent> CREATOR = new Creator<Adherent>()
    {
        @Override
        public Adherent createFromParcel(Parcel in)
        {
            return new Adherent(in);
        }

        @Override
        public Adherent[] newArray(int size)
        {
            return new Adherent[size];
        }
    };

    public static Creator<Adherent> getCREATOR()
    {
        return CREATOR;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getAdherentId()
    {
        return adherentId;
    }

    public void setAdherentId(int adherentId)
    {
        this.adherentId = adherentId;
    }

    public String getNom()
    {
        return nom;
    }

    public void setNom(String nom)
    {
        this.nom = nom;
    }

    public String getAdresse()
    {
        return adresse;
    }

    public void setAdresse(String adresse)
    {
        this.adresse = adresse;
    }


    public String getPrenom()
    {
        return prenom;
    }

    public void setPrenom(String prenom)
    {
        this.prenom = prenom;
    }

    public String getTel()
    {
        return tel;
    }

    public void setTel(String tel)
    {
        this.tel = tel;
    }

    public String getTelFixe()
    {
        return telFixe;
    }

    public void setTelFixe(String telFixe)
    {
        this.telFixe = telFixe;
    }

    public String getTelInterne()
    {
        return telInterne;
    }

    public void setTelInterne(String telInterne)
    {
        this.telInterne = telInterne;
    }

    public String getDateDeNaissance()
    {
        return dateDeNaissance;
    }

    public void setDateDeNaissance(String dateDeNaissance)
    {
        this.dateDeNaissance = dateDeNaissance;
    }

    public int getEtatsAdherentsId()
    {
        // ETATS_ADH_NORMAL ou ETATS_ADH_ANCIEN
        return etatsAdherentsId;
    }

    public void setEtatsAdherentsId(int etatsAdherentsId)
    {
        this.etatsAdherentsId = etatsAdherentsId;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getAge()
    {
        return age;
    }

    public void setAge(String age)
    {
        this.age = age;
    }

    public int getCp()
    {
        return cp;
    }

    public void setCp(int cp)
    {
        this.cp = cp;
    }

    public void setAncienete(int ancienete)
    {
        this.ancienete = ancienete;
    }

    public int getAncienete()
    {
        return ancienete;
    }

    public String getPoste()
    {
        return poste;
    }

    public void setPoste(String poste)
    {
        this.poste = poste;
    }

    public String getVille()
    {
        return ville;
    }

    public void setVille(String ville)
    {
        this.ville = ville;
    }

    public String getAdherentEntrepriseNom()
    {
        return adherentEntrepriseNom;
    }

    public void setAdherentEntrepriseNom(String adherentEntrepriseNom)
    {
        this.adherentEntrepriseNom = adherentEntrepriseNom;
    }

    public String getImgProfil()
    {
        return imgProfil;
    }

    public void setImgProfil(String imgProfil)
    {
        this.imgProfil = imgProfil;
    }

    public String getImgCouverture()
    {
        return imgCouverture;
    }

    /**
     * Sets the field read by getImgCouverture; the setter name differs from the getter.
     */
    public void setImageCouverture(String imgCouverture)
    {
        this.imgCouverture = imgCouverture;
    }

    public String getEntrepriseCa()
    {
        return entrepriseCa;
    }

    public void setEntrepriseCa(String entrepriseCa)
    {
        this.entrepriseCa = entrepriseCa;
    }

    public void setCommisions(String commisions)
    {
        this.commisions = commisions;
    }

    /**
     * Returns the joined names: either "" or newline-terminated when built from JSON, or whatever
     * a setter stored.
     */
    public String getCommissions()
    {
        return commisions;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Write order must match the Parcel constructor read for read, with the same position and
        // the same int or String type for each field.
        dest.writeInt(id);
        dest.writeInt(adherentId);
        dest.writeString(nom);
        dest.writeString(prenom);
        dest.writeString(poste);
        dest.writeString(tel);
        dest.writeString(telFixe);
        dest.writeString(telInterne);
        dest.writeString(email);
        dest.writeInt(cp);
        dest.writeString(ville);
        dest.writeString(adresse);
        dest.writeString(dateDeNaissance);
        dest.writeInt(ancienete);
        dest.writeString(age);
        dest.writeString(adherentEntrepriseNom);
        dest.writeString(imgProfil);
        dest.writeString(imgCouverture);
        dest.writeString(activitePrincipale);
        dest.writeString(entrepriseWeb);
        dest.writeString(entrepriseTel);
        dest.writeInt(etatsAdherentsId);
        dest.writeString(passion);
        dest.writeString(petitPlus);
        dest.writeString(famille);
        dest.writeString(parcours);
        dest.writeInt(entrepriseNbreSalarie);
        dest.writeString(entrepriseCa);
        dest.writeString(entrepriseDateCreation);
        dest.writeString(commisions);
        dest.writeInt(entrepriseId);
        // Entreprise is written as a nested Parcelable; null is allowed and is read back as null.
        dest.writeParcelable(entreprise, flags);
        dest.writeInt(batimentId);
    }

    @Override
    public String getContentToFilter()
    {
        // Concatenates, then lowercases: nom "Nom", prenom "Prenom" and company "Societe" give
        // "nom prenom societe". A null part, such as the company name of a member without a
        // company, becomes the text "null" in the result.
        return (nom + " " + prenom + " " + adherentEntrepriseNom).toLowerCase();
    }
}
