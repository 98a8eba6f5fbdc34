package app.utils.docsview;

/**
 * A file import the UI watches and stops like any other background operation.
 */
public interface ProgressHandle extends TaskHandle2 {
}
