package t3.eldanex.gui.query;

/**
 * Receives the messages a reschema step reports while it transforms documents (a source field not
 * found, a value that cannot take the new type...), so the caller decides whether they are shown,
 * collected or dropped.
 */
@FunctionalInterface
public interface Logger2 {

    void log(String message);
}
