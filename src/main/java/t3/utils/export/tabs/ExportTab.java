package t3.utils.export.tabs;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.task.ui.TaskType;
import app.eldanex.gui.AppWindow;
import dbtool.utils.export.ClipboardImportSource;
import dbtool.utils.export.ExportRequest;
import dbtool.utils.export.ExportSettings;
import dbtool.utils.export.FileDataSource;
import t3.utils.export.selection.ExportSelection;
import t3.utils.export.incremental.IncrementalOptionsDialog;
import t3.utils.export.source.ExportSource;
import t3.utils.export.unit.BsonExportUnit;
import t3.utils.export.unit.CollectionExportUnit;
import t3.utils.export.unit.ExportUnit;
import t3.utils.export.unit.ExportUnitFactory;
import t3.utils.export.unit.FileExportUnit;
import t3.utils.export.widgets.CursorTimeoutOption;
import t3.utils.export.wizard.pages.options.ExportFormat;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.pylo.registry.ImportTaskRegistry;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.tabs.ClientHandle;
import t3.utils.export.wizard.tasks.TaskPanel;

/**
 * The Export tab: one export unit per chosen source in the chosen format, listed with where each
 * one writes, the output folder of the file formats, and the button that runs the export as a job
 * of the operations pane. A source of one collection writes one file in the folder (named after
 * its connection, database and collection); a source of several collections writes a folder of
 * files. An export to another collection writes next to its source ("name_exported").
 */
public class ExportTab extends TaskPanel {

    private final List<ExportUnit> units = new ArrayList<>();
    private final Table unitTable;
    private final Text folderText;
    private final Button clipboardCheck;
    private final CursorTimeoutOption cursorTimeout;

    protected ExportTab(ClientHandle folder) {
        super(folder, SWT.NONE);
        setTitle("Export");
        setLayout(LayoutBuilder.createGrid().setColumns(3).setPadding(15, 15, 10, 10).build());

        Label header = new Label(this, SWT.NONE);
        header.setText("Export units");
        header.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        header.setLayoutData(GridDataBuilder.createFilled().setSpan(3, 1).build());

        unitTable = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
        unitTable.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).setSpan(3, 1).build());

        // The export preferences decide whether incremental execution is offered on the units
        if (new ExportSettings().showIncrementalExecutionOptions) {
            Button incremental = new Button(this, SWT.PUSH);
            incremental.setText("Incremental Execution...");
            incremental.setLayoutData(GridDataBuilder.create().setSpan(3, 1).build());
            incremental.addListener(SWT.Selection, e -> editIncrementalOptions());
        }

        new Label(this, SWT.NONE).setText("Output folder:");
        folderText = new Text(this, SWT.BORDER);
        folderText.setText(Paths.get(System.getProperty("user.home"), "Documents").toString());
        folderText.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        Button browse = new Button(this, SWT.PUSH);
        browse.setText("Browse...");
        browse.addListener(SWT.Selection, e -> {
            DirectoryDialog dialog = new DirectoryDialog(getShell());
            dialog.setFilterPath(folderText.getText());
            String chosen = dialog.open();
            if (chosen != null) {
                folderText.setText(chosen);
                refreshUnits();
            }
        });
        folderText.addModifyListener(e -> refreshUnits());

        new Label(this, SWT.NONE);
        clipboardCheck = new Button(this, SWT.CHECK);
        clipboardCheck.setText("Copy to the clipboard instead (JSON, CSV and SQL)");
        clipboardCheck.setLayoutData(GridDataBuilder.create().setSpan(2, 1).build());
        clipboardCheck.addListener(SWT.Selection, e -> refreshUnits());

        new Label(this, SWT.NONE);
        cursorTimeout = new CursorTimeoutOption(this, SWT.NONE);
        cursorTimeout.setLayoutData(GridDataBuilder.create().setSpan(2, 1).build());

        new Label(this, SWT.NONE);
        Button run = new Button(this, SWT.PUSH);
        run.setText("Run Export");
        run.addListener(SWT.Selection, e -> runExport());
    }

    /** One unit per source, in the format; replaces the units shown. */
    public void setSources(List sources, ExportFormat format) {
        units.clear();
        for (Object source : sources) {
            units.add(ExportUnitFactory.createUnit((ExportSource) source, format));
        }
        refreshUnits();
    }

    /** Shows the given units as they are (a saved export task). */
    protected void setUnits(List<ExportUnit> saved) {
        units.clear();
        units.addAll(saved);
        refreshUnits();
    }

    protected List<ExportUnit> getUnits() {
        return units;
    }

    /** Points the file units at the output folder and lists every unit with its target. */
    protected void refreshUnits() {
        if (unitTable.isDisposed()) {
            return;
        }
        Path folder = Paths.get(folderText.getText().trim());
        unitTable.removeAll();
        for (ExportUnit unit : units) {
            if (unit instanceof FileExportUnit && clipboardCheck.getSelection()) {
                unit.setTarget(new ExportSelection(ClipboardImportSource.fromActiveShell()));
            } else if (!(unit instanceof CollectionExportUnit)) {
                Path exportPath = folder.resolve(unit.getSource().getExportPath("_").toString());
                Path target = unit.getSource().isBatched() ? exportPath : Paths.get(exportPath + unit.getFileExtension());
                unit.setTarget(new ExportSelection(FileDataSource.fromPath(target)));
            }
            TableItem item = new TableItem(unitTable, SWT.NONE);
            item.setText(unit.getFormat().getDescriptionTitle() + ": " + unit.getDescription()
                    + (unit.isEnabled() ? "  (incremental on " + unit.getTitle() + ")" : ""));
        }
    }

    /**
     * Opens the incremental execution options of the selected unit (the first when none is
     * selected): the field the runs resume on, and a fresh start or one of the earlier resume
     * points. A later run of the unit then writes only the documents past the last one written.
     */
    private void editIncrementalOptions() {
        int index = Math.max(unitTable.getSelectionIndex(), 0);
        if (index >= units.size() || units.get(index) instanceof BsonExportUnit) {
            MessageDialogs.showError(getShell(), "Export", "Please select a unit that is not a mongodump export.");
            return;
        }
        ExportUnit unit = units.get(index);
        ImportTaskRegistry registry = ImportTaskRegistry.getInstance();
        IncrementalOptionsDialog dialog = new IncrementalOptionsDialog(getShell(), new LinkedHashSet<>(), unit.isEnabled(),
                unit.getTitle(), registry.get(unit.getId()), registry.getHistory(unit.getId()));
        if (dialog.open() != Window.OK) {
            return;
        }
        unit.setEnabled(dialog.isEnabled());
        unit.setTitle(dialog.getResumeField());
        if (dialog.isEnabled()) {
            if (dialog.getResumePoint() == null) {
                registry.remove(unit.getId());
            } else {
                registry.put(unit.getId(), dialog.getResumePoint());
            }
        }
        refreshUnits();
        unitTable.select(index);
    }

    /** Hands the units to the main window, which runs them as one export job. */
    public final void runExport() {
        if (units.isEmpty()) {
            MessageDialogs.showError(getShell(), "Export", "There is nothing to export.");
            return;
        }
        refreshUnits();
        try {
            UUID jobId = UUID.randomUUID();
            setJobId(jobId);
            ExportSettings settings = new ExportSettings();
            settings.disableCursorTimeout = cursorTimeout.isTimeoutDisabled();
            AppWindow.getInstance().runExport(new ExportRequest(jobId, settings, units), false);
        } catch (Exception e) {
            Logger.warn(e, "Could not start the export");
            MessageDialogs.showError(getShell(), "Export", "Could not start the export", e);
        }
    }

    @Override
    protected TaskType getTaskType() {
        return TaskType.EXPORT;
    }

    /** The units as they are stored (with their targets), the output folder and the clipboard choice. */
    @Override
    protected Map<String, Object> getTaskSettings() {
        if (units.isEmpty()) {
            MessageDialogs.showError(getShell(), "Export", "There is nothing to export.");
            return null;
        }
        refreshUnits();
        Map<String, Object> settings = new LinkedHashMap<>();
        settings.put("units", units.stream().map(ExportUnit::toMap).collect(Collectors.toList()));
        settings.put("folder", folderText.getText().trim());
        settings.put("clipboard", clipboardCheck.getSelection());
        return settings;
    }

    /** Shows the output folder and clipboard choice of a saved export (before its units). */
    protected void setOutput(Object folder, Object clipboard) {
        if (folder != null) {
            folderText.setText(folder.toString());
        }
        clipboardCheck.setSelection(Boolean.TRUE.equals(clipboard));
    }
}
