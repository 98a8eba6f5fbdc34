/*
 * Tab descriptor with priority 1 whose layout is a BsonFolderImporter built from this descriptor
 * and the given tab host.
 */
package t3.utils.export.ui;

import java.util.Map;

import t3.utils.layout.BaseTabDescriptor;
import t3.utils.tabs.TabHost;
import t3.utils.layout.TabLayoutData;

public class BsonFolderImportTab extends BaseTabDescriptor {

    public BsonFolderImportTab() {
    }

    public BsonFolderImportTab(Map dbo) {
        super(dbo);
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public String getType() {
        return "BsonFolderImportTab";
    }

    public BsonFolderImporter createImporter(TabHost stage) {
        return new BsonFolderImporter(this, stage);
    }

    /**
     * Each call builds a fresh importer through createImporter, so a subclass overriding
     * createImporter also changes the layout.
     */
    @Override
    public TabLayoutData createTabLayout(TabHost stage) {
        return createImporter(stage);
    }
}
