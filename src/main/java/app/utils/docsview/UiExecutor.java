/*
 * Single-method interface through which code hands a Runnable to be run later on the UI thread.
 */
package app.utils.docsview;

public interface UiExecutor {
    void asyncExecOnUiThread(Runnable operation);
}
