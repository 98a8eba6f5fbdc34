package t3.utils.connman.preference;

import java.util.Optional;

import app.utils.connman.ConnectionConfig;
import app.utils.connman.ReadPreferenceMode;

/**
 * The read preference a shell must set after connecting: empty when the connection keeps the
 * default (primary), which needs no command.
 */
public final class ReadPreferenceResolver {

	private ReadPreferenceResolver() {
	}

	public static Optional<ReadPreferenceMode> resolve(final ConnectionConfig config) {
		final ReadPreferenceMode mode = ReadPreferenceMode.fromUriString(config.getReadPreference());
		return mode == ReadPreferenceMode.PRIMARY ? Optional.empty() : Optional.of(mode);
	}
}
