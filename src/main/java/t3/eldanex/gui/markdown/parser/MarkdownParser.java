/*
 * Turns markdown text into one ParsedLine per line. Each line is checked as a heading first, then
 * as a list item, and is otherwise treated as plain; in every case its visible text goes through
 * the inline scan. That scan walks the text one character at a time and asks the code span, bold
 * and italic parsers, in that order, for a match at each position; characters that no parser
 * matches are gathered into plain sections. Sections record offsets into the marker-free text, and
 * the line's display text is the concatenation of the sections.
 */
package t3.eldanex.gui.markdown.parser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import t3.eldanex.gui.markdown.model.InlineRule;
import t3.eldanex.gui.markdown.model.ParseResult;
import t3.eldanex.gui.markdown.model.ParsedLine;
import t3.eldanex.gui.markdown.model.SectionToggleListener;
import t3.eldanex.gui.markdown.parser.inline.BoldParser;
import t3.eldanex.gui.markdown.parser.inline.CodeSpanParser;
import t3.eldanex.gui.markdown.parser.inline.ItalicParser;

/**
 * Pure markdown parser — converts raw markdown lines to ParsedLine.
 * No SWT dependencies. Testable without GUI.
 * Delegates to HeadingParser, ListItemParser, and inline style parsers.
 */
public final class MarkdownParser {

    private final HeadingParser headingParser;
    private final ListItemParser listParser;
    /**
     * Rules are tried in list order and the first match wins, so a code span opened by a backtick
     * consumes any asterisks inside it before bold or italic can see them.
     */
    private final List inlineParsers;

    public MarkdownParser() {
        this.headingParser = new HeadingParser();
        this.listParser = new ListItemParser();
        CodeSpanParser codeSpanParser = new CodeSpanParser();
        BoldParser boldParser = new BoldParser();
        ItalicParser italicParser = new ItalicParser();
        this.inlineParsers = List.<InlineRule>of(
                (text, index, currentOffset) -> codeSpanParser.tryParse(text, index, currentOffset),
                (text, index, currentOffset) -> boldParser.tryParse(text, index, currentOffset),
                (text, index, currentOffset) -> italicParser.tryParse(text, index, currentOffset)
        );
    }

    public ParsedLine parseLine(String line) {
        // Null and empty lines both become an empty plain line with no styles, so blank lines stay
        // in the output.
        if (line == null || line.isEmpty()) {
            return ParsedLine.plain("", List.of());
        }
        // Check heading first
        HeadingMatch custom = headingParser.parseHeading(line);
        // Headings are checked before list items, so "# - a" is a heading whose text is "- a".
        if (custom.isHeading()) {
            List lineStyles = parseInlines(custom.text());
            return ParsedLine.of(joinText(lineStyles), lineStyles, custom.headingLevel());
        }
        // Check list item
        ListItemMatch block = listParser.parseListItem(line);
        if (block.isListItem()) {
            // Inline styles are parsed on the display text, which includes the indent and the
            // bullet or number, so section offsets count those prefix characters too.
            List lineStyles = parseInlines(block.displayText());
            return ParsedLine.of(joinText(lineStyles), lineStyles, block.itemText());
        }
        // Plain text with inline styles
        List lineStyles = parseInlines(line);
        return ParsedLine.plain(joinText(lineStyles), lineStyles);
    }

    public List parseLines(String[] lines) {
        List result = new ArrayList<>(lines.length);
        for (String line : lines) {
            result.add(parseLine(line));
        }
        return result;
    }

    /**
     * Parses a raw markdown text string into a list of ParsedLines.
     * Splits on newlines, keeping blank lines as empty ParsedLines.
     */
    public List parse(String text) {
        if (text == null || text.isEmpty()) {
            return List.of();
        }
        // The limit -1 keeps trailing empty strings, so "a\n" yields two lines, the second an
        // empty plain line.
        return parseLines(text.split("\n", -1));
    }

    // --- Inline parsing ---------------------------------------------------

    private List parseInlines(String text) {
        List lineStyles = new ArrayList<>();
        StringBuilder accumulator = new StringBuilder();
        // plainTextOffset counts characters of the output text with markers removed, while index
        // walks the raw text; the two drift apart after each matched span.
        int plainTextOffset = 0;
        int index = 0;

        while (index < text.length()) {
            ParseResult result = findInlineRule(text, index, plainTextOffset);
            if (result.matched()) {
                // Pending plain characters are flushed before the styled section so that sections
                // stay in text order.
                flushText(lineStyles, accumulator, plainTextOffset);
                lineStyles.add(result.section());
                // For "a **b** c": at index 2 bold matches "b", "a " is flushed at offset 0, "b"
                // sits at offset 2, the offset becomes 3, and scanning resumes at index 7; the
                // final flush emits " c" at offset 3, giving "a b c".
                plainTextOffset += result.section().text().length();
                index = result.nextIndex();
            } else {
                accumulator.append(text.charAt(index));
                plainTextOffset++;
                index++;
            }
        }
        flushText(lineStyles, accumulator, plainTextOffset);
        return lineStyles;
    }

    private ParseResult findInlineRule(String text, int index, int currentOffset) {
        for (Iterator it = inlineParsers.iterator(); it.hasNext(); ) {
            ParseResult result = ((InlineRule) it.next()).tryParse(text, index, currentOffset);
            if (result.matched()) {
                return result;
            }
        }
        // On a miss the caller reads only matched() and then advances one character itself.
        return ParseResult.noMatch(index);
    }

    private void flushText(List lineStyles, StringBuilder accumulator, int plainTextOffset) {
        if (!accumulator.isEmpty()) {
            String text = accumulator.toString();
            // The accumulated text ends at plainTextOffset, so its start is that offset minus its
            // length.
            int textStart = plainTextOffset - text.length();
            lineStyles.add(SectionToggleListener.plain(text, textStart));
            accumulator.setLength(0);
        }
    }

    /**
     * Concatenating the section texts rebuilds the line without markup, consistent with the
     * offsets the sections carry.
     */
    private String joinText(List lineStyles) {
        StringBuilder sb = new StringBuilder();
        for (Iterator it = lineStyles.iterator(); it.hasNext(); ) {
            sb.append(((SectionToggleListener) it.next()).text());
        }
        return sb.toString();
    }
}
