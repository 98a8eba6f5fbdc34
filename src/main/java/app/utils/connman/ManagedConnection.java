package app.utils.connman;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * What collection history needs of a connection: its id, its settings, the per-collection history
 * setting, and loading a database into the tree model.
 */
public interface ManagedConnection {

	UUID getUuid();

	Connection3 getConnection3();

	/** True when history is switched off for the collection; empty when never decided. */
	Optional<Boolean> findSetting(String database, String collection);

	/** Loads the database's collections in the background; done gets null or the failure. */
	void loadDatabase(String database, Consumer<Throwable> done);
}
