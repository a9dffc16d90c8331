/*
 * Orders Adherent objects by getPrenom, ignoring case; a null value on either side throws
 * NullPointerException.
 */
package fr.calvevik.baie.utils;

import fr.calvevik.baie.models.Adherent;

import java.util.Comparator;

public class ComparatorAdherent implements Comparator<Adherent> {
	@Override
	public int compare(Adherent lhs, Adherent rhs) {
		return lhs.getPrenom().compareToIgnoreCase(rhs.getPrenom());
	}
}
