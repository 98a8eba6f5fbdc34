/*
 * Adapts a function that throws checked exceptions into a java.util.function.Function that
 * rethrows them wrapped in a RuntimeException.
 */
package app.history;

import java.util.function.Function;

@FunctionalInterface
public interface ThrowingFunction {

    Object call(Object arg) throws Exception;

    static Function toFunction(ThrowingFunction task) {
        return (Object arg) -> {
            try {
                return task.call(arg);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
    }
}
