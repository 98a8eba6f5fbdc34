/*
 * Selection handler that first logs a validator-open usage event tagged connectionTree and then
 * has the owner's app window open the validator.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.analytics.UsageTracker;

public class ConnectionTreeValidatorAction extends SelectionAdapter {
	final DatabaseMenuOwner owner;
	public ConnectionTreeValidatorAction(DatabaseMenuOwner owner){this.owner=owner;}
	@Override public void widgetSelected(SelectionEvent e) { UsageTracker.INSTANCE.logValidatorOpen("connectionTree"); owner.appWindow.openValidator(); }
}
