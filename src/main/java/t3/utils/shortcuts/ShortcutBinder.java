package t3.utils.shortcuts;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;

import t3.utils.accel.ShortcutTable;

/**
 * Routes a text widget's key presses through a shortcut table, so bound keys run their action
 * instead of typing or traversing.
 */
public final class ShortcutBinder {

    private ShortcutBinder() {
    }

    public static void attachText(StyledText text, ShortcutTable shortcuts) {
        text.addListener(SWT.KeyDown, e -> {
            if (shortcuts.handleKeyDown(e.keyCode, e.stateMask)) {
                e.doit = false;
            }
        });
        text.addListener(SWT.Traverse, e -> {
            if (shortcuts.handleTraverse(e.keyCode, e.stateMask)) {
                e.doit = false;
            }
        });
    }
}
