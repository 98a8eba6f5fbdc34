package app.utils.connman;

/**
 * Whether collection history switches itself on for a connection: as the global setting says,
 * always, or never. Stored by name.
 */
public enum AutoEnableMode {
	GLOBAL_DEFAULT, ALWAYS_ENABLED, NEVER_ENABLED;

	/** The mode stored under value; the global default for an unknown or missing value. */
	public static AutoEnableMode fromString(final String value) {
		for (AutoEnableMode m : values()) {
			if (m.name().equalsIgnoreCase(value == null ? "" : value.trim())) {
				return m;
			}
		}
		return GLOBAL_DEFAULT;
	}
}
