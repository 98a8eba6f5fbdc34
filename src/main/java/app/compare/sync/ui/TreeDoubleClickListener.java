/*
 * Asks the view to open its current item on any double-click of the listened tree, ignoring the
 * event's details.
 */
package app.compare.sync.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class TreeDoubleClickListener extends MouseAdapter
{
	final ByteLengthWeigher view;

	TreeDoubleClickListener( ByteLengthWeigher view )
	{
		this.view = view;
	}

	@Override
	public void mouseDoubleClick( MouseEvent e )
	{
		view.openItem();
	}
}
