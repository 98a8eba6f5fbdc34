/*
 * Mutable holder for a name, collection type, BSON options and session UUID, all public fields
 * that start out null.
 */
package t3.utils.connman.socket;

import java.util.UUID;

import org.bson.BsonDocument;

/**
 * Information about connection
 */
public class ConnectionInfo {


    public String name;
    public CollectionType type;
    public BsonDocument options;

    public UUID sessionId;
}
