/*
 * Shared string constants: a base URL and a fragment key string.
 */
package fr.calvevik.baie.constante;

public interface Constante {
    String BASEURL = "http://members.example/";

    // fragment
    String BACK = "fr.calvevik.trombinoscope.fragments.back";
}
