package t3.utils.widgets;

import org.eclipse.swt.widgets.Text;

import t3.utils.swt.WidgetFactory2;

/**
 * The widget factories option panels use, under the names those panels know them by.
 */
public final class WidgetFactories {

    /** Single-line text fields in the application's style. */
    public static final WidgetFactory2<Text> textFactory = WidgetFactory2.TEXT;

    private WidgetFactories() {
    }
}
