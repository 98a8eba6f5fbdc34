package app.utils.connman;

import java.util.UUID;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Opens saved connections for a window.
 */
public interface ConnectionService {

	/** Connects to the saved connection with this id; the future gets null when the user cancelled. */
	ListenableFuture<MongoConnection> connect(UUID connectionId);
}
