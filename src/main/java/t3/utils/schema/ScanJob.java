/*
 * Control and result contract for a running schema scan: pause, cancel, wait, attach a schema and
 * read the result.
 */
package t3.utils.schema;

import app.utils.document.DocumentField;

public interface ScanJob {

    void setPaused(boolean paused);

    void setCancelled(boolean cancelled);

    boolean await() throws InterruptedException;

    void setSchema(DocumentField documentField);

    Object getResult();

    boolean isFinished();
}
