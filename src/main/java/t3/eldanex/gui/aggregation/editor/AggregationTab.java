package t3.eldanex.gui.aggregation.editor;

import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.connman.ActiveConnection;
import app.utils.connman.Connection2;
import app.utils.connman.ViewDefinition;
import t3.eldanex.gui.aggregation.AggregationPanel;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.query.model.AggregateQuery;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;

/**
 * The aggregation editor as a tab of a connection window. Besides editing a collection's pipeline
 * it creates a view from the pipeline (create view mode) or changes the pipeline of an existing
 * view (edit view mode).
 */
public class AggregationTab extends AggregationPanel {

    /** Null for the plain editor; the name of the view created or edited otherwise. */
    private final String viewName;
    /** Whether the view exists already, so saving changes it rather than creating it. */
    private final boolean editingView;
    private Text viewNameText;

    private AggregationTab(ClientHandle parent, int style, Connection2 connection, String databaseName,
            String collectionName, String viewName, boolean editingView) {
        super(parent, style, connection, databaseName, collectionName);
        this.viewName = viewName;
        this.editingView = editingView;
        if (viewName != null) {
            addViewControls();
        }
    }

    /**
     * Opens the editor on a collection in the tab item.
     *
     * @param createView whether the pipeline is meant to become a new view of the collection
     * @param loadIndexes whether the collection's index names are loaded for the hint choices
     * @param startWithStage whether the editor starts with an empty stage opened
     */
    public static AggregationTab open(ClientHandle handle, int style, boolean createView, Connection2 connection,
            String databaseName, String collectionName, boolean loadIndexes, AppTabItem item, boolean startWithStage) {
        AggregationTab tab = new AggregationTab(handle, style, connection, databaseName, collectionName,
                createView ? "" : null, false);
        item.setShowClose(true);
        item.setText((createView ? "Create View: " : "Aggregate: ") + databaseName + "." + collectionName);
        item.setControl(tab);
        if (loadIndexes) {
            tab.loadIndexNames();
        }
        if (startWithStage) {
            tab.addNewStage(true);
        }
        return tab;
    }

    /** Opens the editor on an existing view: its pipeline, run on the collection it is a view of. */
    public static AggregationTab open(ClientHandle handle, int style, Connection2 connection, String databaseName,
            ViewDefinition view, AppTabItem item) {
        AggregationTab tab = new AggregationTab(handle, style, connection, databaseName, view.viewOn, view.name, true);
        item.setShowClose(true);
        item.setText("Edit View: " + databaseName + "." + view.name);
        item.setControl(tab);
        tab.applyQuery(null, AggregateQuery.create(databaseName, view.viewOn, view.pipeline, null));
        return tab;
    }

    /** The window opens a new editor on the same connection; the tree's connections are Connection3s. */
    @Override
    public ActiveConnection getConnection() {
        return (ActiveConnection) super.getConnection();
    }

    /** The view's name and the button that creates or saves it. */
    private void addViewControls() {
        Composite bar = new Composite(this, SWT.NONE);
        bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        bar.setLayout(new org.eclipse.swt.layout.GridLayout(3, false));
        bar.moveAbove(null);
        new Label(bar, SWT.NONE).setText("View name:");
        viewNameText = new Text(bar, SWT.BORDER);
        viewNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        viewNameText.setText(viewName);
        viewNameText.setEditable(!editingView);
        Button save = new Button(bar, SWT.PUSH);
        save.setText(editingView ? "Save View" : "Create View");
        save.addListener(SWT.Selection, e -> saveView());
        layout(true, true);
    }

    /** Creates the view from the enabled stages, or gives the existing view the new pipeline. */
    private void saveView() {
        String name = viewNameText.getText().trim();
        if (name.isEmpty()) {
            MessageDialogs.showWarning(getShell(), "View", "Enter the name of the view.");
            return;
        }
        try {
            List<Document> pipeline = getQuery().getPipeline();
            if (editingView) {
                getConnection().getDatabase(getDatabase()).runCommand(new Document("collMod", name)
                        .append("viewOn", getCollection()).append("pipeline", pipeline));
            } else {
                getConnection().getDatabase(getDatabase()).createView(name, getCollection(), pipeline);
                app.eldanex.gui.AppWindow.getInstance().addView(null, getConnection(), getDatabase(),
                        new app.utils.connman.ViewSpec(name, getCollection(), pipeline), false);
            }
            MessageDialogs.showInfo(getShell(), "View", "View " + getDatabase() + "." + name
                    + (editingView ? " saved." : " created."));
        } catch (RuntimeException e) {
            Logger.warn(e, "Saving view " + name + " failed");
            MessageDialogs.showError(getShell(), "View", e.getMessage());
        }
    }
}
