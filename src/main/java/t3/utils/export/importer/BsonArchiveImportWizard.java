package t3.utils.export.importer;

import org.eclipse.swt.widgets.Composite;

import t3.spec.BsonArchiveImportSpec;
import t3.utils.export.importunit.ImportTarget;
import t3.utils.export.tabs.BsonArchiveImportTab;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;

/**
 * The tab of a saved BSON archive import task (see BsonArchiveImportTab).
 */
public class BsonArchiveImportWizard extends BsonArchiveImportTab {

    protected BsonArchiveImportWizard(Composite parent, ImportTarget target) {
        super(parent, target.getConnectionId(), target.getTargetDatabase(), target.getInsertionMode());
    }

    public static BsonArchiveImportWizard create(ClientHandle folder, AppTabItem item, Object resolvedTarget, BsonArchiveImportSpec spec) {
        BsonArchiveImportWizard tab = new BsonArchiveImportWizard(folder, spec.getTarget());
        tab.setTitle(spec.getName());
        return tab;
    }
}
