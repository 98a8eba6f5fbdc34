/*
 * Gives a checkbox viewer each stage's check state from PipelineStage.isEnabled and never grays a
 * row; every element must be a PipelineStage.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.jface.viewers.ICheckStateProvider;

class StageCheckStateProvider implements ICheckStateProvider {

	final StageListEditor editor;
	
	StageCheckStateProvider (final StageListEditor editor) {
		this.editor = editor;
	}
	
	public boolean isChecked(Object element) {
		return ((PipelineStage)element).isEnabled();
	}

	public boolean isGrayed(Object element) {
		return false;
	}

}
