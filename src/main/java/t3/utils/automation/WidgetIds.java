package t3.utils.automation;

import java.util.function.Function;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Widget;

import t3.utils.testing.TestIds;

/**
 * Test ids of dialog widgets; see TestIds.
 */
public final class WidgetIds {

    private WidgetIds() {
    }

    public static void setWidgetId(Widget widget, String id) {
        TestIds.assign(widget, id);
    }

    /** The standard buttons of a dialog get the ids OK_BUTTON and CANCEL_BUTTON. */
    public static void setButtonIds(Function<Integer, Button> buttons) {
        TestIds.assign(buttons.apply(IDialogConstants.OK_ID), "OK_BUTTON");
        TestIds.assign(buttons.apply(IDialogConstants.CANCEL_ID), "CANCEL_BUTTON");
    }
}
