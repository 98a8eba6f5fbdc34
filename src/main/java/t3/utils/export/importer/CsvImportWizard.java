package t3.utils.export.importer;

import org.eclipse.swt.widgets.Composite;

import dbtool.utils.export.ImportConflictMode;
import t3.spec.CsvImportSpec;
import t3.utils.export.importunit.ImportTarget;
import t3.utils.export.tabs.CsvImportTab;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;

/**
 * The tab of a saved CSV import task (see CsvImportTab).
 */
public class CsvImportWizard extends CsvImportTab {

    protected CsvImportWizard(Composite parent, ImportTarget target) {
        super(parent, target.getConnectionId(), target.getTargetDatabase(), target.getTargetCollection(), target.getInsertionMode());
    }

    public static CsvImportWizard create(ClientHandle folder, AppTabItem item, CsvImportSpec spec, Object resolvedTarget) {
        CsvImportWizard tab = new CsvImportWizard(folder, spec.getImportTarget());
        tab.setTitle(spec.getName());
        tab.setSource(sourcePath(spec.getSettings()));
        return tab;
    }
}
