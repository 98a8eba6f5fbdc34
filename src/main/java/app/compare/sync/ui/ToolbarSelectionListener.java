/*
 * On selection, refreshes the view's selection and then updates its toolbar, so the toolbar
 * reflects the refreshed selection.
 */
package app.compare.sync.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarSelectionListener extends SelectionAdapter
{
	final ByteLengthWeigher view;

	ToolbarSelectionListener( ByteLengthWeigher view )
	{
		this.view = view;
	}

	@Override
	public void widgetSelected( SelectionEvent e )
	{
		view.refreshSelection();
		view.updateToolbar();
	}
}
