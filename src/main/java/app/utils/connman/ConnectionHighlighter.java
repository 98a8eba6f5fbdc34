package app.utils.connman;

import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

/**
 * Tells which entries of the connection list to grey out: those that are open already.
 */
class ConnectionHighlighter {

	private final Supplier<Set<UUID>> openIds;

	ConnectionHighlighter(final Supplier<Set<UUID>> openIds) {
		this.openIds = openIds;
	}

	boolean isHighlighted(final ClientSettings entry) {
		return openIds.get().contains(entry.getUuid());
	}
}
