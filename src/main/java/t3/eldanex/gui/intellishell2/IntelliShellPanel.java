package t3.eldanex.gui.intellishell2;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import dbtool.utils.export.ExportSettings;
import t3.eldanex.gui.intellishell.task.ui.ScriptTaskPanel;
import t3.eldanex.gui.model.ScriptUnit;
import t3.utils.export.source.ExportSource;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;
import t3.utils.swt.tabs.TabContentComposite;

/**
 * The IntelliShell script task tab: a list of script units, one per source (a collection or
 * view), and beside it the editor of the unit opened from the list.
 */
public class IntelliShellPanel extends TabContentComposite implements ScriptTaskPanel {

    final TreeViewer viewer;
    private final List<ScriptUnit> units = new ArrayList<>();
    /** Output folder and file naming of the units' target files. */
    private final ExportSettings settings = new ExportSettings();
    private final Composite editorArea;
    private IntelliShellScriptTab openUnitTab;
    private ScriptUnit openUnit;

    public static IntelliShellPanel create(ClientHandle context, AppTabItem item) {
        return new IntelliShellPanel(context);
    }

    protected IntelliShellPanel(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(LayoutBuilder.fill().build());
        SashForm sash = new SashForm(this, SWT.HORIZONTAL);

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
}
