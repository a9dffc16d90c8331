/*
 * Orders strings ignoring case, so "abc" and "ABC" compare as equal.
 */
package fr.calvevik.baie.utils;

import java.util.Comparator;

public class ComparatorSpinner implements Comparator<String> {

  @Override
  public int compare(String lhs, String rhs) {
    return lhs.compareToIgnoreCase(rhs);
  }
}
