package t3.eldanex.gui.markdown.model;

/**
 * What an inline rule found at one position: the styled section and the index in the raw text
 * after its closing marker, or no match.
 */
public record ParseResult(boolean matched, SectionToggleListener section, int nextIndex) {

    public static ParseResult match(SectionToggleListener section, int nextIndex) {
        return new ParseResult(true, section, nextIndex);
    }

    public static ParseResult noMatch(int index) {
        return new ParseResult(false, null, index);
    }
}
