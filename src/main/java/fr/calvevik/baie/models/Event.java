package fr.calvevik.baie.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event, built from a server JSON object or a database row. Dates are the server's
 * "yyyy-MM-ddTHH:mm..." strings, kept as they are. Its filter text is the lowercased title and
 * description.
 */
public class Event implements ContentToFilter {
    private int id;
    private String titre;
    private String description;
    private String debut;
    private String fin;

    public Event(int id, String titre, String description, String debut, String fin) {
        this.id = id;
        this.titre = titre;
        this.description = description;
        this.debut = debut;
        this.fin = fin;
    }

    /**
     * An event is {"id", "titre", "description", "debut", "fin"}, the same keys getJSONFormat
     * writes. A null or absent description becomes an empty string.
     */
    public Event(JSONObject jObj) {
        // A missing or non-numeric "id" gives 0.
        this.id = jObj.optInt("id");
        this.titre = jObj.optString("titre");
        this.description = jObj.isNull("description") ? "" : jObj.optString("description");
        // A missing date gives "", and a JSON null gives the text "null". Neither is checked
        // against the date format.
        this.debut = jObj.optString("debut");
        this.fin = jObj.optString("fin");
    }

    public int getId() {
        return id;
    }

    public String getTitre() {
        return titre;
    }

    public String getDescription() {
        return description;
    }

    public String getDebut() {
        return debut;
    }

    public String getFin() {
        return fin;
    }

    /**
     * JSON text with keys id, titre, description, debut and fin, as read back by
     * DialogEventToCalendarActivity, ReceiveEmailDialogActivity and Event(JSONObject). A null
     * field is left out.
     */
    public String getJSONFormat() {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("id", id);
            jObj.put("titre", titre);
            jObj.put("description", description);
            jObj.put("debut", debut);
            jObj.put("fin", fin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObj.toString();
    }

    @Override
    public String getContentToFilter() {
        // For example, titre "Afterwork" and a null description give "afterwork " with a trailing
        // space.
        return ((titre == null ? "" : titre) + " " + (description == null ? "" : description)).toLowerCase();
    }
}
