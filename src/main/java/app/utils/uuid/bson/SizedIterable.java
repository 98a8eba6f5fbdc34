/*
 * Iterable that also reports its element count without iterating.
 */
package app.utils.uuid.bson;

public interface SizedIterable extends Iterable {
    int getSize();
}
