package app.utils.connman;

/**
 * Which changes history records when it is always on: updates, deletions, or both. Stored by
 * name.
 */
public enum AutoEnableSetting {
	ALWAYS_ENABLED_FOR_UPDATE, ALWAYS_ENABLED_FOR_DELETION, ALWAYS_ENABLED_FOR_UPDATE_AND_DELETION, DISABLED;

	/** The setting stored under value; DISABLED for an unknown or missing value. */
	public static AutoEnableSetting fromString(final String value) {
		for (AutoEnableSetting s : values()) {
			if (s.name().equalsIgnoreCase(value == null ? "" : value.trim())) {
				return s;
			}
		}
		return DISABLED;
	}

	public static AutoEnableSetting fromBooleans(final boolean update, final boolean deletion) {
		if (update && deletion) {
			return ALWAYS_ENABLED_FOR_UPDATE_AND_DELETION;
		}
		return update ? ALWAYS_ENABLED_FOR_UPDATE : deletion ? ALWAYS_ENABLED_FOR_DELETION : DISABLED;
	}
}
