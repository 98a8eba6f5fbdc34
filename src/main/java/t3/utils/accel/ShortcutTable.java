package t3.utils.accel;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered list of bindings; the first match in insertion order wins.
 */
public class ShortcutTable
{
    final List<Binding> bindings = new ArrayList<>();

    public ShortcutTable()
    {
    }

    public ShortcutBuilder binding(final KeyMatcher matcher)
    {
        return new ShortcutBuilder(this, matcher);
    }

    /**
     * Argument order is stateMask then keyCode, the reverse of trigger; KeyStroke rejects
     * non-modifier masks.
     */
    public ShortcutBuilder bindingForKey(final int stateMask, final int keyCode)
    {
        return binding(KeyStroke.of(stateMask, keyCode));
    }

    /**
     * Convenience method for creating a binding for a single key with no state mask
     *
     * @param keyCode key code to match on. Any processing on the keycode (such as
     *                adjustments for capital letters) will be performed automatically
     * @return the resulting {@link ShortcutBuilder} to finish specifying the binding
     */
    public ShortcutBuilder bindingUnmodified(final int keyCode)
    {
        return binding(KeyStroke.ofKey(keyCode));
    }

    /**
     * @param command command whose key combinations are matched against
     * @return the resulting {@link ShortcutBuilder} to finish specifying the binding
     */
    public ShortcutBuilder bindingFor(final ActionIds command)
    {
        return binding(new KeyCombinationMatcher(command));
    }

    public ShortcutBuilder bind(final ActionIds command)
    {
        return bindingFor(command);
    }

    public ShortcutBuilder getEntry(final ActionIds command)
    {
        return bindingFor(command);
    }

    private Binding findBinding(final int keyCode, final int keyState, final Object currentContext)
    {
        // The key code is normalized so that a lowercase letter matches a binding stored
        // upper-cased; the condition is checked only after the matcher accepts the key.
        final Binding registeredShortcut = bindings
                .stream()
                .filter(
                        s -> s.matcher.matches(ShortcutUtils.normalizeKeyCode(keyCode), keyState)
                                && s.passesCondition(currentContext))
                .findFirst()
                .orElse(null);

        return registeredShortcut;
    }

    /**
     * Returns true if a shortcut is registered for {@code keyCode}/{@code keyState} and its condition holds.
     */
    public boolean hasMatch(final int keyCode, final int keyState, final Object currentContext)
    {
        return findBinding(keyCode, keyState, currentContext) != null;
    }

    /**
     * Traversal is blocked for the same keys that would trigger, with a null context.
     */
    public boolean blocksTraverse(final int keyCode, final int stateMask)
    {
        return hasMatch(keyCode, stateMask, null);
    }

    /**
     * Removes by identity; nothing happens if the binding is absent.
     */
    public void unregister(final Binding shortcutForCommand)
    {
        bindings.remove(shortcutForCommand);
    }

    /**
     * Checks for a matching shortcut whose condition holds and calls its {@link Binding#action}.
     *
     * @return the result of the {@link Action} of the found shortcut, or false
     * when no shortcut was found or the condition prevented its execution.
     */
    public boolean trigger(final int keyCode, final int stateMask, final Object context)
    {
        final Binding registeredShortcut = findBinding(keyCode, stateMask, context);
        if (registeredShortcut != null)
        {
            // The action's result, not just the match, decides whether the event is consumed.
            return registeredShortcut.action.run();
        }
        return false;
    }

    /**
     * See {@link #trigger(int, int, Object)}
     */
    public boolean tryTrigger(final int keyCode, final int stateMask)
    {
        return trigger(keyCode, stateMask, null);
    }


    /** Handles a key press; true when a binding consumed it. */
    public boolean handleKeyDown(final int keyCode, final int stateMask)
    {
        return tryTrigger(keyCode, stateMask);
    }

    /** True when the key is bound here, so the traversal it would start must be stopped. */
    public boolean handleTraverse(final int keyCode, final int stateMask)
    {
        return blocksTraverse(keyCode, stateMask);
    }
}
