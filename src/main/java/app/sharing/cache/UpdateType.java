/*
 * Kind of change passed to listeners: an object was added or updated, or it was removed.
 */
package app.sharing.cache;

public enum UpdateType {
    CHANGED, DELETED
}
