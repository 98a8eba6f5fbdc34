package t3.utils.testing;

import org.eclipse.swt.widgets.Widget;

/**
 * Gives widgets ids that UI tests find them by, under the data key SWTBot looks up.
 */
public final class TestIds {

    /** The widget data key of the id. */
    public static final String KEY = "org.eclipse.swtbot.widget.key";

    private TestIds() {
    }

    public static void assign(Widget widget, String id) {
        if (widget != null && !widget.isDisposed()) {
            widget.setData(KEY, id);
        }
    }

    public static String idOf(Widget widget) {
        return (String) widget.getData(KEY);
    }
}
