package t3.eldanex.gui.markdown.render;

import java.util.List;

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

    public StyleRange[] styleRanges() {
        return ranges.toArray(new StyleRange[0]);
    }
}
