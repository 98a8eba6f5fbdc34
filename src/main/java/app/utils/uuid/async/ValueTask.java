/*
 * Monitor that delivers one value: the worker sets it before the monitor runs, and run then passes
 * it to the value Consumer, or passes the recorded error to the error Consumer instead. A missing
 * handler is skipped.
 */
package app.utils.uuid.async;

import java.util.function.Consumer;

public class ValueTask extends AbstractTask {
    protected Object value = null;

    protected Consumer valueConsumer = null;
    protected Consumer errorHandler = null;

    public ValueTask (Consumer valueConsumer, Consumer errorHandler) {
        this.valueConsumer = valueConsumer;
        this.errorHandler = errorHandler;
    }

    public void setValue (Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public void run() {
        if (this.hasError()) {
            if (errorHandler != null) {
                errorHandler.accept(getError());
            }
        } else {
            if (valueConsumer !=null) {
                valueConsumer.accept(getValue());
            }
        }
    }
}
