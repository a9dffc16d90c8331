package fr.calvevik.baie.manager;

import android.support.annotation.Nullable;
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

public class AdherentManager implements Constante
{
    private WebService mWebService;
    private String json = "";

    public AdherentManager()
    {
        mWebService = new WebService();
    }

    /**
     * Returns null when no stream comes back, the body is not valid JSON or has no "adherent"
     * array. An empty list means the "adherent" array was empty. The page is appended as the last
     * path segment, after the fixed 200.
     */
    @Nullable
    public ArrayList<Adherent> getAdherents(String page)
    {
        String URL = "http://annuaire.example/adherents/getAll/200/" + page;
        ArrayList<Adherent> adherents = new ArrayList<>();
        Log.i("mWeb Service", "" + mWebService.get(URL));
        InputStream is = mWebService.get(URL);
        if (is == null)
        {
            adherents = null;
        }
        else
        {
            // The body is kept in the json field and overwritten on every call.
            json = Utils.convertInputstreamToString(is);
            try
            {
                JSONObject jObj = new JSONObject(json);
                JSONArray jArray = jObj.getJSONArray("adherent");

                for (int i = 0; i < jArray.length(); i++)
                {
                    adherents.add(new Adherent(jArray.optJSONObject(i)));
                }

            }
            catch (JSONException e)
            {
                Log.i("JSON Parser", "Error parsing data " + e.toString());
                e.printStackTrace();
                adherents = null;
            }
        }

        return adherents;
    }
}
