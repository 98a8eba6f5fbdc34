package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Stage context menu action: moves the selected stage one place up.
 */
class ResultCallback extends SelectionAdapter {

	final StageMenuListener parent;
	final PipelineStage stage;

	ResultCallback (final StageMenuListener parent, final PipelineStage stage) {
		this.parent = parent;
		this.stage = stage;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		parent.editor.panel.moveStage(stage, -1);
	}

}
