package t3.veltavio.query;

import java.util.function.Function;

/**
 * A WHERE condition of a query, kept apart from its values: it renders with one "?" per value
 * (the values are bound as parameters in the order the placeholders appear) and quotes its
 * column names with the flavour of the statement builder it is rendered by.
 */
public class CopyFormat {

    private final Function<Function<String, String>, String> renderer;

    CopyFormat(Function<Function<String, String>, String> renderer) {
        this.renderer = renderer;
    }

    /** The condition's SQL text, column names quoted by quote. */
    public String render(Function<String, String> quote) {
        return renderer.apply(quote);
    }
}
