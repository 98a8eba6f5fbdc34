/*
 * Shows a collection tree for the connection selected in the main window and records the user's
 * pick into the shared ExtractFieldState. Each selection goes to onCollectionsSelected, which
 * drops folders and collections matching a configured entry, stores the last valid pick with its
 * overwrite flag, and refreshes the buttons. isPageComplete then judges from the state alone
 * whether Finish may be enabled.
 */
package t3.eldanex.gui.q.extract;

import com.google.common.base.Strings;

import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import t3.utils.gui.RenameResultCallback;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.tree.ChangeEvent;
import t3.utils.tree.ScopedPropertyStore;

public class  TargetCollectionPage extends BaseWizardPage {



    /**
     * Created in createContent; refresh and the overwrite check both need it to exist already.
     */
    private RenameResultCallback collectionTree;
    private final ExtractFieldState state;



    public TargetCollectionPage(ExtractFieldState state) {
        super("Target Collection");

        setTitle("Choose target collection");
        setDescription("Select or create the migration target collection");
        this.state = state;
    }



    @Override
    protected void createContent(Composite parent)
    {
        getShell().setLayout(LayoutBuilder.create()
            .setMargins(0, 0)
            .build());
        parent.setLayout(LayoutBuilder.create()
            .setMargins(0, 0)
            .build());

        createPageHeader(parent, getTitle(), getDescription());

        var mainPanel = new Composite(parent, SWT.NONE);
        mainPanel.setLayout(LayoutBuilder.create()
            .setPadding(15, 15, 0, 0)
            .setSpacing(-1, 5)
            .build());

        mainPanel.setLayoutData(GridDataBuilder.create()
            .setAlignment(SWT.FILL, SWT.FILL)
            .setGrabExcessSpace(true, true)
            .build());

        createCollectionTree(mainPanel);
        createFooter(mainPanel);
    }



    private void createCollectionTree(Composite parent)
    {
        var treeParent = new Composite(parent, SWT.NONE);
        treeParent.setLayout(LayoutBuilder.create()
            .setPadding(0, 0, 0, 0)
            .build());

        treeParent.setLayoutData(GridDataBuilder.createFilled()
            .setGrabExcessSpace(true, true)
            .setAlignment(SWT.FILL, SWT.FILL)
            .build());

        // The connection to browse comes from the main window's tree selection; with nothing
        // selected the tree is built with a null connection.
        var treeWrapper = AppWindow.getInstance().getTreeWrapper();
        UUID selectedConnection = null;
        var connectionSelection = treeWrapper.getSelectionTarget();
        if (connectionSelection != null)
            selectedConnection = ((Connection2)connectionSelection.connection).getId();

        Connection2 connection = null;
        if (selectedConnection != null)
        {
            connection = AppWindow.getInstance().getConnectionApp()
                .openConnectionById(selectedConnection, false);
        }
        
        // onCollectionsSelected is handed to the tree as its selection callback.
        collectionTree = new RenameResultCallback(treeParent, false,
            (Consumer<IStructuredSelection>)this::onCollectionsSelected, connection);
    }



    private void onCollectionsSelected(IStructuredSelection selection)
    {
        // The collection name is cleared first, so a selection with no usable entry leaves the
        // page incomplete; connection and database keep their earlier values.
        if (hasSelection()) clearSelection();
        state.setCollectionName(null);

        // Each usable entry overwrites the state, so with several selected the last valid one
        // wins.
        for(var p : selection.toList())
        {
            // An entry is used only if it is both a ScopedPropertyStore and a ChangeEvent.
            if (!(p instanceof ScopedPropertyStore) || !(p instanceof ChangeEvent z))
                continue;

            if (z.isFolder())
                continue;

            // A pick equal to a configured collection shows an error and is not stored.
            if (isTargetCollection(z))
            {
                showError("The collection cannot be the same as the target collection");
                continue;
            }

            state.setConnection(z.getConnection());
            state.setDatabaseName(z.getParent().getDatabaseName());
            state.setCollectionName(z.getName());

            // True when the tree already lists the name as database.collection, e.g. picking
            // orders under shop looks up "shop.orders".
            boolean overwrite = collectionTree.getViewer()
                .getCollectionNames().contains(z.getParent().getDatabaseName() + "." + z.getName());
            state.setOverwrite(overwrite);
        }

        // canFinish reads isPageComplete, which depends on the values just set, so the buttons
        // must be re-evaluated.
        getWizard().getContainer().updateButtons();
    }



    @Override
    public boolean isPageComplete() {

        // Requires a connection, non-empty database and collection names, and no configured entry
        // with that same connection id, database and collection; the null check on the connection
        // comes first because the lambda dereferences it.
        return (state.getConnection() != null &&
            !Strings.isNullOrEmpty(state.getDatabaseName()) &&
            !Strings.isNullOrEmpty(state.getCollectionName()) &&
            state.getCollections().stream().noneMatch(
                p -> p.getConnectionId().equals(state.getConnection().getId()) &&
                p.getDatabaseName().equals(state.getDatabaseName()) &&
                p.getCollectionName().equals(state.getCollectionName())));
    }



    @Override
    public void refresh()
    {
        collectionTree.refresh();
    }



    private boolean isTargetCollection(ChangeEvent z)
    {
        // Same three-part comparison as isPageComplete, applied to a tree entry before it is
        // stored.
        return state.getCollections()
            .stream()
            .anyMatch(p -> p.getConnectionId()
                .equals(z.getConnection().getId()) &&
                p.getDatabaseName().equals(z.getDatabaseName()) &&
                p.getCollectionName().equals(z.getName()));
    }
}
