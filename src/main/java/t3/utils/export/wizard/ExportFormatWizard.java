/*
 * Four-page export wizard for a fixed format and source type. Its pages share exportState and
 * route Next/Back among themselves through this class's package-visible page fields. The
 * constructor seeds the state and uses the one connection as both connection and sourceConnection.
 * canFinish always needs exactly one source; which page must be complete depends on the format and
 * the source kind.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.dialogs.IDialogConstants;

import t3.eldanex.gui.options.FetchOptions;
import t3.eldanex.gui.options.pages.RestoreJob;
import app.utils.connman.Connection2;
import t3.utils.export.wizard.pages.options.ExportFormat;
import t3.utils.export.gui.wizard.options.ExportSourceType;
import t3.utils.export.gui.wizard.page.Command;
import t3.utils.export.wizard.page.ConnectionTreePage;
import t3.utils.export.gui.wizard.page.DocumentValue;

public class ExportFormatWizard extends BaseExportWizard {

    Command formatPage;
    ConnectionTreePage sourcePage;
    RestoreJob fileOptionsPage;
    DocumentValue mappingPage;

    public ExportFormatWizard(ExportSourceType sourceType, ExportFormat exportFormat, Connection2 connection, String sourceName, FetchOptions options) {
        exportState.exportFormat = exportFormat;
        exportState.sourceType = sourceType;
        exportState.connection = connection;
        exportState.sourceConnection = connection;
        exportState.sourceName = sourceName;

        // The pages get this new FetchOptions object, built from the caller's primary and
        // secondary options, rather than the caller's object itself.
        final FetchOptions fetchOptions = new FetchOptions();
        fetchOptions.setPrimaryOptions(options.getPrimaryOptions());
        fetchOptions.setSecondaryOptions(options.getSecondaryOptions());

        exportState.fileOptions = fetchOptions;
    }

    @Override
    public void addPages() {
        // The order of adding makes formatPage the starting page; each page's own getNextPage and
        // getPreviousPage decide later movement.
        formatPage = new TargetTypePage(this, exportState, exportState.exportFormat);
        addWizardPage(formatPage);

        sourcePage = new FileFormatPage(this, exportState, exportState.exportFormat);
        addWizardPage(sourcePage);

        mappingPage = new ExportOptionsPage(this, exportState);
        addWizardPage(mappingPage);

        fileOptionsPage = new FileOptionsPage(this, exportState.fileOptions, true, true, true);
        addWizardPage(fileOptionsPage);
    }

    @Override
    public boolean canFinish() {
        // CSV, SQL and Excel with a tree-node or cursor-backed source finish once the file options
        // page is complete. Anything else needs the source page or the mapping page complete. The
        // isEmpty test comes first, so getSource is never called on an empty list.
        if ((exportState.exportFormat == ExportFormat.CSV || exportState.exportFormat == ExportFormat.SQL || exportState.exportFormat == ExportFormat.EXCEL)
                && !exportState.sources.isEmpty() &&
                (getSource().isTreeNode() || getSource().isCursorBacked())) {
            return exportState.sources.size() == 1 &&
                    fileOptionsPage.isPageComplete();
        } else {
            return exportState.sources.size() == 1 &&
                    (sourcePage.isPageComplete() || mappingPage.isPageComplete());
        }
    }

    public Connection2 getConnection() {
        return exportState.sourceConnection;
    }

    /**
     * Precondition: at least one source must be set, since this reads index 0 and an empty list
     * throws.
     */
    public t3.utils.export.source.ExportSource getSource() {
        return (t3.utils.export.source.ExportSource) exportState.sources.get(0);
    }

    public FetchOptions getFileOptions() {
        return exportState.fileOptions;
    }

    public boolean isCollectionSource() {
        return getSource().isCursorBacked();
    }

    public boolean isDatabaseSource() {
        return getSource().isTreeNode();
    }

    @Override
    public String getFinishLabel() {
        return IDialogConstants.OK_LABEL;
    }

}
