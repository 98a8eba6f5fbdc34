package app.utils.connman;

/**
 * What collection history may do on a connection. An ordinary connection follows the global
 * history settings; a restricted one (shared with limited rights) has history blocked, and then
 * history counts as stopped, never paused.
 */
public final class ConnectionCapabilities {

	private final boolean readOnly;
	private final boolean restricted;

	ConnectionCapabilities(final boolean readOnly, final boolean restricted) {
		this.readOnly = readOnly;
		this.restricted = restricted;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean isHistoryBlocked() {
		return restricted;
	}

	public boolean usesHistorySettings() {
		return !restricted;
	}

	public boolean isPausable() {
		return false;
	}

	public boolean isStoppable() {
		return restricted;
	}
}
