package t3.eldanex.gui.sqlexport;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import app.eldanex.gui.AppWindow;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.sqlexport.MigrationUnit;
import t3.utils.sqlexport.TitledText;

/**
 * Starts the migration of some units of the tab's job (all included units, or one unit): the job
 * is checked first and the user confirms dropping tables, then the exporter runs the units and the
 * tab follows their progress.
 */
class ActionHandler
{
	private final ExportUnitColumn tab;
	private final Supplier<List<MigrationUnit>> units;

	ActionHandler(final ExportUnitColumn tab, final Supplier<List<MigrationUnit>> units)
	{
		this.tab = tab;
		this.units = units;
	}

	/**
	 * Runs the units. Nothing starts while the job has errors (they are listed to the user) or
	 * when the user does not accept dropping the tables the units drop.
	 */
	void run()
	{
		final List<MigrationUnit> selected = units.get();
		final List<TitledText> errors = tab.exportConfig.validate(null, selected);
		if (!errors.isEmpty())
		{
			final StringBuilder message = new StringBuilder();
			for (final TitledText error : errors)
			{
				message.append(error.title).append(": ").append(error.description).append('\n');
			}
			MessageDialogs.showError(tab.getShell(), "Migration To SQL", message.toString().trim());
			return;
		}
		if (!tab.exportConfig.confirmDropTables(tab.getShell()))
		{
			return;
		}
		final Map handles = AppWindow.getInstance().getConnectionApp().getSqlExporter()
			.exportToSql(selected, tab.exportConfig, new ExportStatusListener(tab), false);
		tab.setHandles(handles);
	}

	/** Runs the units after the value being typed in the unit table is taken. */
	void runAction()
	{
		if (tab.unitViewer.isCellEditorActive())
		{
			tab.unitViewer.applyEditorValue();
		}
		run();
	}
}
