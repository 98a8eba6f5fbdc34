package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.license.LicenseServer;
import t3.eldanex.gui.recent.ResourceRegistry;
import t3.eldanex.gui.sqltab.SqlItem;
import t3.utils.AppPaths;
import t3.utils.LicenseChecker;
import t3.utils.sql.SqlStore;

/** A saved query picked from the Load menu reaches the tab as the saved item, with its text. */
class LoadQueryItemTest {

    private LicenseServer licenseServer;
    private Shell shell;

    @BeforeEach
    void trial() throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("load-query").toString());
        licenseServer = new LicenseServer(0);
        System.setProperty("licensePortalApiUrl", licenseServer.url());
        LicenseChecker.installInitialTrial();
        LicenseChecker.refreshLicenseState();
        shell = new Shell(Display.getDefault());
    }

    @AfterEach
    void close() throws Exception {
        shell.dispose();
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("load-query-after").toString());
        LicenseChecker.refreshLicenseState();
        licenseServer.close();
    }

    @Test
    void aSavedQueryPickedFromTheLoadMenuIsHandedToTheTab() {
        SqlItem saved = new SqlItem("select n from items where n > 2", Instant.now());
        saved.setName("Big ones " + System.nanoTime());
        assertTrue(ResourceRegistry.placeOnTree(saved, false));
        List<Object> loaded = new ArrayList<>();
        LoadQueryItem load = new LoadQueryItem(new ToolBar(shell, SWT.NONE), ResourceRegistry.sqlStore, () -> {
        }, () -> {
        }, loaded::add);

        try {
            load.loadMenu.notifyListeners(SWT.Show, new Event());
            MenuItem item = Arrays.stream(load.loadMenu.getItems()).filter(i -> saved.getName().equals(i.getText()))
                    .findFirst().orElseThrow();
            item.notifyListeners(SWT.Selection, new Event());

            assertEquals("select n from items where n > 2", ((SqlItem) loaded.get(0)).getQueryText());
        } finally {
            // The store is kept for the whole run; other tests count what it holds.
            SqlStore.current().persistAll(List.of(saved));
        }
    }
}
