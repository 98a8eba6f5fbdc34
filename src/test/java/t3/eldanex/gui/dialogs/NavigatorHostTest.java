package t3.eldanex.gui.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import t3.utils.AppPaths;
import t3.utils.progress.ProgressTask;

/**
 * The main window's sidebar: its tabs show My Resources and the operations in place of the
 * connection tree, and the operations pane cancels the operation selected in it.
 */
class NavigatorHostTest {

    private Shell shell;

    @BeforeEach
    void open() throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("sidebar").toString());
        shell = new Shell(Display.getDefault());
    }

    @AfterEach
    void close() {
        try {
            shell.dispose();
        } catch (SWTException e) {
            // the welcome tab gives the focus to its disposed link while the window is disposed
        }
    }

    private static <T> List<T> find(Composite parent, Class<T> type, List<T> found) {
        for (Control c : parent.getChildren()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Composite comp) {
                find(comp, type, found);
            }
        }
        return found;
    }

    private static void click(SidebarTab tab) {
        ((Composite) tab).getChildren()[0].notifyListeners(SWT.MouseUp, new Event());
    }

    private static boolean resourcesShown(NavigatorHost sidebar) {
        return find(sidebar, MyResourcesPane.class, new ArrayList<>()).stream().anyMatch(Control::isVisible);
    }

    private static void flush() {
        while (Display.getDefault().readAndDispatch()) {
            // run the queued refreshes
        }
    }

    @Test
    void tabsShowTheirSectionAndTheOperationsPaneCancelsTheSelectedOperation() {
        AppWindow window = AppWindow.create(shell);
        shell.open();
        NavigatorHost sidebar = window.getNavigator();
        OperationsPane operations = sidebar.getOperationsSection();
        List<SidebarTab> tabs = find(sidebar, SidebarTab.class, new ArrayList<>());
        assertEquals(3, tabs.size(), "Open connections, My resources, Operations");

        click(tabs.get(1));
        assertTrue(resourcesShown(sidebar));
        assertFalse(operations.isVisible());
        click(tabs.get(2));
        assertTrue(operations.isVisible());
        assertFalse(resourcesShown(sidebar));
        click(tabs.get(2));
        assertFalse(operations.isVisible(), "a second click gives the sidebar back to the tree");

        ProgressTask task = sidebar.getOperationsController().newJob().title("Export shop.orders")
                .cancellable(true).start();
        sidebar.revealOperations();
        assertTrue(operations.isVisible());
        flush();
        Tree list = (Tree) sidebar.getOperationsViewer().getChildren()[0];
        list.setSelection(list.getItem(0));
        Event select = new Event();
        select.item = list.getItem(0);
        list.notifyListeners(SWT.Selection, select);

        assertTrue(operations.showLogItem.getEnabled());
        assertFalse(operations.revealItem.getEnabled(), "nothing written to reveal");
        assertTrue(operations.cancelItem.getEnabled());
        operations.cancelItem.notifyListeners(SWT.Selection, new Event());
        assertTrue(task.isCancelled());
    }

    @Test
    void cancelStaysOnForTheSelectedOperationWhenTheListRefreshes() {
        AppWindow window = AppWindow.create(shell);
        shell.open();
        NavigatorHost sidebar = window.getNavigator();
        OperationsPane operations = sidebar.getOperationsSection();
        ProgressTask task = sidebar.getOperationsController().newJob().title("Export shop.orders")
                .cancellable(true).start();
        sidebar.revealOperations();
        flush();
        Tree list = (Tree) sidebar.getOperationsViewer().getChildren()[0];
        list.setSelection(list.getItem(0));
        Event select = new Event();
        select.item = list.getItem(0);
        list.notifyListeners(SWT.Selection, select);

        sidebar.getOperationsViewer().refreshView();
        flush();
        assertTrue(operations.cancelItem.getEnabled(), "the running operation is still selected");
        operations.cancelItem.notifyListeners(SWT.Selection, new Event());
        assertTrue(task.isCancelled());
    }

    @Test
    void operationsShownAgainAfterTheirListWasDisposedKeepTheirTasks() {
        AppWindow window = AppWindow.create(shell);
        shell.open();
        NavigatorHost sidebar = window.getNavigator();
        OperationsPane operations = sidebar.getOperationsSection();
        ProgressTask task = sidebar.getOperationsController().newJob().title("Export shop.orders")
                .cancellable(true).start();
        operations.setVisible(false);
        operations.getViewer().dispose();

        operations.setVisible(true);
        assertTrue(sidebar.getOperationsController().getTasks().contains(task));
        flush();
        Tree list = (Tree) sidebar.getOperationsViewer().getChildren()[0];
        assertEquals(1, list.getItemCount(), "the running export is listed again");
    }
}
