package t3.utils.gui;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

/**
 * A small pop-up next to a control: an error under a field, the statistics of a tree node, the
 * explanation of a plan step. It has an optional bold title and a Refresh link, closes on Escape
 * (and, when asked, once the pointer leaves the control) and tells its owner when it closed.
 */
public class ErrorTip {

    private final Shell shell;
    private final StyledText text;
    private final Control anchor;
    private final Listener exitListener;

    /**
     * @param onRefresh run by the Refresh link, shown only when refreshable
     * @param onClose run once the tip closes
     * @param closeOnExit the tip closes when the pointer leaves the anchor control
     */
    public ErrorTip(Point location, Shell parent, Control anchor, Runnable onRefresh, Runnable onClose,
            boolean refreshable, boolean closeOnExit, String title) {
        this.anchor = anchor;
        shell = new Shell(parent, SWT.ON_TOP | SWT.TOOL | SWT.BORDER | SWT.NO_FOCUS);
        shell.setLayout(LayoutBuilder.createDefault().build());
        if (title != null) {
            Label heading = new Label(shell, SWT.NONE);
            heading.setText(title);
            heading.setFont(FontCache.getFont(FontKey.DIALOG_ERROR_MESSAGE_FONT, shell.getDisplay()));
        }
        text = new StyledText(shell, SWT.READ_ONLY | SWT.WRAP);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = WidgetUtils.scaleWidth(320);
        text.setLayoutData(data);
        text.setBackground(shell.getBackground());
        if (refreshable && onRefresh != null) {
            Link refresh = new Link(shell, SWT.NONE);
            refresh.setText("<a>Refresh</a>");
            refresh.addListener(SWT.Selection, e -> onRefresh.run());
        }
        shell.setLocation(location);
        shell.addListener(SWT.Traverse, e -> {
            if (e.detail == SWT.TRAVERSE_ESCAPE) {
                close();
            }
        });
        shell.addDisposeListener(e -> {
            if (onClose != null) {
                onClose.run();
            }
        });
        exitListener = closeOnExit ? e -> close() : null;
        if (exitListener != null && !anchor.isDisposed()) {
            anchor.addListener(SWT.MouseExit, exitListener);
        }
    }

    public void setText(String message) {
        text.setText(message == null ? "" : message);
        fit();
    }

    /** A message with styles (bold labels, coloured values). */
    public void setMessage(StyledString message) {
        text.setText(message.getString());
        text.setStyleRanges(message.getStyleRanges());
        fit();
    }

    private void fit() {
        shell.setSize(shell.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }

    public void setVisible(boolean visible) {
        if (!shell.isDisposed()) {
            shell.setVisible(visible);
        }
    }

    public boolean isDisposed() {
        return shell.isDisposed();
    }

    public void close() {
        dispose();
    }

    public void dispose() {
        if (exitListener != null && !anchor.isDisposed()) {
            anchor.removeListener(SWT.MouseExit, exitListener);
        }
        if (!shell.isDisposed()) {
            shell.dispose();
        }
    }
}
