package t3.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The saved state of a tree node, with the flags the tree adds (e.g. whether it was expanded).
 */
public class StateMap extends LinkedHashMap<String, Object>
{
	private static final long serialVersionUID = 1L;

	public StateMap(Map<String, ?> state)
	{
		super(state);
	}

	/** The state as the map stored in the window state. */
	public Map<String, Object> getMap()
	{
		return this;
	}
}
