/*
 * Turns a container object into a SizedIterable over its elements.
 */
package app.utils.uuid.bson;

public interface WrapperFactory {
    SizedIterable create(Object object);
}
