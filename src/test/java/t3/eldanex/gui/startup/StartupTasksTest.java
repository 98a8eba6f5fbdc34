package t3.eldanex.gui.startup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import t3.eldanex.gui.quickstart.FeatureRegistry;
import t3.eldanex.gui.quickstart.WelcomeTabBase;
import t3.utils.AppPaths;
import t3.utils.progress.QuickstartProgress;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ConnectionTab;

/**
 * What the main window runs once its session is restored: the quickstart page is offered in the
 * tab area while the user has core features left to try (the classic welcome tab where no browser
 * can be embedded), and only once; when every core feature has been tried, no tab is opened.
 */
class StartupTasksTest {

    @BeforeAll
    static void settings() throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("startup-test").toString());
    }

    @AfterAll
    static void forgetTriedFeatures() {
        QuickstartProgress.INSTANCE.getProgress().clear();
    }

    @Test
    void quickstartTabIsOfferedOnceWhileCoreFeaturesAreUntried() {
        // The shell stays open: disposing tab contents asks the main window, which a test has not.
        Shell shell = new Shell(Display.getDefault());
        ConnectionTab tabs = new ConnectionTab(shell, SWT.NONE);

        QuickstartProgress.INSTANCE.getProgress().addAll(FeatureRegistry.coreCategories);
        StartupTasks.run(tabs);
        assertEquals(0, tabs.getTabCount());

        QuickstartProgress.INSTANCE.getProgress().clear();
        StartupTasks.run(tabs);
        assertEquals(1, tabs.getTabCount());
        AppTabItem item = tabs.getTabs()[0];
        assertEquals("Quickstart", item.getText());
        assertTrue(item.getContent() instanceof WelcomeTabBase, String.valueOf(item.getContent()));
        assertEquals(item.getContent(), item.getControl());
        // with nothing restored the quickstart is the tab shown, not an empty tab area
        assertEquals(item, tabs.getSelection());

        // a quickstart tab already open (restored with the session) is kept, not doubled
        StartupTasks.run(tabs);
        assertEquals(1, tabs.getTabCount());
    }
}
