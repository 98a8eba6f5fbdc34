package t3.eldanex.gui.messages.push;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.eldanex.gui.messages.push.model.Notification;
import t3.utils.AppPaths;

/**
 * Two pushed notifications show one above the other, each closes, and once closed they are kept
 * in the notifications store, so neither is shown again (nor after a restart, which reads it).
 */
class PushNotificationManagerTest {

    private static Notification notification(String title) {
        Notification n = new Notification();
        n.setId(UUID.randomUUID());
        n.setTitle(title);
        n.setMessage(title + " text");
        return n;
    }

    private static List<Shell> allShells(Shell[] shells) {
        List<Shell> found = new ArrayList<>();
        for (Shell s : shells) {
            found.add(s);
            found.addAll(allShells(s.getShells()));
        }
        return found;
    }

    private static <T extends Control> T find(Control control, Class<T> type, String text) {
        if (type.isInstance(control) && (control instanceof Label ? ((Label) control).getText()
                : control instanceof Button ? ((Button) control).getText() : "").equals(text)) {
            return type.cast(control);
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                T found = find(child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Shell popup(String title) {
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            while (display.readAndDispatch()) {
            }
            for (Shell s : allShells(display.getShells())) {
                if (!s.isDisposed() && find(s, Label.class, title) != null) {
                    return s;
                }
            }
        }
        return null;
    }

    @Test
    void notificationsStackCloseAndAreNotShownAgain() throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("push").toString());
        Files.deleteIfExists(PushNotificationStore.getInstance().getNotificationsPath());
        PushNotificationManager.cachedNotifications = null;
        Shell window = new Shell(Display.getDefault());
        window.setBounds(0, 0, 800, 600);
        window.open();
        try {
            List<Notification> pushed = List.of(notification("First notice"), notification("Second notice"));
            PushNotificationManager.showNotifications(pushed);
            Shell first = popup("First notice");
            Shell second = popup("Second notice");
            assertNotNull(first);
            assertNotNull(second);
            assertTrue(second.getBounds().y + second.getBounds().height <= first.getBounds().y,
                    "the second notification lies above the first");

            find(second, Button.class, "Close").notifyListeners(SWT.Selection, null);
            find(first, Button.class, "Close").notifyListeners(SWT.Selection, null);
            assertTrue(first.isDisposed() && second.isDisposed());

            PushNotificationManager.showNotifications(pushed);
            assertNull(popup("First notice"), "a closed notification came back");
            assertEquals(2, PushNotificationStore.getInstance().loadSavedNotifications().size());
        } finally {
            window.dispose();
        }
    }
}
