/*
 * On double-click, selects the full extent of the first style range that has a background color
 * and contains the clicked character offset. Clicks that land on no such range change nothing.
 */
package t3.eldanex.gui.markdown.render;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

class SelectionOnDoubleClick extends MouseAdapter {
    final StyledText text;
    final StyleRange[] ranges;
    final MarkdownRenderer owner;

    SelectionOnDoubleClick(MarkdownRenderer owner, StyledText textWidget, StyleRange[] styleRanges) {
        this.owner = owner;
        this.text = textWidget;
        this.ranges = styleRanges;
    }

    @Override
    public void mouseDoubleClick(MouseEvent event) {
        try {
            Point point = new Point(event.x, event.y);
            // getOffsetAtPoint can throw IllegalArgumentException when no character lies at the
            // point, and the catch below turns that into a no-op.
            int clickedOffset = text.getOffsetAtPoint(point);

            for (StyleRange range : ranges) {
                // Ranges are half-open: with start 10 and length 5, offsets 10 through 14 match
                // and the selection becomes 10 to 15.
                boolean isWordStartAtOffset = clickedOffset >= range.start && clickedOffset < range.start + range.length;
                // Only ranges with a background are eligible, and the first one containing the
                // offset wins.
                if (range.background != null && isWordStartAtOffset) {
                    text.setSelection(range.start, range.start + range.length);
                    return;
                }
            }
        } catch (IllegalArgumentException ignored) {
            // Out of bounds — ignore
        }
    }
}
