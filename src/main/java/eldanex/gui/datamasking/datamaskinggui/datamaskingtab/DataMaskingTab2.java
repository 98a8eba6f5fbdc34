package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;

import com.mongodb.client.MongoDatabase;

import app.utils.connman.Connection2;
import t3.eldanex.gui.datamasking.datamaskinggui.editors.FieldMaskingDialog;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.TabLayoutData;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;

/**
 * The list of data masking units of a tab, one per collection, each checked when enabled, and the
 * button that runs the enabled ones on the tab's connection. A double click (or the list's menu)
 * opens the masking editor of a unit.
 */
public class DataMaskingTab2 implements TabLayoutData, UnitSource {

    private final BaseTabDescriptor descriptor;

    private final List<DataMaskingUnit> units = new ArrayList<>();

    private Function<String, MongoDatabase> databases;

    CheckboxTableViewer viewer;

    DataMaskingTab2(Function<String, MongoDatabase> databases, List<DataMaskingUnit> units) {
        this.descriptor = new DataMaskingTabDescriptor();
        this.databases = databases;
        this.units.addAll(units);
    }

    /**
     * The content of a Data Masking tab for the given (database, collection) pairs of the
     * connection: an in-place unit for each pair, nothing masked until configured.
     */
    public static Control create(ClientHandle parent, AppTabItem tabItem, Connection2 connection, List collectionNames) {
        List<DataMaskingUnit> units = new ArrayList<>();
        for (Object entry : collectionNames) {
            Pair<String, String> name = (Pair<String, String>) entry;
            DataMaskingContext context = new DataMaskingContext();
            context.setConnectionId(connection.getUuid());
            units.add(DataMaskingUnit.create(context, name.getFirst(), name.getSecond()));
        }
        // The caller puts the returned content into tabItem.
        return new DataMaskingTab(parent, new DataMaskingTab2(connection::getDatabase, units));
    }

    @Override
    public BaseTabDescriptor getStateDescriptor() {
        return descriptor;
    }

    @Override
    public boolean isInitialized() {
        return viewer != null;
    }

    /** Builds the unit list and the run button into the tab. */
    void createControls(DataMaskingTab parent) {
        parent.setLayout(new GridLayout(1, false));
        viewer = CheckboxTableViewer.newCheckList(parent, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
        viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.getTable().setHeaderVisible(true);
        TableViewerColumn number = new TableViewerColumn(viewer, SWT.NONE);
        number.getColumn().setText("#");
        number.getColumn().setWidth(60);
        number.setLabelProvider(new MappingLabelProvider(parent));
        TableViewerColumn unit = new TableViewerColumn(viewer, SWT.NONE);
        unit.getColumn().setText("Unit");
        unit.getColumn().setWidth(700);
        unit.setLabelProvider(new DataMaskingLabelProvider(parent));
        viewer.setInput(units);
        viewer.setCheckedElements(units.stream().filter(DataMaskingUnit::isEnabled).toArray());
        viewer.addCheckStateListener(event -> ((DataMaskingUnit) event.getElement()).setEnabled(event.getChecked()));
        viewer.addDoubleClickListener(event -> editUnits());

        Button run = new Button(parent, SWT.PUSH);
        run.setText("Run enabled units");
        run.addSelectionListener(new RunUnitsSelectionListener(this));
    }

    public List<DataMaskingUnit> getUnits() {
        return new ArrayList<>(units);
    }

    public List<DataMaskingUnit> getSelectedUnits() {
        return ((IStructuredSelection) viewer.getSelection()).toList();
    }

    /** The first selected unit, or null. */
    public DataMaskingUnit getFocusedUnit() {
        return (DataMaskingUnit) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
    }

    /**
     * Adds an in-place unit, nothing masked yet, for every collection of the focused unit's
     * database that has no unit in the tab.
     */
    public void addUnits() {
        DataMaskingUnit focused = getFocusedUnit();
        if (focused == null || databases == null) {
            return;
        }
        String database = focused.getDatabaseName();
        for (String collection : databases.apply(database).listCollectionNames()) {
            boolean present = units.stream().anyMatch(
                    u -> u.getDatabaseName().equals(database) && u.getCollectionName().equals(collection));
            if (!present) {
                DataMaskingContext context = new DataMaskingContext();
                context.setConnectionId(focused.getContext().getConnectionId());
                units.add(DataMaskingUnit.create(context, database, collection));
            }
        }
        viewer.refresh();
        viewer.setCheckedElements(units.stream().filter(DataMaskingUnit::isEnabled).toArray());
    }

    /** Opens the masking editor of each selected unit in turn; a cancelled editor ends the round. */
    public void editUnits() {
        for (DataMaskingUnit unit : getSelectedUnits()) {
            boolean confirmed = new FieldMaskingDialog(viewer.getControl().getShell(), unit).open() == Window.OK;
            viewer.refresh(unit);
            if (!confirmed) {
                break;
            }
        }
    }

    /** Takes the selected units out of the tab. */
    public void removeUnits() {
        units.removeAll(getSelectedUnits());
        viewer.refresh();
    }

    /** Runs every enabled unit of the tab in the background. */
    public void runEnabledUnits() {
        run(getUnits());
    }

    /** Runs the selected units (those enabled among them) in the background. */
    public void runUnits() {
        run(getSelectedUnits());
    }

    private void run(List<DataMaskingUnit> toRun) {
        DataMaskingController controller = new DataMaskingController(viewer.getControl()::getShell);
        Thread worker = new Thread(() -> controller.runUnits(databases, toRun), "Data masking");
        worker.setDaemon(true);
        worker.start();
    }
}
