/*
 * Adds a new custom object to the PropertyStore's selected configuration, then reloads the table
 * and selects the new row.
 */
package t3.eldanex.gui.sqlexport;

import java.util.UUID;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.veltavio.tosql.SqlType;
import t3.veltavio.tosql.TypeDescriptor;
import t3.utils.sqlexport.SqlExportConfig;
import t3.utils.sqlexport.SqlObjectDef;

class AddRowListener extends SelectionAdapter
{
	final PropertyStore owner;

	AddRowListener(final PropertyStore owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		final SqlExportConfig config = (SqlExportConfig) owner.configs.get(owner.getSelectedKey());

		// The new definition starts with an INT32 type and a random UUID.
		final SqlObjectDef object = new SqlObjectDef(new TypeDescriptor(SqlType.INT32), UUID.randomUUID(),
			false);
		config.addCustomObject(object);
		// The input is rebuilt from getAllObjects so that the added object appears as a row.
		owner.tableViewer.setInput(((SqlExportConfig) owner.configs.get(owner.getSelectedKey())).getAllObjects().toArray());
		owner.tableViewer.refresh();
		owner.tableViewer.getTable().setFocus();
		// Selecting with reveal set scrolls the table to the new row.
		owner.tableViewer.setSelection(new StructuredSelection(object), true);
	}

}
