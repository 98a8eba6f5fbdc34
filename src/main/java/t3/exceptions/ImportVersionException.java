package t3.exceptions;

/**
 * A saved job or settings file was written in a format version this build cannot read.
 */
public class ImportVersionException extends RuntimeException {

    public ImportVersionException(String message) {
        super(message);
    }
}
