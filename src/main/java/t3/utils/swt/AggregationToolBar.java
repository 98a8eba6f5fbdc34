package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The folder of result, editor and section tabs inside a tab (SQL results, stored functions,
 * index options, query manager): flat, themed, with helpers that make a tab for a control in
 * one call.
 */
public class AggregationToolBar extends CTabFolder {

    /** With border true the folder is framed, as when it stands on its own in a pane. */
    public AggregationToolBar(Composite parent, boolean border) {
        super(parent, border ? SWT.BORDER | SWT.FLAT : SWT.FLAT);
        WidgetUtils.styleTabFolder(this);
    }

    @Override
    protected void checkSubclass() {
    }

    /** A tab showing the control, which must be a child of this folder. */
    public CTabItem addTab(String title, Control control) {
        CTabItem item = new CTabItem(this, SWT.NONE);
        item.setText(title);
        item.setControl(control);
        return item;
    }

    public CTabItem addTabWithToolTip(String title, String toolTip, Control control) {
        CTabItem item = addTab(title, control);
        item.setToolTipText(toolTip);
        return item;
    }

    /** A tab for the control; closable tabs get a close button. */
    public CTabItem createTabItem(String title, Control control, boolean closable) {
        CTabItem item = new CTabItem(this, closable ? SWT.CLOSE : SWT.NONE);
        item.setText(title);
        item.setControl(control);
        return item;
    }

    /** A section of a dialog, shown as a tab; the first one is selected. */
    public CTabItem addSection(String title, Control section) {
        CTabItem item = addTab(title, section);
        if (getSelectionIndex() < 0) {
            setSelection(item);
        }
        return item;
    }

    /** Selects the tab of the section. */
    public void showSection(Control section) {
        for (CTabItem item : getItems()) {
            if (item.getControl() == section) {
                setSelection(item);
                return;
            }
        }
    }
}
