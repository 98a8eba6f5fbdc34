package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Stage context menu action: adds a copy of the selected stage right after it.
 */
class PipelineUpdateTask extends SelectionAdapter {

	final StageMenuListener parent;
	final PipelineStage stage;

	PipelineUpdateTask (final StageMenuListener parent, final PipelineStage stage) {
		this.parent = parent;
		this.stage = stage;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		parent.editor.panel.duplicateStage(stage);
	}

}
