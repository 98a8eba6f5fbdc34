package t3.utils.connman.version;

/**
 * An operating system kernel or release version ("10.0.22000", "22.04", "13.2.1"), used to tell
 * OS releases apart.
 */
public class KernelVersion extends VersionNumber {

	private KernelVersion(final int... parts) {
		super(parts);
	}

	public static KernelVersion of(final int major, final int minor) {
		return new KernelVersion(major, minor);
	}

	/** @throws IllegalArgumentException when text holds no dotted version */
	public static KernelVersion parse(final String text) {
		return new KernelVersion(parseParts(text));
	}

	public boolean isAtLeast(final KernelVersion other) {
		return compareTo(other) >= 0;
	}
}
