package app.utils.connman;

/**
 * Whether a dialog works on a connection under the read-only lock, which it then shows.
 */
public enum LockMode {
	LOCKED, UNLOCKED;

	public static LockMode of(final boolean readOnly) {
		return readOnly ? LOCKED : UNLOCKED;
	}

	public boolean isLocked() {
		return this == LOCKED;
	}
}
