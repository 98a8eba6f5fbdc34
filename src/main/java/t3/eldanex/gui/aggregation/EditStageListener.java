package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Stage context menu action: opens the selected stage in the stage editor.
 */
class EditStageListener extends SelectionAdapter {

	final StageMenuListener parent;
	final PipelineStage stage;

	EditStageListener (final StageMenuListener parent, final PipelineStage stage) {
		this.parent = parent;
		this.stage = stage;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		parent.editor.panel.openStage(stage);
	}

}
