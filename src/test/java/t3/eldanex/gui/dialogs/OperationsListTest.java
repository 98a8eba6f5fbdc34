package t3.eldanex.gui.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import t3.utils.progress.ProgressJobFactory;
import t3.utils.progress.ProgressTask;
import t3.utils.progress.ui.ProgressViewer;

/**
 * The sidebar's operations list as the Operations pane builds it (a ProgressJobFactory shown by a
 * ProgressViewer): a running operation shows its status, the pane's action cancels it, the
 * status log keeps the outcome, reveal hands the operation's tree item on, and Clear takes
 * finished operations off the list.
 */
class OperationsListTest {

    private Shell shell;

    @BeforeEach
    void open() {
        shell = new Shell(Display.getDefault());
        shell.setLayout(new GridLayout());
    }

    @AfterEach
    void close() {
        shell.dispose();
    }

    private static void flush() {
        while (Display.getDefault().readAndDispatch()) {
            // run the queued refreshes
        }
    }

    private static Tree treeOf(ProgressViewer viewer) {
        return (Tree) viewer.getChildren()[0];
    }

    @Test
    void runningOperationIsCancelledFromTheListAndCleared() {
        AtomicReference<ProgressTask> revealed = new AtomicReference<>();
        ProgressJobFactory operations = new ProgressJobFactory(revealed::set);
        ProgressViewer viewer = new ProgressViewer(shell, operations);
        operations.attachViewer(viewer);

        ProgressTask task = operations.newJob().title("Export shop.orders").description("Exporting")
                .cancellable(true).start();
        task.setSource("shop.orders");
        task.setProgress(5, 10);
        flush();

        Tree tree = treeOf(viewer);
        assertEquals(1, tree.getItemCount());
        TreeItem item = tree.getItem(0);
        assertTrue(item.getText().startsWith("Export shop.orders"), item.getText());
        assertTrue(item.getText().contains("Exporting"), item.getText());
        assertFalse(task.isDone());

        // the pane's action on a running operation cancels it
        operations.select(task);
        flush();

        assertTrue(task.isDone());
        assertTrue(task.isCancelled());
        assertEquals("Cancelled", task.getDescription());
        assertEquals("Cancelled", task.getLog().get(task.getLog().size() - 1).getText());
        assertTrue(tree.getItem(0).getText().contains("Cancelled"), tree.getItem(0).getText());

        operations.reveal(task);
        assertSame(task, revealed.get());

        viewer.clear();
        assertEquals(0, tree.getItemCount());
        assertTrue(viewer.isEmpty());
    }

    @Test
    void finishedOperationCannotBeCancelledAndUnfinishedOneStaysOnClear() {
        ProgressJobFactory operations = new ProgressJobFactory(t -> { });
        ProgressViewer viewer = new ProgressViewer(shell, operations);
        operations.attachViewer(viewer);

        ProgressTask finished = operations.newJob().title("Import").cancellable(true).start();
        finished.complete();
        ProgressTask running = operations.newJob().title("Copy").cancellable(true).start();

        operations.select(finished);
        assertFalse(finished.isCancelled());
        assertEquals("Done", finished.getDescription());

        viewer.clear();
        flush();
        assertEquals(1, treeOf(viewer).getItemCount());
        assertTrue(viewer.contains(running));
        assertFalse(viewer.contains(finished));
    }
}
