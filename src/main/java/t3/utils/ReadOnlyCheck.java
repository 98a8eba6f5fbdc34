package t3.utils;

import java.util.Collections;
import java.util.Map;

/**
 * The saved state of a tab, read while the tab is restored; it cannot be changed.
 */
public class ReadOnlyCheck
{
	private final Map<?, ?> state;

	public ReadOnlyCheck(Map<?, ?> state)
	{
		this.state = Collections.unmodifiableMap(state);
	}

	public Object get(String key)
	{
		return state.get(key);
	}

	/** The whole state, unchangeable, e.g. to rebuild the tab from it. */
	public Map<?, ?> toMap()
	{
		return state;
	}
}
