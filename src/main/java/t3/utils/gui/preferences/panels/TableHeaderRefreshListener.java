package t3.utils.gui.preferences.panels;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TableHeaderRefreshListener extends SelectionAdapter{
		final TableViewHolder owner;
		TableHeaderRefreshListener(TableViewHolder owner) {
			this.owner = owner;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		@Override
		public void widgetSelected(SelectionEvent e) {
			// hiding and showing the header again makes the table lay it out anew
            owner.tableViewer.getTable().setHeaderVisible(false);
            owner.tableViewer.getTable().setHeaderVisible(true);
		}
	}
