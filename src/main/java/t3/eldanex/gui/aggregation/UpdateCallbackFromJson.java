package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Stage context menu action: deletes the selected stage.
 */
class UpdateCallbackFromJson extends SelectionAdapter {

	final StageMenuListener parent;
	final PipelineStage stage;

	UpdateCallbackFromJson (final StageMenuListener parent, final PipelineStage stage) {
		this.parent = parent;
		this.stage = stage;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		parent.editor.panel.deleteStage(stage);
	}

}
