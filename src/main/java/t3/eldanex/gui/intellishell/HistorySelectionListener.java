package t3.eldanex.gui.intellishell;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.recent.Bookmark;

/**
 * The "Script history" button: a menu under it lists the scripts run in IntelliShell, newest
 * first; picking one puts it into the editor.
 */
class HistorySelectionListener extends SelectionAdapter {

    /** How many scripts the menu lists. */
    private static final int MAX_ITEMS = 25;

    /** How much of a script's first line a menu entry shows. */
    private static final int MAX_LABEL = 80;

    final IntelliShellPane owner;

    HistorySelectionListener(IntelliShellPane pane) {
        owner = pane;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        ToolItem item = (ToolItem) e.widget;
        Menu menu = new Menu(item.getParent().getShell(), SWT.POP_UP);
        List<Bookmark> scripts = new ArrayList<>((List<Bookmark>) IntelliShellHistory.getInstance().getItems());
        if (scripts.isEmpty()) {
            MenuItem none = new MenuItem(menu, SWT.PUSH);
            none.setText("No scripts have been run yet");
            none.setEnabled(false);
        }
        for (Bookmark script : scripts.subList(0, Math.min(MAX_ITEMS, scripts.size()))) {
            MenuItem entry = new MenuItem(menu, SWT.PUSH);
            entry.setText(label(script.getText()));
            entry.addListener(SWT.Selection, event -> owner.getHost().getWindow().openBookmark(script, false));
        }
        Rectangle bounds = item.getBounds();
        Point at = item.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
        menu.setLocation(at);
        menu.setVisible(true);
    }

    private static String label(String text) {
        String line = text == null ? "" : text.strip();
        int end = line.indexOf('\n');
        if (end >= 0) {
            line = line.substring(0, end) + " ...";
        }
        return line.length() > MAX_LABEL ? line.substring(0, MAX_LABEL) + "..." : line;
    }
}
