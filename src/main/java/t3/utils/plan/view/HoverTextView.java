/*
 * Shows the diagram text in an editor pane and explains what the pointer rests on. contextAt turns
 * control coordinates into a row and column and asks the rendered diagram for the node there.
 * showDetailAt then opens a popup with that node's info block. At most one popup is kept, until
 * dispose clears it.
 */
package t3.utils.plan.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

import t3.utils.editor.EditorLanguage;
import t3.utils.editor.EditorContext;
import t3.utils.gui.ErrorTip;
import t3.utils.swt.GridDataBuilder;
import t3.utils.explain.diagram2.AbstractView;
import t3.utils.explain.diagram2.DiagramContext;
import t3.utils.explain.diagram2.ExplainItem;
import t3.utils.explain.diagram2.InfoBlock;

public class HoverTextView extends AbstractView {
	private EditorContext textPane = null;
	private ErrorTip popup;
	
	public HoverTextView(Composite parent) {
		super(parent);
		// With a null parent no editor is built and textPane stays null.
		if(parent == null) {
			return;
		}
		textPane = new EditorContext(parent, SWT.BORDER, EditorLanguage.NO_LANGUAGE, 17);
		textPane.setLayoutData(GridDataBuilder.create()
				.setAlignment(SWT.FILL, SWT.FILL)
				.setSpan(1, 1)
				.setGrabExcessSpace(true, true)
				.build());
		textPane.getViewer().getControl().addMouseTrackListener(new HoverListener(this));
	}
	
	public void setText(String text) {
		textPane.setText(text);
	}
	
	final void showDetailAt(int x, int y) {
		// The old popup is closed first, so a new hover never leaves two open.
		if(popup != null) {
			popup.close();
		}
		DiagramContext context = contextAt(x, y);
		if(context == null) {
			return;
		}
		ExplainItem element = context.getElement();
		if(!(element instanceof InfoBlock)) {
			return;
		}
		popup = new ErrorTip(
				textPane.toDisplay(x + 5, y + 10), 
				textPane.getShell(), 
				textPane, 
				null, 
				this::dispose, 
				false, 
				false, 
				((InfoBlock) element).getTitle());
		popup.setText(((InfoBlock) element).getText());
		popup.setVisible(true);
	}
	
	private DiagramContext contextAt(int x, int y) {
		StyledText text = textPane.getViewer().getTextWidget();
		int offset;
		int row;
		try {
			// The point is shifted five columns left and clamped at 0; a point off the text makes
			// StyledText throw, which is treated as no node.
			offset = text.getOffsetAtLocation(new Point(Math.max(0, x - 5), y));
			row = text.getLineAtOffset(offset);
			// turn the absolute offset into a column within the row
			for(int i = 0; i < row; ++i) {
				// Each earlier line counts its length plus one separator; lines of 10 and 8
				// characters with offset 15 on row 1 give column 4.
				offset -= text.getLine(i).length() + 1;
			}
		} catch (IllegalArgumentException ex) {
			return null;
		}
		return getDiagram().getRenderedNodes().findNodeAt(getDiagram().getLayoutViewport(), offset, row);
	}

	@Override
	public void dispose() {
		if(popup != null) {
			popup.dispose();
		}
		popup = null;
	}

}
