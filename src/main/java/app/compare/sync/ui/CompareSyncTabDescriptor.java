package app.compare.sync.ui;

import t3.utils.layout.BaseTabDescriptor;

/**
 * Saved state of a {@link CompareSyncTab}: only its type, since the tab holds no settings of its
 * own.
 */
public class CompareSyncTabDescriptor extends BaseTabDescriptor
{
	final CompareSyncTab tab;

	public CompareSyncTabDescriptor( CompareSyncTab tab )
	{
		this.tab = tab;
	}

	@Override
	public String getType()
	{
		return "CompareSyncConfigTab";
	}
}
