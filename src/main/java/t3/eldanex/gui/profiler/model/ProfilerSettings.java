package t3.eldanex.gui.profiler.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The time spans the results of the query profiler can cover ("Results for last:"), and the one
 * chosen for each database. The duration is a relative date the filter builder turns into a
 * timestamp condition, e.g. "24h" for operations of the last 24 hours.
 */
public enum ProfilerSettings {

	LAST_15_MINUTES("15 minutes", "15m"),
	LAST_HOUR("1 hour", "1h"),
	LAST_24_HOURS("24 hours", "24h"),
	LAST_7_DAYS("7 days", "7d"),
	LAST_30_DAYS("30 days", "30d");

	/** The span shown when none was chosen: the third entry, which the combo selects first. */
	private static final ProfilerSettings DEFAULT = LAST_24_HOURS;

	/** The chosen span per namespace; kept for the session so a reopened profiler shows the same. */
	private static final Map<String, ProfilerSettings> CHOSEN = new ConcurrentHashMap<>();

	private final String description;
	private final String duration;

	ProfilerSettings(String description, String duration) {
		this.description = description;
		this.duration = duration;
	}

	public String getDescription() {
		return description;
	}

	/** The relative date of this span, e.g. "24h". */
	public String getDuration() {
		return duration;
	}

	/** The labels of the spans, in the order of the values. */
	public static String[] getDurationDescriptions() {
		ProfilerSettings[] values = values();
		String[] descriptions = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			descriptions[i] = values[i].description;
		}
		return descriptions;
	}

	/** The span chosen for the namespace, or the default one. */
	public static ProfilerSettings getDurationFilter(String ns) {
		return ns == null ? DEFAULT : CHOSEN.getOrDefault(ns, DEFAULT);
	}

	/** Remembers the span at the index of getDurationDescriptions for the namespace. */
	public static void setDurationFilter(String ns, int index) {
		if (ns != null && index >= 0 && index < values().length) {
			CHOSEN.put(ns, values()[index]);
		}
	}
}
