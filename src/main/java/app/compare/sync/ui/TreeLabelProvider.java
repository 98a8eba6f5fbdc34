package app.compare.sync.ui;

import org.eclipse.jface.viewers.StyledString;

import t3.compare.sync.model.ComparisonNode;
import t3.utils.swt.StyledLabelProvider;

class TreeLabelProvider extends StyledLabelProvider
{
	final ComparisonView view;

	TreeLabelProvider( ComparisonView view )
	{
		this.view = view;
	}

	/**
	 * Expects a ComparisonNode; the node supplies its own styled text.
	 */
	public StyledString getStyledText( Object element )
	{
		return ((ComparisonNode) element).getStyledText();
	}
}
