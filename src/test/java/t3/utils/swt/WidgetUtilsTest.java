package t3.utils.swt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The widget helpers every tab uses: liveness, the UI thread, sorting and values.
 */
class WidgetUtilsTest {

    private Display display;
    private Shell shell;

    @BeforeEach
    void open() {
        display = Display.getDefault();
        shell = new Shell(display);
    }

    @AfterEach
    void close() {
        shell.dispose();
    }

    @Test
    void workFromAnotherThreadRunsOnTheUiThreadAndSkipsDisposedWidgets() throws Exception {
        Label label = new Label(shell, SWT.NONE);
        CompletableFuture<String> seen = new CompletableFuture<>();
        Thread worker = new Thread(() -> {
            String threadName = WidgetUtils.runSync(() -> Thread.currentThread().getName());
            WidgetUtils.runOnWidget(label, () -> label.setText("done " + threadName));
            WidgetUtils.runAsync(label, () -> seen.complete(label.getText()));
        }, "worker");
        worker.start();
        while (!seen.isDone()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        assertEquals("done " + display.getThread().getName(), seen.get(1, TimeUnit.SECONDS));

        label.dispose();
        boolean[] ran = { false };
        WidgetUtils.runOnWidget(label, () -> ran[0] = true);
        assertFalse(ran[0]);
        assertTrue(WidgetUtils.isDisposed(label));
        assertTrue(WidgetUtils.isNullOrDisposed(null));
        assertFalse(WidgetUtils.isUsable(label));
    }

    @Test
    void sortingCyclesUpDownAndOff() {
        assertEquals(SWT.UP, WidgetUtils.nextSortDirection(SWT.NONE));
        assertEquals(SWT.DOWN, WidgetUtils.nextSortDirection(SWT.UP));
        assertEquals(SWT.NONE, WidgetUtils.nextSortDirection(SWT.DOWN));
        assertEquals(SWT.NONE, WidgetUtils.toSortDirection(12345));
        assertEquals(SWT.UP, WidgetUtils.flipDirection(SWT.DOWN));
        assertEquals(SWT.DOWN, WidgetUtils.flipDirection(SWT.UP));
    }

    @Test
    void valuesAreReadFromWidgetsAndSettings() {
        Text text = new Text(shell, SWT.NONE);
        text.setText(" 42 ");
        assertEquals(42, WidgetUtils.parseInteger(text));
        text.setText("2147483648");
        assertNull(WidgetUtils.parseInteger(text), "beyond int range");
        text.setText("");
        assertNull(WidgetUtils.parseInteger(text));
        assertEquals(new RGB(0x12, 0x34, 0x56), WidgetUtils.toRgbValue(0x123456));
        assertFalse(WidgetUtils.isPlainKey('a'));
        assertTrue(WidgetUtils.isPlainKey(SWT.CR));
    }

    @Test
    void theTabOfAControlIsFoundThroughItsAncestors() {
        CTabFolder folder = new CTabFolder(shell, SWT.NONE);
        CTabItem item = new CTabItem(folder, SWT.NONE);
        Composite content = new Composite(folder, SWT.NONE);
        item.setControl(content);
        Label inner = new Label(content, SWT.NONE);
        assertSame(item, WidgetUtils.findTabItem(inner));
        assertNull(WidgetUtils.findTabItem(shell));
        assertFalse(WidgetUtils.hasTabColors(folder));
        item.setData(WidgetUtils.TAB_COLOR, display.getSystemColor(SWT.COLOR_RED));
        assertTrue(WidgetUtils.hasTabColors(folder));
    }
}
