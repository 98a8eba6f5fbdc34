package app.utils.connman;

import java.util.Objects;
import java.util.UUID;

/**
 * Identifies a connection by its id, so tabs and views can be matched to a connection after it
 * was renamed or reopened.
 */
public final class ConnectionKey {

	private final UUID id;

	public ConnectionKey(final UUID id) {
		this.id = Objects.requireNonNull(id, "id");
	}

	public UUID getId() {
		return id;
	}

	@Override
	public boolean equals(final Object o) {
		return o instanceof ConnectionKey && id.equals(((ConnectionKey) o).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id.toString();
	}
}
