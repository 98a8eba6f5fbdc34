package app.veltavio;

/** Reading a SQL database's metadata failed or gave an unexpected answer. */
public class MetadataException extends Exception {

    public MetadataException(String message) {
        super(message);
    }

    public MetadataException(String message, Throwable cause) {
        super(message, cause);
    }
}
