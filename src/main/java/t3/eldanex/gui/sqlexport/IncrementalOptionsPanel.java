package t3.eldanex.gui.sqlexport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.sqlexport.MigrationUnit;
import t3.utils.swt.LayoutBuilder;

/**
 * Whether the tab offers incremental execution for its units. Hiding it turns incremental
 * execution off for every unit, so the user is asked first when units use it (see
 * HideIncrementalListener).
 */
class IncrementalOptionsPanel extends Composite
{
	/** Whether some unit of the job runs incrementally (read when hiding is chosen). */
	boolean hasIncrementalUnits;

	/** Set when the user refused to hide the options, so they stay shown. */
	boolean hideIncremental;

	private final ExportUnitColumn tab;

	IncrementalOptionsPanel(final Composite parent, final ExportUnitColumn tab)
	{
		super(parent, SWT.NONE);
		this.tab = tab;
		setLayout(LayoutBuilder.noMargins().setNumColumns(3).setMarginSize(0, 0).build());
		final Label label = new Label(this, SWT.NONE);
		label.setText("Incremental execution: ");
		final Button keep = new Button(this, SWT.RADIO);
		keep.setText("Show");
		final Button hide = new Button(this, SWT.RADIO);
		hide.setText("Hide");
		final boolean shown = tab.exportConfig.isShowIncrementalExecutionOptions();
		keep.setSelection(shown);
		hide.setSelection(!shown);

		hide.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				hasIncrementalUnits = tab.exportConfig.getExportUnits().stream().anyMatch(u -> ((MigrationUnit) u).isEnabled());
			}
		});
		// Runs after the check above: it may ask the user and switch the buttons back.
		hide.addSelectionListener(new HideIncrementalListener(this, hide, keep));
		hide.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				if (hide.getSelection() && !hideIncremental)
				{
					apply(false);
				}
			}
		});
		keep.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				if (keep.getSelection())
				{
					apply(true);
				}
			}
		});
	}

	/** Shows or hides the options in every unit; hiding turns incremental execution off. */
	private void apply(final boolean show)
	{
		tab.exportConfig.setShowIncrementalExecutionOptions(show);
		if (!show)
		{
			for (final Object unit : tab.exportConfig.getExportUnits())
			{
				((MigrationUnit) unit).setEnabled(false);
			}
		}
		for (final ScanPanel panel : tab.scanPanels.values())
		{
			panel.optionsPanel.updateState();
		}
		tab.markChanged();
	}
}
