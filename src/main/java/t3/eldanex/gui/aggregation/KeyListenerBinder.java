package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Hands the key events of the results table to the panel's shortcut key listener, so the
 * pipeline shortcuts work in the table view as in the other views.
 */
class KeyListenerBinder implements Listener {

	final AggregationToolbarPanel panel;
	final KeyListener listener;

	KeyListenerBinder (final AggregationToolbarPanel panel, final KeyListener listener) {
		this.panel = panel;
		this.listener = listener;
	}

	@Override
	public void handleEvent(final Event event) {
		if (event.type == SWT.KeyDown)
			listener.keyPressed(new KeyEvent(event));
		else if (event.type == SWT.KeyUp)
			listener.keyReleased(new KeyEvent(event));
	}

}
