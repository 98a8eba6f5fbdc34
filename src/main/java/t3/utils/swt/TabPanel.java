package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

/**
 * A plain folder of tabs whose pages are made with the folder as their parent and then added
 * under a title. The first page added is selected.
 */
public class TabPanel extends CTabFolder {

    public TabPanel(Composite parent, boolean border) {
        super(parent, SWT.FLAT | SWT.TOP | (border ? SWT.BORDER : SWT.NONE));
    }

    public CTabItem addTab(String title, Composite page) {
        CTabItem item = new CTabItem(this, SWT.NONE);
        item.setText(title);
        item.setControl(page);
        if (getSelection() == null) {
            setSelection(item);
        }
        return item;
    }
}
