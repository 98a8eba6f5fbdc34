package t3.utils.connman.version;

import t3.utils.connman.versions.MongoVersion;

/**
 * The version of a MongoDB shell executable: the legacy "mongo" shell prints "MongoDB shell
 * version v4.4.1", mongosh prints just "2.1.5".
 */
public class ShellVersion extends MongoVersion {

	private final boolean mongosh;

	private ShellVersion(final boolean mongosh, final int[] parts) {
		super(parts);
		this.mongosh = mongosh;
	}

	/** Null when the line holds no version, so a caller can read on to the next output line. */
	public static ShellVersion ofMongosh(final String line) {
		final MongoVersion v = parseLenient(line);
		return v == null ? null : new ShellVersion(true, v.toParts());
	}

	/** Null when the line is not the legacy shell's version line. */
	public static ShellVersion ofMongo(final String line) {
		final MongoVersion v = parse(line);
		return v == null ? null : new ShellVersion(false, v.toParts());
	}

	public boolean isMongosh() {
		return mongosh;
	}
}
