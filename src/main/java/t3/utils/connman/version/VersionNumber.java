package t3.utils.connman.version;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * A dotted version number (major.minor.patch...). The server, application, kernel and tool
 * versions all compare the same way: part by part from the left, a missing part counting as 0, so
 * "4.4" equals "4.4.0".
 */
public class VersionNumber implements Comparable<VersionNumber> {

	/** Finds the first "1.2" or "1.2.3" (any number of parts) in a text. */
	private static final Pattern DOTTED = Pattern.compile("(\\d+(?:\\.\\d+)+)");

	protected final int[] parts;

	protected VersionNumber(final int... parts) {
		if (parts.length == 0) {
			throw new IllegalArgumentException("A version needs at least one part");
		}
		this.parts = parts.clone();
	}

	/**
	 * Splits a dotted version ("4.4.1", "v4.4.1", "10.0.22000", "7.0.2-rc1") into its numbers.
	 * Anything after the numeric parts, such as a pre-release suffix, is ignored.
	 *
	 * @throws IllegalArgumentException if the text holds no dotted version
	 */
	protected static int[] parseParts(final String text) {
		if (text == null) {
			throw new IllegalArgumentException("No version text");
		}
		final Matcher m = DOTTED.matcher(text.trim());
		if (!m.find()) {
			throw new IllegalArgumentException("Not a version: " + text);
		}
		return Arrays.stream(m.group(1).split("\\.")).mapToInt(Integer::parseInt).toArray();
	}

	public int getMajor() {
		return part(0);
	}

	public int getMinor() {
		return part(1);
	}

	public int getPatch() {
		return part(2);
	}

	/** The part at index i, 0 when this version has fewer parts. */
	protected int part(final int i) {
		return i < parts.length ? parts[i] : 0;
	}

	@Override
	public int compareTo(final VersionNumber other) {
		return compareParts(other, Math.max(parts.length, other.parts.length));
	}

	/** Compares the first count parts only. */
	protected int compareParts(final VersionNumber other, final int count) {
		for (int i = 0; i < count; i++) {
			final int c = Integer.compare(part(i), other.part(i));
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/** True when this version is the same as or newer than other, comparing every part. */
	public boolean isAtLeast(final VersionNumber other) {
		return compareTo(other) >= 0;
	}

	public boolean isLowerThan(final VersionNumber other) {
		return compareTo(other) < 0;
	}

	/** "4.4.1" for a three part version; no trailing parts are added. */
	public String getVersionString() {
		return Arrays.stream(parts).mapToObj(Integer::toString).collect(Collectors.joining("."));
	}

	@Override
	public boolean equals(final Object o) {
		return o != null && o.getClass() == getClass() && compareTo((VersionNumber) o) == 0;
	}

	@Override
	public int hashCode() {
		// Trailing zero parts do not change the hash, matching equals ("4.4" == "4.4.0").
		int last = parts.length;
		while (last > 1 && parts[last - 1] == 0) {
			last--;
		}
		return Arrays.hashCode(Arrays.copyOf(parts, last));
	}

	@Override
	public String toString() {
		return getVersionString();
	}
}
