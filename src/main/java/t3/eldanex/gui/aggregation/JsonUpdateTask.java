package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Stage context menu action: adds a new, empty stage just before the selected one.
 */
class JsonUpdateTask extends SelectionAdapter {

	final StageMenuListener parent;
	final PipelineStage stage;

	JsonUpdateTask (final StageMenuListener parent, final PipelineStage stage) {
		this.parent = parent;
		this.stage = stage;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		parent.editor.panel.insertStage(stage.position - 1);
	}

}
