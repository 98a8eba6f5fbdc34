package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Stage context menu action: shows the documents that flow into the stage, i.e. the output of the enabled stages before it.
 */
class ShowInputListener extends SelectionAdapter {

	final StageMenuListener parent;
	final PipelineStage stage;

	ShowInputListener (final StageMenuListener parent, final PipelineStage stage) {
		this.parent = parent;
		this.stage = stage;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		parent.editor.panel.showStageData(stage, PipelineDataScope.Input);
	}

}
