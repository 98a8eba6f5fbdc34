package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Stage context menu action: includes the selected stage in the pipeline, or excludes it, whichever it is not.
 */
class UpdateTaskFromJson extends SelectionAdapter {

	final StageMenuListener parent;
	final PipelineStage stage;

	UpdateTaskFromJson (final StageMenuListener parent, final PipelineStage stage) {
		this.parent = parent;
		this.stage = stage;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		parent.editor.panel.setStageEnabled(stage, !stage.isEnabled());
	}

}
