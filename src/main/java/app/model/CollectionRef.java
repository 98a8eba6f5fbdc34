package app.model;

import java.util.UUID;

/**
 * A tree item that stands for a collection of a saved connection, so actions on its children
 * can find the connection to use.
 */
public interface CollectionRef {

	/** The saved connection the collection belongs to. */
	UUID getConnectionId();
}
