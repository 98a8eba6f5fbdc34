/*
 * On selection, refreshes the view's selection first and then opens it, so the open acts on the
 * refreshed state.
 */
package app.compare.sync.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenSelectionListener extends SelectionAdapter
{
	final ByteLengthWeigher view;

	OpenSelectionListener( ByteLengthWeigher view )
	{
		this.view = view;
	}

	@Override
	public void widgetSelected( SelectionEvent e )
	{
		view.refreshSelection();
		view.openSelection();
	}
}
