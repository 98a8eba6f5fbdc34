package app.utils.connman;

/**
 * Runs once the progress panel has been removed after its work ended.
 */
@FunctionalInterface
public interface DoneListener extends Runnable {
}
