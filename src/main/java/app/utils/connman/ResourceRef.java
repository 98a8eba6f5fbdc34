package app.utils.connman;

import java.util.Objects;

/**
 * Where a stored resource (a saved query, a task, a shared connection) lives: its location path.
 */
public final class ResourceRef {

	private final String location;

	private ResourceRef(final String location) {
		this.location = Objects.requireNonNull(location, "location");
	}

	public static ResourceRef of(final String location) {
		return new ResourceRef(location);
	}

	public String getLocation() {
		return location;
	}

	@Override
	public boolean equals(final Object o) {
		return o instanceof ResourceRef && location.equals(((ResourceRef) o).location);
	}

	@Override
	public int hashCode() {
		return location.hashCode();
	}

	@Override
	public String toString() {
		return location;
	}
}
