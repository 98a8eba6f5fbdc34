/*
 * Mutable state shared by the export wizards and their pages, which read and write its public
 * fields directly. The constructor restores the last source type and export format from the
 * "ExportWizard" property scope. It falls back to CONNECTION_TREE_ITEM and JSON when nothing is
 * stored.
 */
package t3.utils.export.wizard;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import t3.eldanex.gui.options.FetchOptions;
import t3.utils.FeatureFlags;
import app.utils.connman.Connection2;
import t3.utils.export.wizard.pages.options.ExportFeatureFlags;
import t3.utils.export.wizard.pages.options.ExportFormat;
import t3.utils.export.gui.wizard.options.ExportSourceType;
import t3.utils.export.selection.CollectionSelection;
import t3.utils.properties.DefaultStoreHolder;
import t3.utils.properties.ManagedPropertyStore;
import t3.utils.export.formatoptions.SqlOptions;

public class ExportWizardState {

    public ExportSourceType sourceType;
    public boolean complete = false;
    public ExportFeatureFlags sourceOptions;
    public Set selectedKeys, selectedValues;
    public SqlOptions sqlOptions;
    /**
     * Starts empty; ListExportWizard replaces it with the caller's list.
     */
    public List sources = new ArrayList<>();
    public CollectionSelection exportTarget;
    public boolean singleSource = false;
    /** The connection of the tree item chosen last. */
    public Connection2 selectedConnection;
    public ExportFormat exportFormat;
    public Connection2 connection = null;
    public Connection2 sourceConnection = null;
    public String sourceName = null;
    public FetchOptions fileOptions = null;

    public ExportWizardState() {
        ManagedPropertyStore store = DefaultStoreHolder.getDefault().scoped("ExportWizard");
        // The stored text goes through valueOf, so it must be an exact constant name; any other
        // value throws IllegalArgumentException.
        sourceType = ExportSourceType.valueOf(store.getProperty("lastSelectedNewSourceType", ExportSourceType.CONNECTION_TREE_ITEM.toString()));

        // With ROBO on, the format is always MONGODUMP and the stored format is not read.
        if (FeatureFlags.ROBO.isEnabled()) {
            exportFormat = ExportFormat.MONGODUMP;
        } else {
            exportFormat = ExportFormat.valueOf(store.getProperty("lastSelectedExportFormat", ExportFormat.JSON.toString()));
        }
    }
}
