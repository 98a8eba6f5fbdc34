/*
 * Records the results tab as the focus area whenever the listened control gains focus, the same
 * value ResultsTabDiffView sets on activation.
 */
package app.compare.sync.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.FocusArea;

class ResultsTabFocusListener extends FocusAdapter
{
	final ComparisonResultsTab view;

	ResultsTabFocusListener( ComparisonResultsTab view )
	{
		this.view = view;
	}

	@Override
	public void focusGained( FocusEvent e )
	{
		view.focusArea = FocusArea.RESULTS_TAB;
	}
}
