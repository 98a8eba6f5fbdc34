package t3.utils.connman.session;

import com.mongodb.client.MongoDatabase;

/**
 * The database access the completion engine uses to sample documents of the collection being
 * edited; an open connection serves it.
 */
public interface ConnectionHandle {

	MongoDatabase getDatabase(String name);
}
