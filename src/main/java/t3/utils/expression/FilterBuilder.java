package t3.utils.expression;

import java.time.Duration;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import t3.utils.properties.PropertyStore;

/**
 * Turns a filter expression into the JSON of a query condition. An expression starting with "#"
 * is a relative date: "#" followed by an amount and a unit (m minutes, h hours, d days, w weeks),
 * meaning "since that long ago", e.g. "#24h" gives {"$gte": {"$date": "..."}} for the last 24
 * hours. Any other expression is taken as JSON already and returned as it is.
 */
public class FilterBuilder {

	private static final Pattern RELATIVE_DATE = Pattern.compile("#\\s*(\\d+)\\s*([mhdw])");

	/**
	 * The settings are those of the editor the expression comes from; relative dates are counted
	 * back from the clock of this machine, whatever the settings.
	 */
	public FilterBuilder(PropertyStore preferences) {
	}

	/**
	 * The JSON condition for the expression.
	 *
	 * @throws IllegalArgumentException for a "#" expression that is not a relative date
	 */
	public String build(String expression) {
		String text = expression == null ? "" : expression.trim();
		if (!text.startsWith("#")) {
			return text;
		}
		Matcher m = RELATIVE_DATE.matcher(text);
		if (!m.matches()) {
			throw new IllegalArgumentException("Not a relative date: " + text);
		}
		long amount = Long.parseLong(m.group(1));
		Duration span;
		switch (m.group(2)) {
		case "m":
			span = Duration.ofMinutes(amount);
			break;
		case "h":
			span = Duration.ofHours(amount);
			break;
		case "d":
			span = Duration.ofDays(amount);
			break;
		default:
			span = Duration.ofDays(7 * amount);
			break;
		}
		String since = DateTimeFormatter.ISO_INSTANT.format(Instant.now().minus(span));
		return "{\"$gte\": {\"$date\": \"" + since + "\"}}";
	}
}
