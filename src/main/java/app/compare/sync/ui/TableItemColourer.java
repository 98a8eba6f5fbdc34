/*
 * Colours each table row from its comparison entry. It leaves selected or hovered rows alone, and
 * does nothing while the comparison list is empty.
 */
package app.compare.sync.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

class TableItemColourer implements Listener
{
	final ByteLengthWeigher view;

	TableItemColourer( ByteLengthWeigher view )
	{
		this.view = view;
	}

	@Override
	public void handleEvent( Event event )
	{
		final boolean notSelected = ( event.detail & SWT.SELECTED ) == 0;
		final boolean notHot = ( event.detail & SWT.HOT ) == 0;
		if( notSelected
			&& notHot
			&& !view.comparisonSet.getComparisons()
				.isEmpty() )
		{
			TableItem item = (TableItem) event.item;

			// The row's position in view.tableItems is used as its index into the comparison list,
			// so both lists must stay in the same order.
			int pos = view.tableItems.indexOf( item );

			app.compare.sync.ui.model.ComparisonEntry entry =
				(app.compare.sync.ui.model.ComparisonEntry) view.comparisonSet
					.getComparisons()
					.get( pos );

			// The foreground depends on entry.isDifferent(), and the background is the entry's own
			// colour.
			Color color = entry.isDifferent()
				? view.differingForeground
				: view.getDisplay().getSystemColor( SWT.COLOR_RED );

			item.setForeground( color );

			item.setBackground( entry.getColor() );
		}
	}
}
