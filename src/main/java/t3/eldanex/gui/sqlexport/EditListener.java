package t3.eldanex.gui.sqlexport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import java.util.List;

import t3.utils.sqlexport.MigrationUnit;

/**
 * Opens a PropertyStore on the job's SQL type configurations and reads its result after open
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
		final PropertyStore store = new PropertyStore(owner.getShell(), owner.model.exportConfig.getSqlTypeRegistries(),
			owner.model.exportConfig.getTargetSqlFormat());
		store.open();

		// Only when the edits were applied does every unit's mapping take the job's type
		// configurations again. The view is refreshed either way.
		if (!store.getSelectedItems().isEmpty())
		{
			for (final MigrationUnit unit : (List<MigrationUnit>) owner.model.exportConfig.getExportUnits())
			{
				unit.setMappingOptions(owner.model.exportConfig.getSqlTypeRegistries());
			}
		}
		owner.model.refreshView();
	}
}
