package t3.utils.query.model;

import java.util.Arrays;

/**
 * One call of a shell query chain, such as sort({a: 1}), with its evaluated arguments.
 */
public class MethodCall {
    private final String name;
    private final Object[] arguments;

    public MethodCall(String name, Object[] arguments) {
        this.name = name;
        this.arguments = arguments == null ? new Object[0] : arguments;
    }

    public String getName() {
        return name;
    }

    public Object[] getArguments() {
        return arguments;
    }

    /**
     * @return the argument at the index, or null when the call has fewer arguments.
     */
    public Object getArgument(int index) {
        return index < arguments.length ? arguments[index] : null;
    }

    @Override
    public String toString() {
        return name + Arrays.toString(arguments);
    }
}
