/*
 * Unchecked wrapper that SqliteRegistry uses to rethrow failures with their cause kept.
 */
package t3.store.sqlite.pool;

public class DatabaseRuntimeException extends RuntimeException {
    public DatabaseRuntimeException(Exception e) {
        super(e);
    }
}
