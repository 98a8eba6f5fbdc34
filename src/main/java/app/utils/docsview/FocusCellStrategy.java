package app.utils.docsview;

import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;

/**
 * Draws the cell with keyboard focus in a document table the way selected cells are drawn, so
 * the focus is seen when moving from cell to cell.
 */
public class FocusCellStrategy extends FocusCellOwnerDrawHighlighter {

    public FocusCellStrategy(DocumentTableViewer viewer) {
        super(viewer);
    }
}
