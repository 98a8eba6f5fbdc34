package t3.utils.swt.tabs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A tab folder of the main window holding AppTabItems; tab contents are created as its
 * children. It answers for the tab area it belongs to (its ConnectionTab).
 */
public abstract class ClientHandle extends CTabFolder {

    protected ClientHandle(Composite parent, int style) {
        super(parent, style);
    }

    @Override
    protected void checkSubclass() {
    }

    /** The tab area this folder belongs to. */
    public abstract ConnectionTab getConnectionTab();

    /** The tab area, as the maker of this folder's tabs. */
    public ConnectionTab getTabFactory() {
        return getConnectionTab();
    }

    public ConnectionTab getTabHost() {
        return getConnectionTab();
    }

    public ConnectionTab getActiveConnectionTab() {
        return getConnectionTab();
    }

    public ConnectionTab getActiveTab() {
        return getConnectionTab();
    }

    /** The control that shows this folder in the window. */
    public Control getControl() {
        return this;
    }

    /** The tabs of this folder, in their order. */
    public AppTabItem[] getTabItems() {
        List<AppTabItem> items = new ArrayList<>();
        for (CTabItem item : super.getItems()) {
            if (item instanceof AppTabItem) {
                items.add((AppTabItem) item);
            }
        }
        return items.toArray(new AppTabItem[0]);
    }

    @Override
    public AppTabItem[] getItems() {
        return getTabItems();
    }

    /** The tab showing the content, or null. */
    public AppTabItem findTab(Control content) {
        for (AppTabItem item : getTabItems()) {
            if (item.getControl() == content) {
                return item;
            }
        }
        return null;
    }

    /** The tab whose title is at the point (in this folder's coordinates), or null. */
    public AppTabItem findTabAt(Point point) {
        CTabItem item = getItem(point);
        return item instanceof AppTabItem ? (AppTabItem) item : null;
    }

    public AppTabItem getSelectedItem() {
        CTabItem item = getSelection();
        return item instanceof AppTabItem ? (AppTabItem) item : null;
    }

    public AppTabItem getTabItem() {
        return getSelectedItem();
    }
}
