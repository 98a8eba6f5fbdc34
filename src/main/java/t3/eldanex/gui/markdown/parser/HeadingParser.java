package t3.eldanex.gui.markdown.parser;

import t3.eldanex.gui.markdown.model.HeadingLevel;

/**
 * Parses a single line as a heading (H1, H2, or H3).
 * <p>
 * Uses early return: check each type in order, return first match.
 * </p>
 */
public final class HeadingParser {

    public HeadingMatch parseHeading(String line) {
        if (line == null) {
            return HeadingMatch.none();
        }
        // Longest marker is checked first; otherwise "### x" would match "# " and lose no hashes.
        if (line.startsWith("### ")) {
            return HeadingMatch.heading(HeadingLevel.H3, line.substring(HeadingLevel.H3.markerLength()));
        }
        if (line.startsWith("## ")) {
            return HeadingMatch.heading(HeadingLevel.H2, line.substring(HeadingLevel.H2.markerLength()));
        }
        if (line.startsWith("# ")) {
            return HeadingMatch.heading(HeadingLevel.H1, line.substring(HeadingLevel.H1.markerLength()));
        }
        return HeadingMatch.none();
    }
}
