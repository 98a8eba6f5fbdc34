/*
 * Runs the owning ActionHandler's action when the widget is selected.
 */
package t3.eldanex.gui.sqlexport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunListener extends SelectionAdapter
{
	final ActionHandler owner;

	RunListener(final ActionHandler owner)
	{
		super();
		this.owner = owner;
	}

	/**
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(final SelectionEvent event)
	{
		// Each selection event triggers one runAction call.
		this.owner.runAction();
	}
}
