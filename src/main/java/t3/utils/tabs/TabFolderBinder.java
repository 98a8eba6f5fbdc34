package t3.utils.tabs;

import org.eclipse.swt.widgets.Widget;

import t3.utils.testing.TestIds;

/**
 * Test ids of the widgets of the tab area and its panels; see TestIds.
 */
public final class TabFolderBinder {

    private TabFolderBinder() {
    }

    public static void bindText(Widget widget, String id) {
        TestIds.assign(widget, id);
    }

    /** A widget that is the only one of its kind in its view is found by its class name. */
    public static void bind(Widget widget) {
        TestIds.assign(widget, widget.getClass().getSimpleName());
    }
}
