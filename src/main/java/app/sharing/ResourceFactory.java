/*
 * Factory contract that rebuilds an item from its stored text and metadata, as used by Message and
 * Resource when reading JSON content.
 */
package app.sharing;

@FunctionalInterface
public interface ResourceFactory {

    ConflictResolution createResource(String content, ItemMetadata metadata);

}
