package app.utils.connman;

import com.mongodb.client.MongoDatabase;

/**
 * Access to the databases of an open connection, as the document comparison needs it.
 */
public interface DatabaseClient {

	MongoDatabase getDatabase(String name);
}
