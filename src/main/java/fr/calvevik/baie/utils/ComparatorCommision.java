/*
 * Orders Commission objects by getNom, ignoring case; a null value on either side throws
 * NullPointerException.
 */
package fr.calvevik.baie.utils;

import fr.calvevik.baie.models.Commission;

import java.util.Comparator;

public class ComparatorCommision implements Comparator<Commission> {
	@Override
	public int compare(Commission lhs, Commission rhs) {
		return lhs.getNom().compareToIgnoreCase(rhs.getNom());
	}
}
