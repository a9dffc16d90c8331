/*
 * Orders Article objects by getTitre, ignoring case; a null title on either side throws
 * NullPointerException.
 */
package fr.calvevik.baie.utils;

import fr.calvevik.baie.models.Article;

import java.util.Comparator;

public class ComparatorArticle implements Comparator<Article> {
	@Override
	public int compare(Article lhs, Article rhs) {
		return lhs.getTitre().compareToIgnoreCase(rhs.getTitre());
	}
}
