package t3.utils.connman.versions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import t3.utils.connman.version.VersionNumber;

/**
 * The version of a MongoDB tool (mongodump, mongorestore, the shells), read from the tool's
 * "--version" output.
 */
public class MongoVersion extends VersionNumber {

	/**
	 * A version line as the tools print it: "mongodump version: 100.9.4", "MongoDB shell version
	 * v4.4.1", "db version v4.4.1".
	 */
	private static final Pattern VERSION_LINE = Pattern.compile(
			"^.*\\bversion:?\\s+v?(\\d+\\.\\d+\\.\\d+)\\S*\\s*$", Pattern.CASE_INSENSITIVE);

	protected MongoVersion(final int... parts) {
		super(parts);
	}

	public static MongoVersion of(final int major, final int minor, final int patch) {
		return new MongoVersion(major, minor, patch);
	}

	/** Strict: only a tool's version line is accepted; null otherwise. */
	public static MongoVersion parse(final String line) {
		if (line == null) {
			return null;
		}
		final Matcher m = VERSION_LINE.matcher(line.trim());
		return m.matches() ? new MongoVersion(parseParts(m.group(1))) : null;
	}

	/** Lenient: the first dotted number anywhere in the line ("2.1.5"); null if there is none. */
	public static MongoVersion parseLenient(final String line) {
		try {
			return new MongoVersion(parseParts(line));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** The numeric parts, for a subclass made from a parsed version. */
	public int[] toParts() {
		return parts.clone();
	}

	public boolean isAtLeast(final MongoVersion other) {
		return compareTo(other) >= 0;
	}

	public boolean matches(final int major, final int minor, final int patch) {
		return getMajor() == major && getMinor() == minor && getPatch() == patch;
	}

	public String asString() {
		return getVersionString();
	}
}
