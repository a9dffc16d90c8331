/*
 * Table and column names used by DatabaseManager to store and read events.
 */
package fr.calvevik.baie.database;

public interface EventTable {
    String NAME = "event";

    String TITLE = "title";
    String DESCRIPTION = "description";
    String DATE_START = "date_start";
    String DATE_END = "date_end";
}
