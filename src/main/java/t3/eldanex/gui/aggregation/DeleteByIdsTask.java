package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Stage context menu action: moves the selected stage one place down.
 */
class DeleteByIdsTask extends SelectionAdapter {

	final StageMenuListener parent;
	final PipelineStage stage;

	DeleteByIdsTask (final StageMenuListener parent, final PipelineStage stage) {
		this.parent = parent;
		this.stage = stage;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		parent.editor.panel.moveStage(stage, 1);
	}

}
