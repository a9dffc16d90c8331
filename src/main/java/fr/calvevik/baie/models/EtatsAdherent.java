/*
 * Models a named state with a server id and a separate local id, built empty or from a server JSON
 * object.
 */
package fr.calvevik.baie.models;

import org.json.JSONException;
import org.json.JSONObject;

public class EtatsAdherent {
    private int id;
    private int etatsAdherentId;
    private String nom;

    public EtatsAdherent() {

    }

    /**
     * The JSON "id" goes to etatsAdherentId, not id; missing keys give 0 and an empty name.
     */
    public EtatsAdherent(JSONObject jsonObject) throws JSONException {
        this.etatsAdherentId = jsonObject.optInt("id");
        this.nom = jsonObject.optString("nom");
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setEtatsAdherentId(int etatsAdherentId) {
        this.etatsAdherentId = etatsAdherentId;
    }

    public int getEtatsAdherentId() {
        return etatsAdherentId;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getNom() {
        return nom;
    }
}
