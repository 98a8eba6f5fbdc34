package t3.utils.export.tabs;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager;
import dbtool.utils.export.ExportJob;
import dbtool.utils.export.ImportConflictMode;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingContext;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import t3.tasks.ReadOnlyCheck;
import t3.utils.export.importunit.ImportTarget;
import t3.utils.export.importunit.ImportUnit;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.export.wizard.tasks.TaskPanel;

/**
 * The tab of an import into a MongoDB collection: where the documents come from (a file, a
 * folder, another collection), the target database and collection on the tab's connection, what
 * happens to documents whose _id exists, and the button that starts the import. The import runs
 * as a job of the operations pane (see ImportExportService); each kind of import supplies its
 * source field and builds its import unit.
 */
public abstract class ImportTab extends TaskPanel {

    /** How the source field is filled: typed, picked as a file, or picked as a folder. */
    protected enum SourceKind { TEXT, FILE, FOLDER }

    /** The key of a saved import's settings that keeps the source field as typed. */
    private static final String SOURCE_KEY = "sourceText";

    private final UUID connectionId;
    private final Text sourceText;
    private final Text databaseText;
    private final Text collectionText;
    private final Combo conflictCombo;

    protected ImportTab(Composite parent, String title, UUID connectionId, String database, String collection,
            ImportConflictMode conflictMode) {
        super(parent, SWT.NONE);
        this.connectionId = connectionId;
        setTitle(title);
        setLayout(LayoutBuilder.createGrid().setColumns(3).setPadding(15, 15, 10, 10).build());

        Label header = new Label(this, SWT.NONE);
        header.setText(title);
        header.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        header.setLayoutData(GridDataBuilder.createFilled().setSpan(3, 1).build());

        new Label(this, SWT.NONE).setText(sourceLabel());
        sourceText = new Text(this, SWT.BORDER);
        sourceText.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        if (sourceKind() == SourceKind.TEXT) {
            new Label(this, SWT.NONE);
        } else {
            Button browse = new Button(this, SWT.PUSH);
            browse.setText("Browse...");
            browse.addListener(SWT.Selection, e -> browseSource());
        }

        Connection3 connection = ConnectionManager.getInstance().findById(connectionId);
        new Label(this, SWT.NONE).setText("Target connection:");
        Label connectionLabel = new Label(this, SWT.NONE);
        connectionLabel.setText(connection == null ? "<Connection not found>" : connection.getName());
        connectionLabel.setLayoutData(GridDataBuilder.createFilled().setSpan(2, 1).build());

        new Label(this, SWT.NONE).setText("Target database:");
        databaseText = new Text(this, SWT.BORDER);
        databaseText.setText(database == null ? "" : database);
        databaseText.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).setSpan(2, 1).build());

        new Label(this, SWT.NONE).setText("Target collection:");
        collectionText = new Text(this, SWT.BORDER);
        collectionText.setText(collection == null ? "" : collection);
        collectionText.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).setSpan(2, 1).build());
        collectionText.setEnabled(needsCollection());

        new Label(this, SWT.NONE).setText("Documents with an existing _id:");
        conflictCombo = new Combo(this, SWT.READ_ONLY);
        for (ImportConflictMode mode : ImportConflictMode.values()) {
            conflictCombo.add(mode.toLongDescription());
        }
        conflictCombo.select((conflictMode == null ? ImportConflictMode.INSERT_WITH_NEW_ID_ON_CLASH : conflictMode).ordinal());
        conflictCombo.setLayoutData(GridDataBuilder.createFilled().setSpan(2, 1).build());

        new Label(this, SWT.NONE);
        Button run = new Button(this, SWT.PUSH);
        run.setText("Start Import");
        run.addListener(SWT.Selection, e -> startImport());
    }

    /** The label of the source field, e.g. "CSV file:". */
    protected abstract String sourceLabel();

    protected abstract SourceKind sourceKind();

    /** The file name patterns offered by the file picker. */
    protected String[] fileExtensions() {
        return new String[] {"*.*"};
    }

    /** Whether the import writes one collection (a BSON dump restores the collections it holds). */
    protected boolean needsCollection() {
        return true;
    }

    /** The import unit of the run: its source read from the field, its target given. */
    protected abstract ImportUnit createUnit(String source, ImportTarget target);

    protected UUID getConnectionId() {
        return connectionId;
    }

    /** Fills the source field, e.g. from a saved task. */
    public void setSource(String source) {
        sourceText.setText(source == null ? "" : source);
    }

    private void browseSource() {
        String chosen;
        if (sourceKind() == SourceKind.FOLDER) {
            DirectoryDialog dialog = new DirectoryDialog(getShell());
            dialog.setFilterPath(sourceText.getText());
            chosen = dialog.open();
        } else {
            FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
            dialog.setFilterExtensions(fileExtensions());
            chosen = dialog.open();
        }
        if (chosen != null) {
            sourceText.setText(chosen);
        }
    }

    /**
     * The target the fields name, with the import's masking (a tab-started import masks nothing);
     * null after telling the user what is missing.
     */
    private ImportTarget fieldTarget(String source) {
        String database = databaseText.getText().trim();
        String collection = collectionText.getText().trim();
        if (source.isEmpty() || database.isEmpty() || (needsCollection() && collection.isEmpty())) {
            MessageDialogs.showError(getShell(), getTitle(), "Please fill in the source and the target "
                    + (needsCollection() ? "database and collection." : "database."));
            return null;
        }
        ImportConflictMode mode = ImportConflictMode.values()[conflictCombo.getSelectionIndex()];
        ImportTarget target = new ImportTarget(connectionId, database, needsCollection() ? collection : null, mode);
        target.setDataMaskingUnit(DataMaskingUnit.createDefault(new DataMaskingContext(), database, target.getTargetCollection()));
        return target;
    }

    /**
     * Checks the fields, then hands the import to the main window, which runs it as a job and
     * reconnects the target afterwards.
     */
    public final void startImport() {
        String source = sourceText.getText().trim();
        ImportTarget target = fieldTarget(source);
        if (target == null) {
            return;
        }
        try {
            ImportUnit unit = createUnit(source, target);
            ExportJob job = new ExportJob(List.of(unit));
            setJobId(job.getJobId());
            AppWindow.getInstance().runExportJob(job, false);
        } catch (Exception e) {
            Logger.warn(e, "Could not start the import");
            MessageDialogs.showError(getShell(), getTitle(), "Could not start the import", e);
        }
    }

    /** The import's unit as it is stored (its source and target), and the source field as typed. */
    @Override
    protected Map<String, Object> getTaskSettings() {
        String source = sourceText.getText().trim();
        ImportTarget target = fieldTarget(source);
        if (target == null) {
            return null;
        }
        try {
            Map<String, Object> settings = new LinkedHashMap<>(createUnit(source, target).toMap());
            settings.put(SOURCE_KEY, source);
            return settings;
        } catch (Exception e) {
            MessageDialogs.showError(getShell(), getTitle(), "Could not save the import", e);
            return null;
        }
    }

    /** A saved task fills the source field with the source it was saved with. */
    @Override
    public void setTask(ReadOnlyCheck task) {
        super.setTask(task);
        if (task != null && task.getDefinition() != null && task.getDefinition().get(SOURCE_KEY) != null) {
            setSource((String) task.getDefinition().get(SOURCE_KEY));
        }
    }

    /** The path of the file a saved import reads ("source" as its unit keeps it), or null. */
    protected static String sourcePath(Map<String, Object> settings) {
        Object source = settings.get("source");
        return source instanceof Map && ((Map) source).get("path") != null ? ((Map) source).get("path").toString() : null;
    }
}
