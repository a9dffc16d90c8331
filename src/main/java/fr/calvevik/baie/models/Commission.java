package fr.calvevik.baie.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Commission as listed by the server; passed between screens as a Parcelable.
 */
public class Commission implements Parcelable
{
    private int commissionId;
    private String nom;
    private String description;

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    protected Commission(Parcel in)
    {
        commissionId = in.readInt();
        nom = in.readString();
        description = in.readString();
    }

    /**
     * A commission is {"id", "nom", "description", ...}. A null or absent description becomes an
     * empty string (it is shown through Html.fromHtml, which refuses null).
     */
    public Commission(JSONObject jObj)
    {
        // A missing "id" gives 0, and a missing "nom" gives "".
        commissionId = jObj.optInt("id");
        nom = jObj.optString("nom");
        description = jObj.isNull("description") ? "" : jObj.optString("description");
    }

    /**
     * Parcelable requires a public static field named CREATOR to rebuild the object.
     */
    public static final Creator<Commission> CREATOR = new Creator<Commission>()
    {
        @Override
        public Commission createFromParcel(Parcel in)
        {
            return new Commission(in);
        }

        @Override
        public Commission[] newArray(int size)
        {
            return new Commission[size];
        }
    };

    public int getCommissionId()
    {
        return commissionId;
    }

    public String getNom()
    {
        return nom;
    }

    public String getDescription()
    {
        return description;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order must match Commission(Parcel). A new field goes at the same place in both.
        dest.writeInt(commissionId);
        dest.writeString(nom);
        dest.writeString(description);
    }
}
