package t3.utils;

import java.util.LinkedHashMap;

/**
 * Named layout settings of a window (sash weights, collapsed parts), saved with the session.
 */
public class SettingsMap extends LinkedHashMap<String, Object>
{
	private static final long serialVersionUID = 1L;
}
