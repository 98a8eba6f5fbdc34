package app.eldanex.gui;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import app.compare.sync.ui.ComparisonJob;
import app.compare.sync.ui.ComparisonResultsTab;
import app.compare.sync.ui.ComparisonSet;
import app.evnorio.ComparisonConfig;
import app.utils.connman.Connection2;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;
import t3.utils.swt.tabs.ConnectionTab;
import t3.utils.swt.WidgetUtils;

/**
 * Runs the comparisons of a compare set from the main window: each comparison gets its own
 * results tab in the given connection tab, which compares the two collections on the shared job
 * pool as soon as it is created. Stopping closes the result tabs this handler opened, which ends
 * their running comparisons.
 */
final class ComparisonHandler extends ComparisonJob {

    private final AppWindow appWindow;
    private final List<ComparisonResultsTab> openedTabs = new ArrayList<>();

    ComparisonHandler(AppWindow appWindow) {
        this.appWindow = appWindow;
    }

    @Override
    public void startCompare(List sourceConnections, List targetConnections, ComparisonSet comparisonSet,
            ConnectionTab connectionTab) {
        startCompareAt(sourceConnections, targetConnections, comparisonSet, connectionTab, false, "manual", Instant.now());
    }

    /**
     * A full run compares every comparison of the set; otherwise only the enabled ones. The
     * connections of each side are taken from the given lists, else from the open connections of
     * the tree; a comparison whose connection is not open is skipped with a log entry.
     */
    @Override
    public void startCompareAt(List sourceConnections, List targetConnections, ComparisonSet comparisonSet,
            ConnectionTab connectionTab, boolean fullRun, String runType, Instant now) {
        List comparisons = fullRun ? comparisonSet.getComparisons() : comparisonSet.getEnabledComparisons();
        Logger.info("Starting {} comparison run of {} comparison(s) at {}", runType, comparisons.size(), now);
        for (Object each : comparisons) {
            ComparisonConfig comparison = (ComparisonConfig) each;
            Connection2 source = findConnection(sourceConnections, comparison.getSourceConfig().getConnectionId());
            Connection2 target = findConnection(targetConnections, comparison.getTargetConfig().getConnectionId());
            if (source == null || target == null) {
                Logger.warn("Comparison of {}.{} skipped: its connection is not open",
                        comparison.getSourceConfig().getDatabaseName(), comparison.getSourceConfig().getCollectionName());
                continue;
            }
            ClientHandle handle = connectionTab.getClientHandle();
            AppTabItem item = connectionTab.createTabItem(handle);
            item.setShowClose(true);
            item.setText("Compare " + comparison.getSourceConfig().getCollectionName() + " / "
                    + comparison.getTargetConfig().getCollectionName());
            ComparisonResultsTab tab = ComparisonResultsTab.create(handle, comparison, runType, source, target, this);
            item.setControl(tab);
            connectionTab.showTabItem(item);
            openedTabs.add(tab);
        }
    }

    private Connection2 findConnection(List connections, UUID id) {
        if (connections != null) {
            for (Object connection : connections) {
                if (connection instanceof Connection2 && id.equals(((Connection2) connection).getId())) {
                    return (Connection2) connection;
                }
            }
        }
        return appWindow.getConnectionApp().findConnection(id);
    }

    @Override
    public void stop() {
        for (ComparisonResultsTab tab : openedTabs) {
            if (!WidgetUtils.isDisposed(tab)) {
                AppTabItem item = tab.getTabItem();
                if (item != null) {
                    item.dispose();
                }
                tab.dispose();
            }
        }
        openedTabs.clear();
    }
}
