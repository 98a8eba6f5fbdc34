package t3.utils.parse;

/**
 * A parse failure that knows where in the parsed text it happened, so an editor can put the caret
 * on the fault.
 */
public class SyntaxException extends Exception {

    private final int offset;

    public SyntaxException(String message, int offset) {
        super(message);
        this.offset = offset;
    }

    /** Character offset of the fault from the start of the parsed text. */
    public int getOffset() {
        return offset;
    }
}
