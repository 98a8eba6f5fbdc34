package t3.utils.export.ui;

import java.util.List;

import t3.data.DataSource;
import t3.utils.export.source.ExportSource;
import t3.utils.export.tabs.ExportTab;
import t3.utils.export.wizard.pages.options.ExportFormat;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;

/**
 * The Export tab of rows shown in a table (a table, a view, a query result): they are written
 * as a CSV file. A data source that is no export source leaves the tab with nothing to export.
 */
public class TableExportPanel extends ExportTab {

    private TableExportPanel(ClientHandle folder) {
        super(folder);
    }

    /**
     * @param session the session the rows are read through (the source's owner's)
     * @param kind    what kind of source it is; named in the tab's title
     */
    public static TableExportPanel create(ClientHandle folder, AppTabItem item, Object session, DataSource source,
            Object kind) {
        TableExportPanel panel = new TableExportPanel(folder);
        panel.setTitle(kind == null ? "Export" : "Export " + kind);
        if (source instanceof ExportSource) {
            panel.setSources(List.of(source), ExportFormat.CSV);
        }
        return panel;
    }
}
