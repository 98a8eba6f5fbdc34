/*
 * Common base for welcome tab content: these tabs cannot be duplicated, setFocus reports success
 * whatever the parent returns, and the activate, deactivate and dispose hooks do nothing unless
 * overridden.
 */
package t3.eldanex.gui.quickstart;

import org.eclipse.swt.widgets.Composite;

import t3.utils.swt.tabs.TabContentComposite;

public abstract class WelcomeTabBase extends TabContentComposite {
	protected WelcomeTabBase(Composite parent, int style) {
		super(parent, style);
	}
	
	@Override
	public boolean setFocus() {
		super.setFocus();
		return true;
	}
	
	@Override
	public boolean isDuplicable() {
		return false;
	}
	
	public void onActivate() {
	}

	public void onDeactivate() {
	}

	public void onDispose() {
	}
}
