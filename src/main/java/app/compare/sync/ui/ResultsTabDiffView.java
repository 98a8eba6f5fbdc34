/*
 * Key relation view built from source and target connections, a composite and comparisonView's
 * comparison config. Activating it marks the focus area of view as the results tab.
 */
package app.compare.sync.ui;

import org.eclipse.swt.widgets.Composite;

import sync.view.KeyRelationView;
import app.utils.connman.Connection2;
import t3.utils.gui.FocusArea;

class ResultsTabDiffView extends KeyRelationView
{
	final ComparisonResultsTab view;

	ResultsTabDiffView(
		ComparisonResultsTab view,
		Connection2 sourceConnection,
		Connection2 targetConnection,
		Composite composite,
		ComparisonResultsTab comparisonView)
	{
		super( sourceConnection, targetConnection, composite, comparisonView.comparisonConfig );
		this.view = view;
	}

	@Override
	public void activateResultsTab()
	{
		view.focusArea = FocusArea.RESULTS_TAB;
	}
}
