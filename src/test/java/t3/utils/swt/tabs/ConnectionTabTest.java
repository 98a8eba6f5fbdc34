package t3.utils.swt.tabs;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The main window's actions (Analyze Schema, the toolbar's Export, New...) ask the tab area for the
 * content of a class to act on the active tab: another tab of that class, opened earlier but not
 * shown, is not the one they mean.
 */
class ConnectionTabTest {

    @Test
    void contentOfAClassIsTheSelectedTabs() {
        Shell shell = new Shell(Display.getDefault());
        ConnectionTab tabs = new ConnectionTab(shell, SWT.NONE);
        AppTabItem first = tabs.appendItem(tabs.getClientHandle(), false);
        first.setControl(new Label(tabs.getClientHandle(), SWT.NONE));
        AppTabItem second = tabs.appendItem(tabs.getClientHandle(), false);
        second.setControl(new Button(tabs.getClientHandle(), SWT.PUSH));

        tabs.showTab(second);
        assertNull(tabs.findContent(Label.class));
        assertSame(second.getControl(), tabs.findContent(Button.class));

        tabs.showTab(first);
        assertSame(first.getControl(), tabs.findContent(Label.class));
        assertNull(tabs.findContent(Button.class));
    }
}
