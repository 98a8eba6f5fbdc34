package app.compare.sync.ui;

import java.util.List;

import org.eclipse.swt.widgets.Control;

import app.model.CollectionRef;
import app.utils.connman.ConnectionProfile;
import t3.compare.sync.DataCompareTab;
import t3.spec.DataCompareSpec;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;

/**
 * Opens Compare &amp; Sync from a connection of the tree: a new comparison set with that connection
 * on both sides, or a saved set.
 */
public final class ComparisonPanel
{
	private ComparisonPanel()
	{
	}

	/**
	 * @param spec a saved set to open, or null for a new one
	 * @param source the collection the user started from; its connection is shown on both sides
	 */
	public static Control create( ClientHandle window, AppTabItem tab, DataCompareSpec spec, ConnectionProfile profile,
		ComparisonJob jobRunner, CollectionRef source )
	{
		DataCompareTab content = DataCompareTab.create( window, tab, spec, jobRunner, true );
		tab.setText( "Compare & Sync" );
		ComparisonSet set = spec != null ? spec.getComparisonSet().copy() : new ComparisonSet();
		List connections = profile == null ? List.of() : List.of( profile );
		content.setConnections( connections, connections, set );
		return content;
	}
}
