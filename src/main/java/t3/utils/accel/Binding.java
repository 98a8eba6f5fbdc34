/*
 * Pairs a key matcher with a condition and an action. ShortcutTable scans a list of these
 * bindings.
 */
package t3.utils.accel;

import java.util.function.Predicate;

import org.apache.commons.lang3.Validate;

public class Binding
{
    final KeyMatcher matcher;
    private final Predicate condition;
    final Action action;
    final ShortcutTable owner;

    Binding(final ShortcutTable registry, final KeyMatcher matcher, final Predicate condition, final Action action)
    {
        this.owner = registry;
        // Validate.notNull throws NullPointerException, so a null condition or action stops
        // construction.
        Validate.notNull(condition);
        Validate.notNull(action);

        this.matcher = matcher;
        this.condition = condition;
        this.action = action;
    }

    /**
     * The context comes from trigger, and the key listeners pass null.
     */
    final boolean passesCondition(final Object context)
    {
        return condition.test(context);
    }
}
