/*
 * Table and column names for entreprises, which are stored as JSON text with copied ids.
 */
package fr.calvevik.baie.database;

public interface EntrepriseTable {
    String NAME = "entreprise";

    String ID_BO = "id_bo";
    String ID_BATIMENT = "id_batiment";
    String ID_SECTEUR = "id_secteur";
    String CONTENT = "content";
}
