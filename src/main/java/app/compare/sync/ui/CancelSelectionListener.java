/*
 * Turns a click on the results tab's cancel button into a cancel request on that tab's comparison
 * runner.
 */
package app.compare.sync.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CancelSelectionListener extends SelectionAdapter
{
	final ComparisonResultsTab view;

	CancelSelectionListener( ComparisonResultsTab view )
	{
		this.view = view;
	}

	@Override
	public void widgetSelected( SelectionEvent e )
	{
		super.widgetSelected( e );

		// The button is disabled before cancel is called, so further clicks cannot request it
		// again.
		view.cancelButton.setEnabled( false );

		view.statusLabel.setText( "Cancelling..." );

		view.comparisonRunner.cancel();
	}
}
