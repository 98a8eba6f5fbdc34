package t3.utils.swt.tabs;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;

/**
 * Base of the application's tab items, which SWT only lets a class extend when it says so.
 */
public class TabItemBase extends CTabItem {

    public TabItemBase(CTabFolder folder, int style) {
        super(folder, style);
    }

    public TabItemBase(CTabFolder folder, int style, int index) {
        super(folder, style, index);
    }

    @Override
    protected void checkSubclass() {
    }
}
