package t3.utils.export.format.panel;

import t3.utils.export.tabs.ExportTab;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;

/**
 * The Export tab opened for the sources chosen in the export wizard (see ExportTab).
 */
public class ExportConfigPanel extends ExportTab {

    protected ExportConfigPanel(ClientHandle folder) {
        super(folder);
    }

    public static ExportConfigPanel create(ClientHandle folder, AppTabItem item) {
        return new ExportConfigPanel(folder);
    }
}
