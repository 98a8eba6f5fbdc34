package t3.utils.explain.diagram2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.explain.ResultProcessor;

/**
 * "Run full explain": explains the same query again with execution statistics.
 */
class DocumentValue extends SelectionAdapter
{
	final ExplainTabPanel panel;

	DocumentValue(ExplainTabPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		if (panel.explainSource != null) {
			panel.runExplain(panel.explainSource, ResultProcessor.EXECUTION_STATS);
		}
	}
}
