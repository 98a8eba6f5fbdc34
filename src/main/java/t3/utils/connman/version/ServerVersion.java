package t3.utils.connman.version;

/**
 * The version of a MongoDB server, as reported by buildInfo. Feature checks compare major and
 * minor only (isAtLeast), because features arrive in minor releases; isAtLeastFull also compares
 * the patch level.
 */
public class ServerVersion extends VersionNumber {

	private ServerVersion(final int... parts) {
		super(parts);
	}

	public static ServerVersion of(final int major, final int minor) {
		return new ServerVersion(major, minor, 0);
	}

	public static ServerVersion of(final int major, final int minor, final int patch) {
		return new ServerVersion(major, minor, patch);
	}

	/**
	 * Parses "4.4.1" (also "v4.4.1" or "7.0.2-rc1"); returns fallback when the text is empty or no
	 * version.
	 */
	public static ServerVersion parse(final String text, final ServerVersion fallback) {
		try {
			return new ServerVersion(parseParts(text));
		} catch (IllegalArgumentException e) {
			return fallback;
		}
	}

	/** Major and minor decide: 4.4.0 is at least 4.4.9. */
	public boolean isAtLeast(final ServerVersion other) {
		return compareParts(other, 2) >= 0;
	}

	public boolean isAtLeastFull(final ServerVersion other) {
		return compareTo(other) >= 0;
	}

	public boolean isLowerThan(final ServerVersion other) {
		return compareParts(other, 2) < 0;
	}

	/** Major and minor decide, as in {@link #isAtLeast}. */
	public boolean isAtMost(final ServerVersion other) {
		return compareParts(other, 2) <= 0;
	}

	/** The version the server behaves as, shown to the user when a feature needs a newer one. */
	public String getEffectiveVersion() {
		return getVersionString();
	}
}
