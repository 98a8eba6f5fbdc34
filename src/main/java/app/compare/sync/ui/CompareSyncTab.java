/*
 * Tab content composite that keeps a connection manager, runs DiffKind.initColours() whenever one
 * is built, and supplies a descriptor wrapping itself.
 */
package app.compare.sync.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

import app.utils.connman.ConnectionManager;
import app.utils.document.DiffKind;
import t3.utils.swt.tabs.TabContentComposite;
import t3.utils.layout.BaseTabDescriptor;

public final class CompareSyncTab extends TabContentComposite implements t3.eldanex.gui.compare.CompareTab
{
	private final ConnectionManager	connectionManager;
	private ToolBar toolBar;

	private static final String 	TAB_NAME = "CompareSyncConfigTab";


	public CompareSyncTab(
		Composite parent,
		ConnectionManager connectionManager)
	{
		super( parent, SWT.NONE );

		this.connectionManager = connectionManager;
		// Runs on every construction, after the connection manager is stored.
		DiffKind.initColours();
	}

	@Override
	public final BaseTabDescriptor createTabDescriptor()
	{
		// Each call creates a new descriptor around this same tab.
		return new CompareSyncTabDescriptor( this );
	}

}
