package t3.eldanex.gui.messages;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.properties.AppSettings;

/**
 * A message bar: one row per shown message, the most severe first, each with a coloured mark, its
 * text (links work) and a close button when it may be dismissed. The bar takes no room while it
 * shows nothing. The main window's bar remembers dismissed messages in the settings, so they do
 * not come back.
 */
public class MessageSinkImpl extends Composite implements MessageSink {
    private final boolean rememberDismissed;
    private final Map<MessageId, Message> messages = new LinkedHashMap<>();
    private final Map<MessageId, Composite> rows = new LinkedHashMap<>();
    private Consumer actionListener;
    private Consumer dismissListener;

    /**
     * The main window's bar.
     */
    public MessageSinkImpl(Composite parent, int style) {
        this(parent, style, false, true);
    }

    /**
     * A bar inside an editor or dialog.
     *
     * @param topBorder draws a line above the bar, to set it off from the content above
     */
    public MessageSinkImpl(Composite parent, int style, boolean topBorder) {
        this(parent, style, topBorder, false);
    }

    private MessageSinkImpl(Composite parent, int style, boolean topBorder, boolean rememberDismissed) {
        super(parent, style);
        this.rememberDismissed = rememberDismissed;
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 1;
        setLayout(layout);
        if (topBorder) {
            new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        }
        if (parent.getLayout() instanceof GridLayout) {
            setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        }
        updateVisibility();
    }

    @Override
    public boolean isShowing(MessageId id) {
        return messages.containsKey(id);
    }

    /**
     * Shows the message, replacing one with the same id; a message the user dismissed in this
     * bar before is not shown again.
     */
    @Override
    public void publish(Message message) {
        if (isDisposed()) {
            return;
        }
        if (rememberDismissed && message.isDismissible()
                && AppSettings.getInstance().getHiddenMessages().containsKey(message.getId().name())) {
            return;
        }
        removeRow(message.getId());
        messages.put(message.getId(), message);
        rows.put(message.getId(), createRow(message));
        sortRows();
        updateVisibility();
    }

    @Override
    public void dismiss(MessageId id) {
        if (isDisposed()) {
            return;
        }
        removeRow(id);
        updateVisibility();
    }

    private void userDismissed(Message message) {
        if (rememberDismissed) {
            AppSettings.getInstance().getHiddenMessages().put(message.getId().name(), System.currentTimeMillis());
            AppSettings.getInstance().save();
        }
        dismiss(message.getId());
        if (dismissListener != null) {
            dismissListener.accept(message.getId());
        }
    }

    private void removeRow(MessageId id) {
        messages.remove(id);
        Composite row = rows.remove(id);
        if (row != null && !row.isDisposed()) {
            row.dispose();
        }
    }

    private Composite createRow(Message message) {
        Display display = getDisplay();
        Composite row = new Composite(this, SWT.NONE);
        GridLayout layout = new GridLayout(3, false);
        layout.marginHeight = 3;
        layout.marginWidth = 4;
        row.setLayout(layout);
        row.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        Color background = display.getSystemColor(SWT.COLOR_INFO_BACKGROUND);
        row.setBackground(background);

        Label mark = new Label(row, SWT.NONE);
        GridData markData = new GridData(SWT.LEFT, SWT.FILL, false, false);
        markData.widthHint = 4;
        mark.setLayoutData(markData);
        mark.setBackground(display.getSystemColor(markColor(message.getSeverity())));

        Link text = new Link(row, SWT.WRAP);
        text.setText(message.getText());
        text.setBackground(background);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        text.addListener(SWT.Selection, event -> followLink(event.text));

        if (message.isDismissible()) {
            ToolBar bar = new ToolBar(row, SWT.FLAT);
            bar.setBackground(background);
            ToolItem close = new ToolItem(bar, SWT.PUSH);
            close.setText("\u2715");
            close.setToolTipText("Dismiss");
            close.addListener(SWT.Selection, event -> userDismissed(message));
        }
        return row;
    }

    private static int markColor(Severity severity) {
        switch (severity) {
            case ERROR:
                return SWT.COLOR_RED;
            case WARNING:
                return SWT.COLOR_DARK_YELLOW;
            case INFO:
                return SWT.COLOR_DARK_BLUE;
            default:
                return SWT.COLOR_GRAY;
        }
    }

    /**
     * Action links go to the action listener; anything else opens in the browser.
     */
    private void followLink(String target) {
        if (target == null || target.isEmpty()) {
            return;
        }
        int scheme = target.indexOf("://");
        if (scheme > 0 && target.substring(0, scheme).endsWith("-action")) {
            if (actionListener != null) {
                actionListener.accept(target.substring(scheme + 3));
            }
        } else {
            Program.launch(target);
        }
    }

    private void sortRows() {
        List<MessageId> order = new ArrayList<>(rows.keySet());
        order.sort(Comparator.comparing(id -> messages.get(id).getSeverity()));
        Composite next = null;
        for (int i = order.size() - 1; i >= 0; i--) {
            Composite row = rows.get(order.get(i));
            if (next == null) {
                row.moveBelow(null);
            } else {
                row.moveAbove(next);
            }
            next = row;
        }
    }

    private void updateVisibility() {
        boolean empty = messages.isEmpty();
        setVisible(!empty);
        if (getLayoutData() instanceof GridData) {
            ((GridData) getLayoutData()).exclude = empty;
        }
        refresh();
    }

    @Override
    public void setActionListener(Consumer listener) {
        this.actionListener = listener;
    }

    @Override
    public void setDismissListener(Consumer listener) {
        this.dismissListener = listener;
    }

    @Override
    public void refresh() {
        if (!isDisposed()) {
            layout(true, true);
            getParent().layout(true, true);
        }
    }
}
