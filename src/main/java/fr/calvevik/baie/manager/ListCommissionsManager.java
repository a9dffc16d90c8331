package fr.calvevik.baie.manager;

import android.util.Log;

import fr.calvevik.baie.constante.Constante;
import fr.calvevik.baie.models.Adherent;
import fr.calvevik.baie.utils.Utils;
import fr.calvevik.baie.utils.WebService;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListCommissionsManager implements Constante
{
    private WebService mWebService;
    private String json = "";

    public ListCommissionsManager()
    {
        mWebService = new WebService();
    }

    /*
    * Retourne une liste d'adhérents selon l'id de la commission
    * String commissionId id de la commission
    * */
    public ArrayList<Adherent> getAdherents(String commissionId)
    {
        // Both methods request the same commission URL, so each call makes its own request. No
        // answer, a parse error or a missing commission or adherents here gives an empty list.
        ArrayList<Adherent> adherents = new ArrayList<>();
        String URL = "http://annuaire.example/commissions/get/" + commissionId;
        InputStream is = mWebService.get(URL);
        json = is == null ? "" : Utils.convertInputstreamToString(is);
        try
        {
            JSONObject jObj = new JSONObject(json);
            // The adherents are nested as commission.adherents in the body.
            JSONObject jComm = jObj.getJSONObject("commission");
            JSONArray jArray = jComm.getJSONArray("adherents");

            for (int i = 0; i < jArray.length(); i++)
            {
                adherents.add(new Adherent(jArray.optJSONObject(i)));
            }

        }
        catch (JSONException e)
        {
            Log.i("JSON Parser", "Error parsing data " + e.toString());
            e.printStackTrace();
            adherents = new ArrayList<>();
        }

        return adherents;
    }

    /*
    * Retourne le responsable d'une commission selon son id
    * String commissionId id de la commission
    * */
    public Adherent getResponsable(String commissionId)
    {
        // Null when there is no answer, the body fails to parse or has no commission or
        // responsable. The responsable object is read from inside "commission".
        Adherent adherent;

        String URL = "http://annuaire.example/commissions/get/" + commissionId;
        InputStream is = mWebService.get(URL);
        json = is == null ? "" : Utils.convertInputstreamToString(is);

        try
        {
            JSONObject jObj = new JSONObject(json);
            JSONObject jComm = jObj.getJSONObject("commission");
            JSONObject jResp = jComm.getJSONObject("responsable");
            adherent = new Adherent(jResp);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            adherent = null;
        }

        return adherent;
    }
}
