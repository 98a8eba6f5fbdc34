/*
 * Labels every element with the same single right-arrow character, whatever the element is; the
 * constructor only stores the view.
 */
package app.compare.sync.ui;

import org.eclipse.jface.viewers.StyledString;

import t3.utils.swt.StyledLabelProvider;

class ArrowLabelProvider extends StyledLabelProvider
{
	final ByteLengthWeigher view;

	ArrowLabelProvider( ByteLengthWeigher view )
	{
		this.view = view;
	}

	public StyledString getStyledText( Object element )
	{
		return new StyledString( "\u2192" );
	}
}
