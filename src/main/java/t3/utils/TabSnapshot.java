package t3.utils;

import java.util.Map;

/**
 * The state a tab saved, from which the same tab is created again; see {@link ReadOnlyCheck}.
 */
public class TabSnapshot extends ReadOnlyCheck
{
	public TabSnapshot(Map<?, ?> state)
	{
		super(state);
	}
}
