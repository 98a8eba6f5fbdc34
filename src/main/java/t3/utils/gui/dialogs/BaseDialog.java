package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.Resources2;

/**
 * Base of the application's dialogs: a JFace dialog that may be resizable, keeps its title,
 * fits its shell to its content on the screen, and can put a support button and a spacer into
 * its button bar.
 */
public abstract class BaseDialog extends Dialog {

    /** Id of the button that opens the support page. */
    public static final int SUPPORT_ID = 1025;

    private final boolean resizable;
    private String dialogTitle;

    protected BaseDialog(Shell parent) {
        this(parent, true);
    }

    protected BaseDialog(Shell parent, boolean resizable) {
        super(parent);
        this.resizable = resizable;
    }

    @Override
    protected boolean isResizable() {
        return resizable;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        if (dialogTitle != null) {
            shell.setText(dialogTitle);
        }
    }

    protected void setDialogTitle(String title) {
        dialogTitle = title;
        if (getShell() != null && !getShell().isDisposed()) {
            getShell().setText(title);
        }
    }

    /** Packs the shell to its content, no larger than the screen, centred on its parent. */
    protected void adjustShellSize() {
        Shell shell = getShell();
        Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        Rectangle screen = shell.getMonitor().getClientArea();
        size.x = Math.min(size.x, screen.width);
        size.y = Math.min(size.y, screen.height);
        shell.setSize(size);
        Shell parent = getParentShell();
        Rectangle around = parent != null && !parent.isDisposed() ? parent.getBounds() : screen;
        shell.setLocation(around.x + (around.width - size.x) / 2, around.y + (around.height - size.y) / 2);
    }

    /** A button that opens the support page in the browser. */
    protected Button addSupportButton(Composite parent) {
        Button button = createButton(parent, SUPPORT_ID, "Contact Support", false);
        button.addListener(SWT.Selection, e -> Program.launch(Resources2.SUPPORT.getUrl()));
        return button;
    }

    /** An empty cell that takes the free width, pushing the buttons after it to the right. */
    protected void addButtonBarSpacer(Composite parent) {
        ((GridLayout) parent.getLayout()).numColumns++;
        new Label(parent, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    @Override
    protected Control createContents(Composite parent) {
        Control contents = super.createContents(parent);
        validateSelection();
        return contents;
    }

    /**
     * Checks the dialog's choice once its area and buttons exist, so that OK starts out enabled
     * only for a valid choice. A dialog without a choice to check has OK enabled.
     */
    protected void validateSelection() {
        Button ok = getButton(IDialogConstants.OK_ID);
        if (ok != null) {
            ok.setEnabled(true);
        }
    }

    /** The buttons that stand apart on the left of the button bar: here only the spacer after them. */
    protected void createExtraButtons(Composite parent) {
        addButtonBarSpacer(parent);
    }
}
