/*
 * Fluent builder for one matcher. Its condition setters replace the stored condition, and its
 * terminal methods create a Binding and append it to the table's list. Both condition setters end
 * in setCondition and every Runnable terminal ends in doRun, so calls such as when(...).bind(...)
 * differ only in name.
 */
package t3.utils.accel;

import java.util.function.Predicate;
import java.util.function.Supplier;

public class ShortcutBuilder
{
    private final KeyMatcher matcher;
    private Predicate condition;
    final ShortcutTable registry;

    ShortcutBuilder(final ShortcutTable shortcutRegistry, final KeyMatcher matcher)
    {
        this.registry = shortcutRegistry;
        // With no condition set, the binding applies in every context.
        this.condition = o -> true;
        this.matcher = matcher;
    }

    public ShortcutBuilder setConditionSupplier(final Supplier conditionSupp)
    {
        // The supplier's result is cast to Boolean and unboxed when the condition is tested. A
        // null result throws NullPointerException and a non-Boolean throws ClassCastException.
        return setCondition(o -> (Boolean) conditionSupp.get());
    }

    public ShortcutBuilder setCondition(final Predicate condition)
    {
        this.condition = condition;
        return this;
    }

    public Binding doRun(final Runnable command)
    {
        // A Runnable action always returns true, so a key that triggers it is always consumed.
        Binding binding = new Binding(registry, matcher, condition, () -> {
            command.run();
            return true;
        });
        // Appends to the end of the list. ShortcutTable uses the first matching binding, so an
        // earlier registration for the same key takes precedence over a later one.
        registry.bindings.add(binding);
        return binding;
    }

    public Binding doAction(final Action action)
    {
        Binding binding = new Binding(registry, matcher, condition, action);
        registry.bindings.add(binding);
        return binding;
    }


    public Binding bind(final Runnable command)
    {
        return doRun(command);
    }

    /**
     * Binds the same keys in a second place, such as the filter box that the find shortcut
     * leaves again for its table.
     */
    public Binding bindAlternate(final Runnable command)
    {
        return doRun(command);
    }

    public ShortcutBuilder enabledWhen(final Supplier conditionSupp)
    {
        return setConditionSupplier(conditionSupp);
    }

    public ShortcutBuilder when(final Supplier conditionSupp)
    {
        return setConditionSupplier(conditionSupp);
    }

    public ShortcutBuilder enabledWhen(final Predicate condition)
    {
        return setCondition(condition);
    }

    public ShortcutBuilder guardedBy(final Predicate condition)
    {
        return setCondition(condition);
    }

    public ShortcutBuilder setEnabledWhen(final Predicate condition)
    {
        return setCondition(condition);
    }

    public Binding action(final Runnable command)
    {
        return doRun(command);
    }

    public Binding onInvoke(final Runnable command)
    {
        return doRun(command);
    }

    public Binding onTrigger(final Runnable command)
    {
        return doRun(command);
    }

    public Binding perform(final Runnable command)
    {
        return doRun(command);
    }

    public Binding setAction(final Runnable command)
    {
        return doRun(command);
    }

    public Binding executes(final Runnable command)
    {
        return doRun(command);
    }
}
