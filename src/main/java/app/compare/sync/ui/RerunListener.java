package app.compare.sync.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The restored tab's button: runs the saved comparison again.
 */
class RerunListener extends SelectionAdapter
{
	final ComparisonResultsTab view;

	RerunListener( ComparisonResultsTab view )
	{
		this.view = view;
	}

	@Override
	public void widgetSelected( SelectionEvent e )
	{
		view.rerunComparison();
	}
}
