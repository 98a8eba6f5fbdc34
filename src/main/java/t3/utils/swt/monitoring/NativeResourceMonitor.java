package t3.utils.swt.monitoring;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * A developer's view of the native resources (images, fonts, colours, GCs...) the program holds.
 * It makes the display with SWT's resource tracking on; {@link #monitor} then opens a window that
 * counts the live resources by kind, all of them and those made by classes of the given packages,
 * and samples again every {@value #SAMPLE_MILLIS} ms until {@link #stopSampling()}.
 */
public class NativeResourceMonitor {

    static final int SAMPLE_MILLIS = 2000;

    private final Display display;
    private Shell window;
    private Table table;
    private Set<String> prefixes = Set.of();
    private boolean sampling;

    public NativeResourceMonitor() {
        DeviceData data = new DeviceData();
        data.tracking = true;
        display = new Display(data);
    }

    /** The display, with resource tracking on, that the program should run on. */
    public Display getDisplay() {
        return display;
    }

    /**
     * Opens the monitor window next to the shell.
     *
     * @param prefixes class name prefixes (such as "t3.") whose allocations are counted apart
     */
    public void monitor(Shell parent, Set<String> prefixes) {
        this.prefixes = prefixes;
        if (window == null || window.isDisposed()) {
            window = new Shell(parent, SWT.TOOL | SWT.RESIZE | SWT.CLOSE);
            window.setText("Native resources");
            window.setLayout(new FillLayout());
            table = new Table(window, SWT.BORDER | SWT.FULL_SELECTION);
            table.setHeaderVisible(true);
            for (String title : new String[] { "Kind", "All", "From " + String.join(", ", prefixes) }) {
                TableColumn column = new TableColumn(table, SWT.LEFT);
                column.setText(title);
                column.setWidth(140);
            }
            window.setSize(460, 300);
            window.open();
        }
        sampling = true;
        sample();
    }

    private void sample() {
        if (!sampling || window == null || window.isDisposed()) {
            return;
        }
        DeviceData data = display.getDeviceData();
        Map<String, int[]> counts = count(data.objects, data.errors, prefixes);
        table.removeAll();
        counts.forEach((kind, n) -> new TableItem(table, SWT.NONE)
                .setText(new String[] { kind, String.valueOf(n[0]), String.valueOf(n[1]) }));
        display.timerExec(SAMPLE_MILLIS, this::sample);
    }

    /**
     * Counts the tracked objects by their class's simple name: [all, made by a class whose name
     * starts with one of the prefixes]. The errors hold the stack trace of each allocation.
     */
    static Map<String, int[]> count(Object[] objects, Throwable[] allocations, Set<String> prefixes) {
        Map<String, int[]> counts = new TreeMap<>();
        if (objects == null) {
            return counts;
        }
        for (int i = 0; i < objects.length; i++) {
            int[] n = counts.computeIfAbsent(objects[i].getClass().getSimpleName(), k -> new int[2]);
            n[0]++;
            if (allocations != null && i < allocations.length && madeBy(allocations[i], prefixes)) {
                n[1]++;
            }
        }
        return counts;
    }

    private static boolean madeBy(Throwable allocation, Set<String> prefixes) {
        for (StackTraceElement frame : allocation.getStackTrace()) {
            for (String prefix : prefixes) {
                if (frame.getClassName().startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void stopSampling() {
        sampling = false;
    }

    /** Closes the monitor window; the display stays the program's. */
    public void close() {
        sampling = false;
        if (window != null && !window.isDisposed()) {
            window.dispose();
        }
    }
}
