package app.utils.connman;

import java.util.Locale;
import java.util.Set;

import com.google.common.base.Strings;

/**
 * Names a server address ("host:port", or an SRV host) the way a reader knows it, for connection
 * strings shown to someone (the AI helper's prompt): the loopback addresses, which the driver
 * and the tools all treat as this computer, are called localhost; any other address stays as it
 * was entered.
 */
public class HostResolver {

	private static final Set<String> LOOPBACK = Set.of("127.0.0.1", "::1", "[::1]", "localhost");

	public String resolve(final String address) {
		final String a = Strings.nullToEmpty(address).trim();
		final int colon = a.lastIndexOf(':');
		// "::1" alone has colons but no port; a bracketed IPv6 address keeps its port after "]:"
		final boolean hasPort = colon > 0 && (a.startsWith("[") ? a.indexOf("]:") == colon - 1 : a.indexOf(':') == colon);
		final String host = hasPort ? a.substring(0, colon) : a;
		if (!LOOPBACK.contains(host.toLowerCase(Locale.ROOT))) {
			return a;
		}
		return hasPort ? "localhost" + a.substring(colon) : "localhost";
	}
}
