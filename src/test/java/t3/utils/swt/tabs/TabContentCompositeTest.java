package t3.utils.swt.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * Tab content disposed before the main window exists (a tab replaced while the window is being
 * restored) runs its dispose hook and skips releasing what the window holds.
 */
class TabContentCompositeTest {

    @Test
    void contentDisposedBeforeTheWindowExistsClosesQuietly() {
        Shell shell = new Shell(Display.getDefault());
        AtomicInteger disposed = new AtomicInteger();
        TabContentComposite content = new TabContentComposite(shell, SWT.NONE) {
            @Override
            public void onDispose() {
                disposed.incrementAndGet();
            }
        };
        shell.dispose();
        assertEquals(1, disposed.get());
    }

    @Test
    void contentWithoutSavedStateIsAttachedToItsTab() {
        Shell shell = new Shell(Display.getDefault());
        ConnectionTab tabs = new ConnectionTab(shell, SWT.NONE);
        AppTabItem item = new AppTabItem(tabs, SWT.NONE);
        TabContentComposite content = new TabContentComposite(tabs, SWT.NONE) {
        };
        item.setControl(content);

        content.attachToTab();

        assertSame(content, item.getControl());
        while (Display.getDefault().readAndDispatch()) {
        }
        shell.dispose();
    }
}
