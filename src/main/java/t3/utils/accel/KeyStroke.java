/*
 * An immutable keystroke made of SWT modifier bits plus a key code. It serves both as a KeyMatcher
 * and as a way to convert to and from accelerators and display text. Every factory goes through
 * the private constructor, which rejects non-modifier bits in the modifiers and upper-cases letter
 * key codes.
 */
package t3.utils.accel;

import java.util.Objects;

import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.jface.bindings.keys.formatting.IKeyFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

public class KeyStroke implements KeyMatcher
{

    private final int modifiers;
    private final int keyCode;

    public static KeyStroke of(final int modifiers, final int keyCode)
    {
        return new KeyStroke(modifiers, keyCode);
    }

    public static KeyStroke ofKey(final int keyCode)
    {
        return new KeyStroke(0, keyCode);
    }

    /**
     * Splits one accelerator into its two parts, so ofAccelerator(SWT.CTRL | 'a') gives modifiers
     * SWT.CTRL and key code 'A'.
     */
    public static KeyStroke ofAccelerator(final int accelerator)
    {
        return KeyStroke.of(
                accelerator & SWT.MODIFIER_MASK,
                accelerator & ~SWT.MODIFIER_MASK);
    }

    public static KeyStroke fromEvent(final KeyEvent keyEvent)
    {
        // JFace packs the event's state mask and key into a single accelerator int, which
        // ofAccelerator then splits.
        final int acc = SWTKeySupport.convertEventToUnmodifiedAccelerator(keyEvent);
        return ofAccelerator(acc);
    }

    private KeyStroke(final int modifiers, final int keyCode)
    {
        // Catches swapped arguments. For example, of('a', SWT.CTRL) leaves bits outside
        // SWT.MODIFIER_MASK and throws.
        if ((modifiers & SWT.MODIFIER_MASK) != modifiers)
        {
            throw new IllegalArgumentException("Invalid stateMask. Only modifiers are allowed as a stateMask." +
                                                       " Have you mixed up your arguments perhaps?");
        }
        this.modifiers = modifiers;
        // Because of this normalization, of(0, 'a') equals of(0, 'A') and matches them the same
        // way.
        this.keyCode = ShortcutUtils.normalizeKeyCode(keyCode);
    }

    @Override
    public boolean matches(final int code, final int stateMask)
    {
        // The key code is compared exactly, so the caller must pass a normalized code;
        // ShortcutTable does this before calling. Only the modifier bits of stateMask are
        // compared.
        return keyCode == code
                && ShortcutUtils.modifiersMatch(modifiers, stateMask);
    }

    public int getModifiers()
    {
        return modifiers;
    }

    public int getKeyCode()
    {
        return keyCode;
    }

    public int getAccelerator()
    {
        // The two parts occupy separate bit ranges, so OR rebuilds the accelerator.
        return modifiers | keyCode;
    }

    public String getDisplayText()
    {
        final IKeyFormatter keyFormatter = SWTKeySupport.getKeyFormatterForPlatform();
        final org.eclipse.jface.bindings.keys.KeyStroke x = SWTKeySupport.convertAcceleratorToKeyStroke(modifiers | keyCode);
        final String result = keyFormatter.format(x);
        return result;
    }

    /**
     * False for a stroke made of modifiers only.
     */
    public boolean hasKeyCode()
    {
        return keyCode != SWT.NONE;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        final KeyStroke stroke = (KeyStroke) o;
        // Both fields are compared after normalization, so this stays consistent with hashCode.
        return modifiers == stroke.modifiers &&
                keyCode == stroke.keyCode;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(modifiers, keyCode);
    }

    @Override
    public String toString()
    {
        return getDisplayText();
    }
}
