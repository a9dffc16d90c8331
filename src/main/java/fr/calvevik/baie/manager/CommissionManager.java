/*
 * Fetches commissions from the remote directory service. getCommissions turns the "commission"
 * array of one fixed list request into Commission objects, and getCommissionsForAdherent requests
 * one adherent's record and joins the names of its commissions into a newline-separated string.
 * Both read through WebService, convert with Utils, parse with org.json and overwrite the shared
 * json field. Failures end in an empty list or an empty string, never null.
 */
package fr.calvevik.baie.manager;

import android.util.Log;

import fr.calvevik.baie.constante.Constante;
import fr.calvevik.baie.models.Commission;
import fr.calvevik.baie.utils.Utils;
import fr.calvevik.baie.utils.WebService;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommissionManager implements Constante
{
    private WebService mWebService;
    private String json = "";
    private static final String URL = "http://annuaire.example/commissions/getAll/500/1";
    private static final String URL_FOR_ADH = "http://annuaire.example/adherents/getCommissions/";

    public CommissionManager()
    {
        mWebService = new WebService();
    }

    /*
    * Retourne une liste de toutes les commissions
    * */
    public ArrayList<Commission> getCommissions()
    {
        // No answer, a parse error or a missing "commission" array gives an empty list rather
        // than null.
        ArrayList<Commission> commissions = new ArrayList<>();
        InputStream is = mWebService.get(URL);
        // A missing stream becomes "", which new JSONObject rejects with a JSONException, so that
        // case also falls through to the empty list.
        json = is == null ? "" : Utils.convertInputstreamToString(is);
        try
        {
            JSONObject jObj = new JSONObject(json);
            JSONArray jArray = jObj.getJSONArray("commission");

            for (int i = 0; i < jArray.length(); i++)
            {
                commissions.add(new Commission(jArray.optJSONObject(i)));
            }
        }
        catch (JSONException e)
        {
            Log.i("JSON Parser", "Error parsing data " + e.toString());
            e.printStackTrace();
            commissions = new ArrayList<>();
        }

        return commissions;
    }

    /*
    * Retourne toutes les commissions d'un adhérent selon son id
    * String idAdh id d'un adhérent
    * */
    public String getCommissionsForAdherent(String idAdh)
    {
        try
        {
            String url = URL_FOR_ADH + idAdh;
            InputStream is = mWebService.get(url);
            // The stream is used without a null check; whatever the conversion or parsing throws
            // is caught below, and the method then returns the empty string.
            json = Utils.convertInputstreamToString(is);
            JSONArray jArray;
            JSONObject jobj = new JSONObject(json);
            JSONObject adherent = jobj.getJSONObject("adherent");
            // isNull is true for both a missing key and a JSON null, and either way the method
            // returns "".
            if (!adherent.isNull("commissions"))
            {
                jArray = adherent.optJSONArray("commissions");
                int length = jArray.length();
                StringBuilder listCommission = new StringBuilder();

                JSONObject jCommission;
                String nom = "";
                for (int i = 0; i < jArray.length(); i++)
                {
                    jCommission = jArray.optJSONObject(i);
                    nom = jCommission.optString("nom");
                    // Separators go only between names: "Voile", "Golf", "Rando" gives
                    // "Voile\nGolf\nRando" with no trailing newline.
                    nom += i == (length - 1) ? "" : "\n";
                    listCommission.append(nom);
                }
                return listCommission.toString();
            }
        }
        catch (JSONException e)
        {
            Log.i("JSON Parser", "Error parsing data " + e.toString());
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }
}
