package t3.utils.gui.dialogs.notifications;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.FontCache;
import t3.utils.gui.FontKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

/**
 * Shows in-app notifications: small windows in the lower right corner of the application
 * window. A short message closes by itself after a few seconds; a notification with an action
 * stays until the user acts on it or closes it. A notification shown with an id is shown only
 * once while it is open.
 */
public final class DialogHelper {

    public static final DialogHelper INSTANCE = new DialogHelper();
    /** The same helper, under the names other callers use. */
    public static final DialogHelper instance = INSTANCE;
    public static final DialogHelper notifications = INSTANCE;
    public static final DialogHelper DEFAULT = INSTANCE;

    /** How long a plain message stays, in milliseconds. */
    static final int MESSAGE_MILLIS = 5000;
    private static final int WIDTH = 360;
    private static final int MARGIN = 16;

    private final Map<UUID, Shell> open = new HashMap<>();
    /** The notifications on screen, oldest first; a new one is placed above them. */
    private final List<Shell> placed = new ArrayList<>();

    private DialogHelper() {
    }

    /** A short message that closes by itself. */
    public Shell show(Control owner, DialogType type, String text) {
        Shell shell = open(owner.getShell(), type, null, text);
        shell.getDisplay().timerExec(MESSAGE_MILLIS, () -> {
            if (!shell.isDisposed()) {
                shell.dispose();
            }
        });
        return shell;
    }

    public Shell showMessage(Control owner, DialogType type, String text) {
        return show(owner, type, text);
    }

    /** A notification of the active window that stays until the user closes or acts on it. */
    public Shell show(NotificationMessage message) {
        return show(message, UUID.randomUUID(), null);
    }

    /**
     * A notification under the id; onDismissed runs when the user closes it without acting.
     * While one with the same id is open, it is not shown again.
     */
    public Shell show(NotificationMessage message, UUID id, Runnable onDismissed) {
        Shell existing = open.get(id);
        if (existing != null && !existing.isDisposed()) {
            return existing;
        }
        Display display = WidgetUtils.getDisplay();
        Shell parent = display.getActiveShell();
        if (parent == null && display.getShells().length > 0) {
            parent = display.getShells()[0];
        }
        // a dialog's notification sits on the application window, so closing the dialog keeps it
        while (parent != null && parent.getParent() instanceof Shell) {
            parent = (Shell) parent.getParent();
        }
        Shell shell = open(parent, message.type, message.title, message.text);
        open.put(id, shell);
        shell.addDisposeListener(e -> open.remove(id));
        Composite buttons = new Composite(shell, SWT.NONE);
        buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 2, 1));
        buttons.setLayout(LayoutBuilder.create().setColumns(11).setSpacing(4, 0).build());
        if (message.scoreHandler != null) {
            for (int score = 0; score <= 10; score++) {
                int chosen = score;
                Button button = new Button(buttons, SWT.PUSH);
                button.setText(Integer.toString(score));
                button.addListener(SWT.Selection, e -> {
                    shell.dispose();
                    message.scoreHandler.accept(chosen);
                });
            }
        }
        boolean hasAction = message.scoreHandler == null && message.actionLabel != null
                && !message.actionLabel.isEmpty() && message.action != null;
        if (hasAction) {
            Button action = new Button(buttons, SWT.PUSH);
            action.setText(message.actionLabel);
            action.addListener(SWT.Selection, e -> {
                shell.dispose();
                message.action.run();
            });
        }
        if (message.dismissible || !hasAction) {
            Button close = new Button(buttons, SWT.PUSH);
            close.setText("Close");
            close.addListener(SWT.Selection, e -> {
                shell.dispose();
                if (onDismissed != null) {
                    onDismissed.run();
                }
            });
        }
        ((org.eclipse.swt.layout.GridLayout) buttons.getLayout()).numColumns = Math.max(1, buttons.getChildren().length);
        place(shell);
        return shell;
    }

    public Shell showNotification(NotificationMessage message, UUID id, Runnable onDismissed) {
        return show(message, id, onDismissed);
    }

    /** The notification window with icon, bold title (when given) and wrapped text. */
    private Shell open(Shell parent, DialogType type, String title, String text) {
        Shell shell = parent == null ? new Shell(WidgetUtils.getDisplay(), SWT.ON_TOP | SWT.TOOL | SWT.BORDER)
                : new Shell(parent, SWT.ON_TOP | SWT.TOOL | SWT.BORDER);
        shell.setLayout(LayoutBuilder.createDefault().setColumns(2).setMargins(10, 10).build());
        Label icon = new Label(shell, SWT.NONE);
        icon.setImage(IconRegistry.getIcon(type.icon));
        icon.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 1, title == null ? 1 : 2));
        if (title != null) {
            Label heading = new Label(shell, SWT.WRAP);
            heading.setText(title);
            heading.setFont(FontCache.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, shell.getDisplay()));
            heading.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        }
        Label body = new Label(shell, SWT.WRAP);
        body.setText(text == null ? "" : text);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.widthHint = WidgetUtils.scaleWidth(WIDTH);
        body.setLayoutData(data);
        place(shell);
        shell.setVisible(true);
        return shell;
    }

    /** Lower right corner of the parent window (or the screen), above any notification there. */
    private void place(Shell shell) {
        Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        shell.setSize(size);
        Rectangle area = shell.getParent() instanceof Shell ? ((Shell) shell.getParent()).getBounds()
                : shell.getMonitor().getClientArea();
        int bottom = area.y + area.height - MARGIN;
        for (Shell other : placed) {
            if (other != shell && !other.isDisposed() && other.getParent() == shell.getParent()) {
                bottom = Math.min(bottom, other.getBounds().y - MARGIN / 2);
            }
        }
        shell.setLocation(area.x + area.width - size.x - MARGIN, bottom - size.y);
        if (!placed.contains(shell)) {
            placed.add(shell);
            shell.addDisposeListener(e -> placed.remove(shell));
        }
    }
}
