/*
 * Removes the first selected definition's object from the PropertyStore table, then refreshes the
 * table and buttons.
 */
package t3.eldanex.gui.sqlexport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.sqlexport.SqlObjectDef;

class RemoveRowListener extends SelectionAdapter
{
	final PropertyStore owner;

	RemoveRowListener(final PropertyStore owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		// With nothing selected, the click does nothing.
		if (!owner.tableViewer.getSelection().isEmpty())
		{
			final SqlObjectDef def = (SqlObjectDef) owner.tableViewer.getStructuredSelection().getFirstElement();
			// The definition's object deletes itself; the viewer is then refreshed and the buttons
			// updated for the new contents.
			def.getObject().delete();
			owner.tableViewer.refresh();
			owner.updateButtons();

		}
	}
}
