/*
 * Orders Entreprise objects by getNom, ignoring case; a null value on either side throws
 * NullPointerException.
 */
package fr.calvevik.baie.utils;

import fr.calvevik.baie.models.Entreprise;

import java.util.Comparator;

public class ComparatorEntreprise implements Comparator<Entreprise> {
	@Override
	public int compare(Entreprise lhs, Entreprise rhs) {
		return lhs.getNom().compareToIgnoreCase(rhs.getNom());
	}
}
