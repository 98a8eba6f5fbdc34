/*
 * Unchecked exception carrying a message and an integer code. getMessage returns the stored
 * message, which is the same text handed to the superclass.
 */
package t3.eldanex.gui.index;

public class IndexManagerException extends IllegalArgumentException {

    private String message;
    private int code;

    public IndexManagerException(String error, int code) {
        super(error);
        this.message = error;
        this.code = code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}
