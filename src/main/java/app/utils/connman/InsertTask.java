package app.utils.connman;

import java.util.function.Function;

import com.google.common.base.Strings;

/**
 * Formats a connection string for showing it to someone, e.g. in a prompt to the AI helper:
 * hosts can be mapped (to names the reader knows), the user name and the password can be left out,
 * and the options and the database can be dropped.
 */
public final class InsertTask {

	private InsertTask() {
	}

	/**
	 * @param uri a mongodb:// or mongodb+srv:// connection string
	 * @param hostMapper maps each "host:port" (or SRV host)
	 * @param hideUser leave out the user name
	 * @param hidePassword leave out the password
	 * @param keepOptions keep the options after '?'
	 * @param keepDatabase keep the database after the hosts
	 */
	public static String format(final String uri, final Function<String, String> hostMapper, final boolean hideUser,
			final boolean hidePassword, final boolean keepOptions, final boolean keepDatabase) {
		final int schemeEnd = uri.indexOf("://");
		if (schemeEnd < 0) {
			throw new IllegalArgumentException("Not a connection string: " + uri);
		}
		final String scheme = uri.substring(0, schemeEnd + 3);
		String rest = uri.substring(schemeEnd + 3);
		String options = "";
		final int q = rest.indexOf('?');
		if (q >= 0) {
			options = rest.substring(q);
			rest = rest.substring(0, q);
		}
		String database = "";
		final int slash = rest.indexOf('/');
		if (slash >= 0) {
			database = rest.substring(slash + 1);
			rest = rest.substring(0, slash);
		}
		String credentials = "";
		final int at = rest.lastIndexOf('@');
		if (at >= 0) {
			credentials = rest.substring(0, at);
			rest = rest.substring(at + 1);
		}
		final StringBuilder out = new StringBuilder(scheme);
		final int colon = credentials.indexOf(':');
		final String user = colon >= 0 ? credentials.substring(0, colon) : credentials;
		final String password = colon >= 0 ? credentials.substring(colon + 1) : "";
		if (!hideUser && !user.isEmpty()) {
			out.append(user);
			if (!hidePassword && !password.isEmpty()) {
				out.append(':').append(password);
			}
			out.append('@');
		}
		final String[] hosts = rest.split(",");
		for (int i = 0; i < hosts.length; i++) {
			out.append(i == 0 ? "" : ",").append(Strings.nullToEmpty(hostMapper.apply(hosts[i])));
		}
		if (keepDatabase && !database.isEmpty()) {
			out.append('/').append(database);
		}
		if (keepOptions && !options.isEmpty()) {
			out.append(keepDatabase && !database.isEmpty() ? "" : "/").append(options);
		}
		return out.toString();
	}
}
