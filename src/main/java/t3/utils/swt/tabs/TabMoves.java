package t3.utils.swt.tabs;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Moves and closes tabs for the tab context menu. A moved tab gets a new item (in the same or
 * another folder) that takes over the content, title, image and colour; the old item's
 * listeners hear of the successor.
 */
final class TabMoves {

    private TabMoves() {
    }

    /** Closes the tabs with their contents. */
    static void close(List<AppTabItem> items) {
        for (AppTabItem item : items) {
            if (item.isDisposed()) {
                continue;
            }
            Control content = item.getControl();
            item.dispose();
            if (content != null && !content.isDisposed()) {
                content.dispose();
            }
        }
    }

    /** The content moves to a new item at the index of the folder (-1 for the end). */
    static AppTabItem move(AppTabItem item, ClientHandle folder, int index) {
        Control content = item.getControl();
        if (content != null && content.getParent() != folder && !content.setParent(folder)) {
            return item;
        }
        AppTabItem moved = index < 0 ? new AppTabItem(folder, SWT.NONE) : new AppTabItem(folder, SWT.NONE, index);
        moved.setText(item.getLabel());
        moved.setModified(item.isModified());
        moved.setImage(item.getImage());
        moved.setToolTipText(item.getToolTipText());
        moved.setShowClose(item.getShowClose());
        moved.setTabColor(item.getTabColor());
        moved.setTabKey(item.getTabKey());
        item.setControl(null);
        moved.setControl(content);
        item.fireReplaced(moved);
        item.dispose();
        folder.setSelection(moved);
        return moved;
    }

    /**
     * The tab moves into a window of its own. With a side given, the new window and the main
     * window share the screen: SWT.RIGHT puts it right of the main window, SWT.BOTTOM below.
     */
    static AppTabItem undock(AppTabItem item, int side) {
        Shell main = item.getParent().getShell();
        Shell shell = new Shell(main.getDisplay(), SWT.SHELL_TRIM);
        shell.setText(item.getLabel());
        shell.setImages(main.getImages());
        shell.setLayout(new FillLayout());
        ConnectionTab folder = new ConnectionTab(shell, SWT.BORDER | SWT.CLOSE);
        AppTabItem moved = move(item, folder, -1);
        Rectangle bounds = main.getBounds();
        if (side == SWT.RIGHT) {
            main.setBounds(bounds.x, bounds.y, bounds.width / 2, bounds.height);
            shell.setBounds(bounds.x + bounds.width / 2, bounds.y, bounds.width - bounds.width / 2, bounds.height);
        } else if (side == SWT.BOTTOM) {
            main.setBounds(bounds.x, bounds.y, bounds.width, bounds.height / 2);
            shell.setBounds(bounds.x, bounds.y + bounds.height / 2, bounds.width, bounds.height - bounds.height / 2);
        } else {
            shell.setBounds(bounds.x + 40, bounds.y + 40, bounds.width * 3 / 4, bounds.height * 3 / 4);
        }
        shell.open();
        return moved;
    }
}
