package app.utils.connman;

import com.mongodb.ReadPreference;

/**
 * The read preference modes, with the names the shell and connection strings use.
 */
public enum ReadPreferenceMode {

	PRIMARY("primary"),
	PRIMARY_PREFERRED("primaryPreferred"),
	SECONDARY("secondary"),
	SECONDARY_PREFERRED("secondaryPreferred"),
	NEAREST("nearest");

	private final String uriString;

	ReadPreferenceMode(final String uriString) {
		this.uriString = uriString;
	}

	/** The mode as written in a connection string or setReadPref("..."). */
	public String toUriString() {
		return uriString;
	}

	public ReadPreference toReadPreference() {
		return ReadPreference.valueOf(uriString);
	}

	/** @throws IllegalArgumentException for an unknown mode name */
	public static ReadPreferenceMode fromUriString(final String mode) {
		for (ReadPreferenceMode m : values()) {
			if (m.uriString.equalsIgnoreCase(mode)) {
				return m;
			}
		}
		throw new IllegalArgumentException("Unknown read preference: " + mode);
	}
}
