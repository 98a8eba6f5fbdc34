package app.compare.sync.ui;

import org.eclipse.jface.viewers.StyledString;

import t3.compare.ui.rows.SummaryRow;
import t3.utils.swt.StyledLabelProvider;

class TreeLabelProvider extends StyledLabelProvider
{
	final ComparisonResultsTab view;

	TreeLabelProvider( ComparisonResultsTab view )
	{
		this.view = view;
	}

	/**
	 * Expects a SummaryRow; the row supplies its own styled text.
	 */
	public StyledString getStyledText( Object element )
	{
		return ((SummaryRow) element).getStyledText();
	}
}
