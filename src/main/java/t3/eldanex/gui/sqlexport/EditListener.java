package t3.eldanex.gui.sqlexport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import java.util.List;

import t3.utils.sqlexport.MigrationUnit;

/**
 * Opens a PropertyStore for the job's source and target schemas and reads its selection after open
 * returns.
 */
class EditListener extends SelectionAdapter
{
	/**
	 * Field owner.
	 */
	final ExportUnitsPanel owner;

	/**
	 * Field source.
	 */
	final ExportUnitColumn source;

	EditListener(final ExportUnitsPanel owner, final ExportUnitColumn source)
	{
		super();
		this.owner = owner;
		this.source = source;
	}

	/**
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(final SelectionEvent event)
	{
		final PropertyStore store = new PropertyStore(owner.getShell(), owner.model.job.getSourceSchema(),
			owner.model.job.getTargetSchema());
		store.open();

		// Only when something was selected does every unit's mapping take the job's source schema
		// name. The view is refreshed either way.
		if (!store.getSelectedItems().isEmpty())
		{
			for (final MigrationUnit unit : (List<MigrationUnit>) owner.model.job.getUnits())
			{
				unit.getMongoSchemaMapping().setSchemaName(owner.model.job.getSourceSchema());
			}
		}
		owner.model.refreshView();
	}
}
