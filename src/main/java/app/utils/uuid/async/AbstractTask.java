/*
 * Base for progress monitors: a worker records an error or a progress count here and then runs the
 * monitor, whose subclass run decides what to report.
 */
package app.utils.uuid.async;

import com.google.common.base.Strings;

import t3.utils.ErrorFactory;

public abstract class AbstractTask implements Runnable {

    /**
     * Null means success.
     */
    protected Throwable error = null;
    protected long progress = 0L;

    public boolean hasError() {
        return error != null;
    }

    public void setError(Throwable e) {
        error = e;
    }

    public Throwable getError() {
        return error;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    /**
     * Convenience method for error message extraction
     * @return log message or empty string if no error happened
     */
    public String getErrorMessage() {
        return error != null ? ErrorFactory.messageOf(error) : "";
    }

    public void setErrorMessage(String message) {
        // Stores a new Exception with the trimmed message; a null message becomes empty, and
        // hasError turns true either way.
        error = new Exception(Strings.nullToEmpty(message).trim());
    }
}
