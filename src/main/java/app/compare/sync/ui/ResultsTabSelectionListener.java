package app.compare.sync.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.FocusArea;

/**
 * Choosing one of the result tabs moves keyboard focus handling into the results.
 */
class ResultsTabSelectionListener extends SelectionAdapter
{
	final ComparisonResultsTab view;

	ResultsTabSelectionListener( ComparisonResultsTab view )
	{
		this.view = view;
	}

	@Override
	public void widgetSelected( SelectionEvent e )
	{
		view.focusArea = FocusArea.RESULTS_TAB;
	}
}
