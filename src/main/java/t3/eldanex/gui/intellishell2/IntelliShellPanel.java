package t3.eldanex.gui.intellishell2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import app.task.ui.TaskDialog;
import app.task.ui.TaskType;
import dbtool.utils.export.ExportSettings;
import t3.eldanex.gui.intellishell.task.ui.ScriptTaskPanel;
import t3.eldanex.gui.model.ScriptJob;
import t3.eldanex.gui.model.ScriptUnit;
import t3.tasks.ReadOnlyCheck;
import t3.utils.ProcessTask;
import t3.utils.export.source.ExportSource;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;
import t3.utils.swt.tabs.TabContentComposite;

/**
 * The IntelliShell script task tab: a list of script units, one per source (a collection or
 * view), and beside it the editor of the unit opened from the list.
 */
public class IntelliShellPanel extends TabContentComposite implements ScriptTaskPanel, ProcessTask {

    final TreeViewer viewer;
    private final List<ScriptUnit> units = new ArrayList<>();
    /** Output folder and file naming of the units' target files. */
    private final ExportSettings settings = new ExportSettings();
    private final Composite editorArea;
    private IntelliShellScriptTab openUnitTab;
    private ScriptUnit openUnit;
    /** The id the units run under as one job (one run of a job at a time). */
    private UUID jobId = UUID.randomUUID();
    private ReadOnlyCheck task;

    public static IntelliShellPanel create(ClientHandle context, AppTabItem item) {
        return new IntelliShellPanel(context);
    }

    protected IntelliShellPanel(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(LayoutBuilder.fill().build());
        SashForm sash = new SashForm(this, SWT.HORIZONTAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        viewer = new TreeViewer(sash, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
        viewer.setContentProvider(new UnitContentProvider(this));
        // The cells of a column without a label provider of its own stay as they are.
        viewer.setLabelProvider(new UnitLabelProvider(this));
        TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText("Script units");
        column.getColumn().setWidth(260);
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                ScriptUnit unit = (ScriptUnit) element;
                String source = unit.getSourceLabel() != null ? unit.getSourceLabel().getLabel() : "";
                return unit.getUnitNumber() + ". " + source;
            }
        });
        viewer.setInput(units);
        Menu menu = new Menu(viewer.getTree());
        menu.addMenuListener(new UnitMenuListener(this, menu));
        viewer.getTree().setMenu(menu);
        viewer.getTree().addMouseListener(new DoubleClickOpener(this));

        editorArea = new ConnSourceComposite(this, sash, SWT.NONE);
        editorArea.setLayout(LayoutBuilder.fill().build());
        sash.setWeights(new int[]{30, 70});
    }

    /** Adds a unit for the source, numbered after the last one. */
    public void addSource(ExportSource source) {
        ScriptUnit unit = ScriptUnit.create(UUID.randomUUID(), source);
        unit.setUnitNumber(units.size() + 1);
        units.add(unit);
        viewer.refresh();
    }

    /** Shows the units of a saved script job in place of the ones listed; none is open after. */
    protected void setUnits(List<ScriptUnit> scriptUnits) {
        closeOpenUnit();
        units.clear();
        units.addAll(scriptUnits);
        viewer.refresh();
    }

    /**
     * Shows a saved script job: its units, and the unit that was open when it was saved (the
     * units' state, under "openUnit").
     */
    protected void loadJob(ScriptJob job, Map<String, Object> settings) {
        jobId = job.getJobId();
        setUnits(job.getUnits());
        if (settings != null && settings.get("openUnit") instanceof Map) {
            UnitState state = UnitState.fromMap((Map) settings.get("openUnit"));
            if (state.unitOpen) {
                openUnit(state.unitNumber);
            }
        }
    }

    /** Selects the unit with the number (from 1) and opens it; nothing when there is none. */
    protected void openUnit(int unitNumber) {
        for (ScriptUnit unit : units) {
            if (unit.getUnitNumber() != null && unit.getUnitNumber() == unitNumber) {
                viewer.setSelection(new StructuredSelection(unit), true);
                openSelected();
                return;
            }
        }
    }

    /** Opens the first selected unit in the editor area, replacing the unit open before. */
    void openSelected() {
        Object first = viewer.getStructuredSelection().getFirstElement();
        if (!(first instanceof ScriptUnit)) return;
        closeOpenUnit();
        openUnit = (ScriptUnit) first;
        openUnitTab = new IntelliShellScriptTab(editorArea, (ScriptUnit) first, () -> viewer.refresh(first), () -> settings);
        editorArea.layout(true, true);
    }

    void removeSelectedUnits() {
        List selected = viewer.getStructuredSelection().toList();
        if (selected.contains(openUnit)) {
            closeOpenUnit();
        }
        units.removeAll(selected);
        for (int i = 0; i < units.size(); i++) {
            units.get(i).setUnitNumber(i + 1);
        }
        viewer.refresh();
    }

    private void closeOpenUnit() {
        if (!WidgetUtils.isDisposed(openUnitTab)) {
            openUnitTab.canClose(false);
            openUnitTab.dispose();
        }
        openUnitTab = null;
        openUnit = null;
    }

    /** The editor of the open unit, which file actions (open, save) apply to. */
    public Composite getInnerContent() {
        return openUnitTab != null && openUnitTab.getEditor() != null ? openUnitTab.getEditor() : this;
    }

    @Override
    public void setTask(ReadOnlyCheck task) {
        this.task = task;
    }

    @Override
    public void save() {
        store(false);
    }

    @Override
    public void saveAs() {
        store(true);
    }

    /** Stores the units as the task's script job, with the state of the open unit. */
    private void store(boolean saveAs) {
        if (units.isEmpty()) {
            MessageDialogs.showError(getShell(), "IntelliShell Script", "The script task has no units.");
            return;
        }
        ScriptJob job = new ScriptJob(jobId);
        job.setUnits(new ArrayList<>(units));
        Map<String, Object> settings = new LinkedHashMap<>(job.toMap());
        if (openUnit != null) {
            settings.put("openUnit", new UnitState(openUnit.toMap(), openUnit.getUnitNumber(), true, true).toMap());
        }
        ReadOnlyCheck saved = TaskDialog.saveTab(this, task, TaskType.INTELLISHELL_SCRIPT, settings, saveAs);
        if (saved != null) {
            task = saved;
        }
    }
}
