/*
 * Names the detail sections, each with a redacted variant, plus one value for all.
 */
package app.eldanex.gui;

enum DetailSection {
    ADDITIONAL_INFO,
    ADDITIONAL_INFO_REDACTED,
    COLLECTION,
    COLLECTION_REDACTED,
    DATABASE, 
    DATABASE_REDACTED,
    SERVER,
    SERVER_REDACTED,
    ALL;
}
