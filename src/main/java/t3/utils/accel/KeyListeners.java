/*
 * Connects SWT widgets to a ShortcutTable. Key events run the first matching binding, and
 * traversal keys that a binding would handle are held back.
 */
package t3.utils.accel;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Control;

/**
 * Methods to attach various listeners to handle keys.
 */
public class KeyListeners
{
    public static KeyListener keyListener(final ShortcutTable registry)
    {
        return KeyListener.keyPressedAdapter(e -> consumeKey(e, registry));
    }

    public static VerifyKeyListener verifyKeyListener(final ShortcutTable registry)
    {
        return e -> consumeKey(e, registry);
    }

    public static TraverseListener traverseListener(final ShortcutTable registry)
    {
        return e -> {
            // A doit that is already false means another listener has already cancelled this
            // traversal.
            if (!e.doit)
            {
                return;
            }
            // This only checks for a match and runs no action. Cancelling the traversal lets the
            // same key reach the widget as a key event, where consumeKey triggers the binding.
            if (registry.blocksTraverse(e.keyCode, e.stateMask))
            {
                e.doit = false;
            }
        };
    }

    public static void attach(final Control control, final ShortcutTable registry)
    {
        control.addKeyListener(keyListener(registry));
        control.addTraverseListener(traverseListener(registry));
    }

    public static void attachText(final StyledText styledText, final ShortcutTable registry)
    {
        // StyledText gets a verify-key listener, which runs before the widget processes the key.
        // Clearing doit there keeps a bound key from editing the text.
        styledText.addVerifyKeyListener(verifyKeyListener(registry));
        styledText.addTraverseListener(traverseListener(registry));
    }

    private static void consumeKey(final KeyEvent keyEvent, final ShortcutTable registry)
    {
        if (!keyEvent.doit)
        {
            return;
        }
        // The event is consumed only when the found action returns true. Both a missing binding
        // and an action returning false leave the key to the widget.
        if (registry.trigger(keyEvent.keyCode, keyEvent.stateMask, null))
        {
            keyEvent.doit = false;
        }
    }
}
