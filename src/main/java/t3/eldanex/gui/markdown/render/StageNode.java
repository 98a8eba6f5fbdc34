package t3.eldanex.gui.markdown.render;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.swt.custom.StyleRange;

/**
 * The text of a rendered paragraph with the style ranges to set on it.
 */
public final class StageNode {

    private final String text;
    private final List<StyleRange> ranges;

    public StageNode(String text, List<StyleRange> ranges) {
        this.text = text;
        this.ranges = ranges;
    }

    public String text() {
        return text;
    }

    /**
     * The ranges as the widget takes them: ordered and not overlapping. A heading's range spans
     * its line's inline ranges, so the line is cut where any range starts or ends, and each piece
     * takes the heading's font with the inline style over it.
     */
    public StyleRange[] styleRanges() {
        final TreeSet<Integer> cuts = new TreeSet<>();
        for (StyleRange range : ranges) {
            cuts.add(range.start);
            cuts.add(range.start + range.length);
        }
        final List<StyleRange> pieces = new ArrayList<>();
        Integer from = null;
        for (int to : cuts) {
            StyleRange piece = null;
            for (StyleRange range : from == null ? List.<StyleRange>of() : ranges) {
                if (range.start <= from && to <= range.start + range.length) {
                    if (piece == null) {
                        piece = new StyleRange();
                        piece.start = from;
                        piece.length = to - from;
                    }
                    piece.font = range.font != null ? range.font : piece.font;
                    piece.fontStyle |= range.fontStyle;
                    piece.foreground = range.foreground != null ? range.foreground : piece.foreground;
                    piece.background = range.background != null ? range.background : piece.background;
                }
            }
            if (piece != null) {
                pieces.add(piece);
            }
            from = to;
        }
        return pieces.toArray(new StyleRange[0]);
    }
}
