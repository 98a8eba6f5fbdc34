/*
 * Opens the view's current selection on any double-click of the listened control.
 */
package app.compare.sync.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickListener extends MouseAdapter
{
	final ByteLengthWeigher view;

	DoubleClickListener( ByteLengthWeigher view )
	{
		this.view = view;
	}

	@Override
	public void mouseDoubleClick( MouseEvent e )
	{
		view.openSelection();
	}
}
