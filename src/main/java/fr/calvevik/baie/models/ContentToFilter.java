package fr.calvevik.baie.models;

/**
 * Interface pour indiquer quel attribut des objets peut servir de filtre pour une recherche
 */
public interface ContentToFilter
{
    /* Renvoie les mots qui peuvent servir de filtre */
    String getContentToFilter();
}
