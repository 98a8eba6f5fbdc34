/*
 * Monitor carrying two values: the worker sets value and extra, and run passes both to the
 * BiConsumer unless an error was recorded, in which case the error goes to the Consumer. Null
 * handlers are skipped.
 */
package app.utils.uuid.async;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class PairValueTask extends AbstractTask {
    protected Object value = null;
    protected Object extra = null;

    protected BiConsumer valueConsumer = null;
    protected Consumer errorHandler = null;

    public PairValueTask (BiConsumer valueConsumer, Consumer errorHandler) {
        this.valueConsumer = valueConsumer;
        this.errorHandler = errorHandler;
    }

    public void setValue (Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Although the parameter is named value, this sets extra, the second argument given to the
     * BiConsumer.
     */
    public void setExtra (Object value) {
        this.extra = value;
    }

    public Object getExtra() {
        return extra;
    }

    @Override
    public void run() {
        if (this.hasError()) {
            if (errorHandler != null) {
                errorHandler.accept(getError());
            }
        } else {
            if (valueConsumer !=null) {
                valueConsumer.accept(getValue(), getExtra());
            }
        }
    }
}
