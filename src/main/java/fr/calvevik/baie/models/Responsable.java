/*
 * An empty model class with only a no-argument constructor.
 */
package fr.calvevik.baie.models;

public class Responsable {

    public Responsable(){}

}
