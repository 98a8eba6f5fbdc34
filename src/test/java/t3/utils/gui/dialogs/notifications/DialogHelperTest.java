package t3.utils.gui.dialogs.notifications;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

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
 * In-app notifications: actions, dismissing, surveys and the one-at-a-time rule.
 */
class DialogHelperTest {

    private Display display;
    private Shell window;

    @BeforeEach
    void open() {
        display = Display.getDefault();
        window = new Shell(display);
        window.setBounds(0, 0, 800, 600);
        window.open();
    }

    @AfterEach
    void close() {
        window.dispose();
    }

    private static Button button(Composite parent, String label) {
        for (Control c : parent.getChildren()) {
            if (c instanceof Button && label.equals(((Button) c).getText())) {
                return (Button) c;
            }
            if (c instanceof Composite) {
                Button found = button((Composite) c, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void theActionRunsAndClosesTheNotificationWhileDismissingRunsTheDismissHandler() {
        List<String> events = new ArrayList<>();
        NotificationMessage update = new NotificationMessage(DialogType.APP_UPDATE, "Update", "A new version is ready.",
                "Review and update", () -> events.add("action"));
        update.setDismissible(true);
        UUID id = UUID.randomUUID();
        Shell shell = DialogHelper.INSTANCE.show(update, id, () -> events.add("dismissed"));
        assertSame(shell, DialogHelper.instance.show(update, id, null), "an open notification is not shown twice");
        button(shell, "Review and update").notifyListeners(SWT.Selection, null);
        assertTrue(shell.isDisposed());

        Shell second = DialogHelper.notifications.show(update, UUID.randomUUID(), () -> events.add("dismissed"));
        button(second, "Close").notifyListeners(SWT.Selection, null);
        assertEquals(List.of("action", "dismissed"), events);
    }

    @Test
    void aSurveyHandsOnTheChosenScore() {
        int[] score = { -1 };
        Shell shell = DialogHelper.INSTANCE.showNotification(new NotificationMessage(DialogType.SURVEY, "Survey",
                "How likely?", "Send feedback", null, true, s -> score[0] = s), UUID.randomUUID(), null);
        button(shell, "7").notifyListeners(SWT.Selection, null);
        assertEquals(7, score[0]);
        assertTrue(shell.isDisposed());
    }

    @Test
    void aShortMessageClosesByItself() {
        Shell shell = DialogHelper.DEFAULT.show(window, DialogType.SUCCESS, "Saved.");
        assertFalse(shell.isDisposed());
        long end = System.currentTimeMillis() + DialogHelper.MESSAGE_MILLIS + 2000;
        while (!shell.isDisposed() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        assertTrue(shell.isDisposed());
    }
}
