package t3.utils.gui.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Message and confirmation dialogs, and the dialogs that remember the user's answer.
 */
class MessageDialogsTest {

    private static final String KEY = "test.remembered." + System.nanoTime();

    private Display display;
    private Shell shell;

    @BeforeEach
    void open() {
        display = Display.getDefault();
        shell = new Shell(display);
    }

    @AfterEach
    void close() throws Exception {
        shell.dispose();
        MessageDialogs.REMEMBERED.remove(KEY);
        MessageDialogs.REMEMBERED.flush();
    }

    /** Once the dialog is open, ticks the check box when asked and presses the labelled button. */
    private void answer(String label, boolean tick) {
        display.timerExec(200, () -> {
            Shell dialog = display.getActiveShell();
            if (dialog == null || dialog == shell) {
                answer(label, tick);
                return;
            }
            List<Button> buttons = new ArrayList<>();
            collect(dialog, buttons::add);
            for (Button b : buttons) {
                if ((b.getStyle() & SWT.CHECK) != 0 && tick) {
                    b.setSelection(true);
                    b.notifyListeners(SWT.Selection, null);
                }
            }
            for (Button b : buttons) {
                if (label.equals(b.getText())) {
                    b.notifyListeners(SWT.Selection, null);
                }
            }
        });
    }

    private static void collect(Composite parent, Consumer<Button> sink) {
        for (Control c : parent.getChildren()) {
            if (c instanceof Button) {
                sink.accept((Button) c);
            } else if (c instanceof Composite) {
                collect((Composite) c, sink);
            }
        }
    }

    @Test
    void aRememberedAnswerIsGivenWithoutAskingAgain() {
        String[] labels = { "Overwrite", IDialogConstants.CANCEL_LABEL };
        answer("Overwrite", true);
        assertEquals(0, MessageDialogs.openWithToggle(shell, "Save", "Overwrite?", MessageDialog.CONFIRM, KEY, labels, 0, 1));
        // No answer is scheduled now: a dialog that opened would wait for ever.
        assertEquals(0, MessageDialogs.showRememberableDialog(shell, "Save", "Overwrite?", MessageDialog.CONFIRM, KEY,
                labels, 0, 1));
    }

    @Test
    void theCancelAnswerAndUntickedAnswersAreNotRemembered() {
        String[] labels = { "Overwrite", IDialogConstants.CANCEL_LABEL };
        answer(IDialogConstants.CANCEL_LABEL, true);
        assertEquals(1, MessageDialogs.open(shell, "Save", "Overwrite?", MessageDialog.CONFIRM, KEY, labels, 0, 1));
        answer("Overwrite", false);
        assertEquals(0, MessageDialogs.open(shell, "Save", "Overwrite?", MessageDialog.CONFIRM, KEY, labels, 0, 1));
        assertEquals(-1, MessageDialogs.REMEMBERED.getInt(KEY, -1));
    }

    @Test
    void confirmationsAnswerTrueOnlyForTheirOwnButton() {
        answer("Save as", false);
        assertTrue(MessageDialogs.confirm(shell, "Save", "Save as new?", "Save as"));
        answer(IDialogConstants.CANCEL_LABEL, false);
        assertFalse(MessageDialogs.confirm(shell, "Leave", "Leave the folder?"));
        answer("Drop", false);
        assertEquals(0, MessageDialogs.ask(shell, "Drop", "Drop it?", MessageDialog.QUESTION,
                new String[] { "Drop", "Cancel" }, 0));
    }

    @Test
    void anErrorWithAnExceptionShowsItsMessage() {
        List<String> texts = new ArrayList<>();
        display.timerExec(300, () -> {
            Shell dialog = display.getActiveShell();
            texts.add(dialog.getText());
            dialog.close();
        });
        MessageDialogs.showError(shell, "Copy failed", new IllegalStateException("target is read-only"));
        assertEquals(List.of("Copy failed"), texts);
        assertEquals("target is read-only", MessageDialogs.describe(new IllegalStateException("target is read-only")));
        assertEquals("IllegalStateException", MessageDialogs.describe(new IllegalStateException()));
    }
}
