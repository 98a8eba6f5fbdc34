/*
 * Forwards every event it receives to the view's dispatch method, tagged as coming from the source
 * tree control.
 */
package app.compare.sync.ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class SourceTreeListener implements Listener
{
	final ByteLengthWeigher view;

	SourceTreeListener( ByteLengthWeigher view )
	{
		this.view = view;
	}

	@Override
	public void handleEvent( Event event )
	{
		view.dispatch( ControlKind.SourceTree, event );
	}
}
