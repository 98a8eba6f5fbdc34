package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Stage context menu action: shows the documents the pipeline gives up to and including the stage.
 */
class RemoveValueCallback extends SelectionAdapter {

	final StageMenuListener parent;
	final PipelineStage stage;

	RemoveValueCallback (final StageMenuListener parent, final PipelineStage stage) {
		this.parent = parent;
		this.stage = stage;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		parent.editor.panel.showStageData(stage, PipelineDataScope.Output);
	}

}
