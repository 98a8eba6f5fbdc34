package t3.eldanex.gui.sqlexport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.sqlexport.MigrationUnit;
import t3.utils.sqlexport.model.ColumnRef;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

/**
 * The options of one export unit: incremental execution (the unit then only migrates documents
 * whose chosen field is greater than the last value migrated, in the order of that field) and the
 * kind of preview shown below (tables or SQL statements). The incremental options are left out
 * while the job hides them.
 */
class ExportOptionsPanel extends Composite
{
	/** Turns incremental execution of the unit on or off. */
	final Button checkbox;

	/** The unit whose incremental settings the panel edits. */
	final MigrationUnit settings;

	/** The field incremental execution follows: one of the mapped top-level fields. */
	final Combo modeCombo;

	int selectedMode = -1;

	/** The kind of preview: the tables with their rows, or the SQL statements. */
	final Combo viewCombo;

	int selectedView = 0;

	private final ScanPanel owner;
	private final ExportUnitColumn tab;
	private final List<String> fields = new ArrayList<>();

	ExportOptionsPanel(final ScanPanel owner, final ExportUnitColumn tab, final MigrationUnit unit)
	{
		super(owner, SWT.NONE);
		this.owner = owner;
		this.tab = tab;
		this.settings = unit;
		setLayout(LayoutBuilder.withMargins().setNumColumns(5).setMargins(5, 5, 0, 0).build());

		checkbox = new Button(this, SWT.CHECK);
		checkbox.setText("Incremental execution on field: ");
		checkbox.setSelection(unit.isEnabled());
		checkbox.setVisible(tab.exportConfig.isShowIncrementalExecutionOptions());
		checkbox.addSelectionListener(new ToggleSelectionListener(this));

		modeCombo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
		modeCombo.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false).build());
		modeCombo.addSelectionListener(new MigrationSelectionListener(this));

		final Label viewLabel = new Label(this, SWT.NONE);
		viewLabel.setText("Preview: ");
		viewCombo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
		viewCombo.setItems("SQL Tables", "SQL Statements");
		viewCombo.select(selectedView);
		viewCombo.addSelectionListener(new ViewSelectionListener(this));

		updateState();
	}

	/**
	 * Shows the panel in its ScanPanel or leaves it out of the layout.
	 */
	void setIncluded(final boolean included)
	{
		setVisible(included);
		Object data = getLayoutData();
		if (data instanceof GridData)
		{
			((GridData) data).exclude = !included;
		}
		owner.layout(true, true);
	}

	/**
	 * Refills the field choices from the unit's mapping (the columns of its root table) and
	 * enables them while incremental execution is on and shown.
	 */
	void updateState()
	{
		fields.clear();
		if (settings.getMongoSchemaMapping() != null)
		{
			for (final ColumnRef column : settings.getMongoSchemaMapping().getRootMapping().getTable().getColumns())
			{
				if (column.getFieldPath() != null)
				{
					fields.add(column.getFieldPath());
				}
			}
		}
		modeCombo.setItems(fields.toArray(new String[0]));
		selectedMode = fields.indexOf(settings.getTitle());
		modeCombo.select(selectedMode);
		final boolean shown = tab.exportConfig.isShowIncrementalExecutionOptions();
		checkbox.setVisible(shown);
		modeCombo.setVisible(shown);
		checkbox.setSelection(settings.isEnabled());
		modeCombo.setEnabled(shown && settings.isEnabled());
	}

	/** The chosen field becomes the one incremental execution follows. */
	void onModeChanged()
	{
		if (selectedMode >= 0 && selectedMode < fields.size())
		{
			settings.setTitle(fields.get(selectedMode));
			tab.markChanged();
		}
	}

	/** Switches the preview to the chosen kind; with force it is rebuilt as well. */
	void refreshView(final boolean force)
	{
		owner.showView(selectedView);
		if (force)
		{
			owner.refreshView();
		}
	}
}
