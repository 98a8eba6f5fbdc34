/*
 * Fluent holder for the large, medium and small fonts and the code colors that a RangeStyler is
 * built from. build passes this builder to the RangeStyler constructor. Any setter that is never
 * called leaves its field null.
 */
package t3.eldanex.gui.markdown.render;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * Builds a RangeStyler from font configurations.
 */
public class StyleBuilder {
    Font largeFont;
    Font mediumFont;
    Font smallFont;
    Color codeBackground;
    Color codeForeground;

    public StyleBuilder setLargeFont(Font font) {
        this.largeFont = font;
        return this;
    }

    public StyleBuilder setMediumFont(Font font) {
        this.mediumFont = font;
        return this;
    }

    public StyleBuilder setSmallFont(Font font) {
        this.smallFont = font;
        return this;
    }

    /**
     * Both colors are always set together, background first and then foreground.
     */
    public StyleBuilder setCodeColors(Color background, Color foreground) {
        this.codeBackground = background;
        this.codeForeground = foreground;
        return this;
    }

    /**
     * Creates a RangeStyler from the configured values.
     */
    public RangeStyler build() {
        return new RangeStyler(this);
    }
}
