package fr.calvevik.baie.manager;

import android.support.annotation.Nullable;
import android.util.Log;

import fr.calvevik.baie.constante.Constante;
import fr.calvevik.baie.models.Event;
import fr.calvevik.baie.utils.Utils;
import fr.calvevik.baie.utils.WebService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the events and sends a member's participation to one of them.
 */
public class EventManager implements Constante
{
    /**
     * The limit and page are appended to this address. For example, a limit of 20 gives
     * ".../getAll/20/1".
     */
    private static final String URL_EVENTS = "http://annuaire.example/events/getAll/";
    private static final String URL_PARTICIPATION = "http://annuaire.example/events/participation";

    private WebService mWebService;
    /**
     * Holds the text of the last response received by this manager.
     */
    private String json = "";

    public EventManager()
    {
        mWebService = new WebService();
    }

    /*
    * Retourne la liste des evenements (au plus limit evenements)
    * int limit : taille de la page ; la premiere page est demandee, comme getAll/{limit}/{page}
    * des autres managers
    * */
    @Nullable
    public ArrayList<Event> getEvents(int limit)
    {
        // Null only when no stream comes back. A parse error gives an empty list, as in
        // ArticleManager.
        String url = URL_EVENTS + limit + "/1";
        ArrayList<Event> events = new ArrayList<>();
        InputStream is = mWebService.get(url);
        // A null result means no response. Callers must tell it apart from an empty list, which
        // means a response with no events or one that could not be parsed.
        if (is == null)
        {
            events = null;
        }
        else
        {
            json = Utils.convertInputstreamToString(is);
            try
            {
                JSONObject jObj = new JSONObject(json);
                // A response without an "event" array gives an empty list, not an error.
                JSONArray jArray = jObj.optJSONArray("event");

                if (jArray != null)
                {
                    for (int i = 0; i < jArray.length(); i++)
                    {
                        events.add(new Event(jArray.optJSONObject(i)));
                    }
                }
            }
            catch (JSONException e)
            {
                Log.i("JSON Parser", "Error parsing data " + e.toString());
                e.printStackTrace();
                // Events already parsed before the error are dropped.
                events = new ArrayList<>();
            }
        }

        return events;
    }

    /*
    * Envoie la participation d'un adherent a un evenement
    * Retourne le texte de la reponse ; une erreur de connexion ou une reponse HTTP en erreur
    * leve une IOException
    * */
    public String sendInfoParticipation(String nom, String prenom, String societe, String titre) throws IOException
    {
        // A null argument leaves its key out of the body, because put with a null value removes
        // the key.
        JSONObject dataToSend = new JSONObject();
        try
        {
            dataToSend.put("nom", nom);
            dataToSend.put("prenom", prenom);
            dataToSend.put("societe", societe);
            dataToSend.put("titre", titre);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        HttpURLConnection con = (HttpURLConnection) new URL(URL_PARTICIPATION).openConnection();
        try
        {
            // Timeouts are 10 s to connect and 30 s to read. Either one surfaces as an
            // IOException.
            con.setConnectTimeout(10000);
            con.setReadTimeout(30000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            con.setRequestProperty("Accept", "application/json");

            // The body must be fully written and closed before getInputStream is called.
            OutputStream os = con.getOutputStream();
            try
            {
                os.write(dataToSend.toString().getBytes("UTF-8"));
            }
            finally
            {
                os.close();
            }

            // getInputStream throws an IOException for an HTTP error status.
            String reponse = Utils.convertInputstreamToString(con.getInputStream());
            Log.i("EventManager", "participation reponse = " + reponse);
            return reponse;
        }
        finally
        {
            // The connection is released even when writing or reading throws.
            con.disconnect();
        }
    }
}
