package eldanex.mongodb.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import t3.utils.AppPaths;

/**
 * The start as AppStartup.run() does it up to the licence dialog: the main window is built on the
 * shell and the connection controller joins it. The window then holds its menu bar, the
 * connection tree and the tab area.
 */
class AppStartupTest {

    @Test
    void mainWindowIsBuiltWithMenuBarTreeAndTabArea() throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("start").toString());
        Shell shell = new Shell(Display.getDefault(), SWT.SHELL_TRIM);

        AppWindow window = AppWindow.create(shell);
        ConnectionController session = new ConnectionController(window);
        session.applyPreferences();

        assertSame(session, window.getConnectionApp());
        List<String> menus = Arrays.stream(shell.getMenuBar().getItems()).map(MenuItem::getText).toList();
        assertEquals(List.of("&File", "&Task", "&Edit", "&Database", "&Collection", "Docu&ment", "Grid&FS", "&Window", "&Help"),
                menus);
        Menu database = shell.getMenuBar().getItem(2).getMenu();
        database.notifyListeners(SWT.Show, new Event());
        assertTrue(Arrays.stream(database.getItems()).allMatch(item -> (item.getStyle() & SWT.SEPARATOR) != 0
                || !item.getText().isEmpty()));
        // Opening an import tab keeps the Window menu usable.
        window.onImportTabSelected(shell, false);
        assertTrue(shell.getMenuBar().getItem(6).getEnabled());
        assertSame(shell, window.getTreeWrapper().getTree().getShell());
        assertSame(shell, window.getDocumentTabs().getShell());
        assertFalse(window.getDocumentTabs().isDisposed());
    }
}
