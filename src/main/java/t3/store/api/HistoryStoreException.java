/*
 * Unchecked exception type that offers only the default no-argument constructor.
 */
package t3.store.api;

public class HistoryStoreException extends RuntimeException {
}
