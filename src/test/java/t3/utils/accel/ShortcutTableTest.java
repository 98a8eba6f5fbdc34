package t3.utils.accel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/**
 * Keyboard shortcuts: a command bound on a control runs on each of its key combinations, whatever
 * the letter's case, only while its condition holds, and the key it consumes goes no further.
 */
class ShortcutTableTest {

    /** Presses the key on the control; true when the key went on to the control. */
    private static boolean press(Control control, int keyCode, int stateMask) {
        Event event = new Event();
        event.keyCode = keyCode;
        event.stateMask = stateMask;
        event.doit = true;
        control.notifyListeners(SWT.KeyDown, event);
        return event.doit;
    }

    @Test
    void aBoundCommandRunsOnItsKeysWhileItsConditionHolds() {
        Shell shell = new Shell(Display.getDefault());
        try {
            Text text = new Text(shell, SWT.BORDER);
            ShortcutTable table = new ShortcutTable();
            AtomicInteger runs = new AtomicInteger();
            AtomicBoolean enabled = new AtomicBoolean(true);
            table.bindingFor(ActionIds.CONNECTION_TREE_REFRESH_SELECTED_ITEM)
                    .setConditionSupplier(enabled::get)
                    .doRun(runs::incrementAndGet);
            KeyListeners.attach(text, table);

            assertFalse(press(text, 'r', SWT.MOD1));
            assertFalse(press(text, SWT.F5, 0));
            assertTrue(press(text, 'r', 0));
            enabled.set(false);
            assertTrue(press(text, SWT.F5, 0));
            assertEquals(2, runs.get());
        } finally {
            shell.dispose();
        }
    }
}
