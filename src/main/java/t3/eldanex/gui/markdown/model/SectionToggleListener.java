package t3.eldanex.gui.markdown.model;

/**
 * One span of a parsed line: its text without markdown markers, where it starts in the rendered
 * line, and its inline style (null for plain text).
 */
public final class SectionToggleListener {

    /** Where a section lies in the rendered line. */
    public static final class Range {
        private final int start;
        private final int length;

        Range(int start, int length) {
            this.start = start;
            this.length = length;
        }

        public int getStart() {
            return start;
        }

        public int getLength() {
            return length;
        }
    }

    private final String text;
    private final Range range;
    private final InlineStyle style;

    private SectionToggleListener(String text, int start, InlineStyle style) {
        this.text = text;
        this.range = new Range(start, text.length());
        this.style = style;
    }

    public static SectionToggleListener plain(String text, int start) {
        return new SectionToggleListener(text, start, null);
    }

    public static SectionToggleListener styled(String text, int start, InlineStyle style) {
        return new SectionToggleListener(text, start, style);
    }

    public String text() {
        return text;
    }

    public Range getRange() {
        return range;
    }

    public InlineStyle getStyle() {
        return style;
    }

    public boolean isEmpty() {
        return text.isEmpty();
    }
}
