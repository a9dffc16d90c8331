/*
 * Fetches companies and their members from the remote directory service. One overload of
 * getEntreprises filters by batiment and secteur and parses a top-level JSON array into Entreprise
 * objects. The other returns the raw "entreprise" array of one page. getAdherentByIdEntreprise
 * parses a top-level array into Adherent objects. Each method goes through WebService, converts
 * with Utils, parses with org.json and overwrites the shared json field.
 */
package fr.calvevik.baie.manager;

import android.support.annotation.Nullable;
import android.util.Log;

import fr.calvevik.baie.constante.Constante;
import fr.calvevik.baie.models.Adherent;
import fr.calvevik.baie.models.Entreprise;
import fr.calvevik.baie.utils.Utils;
import fr.calvevik.baie.utils.WebService;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntrepriseManager implements Constante
{
    private WebService mWebService;
    private String json = "";
    private static final String URL_FOR_ADH = "http://annuaire.example/adherents/getAdherentByIdEntreprise/";

    public EntrepriseManager()
    {
        mWebService = new WebService();
    }

    /* Filtre */
    public ArrayList<Entreprise> getEntreprises(int batiment, int secteur)
    {
        // Null when no stream comes back; a parse error gives an empty list, which callers cannot
        // tell from a body holding no companies.
        ArrayList<Entreprise> entreprises = new ArrayList<>();
        System.out.println("ws batiment : " + batiment + " ws secteur : " + secteur);
        // For batiment 3 and secteur 5 the path ends in /trie/3/5.
        String URL = "http://annuaire.example/entreprises/trie/" + batiment + "/" + secteur;
        InputStream is = mWebService.get(URL);
        if (is == null)
        {
            entreprises = null;
        }
        else
        {
            json = Utils.convertInputstreamToString(is);
            System.out.println("json : " + json);
            try
            {
                JSONArray jArray = new JSONArray(json);
                for (int i = 0; i < jArray.length(); i++)
                {
                    entreprises.add(new Entreprise(jArray.optJSONObject(i)));
                }
            }
            catch (JSONException e)
            {
                Log.i("JSON Parser", "Error parsing data " + e.toString());
                e.printStackTrace();
                entreprises = new ArrayList<>();
            }
        }

        return entreprises;
    }

    /*
        Retourne un jsonArray des entreprises
     */
    @Nullable
    public JSONArray getEntreprises(int page)
    {
        // Stays null when no stream arrives, when the body is not a JSON object, or when
        // "entreprise" is missing or not an array, since optJSONArray then gives null.
        JSONArray jsonArray = null;
        // The page goes last, after the fixed 250.
        String URL = "http://annuaire.example/entreprises/getAll/250/" + page;
        InputStream is = mWebService.get(URL);
        if (is != null)
        {
            json = Utils.convertInputstreamToString(is);
            try
            {
                JSONObject jObj = new JSONObject(json);
                jsonArray = jObj.optJSONArray("entreprise");
            }
            catch (JSONException e)
            {
                Log.i("JSON Parser", "Error parsing data " + e.toString());
                e.printStackTrace();
            }
        }

        return jsonArray;
    }

    /*
        Retourne une ArrayList des adhérents selon l'id d'une entreprise
     */
    public ArrayList<Adherent> getAdherentByIdEntreprise(String idEntr)
    {
        // Null only when no stream comes back; a parse error or any other exception gives an empty
        // list.
        ArrayList<Adherent> adherents = new ArrayList<>();

        try
        {
            String url = URL_FOR_ADH + idEntr;
            InputStream is = mWebService.get(url);
            JSONArray jArray;
            if (is != null)
            {
                json = Utils.convertInputstreamToString(is);
                jArray = new JSONArray(json);
                for (int i = 0; i < jArray.length(); i++)
                {
                    adherents.add(new Adherent(jArray.optJSONObject(i)));
                }
            }
            else
            {
                adherents = null;
            }
        }
        catch (JSONException e)
        {
            Log.i("JSON Parser", "Error parsing data " + e.toString());
            e.printStackTrace();
            adherents = new ArrayList<>();
        }
        catch (Exception e)
        {
            // This also catches a runtime failure from the Adherent constructor, such as a null
            // element from optJSONObject when an array entry is not an object.
            e.printStackTrace();
            adherents = new ArrayList<>();
        }

        return adherents;
    }
}
