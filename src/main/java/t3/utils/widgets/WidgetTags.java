package t3.utils.widgets;

import org.eclipse.swt.widgets.Widget;

import t3.utils.testing.TestIds;

/**
 * Tags widgets with the ids UI tests find them by; see {@link TestIds}.
 */
public final class WidgetTags {

    private WidgetTags() {
    }

    public static void tag(Widget widget, String id) {
        TestIds.assign(widget, id);
    }
}
