/*
 * Maps a stored icon setting to a pixel size.
 */
package app.eldanex.gui;

public enum IconSize {
	LARGE_ICONS(32),
	SMALL_ICONS(24),
    ROBO_ICONS(16),
	NO_ICONS(0);

	private final int size;

	IconSize(int size) {
		this.size = size;
	}

	/**
	 * Any size not listed falls back to LARGE_ICONS, so 20 gives LARGE_ICONS while 0 gives
	 * NO_ICONS.
	 */
	public static IconSize fromInt(int size) {
		for (IconSize iconSize : values()) {
			if (iconSize.size == size) {
				return iconSize;
			}
		}
		return LARGE_ICONS;
	}

	public int getSize() {
		return size;
	}
}
