package t3.utils.gui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.swt.WidgetUtils;

/**
 * A dialog with a title and an opening size of its own, for the sharing, history and
 * verification dialogs.
 */
public abstract class CustomDialog extends BaseDialog {

    private Point size;

    protected CustomDialog(Shell parent) {
        super(parent, true);
    }

    protected CustomDialog(Shell parent, String title, boolean resizable) {
        super(parent, resizable);
        if (title != null) {
            setDialogTitle(title);
        }
    }

    /** The opening size, in pixels at 96 DPI. */
    protected void setDefaultSize(int width, int height) {
        size = new Point(width, height);
    }

    protected void setDialogSize(int width, int height) {
        setDefaultSize(width, height);
    }

    protected void setSize(int width, int height) {
        setDefaultSize(width, height);
    }

    protected void setTitle(String title) {
        setDialogTitle(title);
    }

    @Override
    protected Point getInitialSize() {
        return size == null ? super.getInitialSize()
                : new Point(WidgetUtils.scaleWidth(size.x), WidgetUtils.scaleHeight(size.y));
    }

    /** A wrapping label across the parent's row. */
    protected Label addLabel(Composite parent, String text) {
        Label label = new Label(parent, SWT.WRAP);
        label.setText(text);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return label;
    }
}
