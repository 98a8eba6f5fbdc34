/*
 * Supplies the viewer's rows as a fresh array of the panel's stages on each call, ignoring the
 * input element.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.jface.viewers.IStructuredContentProvider;

class StageContentProvider implements IStructuredContentProvider {

	final StageListEditor editor;
	
	StageContentProvider (final StageListEditor editor) {
		this.editor = editor;
	}
	
	@Override
	public Object[] getElements(final Object inputElement) {
		return editor.panel.stages.toArray();
	}
	
}
