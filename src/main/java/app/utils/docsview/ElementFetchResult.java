package app.utils.docsview;

/**
 * An array element read back from the server before it is removed; empty when it could not be
 * read.
 */
public final class ElementFetchResult {

    private static final ElementFetchResult EMPTY = new ElementFetchResult(null, true);

    private final Object value;
    private final boolean empty;

    public ElementFetchResult(Object value) {
        this(value, false);
    }

    private ElementFetchResult(Object value, boolean empty) {
        this.value = value;
        this.empty = empty;
    }

    public static ElementFetchResult empty() {
        return EMPTY;
    }

    public Object getValue() {
        return value;
    }

    public boolean isEmpty() {
        return empty;
    }
}
