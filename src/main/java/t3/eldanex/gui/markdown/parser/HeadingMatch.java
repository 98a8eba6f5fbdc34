package t3.eldanex.gui.markdown.parser;

import t3.eldanex.gui.markdown.model.HeadingLevel;

/**
 * The result of reading a line as a heading: its level and its text after the marker, or none.
 */
public record HeadingMatch(boolean isHeading, HeadingLevel headingLevel, String text) {

    public static HeadingMatch heading(HeadingLevel level, String text) {
        return new HeadingMatch(true, level, text);
    }

    public static HeadingMatch none() {
        return new HeadingMatch(false, null, null);
    }
}
