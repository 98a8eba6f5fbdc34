/*
 * Opens the view's current item on any double-click of the listened control, ignoring the event's
 * details.
 */
package app.compare.sync.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ItemDoubleClickListener extends MouseAdapter
{
	final ByteLengthWeigher view;

	ItemDoubleClickListener( ByteLengthWeigher view )
	{
		this.view = view;
	}

	@Override
	public void mouseDoubleClick( MouseEvent e )
	{
		view.openItem();
	}
}
