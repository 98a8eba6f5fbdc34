package t3.utils.explain.diagram2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the pending "query planner mode" notice once the explain tab is selected.
 */
class Command extends SelectionAdapter
{
	final ExplainTabPanel panel;

	Command(ExplainTabPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		// showFullExplainNotice checks itself that the notice is pending and this tab selected.
		panel.showFullExplainNotice();
	}
}
