package t3.common;

/**
 * Raised when saved data in an older format lacks something this version needs to import it.
 */
public class ImportVersionException extends RuntimeException {

    public ImportVersionException(String message) {
        super(message);
    }
}
