/*
 * Adapts the generic profiler results view to its owning panel. It opens a clicked field only
 * while no query runs. It disables the panel's controls on refresh and turns them back on when a
 * query finishes or fails. It also builds the filter bar, whose duration and collection combos are
 * stored on the panel and report to listeners that receive this tab.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.eldanex.gui.profiler.model.ProfilerSettings;
import t3.utils.CurrentOpsQuery;
import t3.utils.LicenseCheck;
import t3.utils.LicenseFeature;
import app.utils.connman.Connection2;
import app.utils.document.DocumentField;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

/**
 * Results view of the profiler panel.
 */
class ProfileResultsTab extends ProfilerResultsView {

	final ProfilerPanel owner;

	/**
	 * Constructor.
	 *
	 * @param owner Owner panel.
	 * @param parent Parent.
	 * @param host Host.
	 * @param error Error handler.
	 */
	ProfileResultsTab(ProfilerPanel owner, Composite parent, Connection2 host, ResultsErrorHandler error) {
		super(parent, host, error);
		this.owner = owner;
	}

	@Override
	public boolean handleField(DocumentField field) {
		// only when query not running right now
		if (!this.owner.taskRunner.isRunning()) {
			this.owner.openField(field);
			return true;
		}
		return false;
	}

	@Override
	public void refresh() {
		// Without the license feature, refresh returns before disabling anything, so the controls
		// stay usable.
		if (!LicenseCheck.hasFeature(owner.getShell(), LicenseFeature.QUERY_PROFILER))
			return;
		// refresh only disables; onFinished, onError and onQueryError are what turn the controls
		// back on.
		this.owner.setControlsEnabled(false);
		this.owner.setRefreshEnabled(false);
	}

	@Override
	public void onFinished() {
		super.onFinished();
		this.owner.setControlsEnabled(true);
	}
	
	@Override
	public void onError(String error, Throwable throwable) {
		super.onError(error,throwable);
		this.owner.setControlsEnabled(true);
	}

	@Override
	public void onQueryError(CurrentOpsQuery query, Throwable throwable) {
		// The error dialog is skipped while the shell is locked, but the base handler and the
		// control re-enable still run.
		if (!WidgetUtils.isLocked(this.owner.getShell()))
			MessageDialogs.showError(this.owner.getShell(), "Failed to execute", throwable);
		super.onQueryError(query,throwable);
		this.owner.setControlsEnabled(true);
		// After a query error the controls come back, but refresh stays disabled, unlike
		// onFinished, which leaves the refresh state alone.
		this.owner.setRefreshEnabled(false);
	}

	@Override
	public void createFilterBar(Composite parent) {
		Composite filterBar = new Composite(parent, SWT.NONE);
		// Four columns hold both label and combo pairs on a single row.
		filterBar.setLayout(LayoutBuilder.create().columns(4).build());
		filterBar.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.END, SWT.CENTER)
				.setGrabExcessSpace(true, false).build());
		new Label(filterBar, SWT.NONE).setText("Results for last:");
		
		this.owner.durationCombo = new Combo(filterBar, SWT.READ_ONLY);
		this.owner.durationCombo.setLayout(LayoutBuilder.create().build());
		this.owner.durationCombo.setLayoutData(GridDataBuilder.createFilled().setSizeHint(125, -1).build());
		this.owner.durationCombo.setItems(ProfilerSettings.getDurationDescriptions());
		// Index 2 makes the third duration description the starting window.
		this.owner.durationCombo.select(2);
		this.owner.durationCombo.addSelectionListener(new DurationSelectionListener(this));

		new Label(filterBar, SWT.NONE).setText("Collection:");
		this.owner.collectionCombo = new Combo(filterBar, SWT.READ_ONLY);
		this.owner.collectionCombo.setLayout(LayoutBuilder.create().build());
		this.owner.collectionCombo.setLayoutData(GridDataBuilder.createFilled().setSizeHint(150, -1).build());
		// No items are set here, so the collection combo starts empty.
		this.owner.collectionCombo.addSelectionListener(new CollectionSelectionListener(this));
	}

}
