/*
 * On selection, asks the owning ExportUnitsPanel's model to reload its rows.
 */
package t3.eldanex.gui.sqlexport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NavigateListener extends SelectionAdapter
{
	/**
	 * Field owner.
	 */
	final ExportUnitsPanel owner;

	/**
	 * Field source.
	 */
	final ExportUnitColumn source;

	NavigateListener(final ExportUnitsPanel owner, final ExportUnitColumn source)
	{
		super();
		this.owner = owner;
		this.source = source;
	}

	@Override
	public void widgetSelected(final SelectionEvent event)
	{
		// Only the panel's model is used by this handler.
		this.owner.model.reloadRows();
	}
}
