/*
 * Converts markdown elements into SWT StyleRange objects. Heading levels map to one of three
 * fonts, and inline sections get a font style or code colors. A StyleBuilder from newBuilder
 * supplies the fonts and colors, which are copied once at construction.
 */
package t3.eldanex.gui.markdown.render;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

import t3.eldanex.gui.markdown.model.SectionToggleListener;

/**
 * Creates StyleRange objects for different markdown elements.
 */
public final class RangeStyler {

    private final Font level1Font, level2Font, level3Font;
    private final Color codeForeground, codeBackground;

    RangeStyler(StyleBuilder builder) {
        this.level1Font = builder.largeFont;
        this.level2Font = builder.mediumFont;
        this.level3Font = builder.smallFont;
        this.codeForeground = builder.codeForeground;
        this.codeBackground = builder.codeBackground;
    }

    public static StyleBuilder newBuilder() {
        return new StyleBuilder();
    }

    /**
     * Returns null for an empty section. Otherwise the section's start is shifted by startOffset,
     * so a range starting at 5 with offset 100 begins at 105, and its length is unchanged.
     */
    public StyleRange rangeAt(SectionToggleListener section, int startOffset) {
        if (section.isEmpty()) return null;
        int headingStartPos = section.getRange().getStart();
        int length = section.getRange().getLength();
        int offset = startOffset;

        return buildRange(headingStartPos + offset, length, section.getStyle());
    }

    /**
     * Gets the font for a given heading level.
     */
	public Font fontFor(t3.eldanex.gui.markdown.model.HeadingLevel level) {
		// The switch expression has no default, so it covers exactly H1, H2 and H3.
		return switch (level) {
		case H1 -> level1Font;
		case H2 -> level2Font;
		case H3 -> level3Font;
		};
	}

    public StyleRange createRange(t3.eldanex.gui.markdown.model.HeadingLevel level, int begin, int amount) {
        StyleRange range = new StyleRange();
        range.start = begin;
        range.length = amount;
        range.font = fontFor(level);
        return range;
    }

    private StyleRange buildRange(int begin, int amount, t3.eldanex.gui.markdown.model.InlineStyle style) {
        StyleRange range = new StyleRange();
        range.start = begin;
        range.length = amount;

        // A null style produces a range with only its position set.
        if (style != null) {
            applyStyle(range, style);
        }

        return range;
    }

    private void applyStyle(StyleRange range, t3.eldanex.gui.markdown.model.InlineStyle style) {
        switch (style) {
            case BOLD -> range.fontStyle = SWT.BOLD;
            case ITALIC -> range.fontStyle = SWT.ITALIC;
            case BOLD_ITALIC -> range.fontStyle = SWT.BOLD | SWT.ITALIC;
            // Code colors are optional: when a color is null, the range's field is left unset.
            case INLINE_CODE -> {
                if (codeForeground != null) range.foreground = codeForeground;
                if (codeBackground != null) range.background = codeBackground;
            }
			// Any other style leaves the range without styling.
			default -> {
			}
        }
    }
}
