/*
 * Toolbar listener that opens the JSON dialog of the panel's current plan; the panel checks the
 * license and does nothing while no plan is shown.
 */
package t3.utils.explain.diagram2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewJsonListener extends SelectionAdapter
{
	final ExplainTabPanel panel;

	ViewJsonListener(ExplainTabPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		panel.showJsonDialog();
	}
}
