/*
 * Monitor that, when run, calls the success Runnable if no error was recorded and otherwise passes
 * the error to the Consumer; a null handler is skipped.
 */
package app.utils.uuid.async;

import java.util.function.Consumer;

public class CallbackTask extends AbstractTask {
    protected Runnable successHandler = null;
    protected Consumer errorHandler = null;

    public CallbackTask(Runnable successHandler, Consumer errorHandler) {
        this.successHandler = successHandler;
        this.errorHandler = errorHandler;
    }

    @Override
    public void run() {
        if (this.hasError()) {
            if (errorHandler != null) {
                errorHandler.accept(getError());
            }
        } else {
            if (successHandler != null) {
                successHandler.run();
            }
        }
    }
}
