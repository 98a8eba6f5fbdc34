package app.utils.connman;

import java.util.List;

import org.bson.Document;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * The colour the user gave a stored resource (a saved query, a task) in the explorer, kept in
 * "resource-colors.json" by resource id.
 */
public final class ResourceColorPreferences {

	private static final SettingsFile FILE = new SettingsFile("resource-colors.json");

	private final String resourceId;

	private ResourceColorPreferences(final String resourceId) {
		this.resourceId = resourceId;
	}

	public static ResourceColorPreferences forResource(final Object resourceId) {
		return new ResourceColorPreferences(String.valueOf(resourceId));
	}

	/** The colour, or null when the resource has none. */
	public Color getColor() {
		final List<Integer> rgb = FILE.read().getList(resourceId, Integer.class);
		return rgb == null || rgb.size() != 3 ? null : new Color(new RGB(rgb.get(0), rgb.get(1), rgb.get(2)));
	}

	/** Sets the colour; null removes it. */
	public synchronized void setColor(final RGB rgb) {
		final Document d = FILE.read();
		if (rgb == null) {
			d.remove(resourceId);
		} else {
			d.put(resourceId, List.of(rgb.red, rgb.green, rgb.blue));
		}
		FILE.write(d);
	}
}
