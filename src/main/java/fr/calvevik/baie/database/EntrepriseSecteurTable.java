package fr.calvevik.baie.database;

/**
 * Link table between {@link fr.calvevik.baie.database.EntrepriseTable} and the secteurs of each entreprise
 */
public interface EntrepriseSecteurTable {
    String NAME = "entreprise_secteur";

    String ID_ENTREPRISE = "id_entreprise";
    /**
     * Holds the secteur "id" read from the entreprise JSON.
     */
    String ID_SECTEUR = "id_secteur";
}
