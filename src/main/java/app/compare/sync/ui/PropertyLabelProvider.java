package app.compare.sync.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.compare.ui.rows.SummaryRow;

/**
 * Property column of the results overview: the name of each summary row.
 */
class PropertyLabelProvider extends ColumnLabelProvider
{
	final ComparisonResultsTab view;

	PropertyLabelProvider( ComparisonResultsTab view )
	{
		this.view = view;
	}

	@Override
	public String getText( Object element )
	{
		return ((SummaryRow) element).getProperty();
	}
}
