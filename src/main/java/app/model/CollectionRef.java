package app.model;

import java.util.UUID;

import app.utils.connman.ConnectionInfo;

/**
 * A tree item that stands for a collection of a saved connection, so actions on it and on its
 * children can find the connection to use.
 */
public interface CollectionRef {

	/** The id of the saved connection the collection belongs to. */
	UUID getConnectionId();

	/** The saved connection the collection belongs to. */
	ConnectionInfo getConnection();
}
