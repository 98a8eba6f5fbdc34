package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;

/**
 * The bar above the stage body: whether the stage takes part in the pipeline, its operator
 * (chosen from the usual ones, or typed after picking the last entry, which leaves a "$" to type
 * on), and a button that applies the edits and shows the stage's output. Enter in the operator
 * does the same.
 */
class QueryBar extends Composite {

	/** The operators offered; the last entry stands for any other, typed by the user. */
	static final String[] OPERATORS = { "$match", "$project", "$group", "$sort", "$limit", "$skip", "$unwind",
			"$lookup", "$addFields", "$set", "$unset", "$count", "$sortByCount", "$bucket", "$bucketAuto",
			"$facet", "$replaceRoot", "$sample", "$graphLookup", "$unionWith", "$redact", "$out", "$merge",
			"$... (other)" };

	final AggregationPanel panel;
	final Combo fieldCombo;
	final ToolItem enabledItem;
	final ToolItem refreshItem;
	/** Whether the shown stage takes part in the pipeline. */
	boolean optionEnabled = true;
	/** The stage shown, or null while the pipeline has none. */
	PipelineStage stage;

	QueryBar (final AggregationPanel panel, final Composite parent) {
		super(parent, SWT.NONE);
		this.panel = panel;
		final GridLayout layout = new GridLayout(4, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);

		final ToolBar flags = new ToolBar(this, SWT.FLAT);
		enabledItem = new ToolItem(flags, SWT.CHECK);
		enabledItem.setText("Include in pipeline");
		enabledItem.addSelectionListener(new FlagToggleListener(this));

		new Label(this, SWT.NONE).setText("Operator:");
		fieldCombo = new Combo(this, SWT.DROP_DOWN);
		fieldCombo.setItems(OPERATORS);
		fieldCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		fieldCombo.addSelectionListener(new AppendDollarListener(this));
		fieldCombo.addKeyListener(new EnterKeyListener(this));
		fieldCombo.addMouseListener(new MouseDownListener(this));

		final ToolBar actions = new ToolBar(this, SWT.FLAT);
		refreshItem = new ToolItem(actions, SWT.PUSH);
		refreshItem.setImage(IconRegistry2.getIcon(IconKey.Refresh));
		refreshItem.setToolTipText("Apply and show the output of this stage");
		refreshItem.addSelectionListener(new RefreshSelectionListener(this));
		refreshState();
	}

	/** Shows the stage (null for none). */
	void setStage(final PipelineStage stage) {
		this.stage = stage;
		fieldCombo.setText(stage == null || stage.getStageName() == null ? "" : stage.getStageName());
		optionEnabled = stage == null || stage.isEnabled();
		refreshState();
	}

	/** Includes the shown stage in the pipeline, or excludes it. */
	void setOptionEnabled(final boolean enabled) {
		optionEnabled = enabled;
		if (stage != null && !stage.isLocked())
			panel.setStageEnabled(stage, enabled);
	}

	/** A click with no stage to edit starts a new one, so what is typed goes somewhere. */
	void activate() {
		if (stage == null)
			panel.addNewStage(true);
	}

	/** Writes the typed operator into the shown stage. */
	void commitText() {
		if (stage != null) {
			stage.setStageName(fieldCombo.getText().trim());
			panel.stagesChanged(stage);
		}
	}

	/** Shows the output of the pipeline up to the shown stage. */
	void submit() {
		if (stage != null)
			panel.showStageData(stage, PipelineDataScope.Output);
	}

	/** Applies the operator and the body being edited to the stage, then shows its output. */
	void refreshQuery() {
		if (stage != null) {
			panel.applyStageEdits();
			panel.showStageData(stage, PipelineDataScope.Output);
		}
	}

	/** Sets the controls from the shown stage: a locked stage cannot be included or excluded. */
	void refreshState() {
		enabledItem.setSelection(optionEnabled);
		enabledItem.setEnabled(stage != null && !stage.isLocked());
		refreshItem.setEnabled(stage != null);
	}
}
