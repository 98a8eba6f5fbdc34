/*
 * Selection handler that passes a menu selection on to its DatabaseMenuOwner's
 * onConnectionSelected and ignores the event details.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectionSelectAction extends SelectionAdapter {
	final DatabaseMenuOwner owner;
	ConnectionSelectAction(DatabaseMenuOwner owner){this.owner=owner;}
	@Override public void widgetSelected(SelectionEvent e) { owner.onConnectionSelected(); }
}
