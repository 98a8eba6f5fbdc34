/*
 * Fixed set of collection kinds, used as the type of ConnectionInfo's type field.
 */
package t3.utils.connman.socket;

public enum CollectionType {

    COLLECTION,
    TIMESERIES,
    VIEW,
    CLUSTERED_COLLECTION,
    OTHER,
}
