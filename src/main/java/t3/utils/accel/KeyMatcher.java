package t3.utils.accel;

/**
 * Strategy for determining if a keystroke matches a certain key sequence.
 * <p>
 * Matchers are either backed by the key combinations of an {@link ActionIds}
 * (see {@link ShortcutTable#bindingFor(ActionIds)}) or by a fixed key
 * (see {@link ShortcutTable#binding(KeyMatcher)}, {@link ShortcutTable#bindingForKey(int, int)})
 */
@FunctionalInterface
public interface KeyMatcher
{
    /**
     * Receives the raw key code and SWT state mask; implementations decide how modifiers are
     * compared.
     */
    boolean matches(int code, int stateMask);
}
