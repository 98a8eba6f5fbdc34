/*
 * Asks the view to refresh its selection whenever the listened control gains focus.
 */
package app.compare.sync.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusRefreshListener extends FocusAdapter
{
	final ByteLengthWeigher view;

	FocusRefreshListener( ByteLengthWeigher view )
	{
		this.view = view;
	}

	@Override
	public void focusGained( FocusEvent e )
	{
		view.refreshSelection();
	}
}
