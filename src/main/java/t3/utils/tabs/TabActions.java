package t3.utils.tabs;

import t3.eldanex.gui.aggregation.AggregationPanel;
import t3.eldanex.gui.mapreduce.MapReduceTab;
import t3.eldanex.gui.sqltab.SqlTab;
import t3.utils.export.tabs.ExportTab;
import t3.utils.export.tabs.ImportTab;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.TabContentComposite;

/**
 * The tab-dependent commands of the main menu, carried out on a tab.
 */
public final class TabActions {

    private TabActions() {
    }

    /**
     * "Run": does what the tab's own Run button does (a {@link Runnable} tab such as IntelliShell
     * or a migration runs itself; the SQL statement at the caret, the pipeline, the map-reduce job,
     * the export or the import); does nothing for other tabs or no tab.
     */
    public static void run(AppTabItem tab) {
        if (tab == null || tab.isDisposed()) {
            return;
        }
        TabContentComposite content = tab.getContent();
        if (content == null || content.isDisposed()) {
            return;
        }
        if (content instanceof Runnable runnable) {
            runnable.run();
        } else if (content instanceof SqlTab sql) {
            sql.runStatement();
        } else if (content instanceof AggregationPanel pipeline) {
            pipeline.runPipeline();
        } else if (content instanceof MapReduceTab mapReduce) {
            mapReduce.run(false);
        } else if (content instanceof ExportTab export) {
            export.runExport();
        } else if (content instanceof ImportTab importTab) {
            importTab.startImport();
        }
    }
}
