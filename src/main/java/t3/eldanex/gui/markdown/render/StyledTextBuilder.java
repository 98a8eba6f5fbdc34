/*
 * Flattens a TextBlock's parsed lines into one newline-joined string and a matching list of SWT
 * StyleRanges. A running offset tracks where each line starts in that string. Each line's sections
 * are mapped through RangeStyler at that offset, and heading lines get one extra range. The result
 * is a StageNode holding the text and an unmodifiable copy of the ranges.
 */
package t3.eldanex.gui.markdown.render;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.custom.StyleRange;

import t3.eldanex.gui.markdown.model.ParsedLine;
import t3.eldanex.gui.markdown.model.SectionToggleListener;
import t3.eldanex.gui.markdown.model.TextBlock;

/**
 * Converts a TextBlock into a StageNode with styled ranges.
 */
public final class StyledTextBuilder {

    private final RangeStyler styleMapper;

    public StyledTextBuilder(RangeStyler styleMapper) {
        if (styleMapper == null) {
            throw new IllegalArgumentException("StyleMapper cannot be null");
        }
        this.styleMapper = styleMapper;
    }

    /**
     * Converts a TextBlock into a StageNode with StyleRanges.
     */
    public StageNode build(TextBlock textBlock) {
        if (textBlock == null) {
            throw new IllegalArgumentException("TextBlock cannot be null");
        }

        StringBuilder textBuilder = new StringBuilder();
        List styleRanges = new ArrayList<>();
        int currentOffset = 0;

        List lines = textBlock.lines();
        for (int i = 0; i < lines.size(); i++) {
            // The newline is counted in the offset, so for lines "ab" and "cd" the second line
            // starts at 3 in "ab\ncd".
            if (i > 0) {
                textBuilder.append('\n');
                currentOffset++;
            }
            ParsedLine parsedLine = (ParsedLine) lines.get(i);
            addBlockStyles(parsedLine, currentOffset, styleRanges);
            textBuilder.append(parsedLine.text());
            currentOffset += parsedLine.text().length();
        }

        // List.copyOf rejects null elements, which is why null ranges are dropped before they are
        // added.
        return new StageNode(textBuilder.toString(), java.util.List.copyOf(styleRanges));
    }

    private void addBlockStyles(ParsedLine parsedLine, int startOffset, List styleRanges) {
        for (Iterator it = parsedLine.styles().iterator(); it.hasNext(); ) {
            SectionToggleListener stylePart = (SectionToggleListener) it.next();
            // rangeAt receives the section together with the line's start offset; a null result
            // means the section gets no range and is skipped.
            StyleRange range = styleMapper.rangeAt(stylePart, startOffset);
            if (range != null) {
                styleRanges.add(range);
            }
        }
        if (parsedLine.isHeading() && parsedLine.headingLevel() != null) {
            // The heading range is added after the inline ranges and spans the full line text.
            styleRanges.add(styleMapper.createRange(parsedLine.headingLevel(), startOffset, parsedLine.text().length()));
        }
    }
}
