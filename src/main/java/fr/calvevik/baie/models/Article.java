package fr.calvevik.baie.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * News post, built from a server JSON object, a database row or a Parcel. Its filter text is the
 * lowercased title.
 */
public class Article implements Parcelable, ContentToFilter
{
    /**
     * Local row id, set by the database; the JSON "id" goes to articleId.
     */
    private long id;
    private int articleId;
    private String titre;
    private String thumb;
    private String created;
    private String description;
    private String adherentNom;

    public Article()
    {

    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    protected Article(Parcel in)
    {
        id = in.readLong();
        articleId = in.readInt();
        titre = in.readString();
        thumb = in.readString();
        created = in.readString();
        description = in.readString();
        adherentNom = in.readString();
    }

    /**
     * A post is {"id", "titre", "thumb", "created", "description", "adherent": {"nom", ...}}.
     * A null or absent thumb stays null (no image), a null description becomes an empty string,
     * and adherentNom is the author's "nom" when an "adherent" object is there, else null.
     */
    public Article(JSONObject jObj)
    {
        // optInt gives 0 when "id" is absent or not a number.
        articleId = jObj.optInt("id");
        titre = jObj.optString("titre");
        // isNull is checked first because optString turns a JSON null into the text "null". titre
        // and created do not get this check, so a JSON null there is stored as "null".
        thumb = jObj.isNull("thumb") ? null : jObj.optString("thumb");
        created = jObj.optString("created");
        description = jObj.isNull("description") ? "" : jObj.optString("description");

        // An "adherent" that is absent, null or not an object leaves adherentNom null.
        JSONObject jObAdherent = jObj.isNull("adherent") ? null : jObj.optJSONObject("adherent");
        if (jObAdherent != null)
        {
            adherentNom = jObAdherent.isNull("nom") ? null : jObAdherent.optString("nom");
        }
    }

    /**
     * Parcelable requires a public static field named CREATOR to rebuild the object.
     */
    public static final Creator<Article> CREATOR = new Creator<Article>()
    {
        @Override
        public Article createFromParcel(Parcel in)
        {
            return new Article(in);
        }

        @Override
        public Article[] newArray(int size)
        {
            return new Article[size];
        }
    };

    public void setId(long id)
    {
        this.id = id;
    }

    public int getArticleId()
    {
        return articleId;
    }

    public void setArticleId(int articleId)
    {
        this.articleId = articleId;
    }

    public String getTitre()
    {
        return titre;
    }

    public void setTitre(String titre)
    {
        this.titre = titre;
    }

    public String getThumb()
    {
        return thumb;
    }

    public void setThumb(String thumb)
    {
        this.thumb = thumb;
    }

    public String getCreated()
    {
        return created;
    }

    public void setCreated(String created)
    {
        this.created = created;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getAdherentNom()
    {
        return adherentNom;
    }

    public void setAdherentNom(String adherentNom)
    {
        this.adherentNom = adherentNom;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order must match Article(Parcel). A new field goes at the same place in both, or
        // every field after it is read from the wrong slot.
        dest.writeLong(id);
        dest.writeInt(articleId);
        dest.writeString(titre);
        dest.writeString(thumb);
        dest.writeString(created);
        dest.writeString(description);
        dest.writeString(adherentNom);
    }

    /**
     * The text is lowercased with the default locale. For example, the title "Fête" gives "fête".
     */
    @Override
    public String getContentToFilter()
    {
        // A null title is filtered as the empty string.
        return (titre == null ? "" : titre).toLowerCase();
    }
}
