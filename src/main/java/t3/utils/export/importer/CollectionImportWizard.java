package t3.utils.export.importer;

import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.task.ui.TaskType;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager;

import dbtool.utils.export.ImportConflictMode;
import t3.spec.CollectionImportSpec;
import t3.utils.export.importunit.CollectionImportUnit;
import t3.utils.export.importunit.ImportTarget;
import t3.utils.export.importunit.ImportUnit;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.tabs.ImportTab;
import t3.utils.export.widgets.ServerChooser;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;

/**
 * Imports the documents of another collection ("database.collection"), on the same or another connection,
 * into the target collection.
 */
public class CollectionImportWizard extends ImportTab {

    /** The connection the source collection is read on. */
    private UUID sourceConnectionId;

    protected CollectionImportWizard(Composite parent, UUID connectionId, String database, String collection, ImportConflictMode mode) {
        super(parent, "Import from Collection", connectionId, database, collection, mode);
        sourceConnectionId = connectionId;
        // the source is read on the target's server until another one is chosen; the row goes above the source row
        Connection3 target = ConnectionManager.getInstance().findById(connectionId);
        ServerChooser chooser = new ServerChooser(this, SWT.NONE, "Source server:", target == null ? "" : target.getDisplayName(),
                () -> { }, chosen -> sourceConnectionId = ((Connection3) chosen).getId());
        chooser.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).setSpan(3, 1).build());
        chooser.moveAbove(getChildren()[1]);
    }

    /** The tab of a saved collection import task, on its target. */
    public static CollectionImportWizard create(ClientHandle folder, AppTabItem item, CollectionImportSpec spec, Object resolvedTarget) {
        ImportTarget target = spec.getTarget();
        CollectionImportWizard tab = new CollectionImportWizard(folder, target.getConnectionId(), target.getTargetDatabase(),
                target.getTargetCollection(), target.getInsertionMode());
        tab.setTitle(spec.getName());
        return tab;
    }

    @Override
    protected String sourceLabel() {
        return "Source collection (database.collection):";
    }

    @Override
    protected SourceKind sourceKind() {
        return SourceKind.TEXT;
    }

    /** The source is read on the chosen server (the target's by default); its database is the part before the first dot. */
    @Override
    protected ImportUnit createUnit(String source, ImportTarget target) {
        int dot = source.indexOf('.');
        if (dot <= 0 || dot == source.length() - 1) {
            throw new IllegalArgumentException("The source collection must be given as database.collection");
        }
        return new CollectionImportUnit(target,
                new CollectionSource(sourceConnectionId, source.substring(0, dot), source.substring(dot + 1)));
    }

    @Override
    protected TaskType getTaskType() {
        return TaskType.COLLECTION_IMPORT;
    }
}
