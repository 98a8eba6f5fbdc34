package t3.utils.connman.version;

/**
 * The version of this application (year.release.patch, e.g. 2023.4.0).
 */
public class AppVersion extends VersionNumber {

	private AppVersion(final int... parts) {
		super(parts);
	}

	public static AppVersion of(final int major, final int minor) {
		return new AppVersion(major, minor, 0);
	}

	public static AppVersion of(final Integer major, final int minor) {
		return new AppVersion(major, minor, 0);
	}

	public static AppVersion of(final int major, final int minor, final int patch) {
		return new AppVersion(major, minor, patch);
	}

	/** @throws IllegalArgumentException when text holds no dotted version */
	public static AppVersion parse(final String text) {
		return new AppVersion(parseParts(text));
	}

	public boolean isAtLeast(final AppVersion other) {
		return compareTo(other) >= 0;
	}
}
