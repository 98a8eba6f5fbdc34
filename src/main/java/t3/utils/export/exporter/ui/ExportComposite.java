package t3.utils.export.exporter.ui;

import t3.spec.ExportSpec;
import t3.utils.export.ui.task.ExportTaskPanel;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;

/**
 * The tab of a saved export task (see ExportTaskPanel), named after the task.
 */
public class ExportComposite extends ExportTaskPanel {

    private ExportComposite(ClientHandle folder) {
        super(folder);
    }

    public static ExportComposite create(ClientHandle folder, AppTabItem item, ExportSpec spec) {
        ExportComposite composite = new ExportComposite(folder);
        composite.setTitle(spec.getName());
        return composite;
    }
}
